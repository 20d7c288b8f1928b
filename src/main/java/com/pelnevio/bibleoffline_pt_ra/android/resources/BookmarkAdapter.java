/*
 * Binds a mixed list to a RecyclerView: bookmark entries read as Plan objects, and native express
 * ad views at positions divisible by 8 unless ads are switched off. Each bookmark card can open
 * its verse in MainFragment, copy its text, delete its stored preference entry, or share it. State
 * goes through the "Options" preferences: book, chapter and verse are written there before
 * navigation. Deletion removes a key built from the Plan's fields and then replaces the container
 * with a new BookmarkFragment2 rather than editing items. The context must be a FragmentActivity,
 * since it is cast to Activity and FragmentActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.BookmarkFragment2;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Collections;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ViewGroup container;
    String[] bookNames;
    private List<Object> items;
    private Context context;
    private SharedPreferences prefs;
    private BackupManager backupManager;
    private SharedPreferences.Editor prefsEditor;
    Boolean noAdsPurchased;
    String pinkMarkerName, purpleMarkerName, blueMarkerName, orangeMarkerName, greenMarkerName, yellowMarkerName, redMarkerName;
    String bibleVersion;
    com.facebook.CallbackManager callbackManager;
    com.facebook.share.widget.ShareDialog shareDialog;

    /**
     * Initializes the Facebook SDK before building the share dialog, whose constructor needs the
     * context as an Activity. Book names are looked up for the version stored under "versaob",
     * falling back to the string resource.
     */
    public BookmarkAdapter(Context context, List<Object> items, ViewGroup container) {
        this.context = context;
        this.items = items;
        this.container = container;
        com.facebook.FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = com.facebook.CallbackManager.Factory.create();
        shareDialog = new com.facebook.share.widget.ShareDialog((Activity) context);
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        bibleVersion = prefs.getString("versaob", context.getString(R.string.versaob));
        bookNames = BookUtils.getBookNames(bibleVersion, context);
        prefsEditor = prefs.edit();
        // Read once here, so a purchase made while this adapter exists takes effect only in a new
        // adapter.
        noAdsPurchased = prefs.getBoolean("compra_noads", false);
        yellowMarkerName = prefs.getString("MarkerAmarelo", context.getString(R.string.amarelo));
        redMarkerName = prefs.getString("MarkerVermelho", context.getString(R.string.vermelho));
        greenMarkerName = prefs.getString("MarkerVerde", context.getString(R.string.verde));
        blueMarkerName = prefs.getString("MarkerAzul", context.getString(R.string.azul));
        orangeMarkerName = prefs.getString("MarkerLaranja", context.getString(R.string.laranja));
        pinkMarkerName = prefs.getString("MarkerRosa", context.getString(R.string.rosa));
        purpleMarkerName = prefs.getString("MarkerRoxo", context.getString(R.string.roxo));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 8, 16 and so on give type 1 (ad), and all others give type 0. The items
        // list must hold a NativeExpressAdView at exactly those positions, because
        // onBindViewHolder casts by this type.
        boolean isExpressAdsPosition = (position % 8) == 0;
        return (isExpressAdsPosition) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;

        // Both literal string comparisons are false as written, so only noAdsPurchased can force
        // every row to the bookmark layout. Otherwise the view type decides, and any type other
        // than 0 gets the ad container.
        switch (("en_kjv".equals("pt_ra_paid") || "en_kjv".equals("pt_ra_paid_bemobi") || noAdsPurchased) ? 0 : viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.cardbookmarklayout,parent,false);
                viewHolder = new BookmarkViewHolder(view);
                break;
            case 1:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.native_express_ad_container, parent, false);
                viewHolder = new AdViewHolder(view);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {



        // Uses the same condition as onCreateViewHolder, so the holder cast below matches the
        // holder created for this position.
        switch (("en_kjv".equals("pt_ra_paid") || "en_kjv".equals("pt_ra_paid_bemobi") || noAdsPurchased) ? 0 : getItemViewType(position)) {
            case 0:
                final BookmarkViewHolder bookmarkHolder = (BookmarkViewHolder) holder;
                // Title and subtitle are shown and copied, getKey is the type label, and getOrder
                // is a drawable resource for the color marker. getIconRes, getColorRes and
                // getTextColorRes act as book index, chapter and verse.
                Plan listItem = (Plan) items.get(position);
                bookmarkHolder.titleView.setText(listItem.getTitle());
                bookmarkHolder.notaView.setText(listItem.getSubtitle());
                bookmarkHolder.typeLabelView.setText(listItem.getKey());

                bookmarkHolder.colorMarkerView.setBackgroundResource(listItem.getOrder());
                // The location is stored as tags keyed by string resource ids, so the click
                // listener reads it back from the clicked view.
                bookmarkHolder.cardView.setTag(R.string.livro, BookUtils.getBookName(listItem.getIconRes()));
                bookmarkHolder.cardView.setTag(R.string.capitulo, listItem.getColorRes());
                bookmarkHolder.cardView.setTag(R.string.versiculo, listItem.getTextColorRes());

                bookmarkHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Book name, chapter and verse go into "Options" under livro, cap and ver
                        // before MainFragment replaces the container. commit writes synchronously,
                        // so they are stored first.
                        prefsEditor.putString("livro", String.valueOf(v.getTag(R.string.livro)));
                        prefsEditor.putInt("cap", (Integer) v.getTag(R.string.capitulo));
                        prefsEditor.putInt("ver", (Integer) v.getTag(R.string.versiculo));
                        prefsEditor.commit();
                        // Tells the backup service that preference data changed, so a backup can
                        // be scheduled.
                        backupManager.dataChanged();
                        ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(container.getId(),
                                new MainFragment()).addToBackStack(null).commit();
                    }
                });
                // The copied text is the title and subtitle joined by ". ".
                bookmarkHolder.copyImage.setTag(listItem.getTitle() + ". " + listItem.getSubtitle());
                bookmarkHolder.copyImage.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    public void onClick(View v) {
                        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(String.valueOf(v.getTag()));
                        Snackbar.make(bookmarkHolder.itemView, context.getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
                    }
                });
                // The tag is this bookmark's preference key: description, book index, chapter and
                // verse joined by underscores. For example, description "d", book 0, chapter 3 and
                // verse 16 give "d_0_3_16".
                bookmarkHolder.eraseImage.setTag(listItem.getDescription() + "_"
                        + listItem.getIconRes() + "_" + listItem.getColorRes() + "_" + listItem.getTextColorRes());
                bookmarkHolder.eraseImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        new android.support.v7.app.AlertDialog.Builder(context).setMessage(context.getString(R.string.ebookmark))
                                .setTitle(context.getString(R.string.bookmark))
                                .setCancelable(true)
                                .setPositiveButton(context.getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Log.v("Removi", String.valueOf(v.getTag()));
                                                // Removes exactly that key, so it must match the key
                                                // the bookmark was stored under. The shown list
                                                // changes only because the container is then
                                                // replaced by a new BookmarkFragment2.
                                                prefsEditor.remove(String.valueOf(v.getTag()));
                                                prefsEditor.commit();
                                                backupManager.dataChanged();
                                                ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(container.getId(),
                                                        new BookmarkFragment2()).addToBackStack(null)
                                                        .commit();
                                            }
                                        })
                                .setNegativeButton(context.getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // User cancelled the dialog
                                            }
                                        }).show();
                    }
                });
                // Sharing needs the text plus book name, chapter and verse for the link, so all
                // four are tagged on the share icon.
                bookmarkHolder.shareImage.setTag(R.string.anotacoes_texto, listItem.getTitle() + ". " + listItem.getSubtitle());
                bookmarkHolder.shareImage.setTag(R.string.livro, BookUtils.getBookName(listItem.getIconRes()));
                bookmarkHolder.shareImage.setTag(R.string.capitulo, listItem.getColorRes());
                bookmarkHolder.shareImage.setTag(R.string.versiculo, listItem.getTextColorRes());
                bookmarkHolder.shareImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The chapter and verse tags are cast back to Integer, so they must have
                        // been stored as ints above.
                        showShareDialog(String.valueOf(v.getTag(R.string.anotacoes_texto)), String.valueOf(v.getTag(R.string.livro)), (Integer) v.getTag(R.string.capitulo), (Integer) v.getTag(R.string.versiculo));

                    }
                });
                break;
            case 1:
            default:
                final AdViewHolder adHolder = (AdViewHolder) holder;
                // A view can have only one parent, so this ad view is first detached from the
                // holder that showed it before, when the position is bound to another holder.
                NativeExpressAdView adView =
                        (NativeExpressAdView) items.get(position);

                // The ad holder's root view itself serves as the container for the ad.
                ViewGroup adCardView = (ViewGroup) adHolder.itemView;
                // A recycled holder may still contain a previously shown ad view,
                // so clear it before adding the current one.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // Add the Native Express ad to the native express ad view.
                adCardView.addView(adView);
                break;
        }
    }

    /**
     * Looks up every card subview once, when the holder is created. The title id comes from the
     * com.nornera.android R class and the rest from the app's R.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, notaView, typeLabelView;
        private ImageView colorMarkerView, shareImage, copyImage, eraseImage;
        protected CardView cardView;
        BookmarkViewHolder(View itemView) {
            super(itemView);
            colorMarkerView = (ImageView) itemView
                    .findViewById(R.id.colorMarker);
            titleView = (TextView) itemView
                    .findViewById(com.nornera.android.R.id.title);
            notaView = (TextView) itemView
                    .findViewById(R.id.nota);
            typeLabelView = (TextView) itemView
                    .findViewById(R.id.typeLabel);
            shareImage = (ImageView) itemView
                    .findViewById(R.id.imageShare);
            copyImage = (ImageView) itemView
                    .findViewById(R.id.imageCopy);
            eraseImage = (ImageView) itemView
                    .findViewById(R.id.imageErase);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Holds a native express ad.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);

        }
    }

    /**
     * Lists every activity that accepts a plain-text ACTION_SEND, in the reverse of the order the
     * package manager returns, and shows them in a dialog through ShareTargetAdapter.
     */
    public void showShareDialog(final String text, final String book, final Integer chapter, final Integer verse) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        final List<ResolveInfo> activities = context.getPackageManager()
                .queryIntentActivities(sharingIntent, 0);
        Collections.reverse(activities);
        Log.v("Share", activities.toString());
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                this.context);
        builder.setTitle(context
                .getString(R.string.share));


        final ShareTargetAdapter adapter = new ShareTargetAdapter(
                (Activity) this.context,
                R.layout.list_action, activities.toArray());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                ResolveInfo info = (ResolveInfo) adapter.getItem(position);
                Log.v("Share", info.activityInfo.packageName);
                // Any package name containing "facebook" goes through the Facebook ShareDialog
                // with a link and the text as quote. Nothing is shown if canShow returns false.
                if (info.activityInfo.packageName.contains("facebook")) {
                    if (com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
                        // The literal comparison is false as written, so the path segment is
                        // always "app".
                        String appName = "en_kjv".equals("pt_kja") ? "appkja" : "app";
                        // The link path is appName/version/book/chapter/verse. For example,
                        // version v, book b, chapter 3 and verse 16 end in /app/v/b/3/16.
                        com.facebook.share.model.ShareLinkContent content = new com.facebook.share.model.ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse("http://scripture-reader.example/" + appName + "/" + bibleVersion + "/" + book + "/" + String.valueOf(chapter) + "/" + String.valueOf(verse))).setQuote(text).build();
                        shareDialog.show(content);
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // Other targets get an explicit intent aimed at the chosen activity, so no
                    // system chooser appears.
                    i.setClassName(info.activityInfo.packageName,
                            info.activityInfo.name);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, text);
                    ((Activity) context).startActivity(i);
                }

            }
        });
        builder.create().show();
    }


}
