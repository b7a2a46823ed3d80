/*
 * Binds a list of MainItem rows to main_item views and decides what a tap on a row opens. Each
 * bound row gets its image from the item URL through Glide and its text from the item info. A tap
 * always stores the row's child id in the "ch" preference. When flag is 1, a row with a nonzero
 * child id starts ServiceActivity. A row with child id 0 instead builds a detail fragment and
 * hands it to the ServiceSwitcher given through setSwitcher. Any other flag value leaves taps with
 * no visible effect.
 */
package com.quatania.angelindia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class RecAdapter extends RecyclerView.Adapter<RecAdapter.MyVH> {
    private Context context;
    private LayoutInflater inflater;
    ServiceSwitcher serviceSwitcher;
    private List<Allitems> allitemsList;
    private List<MainItem> mList;
    /**
     * Only the value 1 lets a tap do more than store the "ch" preference and log.
     */
    private int flag;
    private int last;
    public RecAdapter(Context context, List<MainItem> mList,int flag,int last) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mList = mList;
        this.flag=flag;
        this.last=last;
    }

    public void setSwitcher(ServiceSwitcher serviceSwitcher) {
        this.serviceSwitcher = serviceSwitcher;
    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout params declared on main_item's root are not resolved
        // against the RecyclerView.
        return new MyVH(inflater.inflate(R.layout.main_item, null, false));
    }

    @Override
    public void onBindViewHolder(MyVH holder, int position) {
        MainItem item = mList.get(position);
        // The ic_backitems drawable is shown while the URL loads and again if the load fails, so
        // the image slot is never left blank.
        Glide.with(context).load(item.getUrl()).placeholder(R.drawable.ic_backitems).error(R.drawable.ic_backitems).into(holder.img);
        holder.tv.setText(item.getInfo());
    }

    @Override
    public int getItemCount() {
        return mList.size();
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
                    // Any nonzero child id counts as having children, negative ones included;
                    // child_id is kept separately for the leaf test further down.
                    boolean a=mList.get(getAdapterPosition()).child_id!=0;
                    int child_id=mList.get(getAdapterPosition()).child_id;
                    // This write happens on every tap, before a branch is chosen and whatever flag
                    // is; for example, a tap on a leaf stores "0".
                    Angel.app.storePreferences("ch",String.valueOf(mList.get(getAdapterPosition()).child_id));
                    Log.d("ONCLICK", "ONCLICK" +mList.get(getAdapterPosition()).child_id);
                    // Items with children open a nested service list; leaf items switch to a detail fragment
                    if (a&(flag==1)){
                        Bundle bundle1=new Bundle();
                        bundle1.putString("pos",String.valueOf(getAdapterPosition()));
                        bundle1.putString("myid",String.valueOf(mList.get(getAdapterPosition()).getGrp_id()));
                        bundle1.putString("mychild",String.valueOf(mList.get(getAdapterPosition()).child_id));
                        // ServiceActivity gets the position, group id and child id all as strings,
                        // for example "3", "12" and "40". The parent and title preferences are
                        // written right after the start call.
                        context.startActivity(new Intent(context, ServiceActivity.class).putExtras(bundle1));
                        Angel.app.storePreferences("parent",String.valueOf(mList.get(getAdapterPosition()).getGrp_id()));
                        Angel.app.storePreferences("title",String.valueOf(mList.get(getAdapterPosition()).getInfo()));
                    }else if (flag == 1&child_id==0){
                        // The "servfrm" preference picks the fragment. "Home2" opens
                        // grosaryfragment with the price, MRP and discount strings added; any
                        // other value opens ChildService with only the image, title and
                        // description.
                        if(Angel.app.getStringPreferences("servfrm").equals("Home2")){
                            Fragment res=new grosaryfragment();
                            bundle.putSerializable("item",mList.get(getAdapterPosition()));
                            bundle.putInt("pos",getAdapterPosition());
                            bundle.putString("img",mList.get(getAdapterPosition()).getUrl());
                            bundle.putString("title",mList.get(getAdapterPosition()).getInfo());
                            bundle.putString("price",mList.get(getAdapterPosition()).getPrice());
                            bundle.putString("desc",mList.get(getAdapterPosition()).getDesc());
                            bundle.putString("mrp",mList.get(getAdapterPosition()).getMrp());
                            bundle.putString("dis",mList.get(getAdapterPosition()).getDis());
                            System.out.println("Description "+mList.get(getAdapterPosition()).getDesc());
                            System.out.println("MRP "+mList.get(getAdapterPosition()).getMrp());
                            System.out.println("Dis "+mList.get(getAdapterPosition()).getDis());
                            Angel.app.storePreferences("parent",String.valueOf(mList.get(getAdapterPosition()).getGrp_id()));
                            res.setArguments(bundle);
                            // setSwitcher must have run before a leaf is tapped, otherwise
                            // serviceSwitcher is null and this call throws a NullPointerException.
                            serviceSwitcher.SwitchService(getAdapterPosition(),res);
                        }
                        else {
                            Fragment res = new ChildService();
                            bundle.putSerializable("item", mList.get(getAdapterPosition()));
                            bundle.putInt("pos", getAdapterPosition());
                            bundle.putString("img", mList.get(getAdapterPosition()).getUrl());
                            bundle.putString("title", mList.get(getAdapterPosition()).getInfo());
                            bundle.putString("desc", mList.get(getAdapterPosition()).getDesc());
                            Angel.app.storePreferences("parent", String.valueOf(mList.get(getAdapterPosition()).getGrp_id()));
                            res.setArguments(bundle);
                            serviceSwitcher.SwitchService(getAdapterPosition(), res);
                        }
                    }
                }
            });
        }
    }
}
