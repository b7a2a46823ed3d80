/*
 * Binds a list of Allitems rows to the same main_item layout RecAdapter uses, loading the image
 * through Glide and showing the info text. The tap behaviour depends on flag. With 1,
 * ServiceActivity starts with only the row position. With 2, a ChildService fragment built from
 * the item is passed to the ServiceSwitcher set through setSwitcher.
 */
package com.quatania.angelindia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class RecAdapter1 extends RecyclerView.Adapter<RecAdapter1.MyVH> {
    private Context context;
    private LayoutInflater inflater;
    ServiceSwitcher serviceSwitcher;
    /**
     * 1 starts an activity, 2 swaps in a fragment, and any other value makes taps do nothing.
     */
    private int flag;
    private List<Allitems> allitemsList;

    public RecAdapter1(Context context, List<Allitems> allitemsList,int flag) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.allitemsList = allitemsList;
        this.flag=flag;
    }

    public void setSwitcher(ServiceSwitcher serviceSwitcher) {
        this.serviceSwitcher = serviceSwitcher;
    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyVH(inflater.inflate(R.layout.main_item, null, false));
    }

    @Override
    public void onBindViewHolder(MyVH holder, int position) {
        Allitems item = allitemsList.get(position);
        Glide.with(context).load(item.getUrl()).placeholder(R.drawable.ic_backitems).error(R.drawable.ic_backitems).into(holder.img);
        holder.tv.setText(item.getInfo());
    }

    @Override
    public int getItemCount() {
        return allitemsList.size();
    }

    public class MyVH extends RecyclerView.ViewHolder {
        ImageView img;
        TextView tv;
        public MyVH(View itemView) {
            super(itemView);
            img=itemView.findViewById(R.id.item_image);
            tv=itemView.findViewById(R.id.item_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                    if (flag==1){
                        // Only the position travels, as an int extra "pos"; no item data is passed
                        // to ServiceActivity.
                        context.startActivity(new Intent(context,ServiceActivity.class).putExtra("pos",getAdapterPosition()));
                    }else if (flag == 2){
                        Fragment res=new ChildService();
                        Allitems item=allitemsList.get(getAdapterPosition());
                        bundle.putSerializable("item",item);
                        // The group id goes into the fragment's arguments as an int under
                        // "parent". RecAdapter writes the same id to a preference instead.
                        bundle.putInt("parent",item.getGrp_id());
                        bundle.putInt("pos",getAdapterPosition());
                        res.setArguments(bundle);
                        // serviceSwitcher is null until setSwitcher is called, so a flag 2 tap
                        // before that throws a NullPointerException.
                        serviceSwitcher.SwitchService(getAdapterPosition(),res);
                    }

                }
            });
        }
    }
}
