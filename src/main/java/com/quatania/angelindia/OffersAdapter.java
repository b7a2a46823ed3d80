/*
 * Builds the offer cards for a RecyclerView, one for each OfferData in the given list.
 * onBindViewHolder fills the title, description, dates and image, and starts each description
 * collapsed to two lines. A one-shot layout listener then shows the read-more label only when the
 * text wraps past two lines. Tapping a card toggles between that collapsed state and up to ten
 * lines, using the label's visibility as the record of which state the card is in.
 */
package com.quatania.angelindia;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.MyVH> {
    private List<OfferData> mList;
    private Context context;
    private LayoutInflater inflater;
    public OffersAdapter(Context context, List<OfferData> mList){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mList = mList;
    }
    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyVH(inflater.inflate(R.layout.single_offer, parent, false));
    }

    public class MyVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, desc, offerExp, offerAvl;
        ImageView img;
        LinearLayout layout;
        TextView read;
        public MyVH(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            desc = (TextView) itemView.findViewById(R.id.desc);
            read = (TextView) itemView.findViewById(R.id.readMore);
            offerExp = (TextView) itemView.findViewById(R.id.offerExp);
            offerAvl = (TextView) itemView.findViewById(R.id.offerAvl);
            img = (ImageView) itemView.findViewById(R.id.image);
            layout=(LinearLayout)itemView.findViewById(R.id.imagelayout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A card whose description fits in two lines ignores taps, so its label stays hidden.
            if(desc.getLineCount() > 2){
                if(read.getVisibility() == View.VISIBLE) {
                    read.setVisibility(View.GONE);
                    desc.setMaxLines(10);
                } else {
                    read.setVisibility(View.VISIBLE);
                    desc.setMaxLines(2);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final MyVH holder, int position) {
        OfferData mOffer = mList.get(position);
        holder.title.setText(mOffer.getTitle().trim());
        holder.desc.setText(mOffer.getOffer().trim());
        // a reused row starts collapsed, with no label until the check below
        holder.read.setVisibility(View.GONE);
        holder.desc.setMaxLines(2);
        holder.desc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so it fires once per bind, after
                // the text has been laid out and the line count is known. That removal method
                // needs API 16, hence the annotation.
                holder.desc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                System.out.println("Line Count "+holder.desc.getLineCount());
                if(holder.desc.getLineCount() > 2){
                    holder.read.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.offerExp.setText(mOffer.getExp_date());
        holder.offerAvl.setText(mOffer.getOf_date());
        // An empty image string is first passed to Glide as is, and then the default offer
        // drawable is loaded into the same view. Glide's later request for a view replaces the
        // earlier one.
        Glide.with(context).load(mOffer.getImage()).into(holder.img);
        if(mOffer.getImage().isEmpty()){
            Glide.with(context).load(R.drawable.offer_default).into(holder.img);
            holder.img.setMaxWidth(holder.layout.getWidth());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
