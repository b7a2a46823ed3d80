/*
 * Binds a list of NewOrderList entries to rows inflated from custom_new_order, one entry per row
 * in list order. getView reuses a recycled row when the list hands one back and otherwise inflates
 * a fresh one. It then writes the entry's product name, amount, per-unit price and description
 * into the row's text views, and has Picasso fetch the entry's image, with a placeholder drawable
 * shown while loading or on failure.
 */
package com.quatania.angelindia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewOrderAdapter extends BaseAdapter implements ListAdapter {

    private Context context;
    private ArrayList<NewOrderList> itemlist;

    private int resource;
    /**
     * Keeps a reference to the given list rather than a copy, so later changes to that list show
     * up the next time rows are drawn.
     */
    public NewOrderAdapter(ArrayList<NewOrderList> itemList1, Context context) {

        this.context = context;
        itemlist=itemList1;

    }

    public int getCount() {
        return itemlist.size();
    }

    @Nullable
    public Object getItem(int pos) {
        return itemlist.get(pos);
    }
    public long getItemId(int pos) {
        return 0;
    }

    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Inflation happens only when no recycled row is given, but every field below is rewritten
        // on each call, so a reused row never keeps the previous entry's text.
        if (convertView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.custom_new_order, null);
        }

        NewOrderList list = itemlist.get(position);

        TextView products=(TextView)convertView.findViewById(R.id.newOrderProduct);
        TextView price=(TextView)convertView.findViewById(R.id.newOrderPrice);
        TextView perUnit=(TextView)convertView.findViewById(R.id.newOrderperunit);
        TextView dis=(TextView)convertView.findViewById(R.id.newOrderDes);

        ImageView img = (ImageView) convertView.findViewById(R.id.imageView);
        Button plus=(Button)convertView.findViewById(R.id.increment);
        Button minus=(Button)convertView.findViewById(R.id.decrement);
        TextView display=(TextView)convertView.findViewById(R.id.display);

        //Handle TextView and display string from your list
        products.setText(list.getProductName());
        // The amount is shown after a rupee sign and a space, so an amount of 250 reads as "₹
        // 250".
        price.setText("₹ "+list.getAmount());
        perUnit.setText(list.getPrice_per_unit());
        dis.setText(list.getDes());

        Picasso.with(context).load(list.getImg()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(img);


        return convertView;
    }

}
