/*
 * Shows CardItem entries as cards with a background, gradient, icon, title and description, and
 * opens a screen when a card is tapped. onBindViewHolder copies each item's fields into the holder
 * and stores the item's tag on the title view. The click handler is set once in the holder's
 * constructor and reads that tag at click time, so it always acts on the item last bound to the
 * recycled view. The adapter's Context is handed to every holder and used to start activities.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_en_kjv.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
    private List<CardItem> cards;
    public Context context;


    /**
     * The list is stored as given. For a card whose tag is not "default", the context must be an
     * Activity because the click handler casts it to one.
     */
    public CardAdapter(List<CardItem> cards, Context context) {
        this.cards = cards;
        this.context= context;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
        return new CardViewHolder(itemView, context);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        CardItem item = cards.get(position);
        holder.backgroundImage.setImageDrawable(item.background);
        holder.gradientImage.setImageDrawable(item.gradient);
        holder.iconImage.setImageDrawable(item.icon);
        holder.titleText.setText(item.title);
        // A tap later reads this tag, so it must be non-null: the click handler calls toString on
        // it.
        holder.titleText.setTag(item.tag);
        holder.descriptionText.setText(item.description);
    }

    /**
     * Copies newItems into a fresh list, so later changes to the caller's list do not reach the
     * adapter; a null argument makes addAll throw. notifyDataSetChanged then rebinds every visible
     * card.
     */
    public void updateItems(List<CardItem> newItems) {
        cards = new ArrayList<>();
        cards.addAll(newItems);
        notifyDataSetChanged();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        protected ImageView backgroundImage;
        protected ImageView gradientImage;
        protected ImageView iconImage;
        protected TextView titleText;

        protected TextView descriptionText;

        public CardViewHolder(View itemView,final Context context) {
            super(itemView);
            backgroundImage = (ImageView) itemView.findViewById(R.id.image_fundo);
            gradientImage = (ImageView) itemView.findViewById(R.id.image_degrade);
            iconImage = (ImageView) itemView.findViewById(R.id.image_icon);
            titleText = (TextView) itemView.findViewById(R.id.string_titulo);
            descriptionText = (TextView) itemView.findViewById(R.id.string_descricao);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.v("Cliquei 3 ",getAdapterPosition()+" - ");

                    // The title's tag holds the plan key; "default" goes back to the main screen
                    if (titleText.getTag().toString().contentEquals("default")){

                        Intent intent = new Intent(context,YourAppMainActivity.class);
                        // If YourAppMainActivity is already in the task, CLEAR_TOP finishes the
                        // activities above it and delivers the intent to it instead of stacking a
                        // new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("classw","plano");
                        context.startActivity(intent);

                    }else{

                        Intent intent = new Intent(context, ReflexaoTextoActivityAnimation.class);

                        View sharedView1 = view.findViewById(R.id.card_view);
                        // The cast throws unless the context is an Activity. The transition named
                        // imagemprincipal only animates if the target screen gives a view the same
                        // transition name.
                        Activity activity = (Activity) context;

                        // Shared element transition of the card into the plan screen
                        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView1,
                                "imagemprincipal"
                        );

                        String s = titleText.getTag().toString();
                        // The tag is passed under this extra key for
                        // ReflexaoTextoActivityAnimation to read.
                        intent.putExtra("bibleoffline.newplano.PLANO",s);

                        ActivityCompat.startActivity(activity, intent, optionsCompat.toBundle());
                    }

                }
            });

        }
    }
}
