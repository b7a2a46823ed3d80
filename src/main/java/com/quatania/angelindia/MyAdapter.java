/*
 * Lists referral entries in a RecyclerView. Each row shows a SingleRefer's name, dor and mob with
 * a 1-based serial number, and tapping a row opens Refer for that entry's username.
 */
package com.quatania.angelindia;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVH>{


    private LayoutInflater inflater;
    /**
     * The list is kept as given, not copied, so changes to it show only after the adapter is
     * notified.
     */
    private List<SingleRefer> mList;
    private Context context;

    public MyAdapter(Context context, List<SingleRefer> mlist){
        this.context=context;
        inflater= LayoutInflater.from(context);
        this.mList=mlist;

    }
    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {

        View view=inflater.inflate(R.layout.single_refer, parent, false);
        MyVH holder=new MyVH(view);

        return holder;

    }

    @Override
    public void onBindViewHolder(MyVH holder, int position) {

        SingleRefer data=mList.get(position);
        holder.name.setText(data.getName());
        holder.dor.setText(data.getDor());
        // The serial number is position plus one, so the first row shows 1.
        holder.number.setText((position+1)+"");
        holder.mob.setText(data.getMob());

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name,number,dor,mob;

        public MyVH (View itemView){
            super(itemView);
            name=(TextView) itemView.findViewById(R.id.name);
            number=(TextView) itemView.findViewById(R.id.number);
            dor=(TextView) itemView.findViewById(R.id.dor);
            mob=(TextView) itemView.findViewById(R.id.mob);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's place at tap time, and that entry's username is
            // passed to Refer under the extra key "position".
            SingleRefer data=mList.get(getAdapterPosition());
            context.startActivity( new Intent(context,Refer.class).putExtra("position", data.getUsername()));

        }
    }
}
