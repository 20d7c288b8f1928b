/*
 * Shows stored notes as cards in a RecyclerView and acts on each through its icons. Notes live in
 * the "Options" SharedPreferences under keys built from book, chapter and verse; edit and erase
 * change that store through one shared editor, commit, call BackupManager.dataChanged, then update
 * the in-memory list and notify the RecyclerView. Tapping a card saves its location and swaps a
 * MainFragment into the parent container, and sharing offers the apps that accept plain text.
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
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainFragment;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {
    /**
     * The edit dialog most recently built by showEditDialog; its Cancel and Save listeners close
     * whatever dialog this field holds when clicked.
     */
    AlertDialog dialog;
    public Context context;
    /**
     * Read from the "versaob" preference, defaulting to a string resource; it picks the book names
     * and forms a segment of the Facebook share link.
     */
    String version;
    String[] bookNames;
    private List<NoteItem> items;
    private SharedPreferences preferences;
    /**
     * Created once in the constructor and shared by the card, erase and save handlers; each
     * handler commits right after its change.
     */
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;

    public class NoteViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView text;
        protected ImageView editImage;
        protected ImageView shareImage;
        protected ImageView copyImage;
        protected ImageView eraseImage;
        protected CardView cardView;

        public NoteViewHolder(View v, Context context) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            text = (TextView) v.findViewById(R.id.nota);
            editImage = (ImageView) v.findViewById(R.id.imageEdit);
            shareImage = (ImageView) v.findViewById(R.id.imageShare);
            copyImage = (ImageView) v.findViewById(R.id.imageCopy);
            eraseImage = (ImageView) v.findViewById(R.id.imageErase);
            cardView = (CardView) v.findViewById(R.id.card_view);
        }
    }

    /**
     * Holders are recycled, so everything is set again on each bind; listeners read their data
     * back from view tags, not from the bound index.
     */
    @Override
    public void onBindViewHolder(final NoteViewHolder holder, int i) {
        final NoteItem currentNote = items.get(i);
        holder.title.setText(currentNote.title);
        holder.text.setText(currentNote.text);
        // The card's book tag is the name from BookUtils, while the edit icon's is the book
        // number.
        holder.cardView.setTag(R.string.livro, BookUtils.getBookName(currentNote.book));
        holder.cardView.setTag(R.string.capitulo, currentNote.chapter);
        // Verse 0 marks a chapter note, which opens at its chapter's first verse.
        holder.cardView.setTag(R.string.versiculo, Math.max(currentNote.verse, 1));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so book name, chapter and verse are stored before
                // the fragment transaction is queued.
                editor.putString("livro", String.valueOf(v.getTag(R.string.livro)));
                editor.putInt("cap", (int) v.getTag(R.string.capitulo));
                editor.putInt("ver", (int) v.getTag(R.string.versiculo));
                editor.commit();
                // dataChanged asks the Android backup service to schedule a backup; the new
                // MainFragment then replaces the fragment in parent, and Back returns here.
                backupManager.dataChanged();
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(parent.getId(), new MainFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
        // The note text travels as the copy icon's tag and goes on the clipboard as plain text; a
        // Snackbar confirms.
        holder.copyImage.setTag(currentNote.text);
        holder.copyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(String.valueOf(v.getTag()));
                Snackbar.make(holder.itemView, context.getString(R.string.copiarm), Snackbar.LENGTH_LONG)
                        .show();
            }
        });
        // The preference key is "anotacoes_<book>_<chapter>_<verse>". For book 1, chapter 3, verse
        // 16 that is "anotacoes_1_3_16"; a chapter note (verse 0) has no verse part. showEditDialog
        // builds the same key, so the two formats must stay identical.
        holder.eraseImage.setTag("anotacoes" + "_" + currentNote.book + "_" + currentNote.chapter + (currentNote.verse > 0 ? "_" + currentNote.verse : ""));
        holder.eraseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder ab = new AlertDialog.Builder(context);
                ab.setMessage(context.getString(R.string.ebookmark)).setTitle(context.getString(R.string.anotacoes))
                        .setCancelable(true)
                        .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.v("Removi", String.valueOf(v.getTag()));
                                // The tag holds the note's preference key, set at bind; removing
                                // it deletes the stored note before the row leaves the list.
                                editor.remove(String.valueOf(v.getTag()));
                                editor.commit();
                                backupManager.dataChanged();
                                // The live position is used, not the bound index i, because
                                // removals shift rows without rebinding them: after row 0 is
                                // erased, the note bound at 2 sits at 1.
                                int position = holder.getAdapterPosition();
                                items.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, getItemCount());
                            }
                        })
                        .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        // As with the card, sharing uses the book name and shows a chapter note as verse 1.
        holder.shareImage.setTag(R.string.anotacoes_texto, currentNote.text);
        holder.shareImage.setTag(R.string.livro, BookUtils.getBookName(currentNote.book));
        holder.shareImage.setTag(R.string.capitulo, currentNote.chapter);
        holder.shareImage.setTag(R.string.versiculo, Math.max(currentNote.verse, 1));
        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNote(String.valueOf(v.getTag(R.string.anotacoes_texto)), String.valueOf(v.getTag(R.string.livro)), (Integer) v.getTag(R.string.capitulo), (Integer) v.getTag(R.string.versiculo));
            }
        });
        holder.editImage.setTag(R.string.anotacoes_texto, currentNote.text);
        holder.editImage.setTag(R.string.livro, currentNote.book);
        holder.editImage.setTag(R.string.capitulo, currentNote.chapter);
        // Here the book stays a number and the verse stays raw, 0 for a chapter note, because
        // showEditDialog rebuilds the preference key from them.
        holder.editImage.setTag(R.string.versiculo, currentNote.verse);
        holder.editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Integer tags unbox to int; the position is read at click time so Save
                // updates the row where this note now sits.
                showEditDialog(context.getString(R.string.anotacoes), context.getString(R.string.eanotacoes), (int) v.getTag(R.string.livro), (int) v.getTag(R.string.capitulo), (int) v.getTag(R.string.versiculo), v, holder.getAdapterPosition());
            }
        });
        // The else branch matters because holders are recycled: a row whose icons were hidden must
        // show them again when bound to a longer list.
        if ((getItemCount()) == 1 && hideActions) {
            holder.editImage.setVisibility(View.INVISIBLE);
            holder.copyImage.setVisibility(View.INVISIBLE);
            holder.shareImage.setVisibility(View.INVISIBLE);
            holder.eraseImage.setVisibility(View.INVISIBLE);
        } else {
            holder.editImage.setVisibility(View.VISIBLE);
            holder.copyImage.setVisibility(View.VISIBLE);
            holder.shareImage.setVisibility(View.VISIBLE);
            holder.eraseImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself; viewGroup only
        // supplies layout parameters.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.cardnoteslayout, viewGroup, false);

        return new NoteViewHolder(itemView, context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Copies newItems into a fresh ArrayList that the adapter owns and may remove from;
     * notifyDataSetChanged then rebinds every row.
     */
    public void replaceItems(List<NoteItem> newItems) {
        items = new ArrayList<>();
        items.addAll(newItems);
        notifyDataSetChanged();
    }
    ViewGroup parent;
    Boolean hideActions = false;
    /**
     * The context is cast to Activity here and when sharing, and to FragmentActivity on card
     * clicks. The Facebook SDK is initialised before the ShareDialog is built. The caller's list
     * is kept, not copied, so an erase also removes the note from it.
     */
    public NotesAdapter(List<NoteItem> items, Context context, ViewGroup parent) {
        this.items = items;
        this.context = context;
        this.parent = parent;
        com.facebook.FacebookSdk.sdkInitialize(this.context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new com.facebook.share.widget.ShareDialog((Activity) this.context);
        backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        version = preferences.getString("versaob", this.context.getString(R.string.versaob));
        bookNames = BookUtils.getBookNames(version, this.context);
        editor = preferences.edit();
    }
    CallbackManager callbackManager;
    com.facebook.share.widget.ShareDialog shareDialog;
    /**
     * Lists the activities that accept an ACTION_SEND of text/plain, in reverse of the package
     * manager's order, through ShareTargetAdapter in a dialog; the pick chooses the route.
     */
    public void shareNote(final String postnote, final String livro, final Integer capitulo, final Integer versiculo) {

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        Collections.reverse(resInfos);
        Log.v("Share", resInfos.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.share));
        final ShareTargetAdapter adapter = new ShareTargetAdapter((Activity) context, R.layout.list_action, resInfos.toArray());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(which);
                Log.v("Share", resolveInfo.activityInfo.packageName);
                // Packages whose name contains "facebook" get a Facebook link share; if the dialog
                // cannot show link content the pick does nothing.
                if (resolveInfo.activityInfo.packageName.contains("facebook")) {
                    if(com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
                        // Both operands are fixed, differing literals, so appversion is "app".
                        String appversion = "en_kjv".equals("pt_kja") ? "appkja" : "app";
                        // The link path is appversion, version, book name, chapter and verse, so
                        // book John, chapter 3, verse 16 ends in /John/3/16; the note becomes the
                        // quote.
                        com.facebook.share.model.ShareLinkContent content = new com.facebook.share.model.ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse("http://scripture-app.example/" + appversion + "/" + version + "/" + livro + "/" + String.valueOf(capitulo) + "/" + String.valueOf(versiculo)))
                                .setQuote(postnote)
                                .build();
                        shareDialog.show(content);
                    }
                } else {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // Every other pick gets an explicit intent to that exact activity, carrying
                    // the note as EXTRA_TEXT, so no second chooser appears.
                    shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, postnote);
                    ((Activity) context).startActivity(shareIntent);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    EditText noteEditText;
    /**
     * Opens an editor prefilled with the note stored under the key built from book, chapter and
     * verse, or empty if none exists; only Cancel and Save are shown.
     */
    protected void showEditDialog(String titulo, String texto, final int livro, final int capitulo, final int versiculo, View view, final int position) {
        // With book 2, chapter 5 and verse 0 the key is "anotacoes_2_5"; Save below builds the
        // same key.
        String savedNote = preferences.getString("anotacoes" + "_" + livro + "_" + capitulo + (versiculo > 0 ? "_" + versiculo : ""), "");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) view.findViewById(R.id.layout_root));

        final Button btnCancel = (Button) layout.findViewById(R.id.btncancel);
        Button btnSave = (Button) layout.findViewById(R.id.btnsave);
        Button btnDelete = (Button) layout.findViewById(R.id.btndelete);
        Button btnCopy = (Button) layout.findViewById(R.id.btncopy);
        btnCancel.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.GONE);
        btnCopy.setVisibility(View.GONE);
        // noteEditText and dialog are fields, so each call replaces them and the listeners below
        // use the latest dialog's views.
        noteEditText = (EditText) layout.findViewById(R.id.txtanotacoes);
        noteEditText.setText(savedNote);
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setView(layout);
        dialog = ab.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("anotacoes" + "_" + livro + "_" + capitulo + (versiculo > 0 ? "_" + versiculo : ""), noteEditText.getText().toString());
                editor.commit();
                backupManager.dataChanged();

                dialog.cancel();


                // The in-memory item gets the same text so the rebound row shows it without
                // rereading preferences; position is the one captured when the edit icon was
                // clicked.
                NoteItem current = items.get(position);
                current.text = noteEditText.getText().toString();
                notifyItemChanged(position, current);
            }
        });
        dialog.show();
    }
}
