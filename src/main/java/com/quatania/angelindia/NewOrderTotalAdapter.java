/*
 * Shows one NewOrderList entry per row as a title and total pair, using the row layout passed to
 * the constructor. getItem and getView read from the list held here, which is the same list
 * reference handed to ArrayAdapter, so positions from the superclass line up with it.
 */
package com.quatania.angelindia;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class NewOrderTotalAdapter extends ArrayAdapter {
    private Context context;
    private int resource;
    private List<NewOrderList> itemlist;

    public NewOrderTotalAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<NewOrderList> itemlist) {
        super(context, resource, itemlist);
        this.context=context;
        this.itemlist=itemlist;
        this.resource=resource;

    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return itemlist.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final NewOrderList list=itemlist.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call whether or not a recycled view is given. Inflating
        // against the parent with attachToRoot false applies the layout's own size settings
        // without adding the row to the parent.
        convertView = inflater.inflate(resource, parent,false);
        LinearLayout totalLayout = (LinearLayout) convertView.findViewById(R.id.totalLl);
        TextView tot=(TextView)convertView.findViewById(R.id.total);
         TextView titotal=(TextView)convertView.findViewById(R.id.totalTitle);
        tot.setText(list.getTotal());
        titotal.setText(list.getTitotal());
        return convertView;
    }

}
