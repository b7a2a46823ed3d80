/*
 * RecyclerView adapter that shows one single_statement_new row for each object in a JSONArray.
 * Each row shows a 1-based index plus Remarks and Date. Type 1 also shows Amount; any other type
 * shows Debit and Credit. Empty strings are shown as "Unknown".
 */
package com.quatania.angelindia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatementAdapter extends RecyclerView.Adapter<StatementAdapter.MyVH> {

    private Context context;
    private LayoutInflater inflater;
    private JSONArray data;
    /**
     * Selects the row content: 1 shows amount, any other value shows debit and credit.
     */
    private int type;

    public StatementAdapter(Context context, int type, JSONArray data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.type = type;
        this.data = data;
    }

    @Override
    public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {

        MyVH holder;
        View view;
        view = inflater.inflate(R.layout.single_statement_new, parent, false);
        holder = new MyVH(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyVH holder, int position) {
        try {
            JSONObject object = data.getJSONObject(position);
            // The index is 1-based, so position 0 shows "1".
            holder.number.setText("" + (position + 1));
            String remarks = object.getString("Remarks");
            String date = object.getString("Date");
            // An empty Remarks value is shown as "Unknown"; the same rule is applied to each field
            // below.
            remarks = (remarks == null)||(remarks.equals(""))||(remarks.isEmpty()) ? "Unknown" : remarks;
            date = (date == null)||(date.equals(""))||(date.isEmpty()) ? "Unknown" : date;
            holder.remarks.setText(remarks);
            holder.date.setText(date);

            String amount = "";
            if (type == 1) {
                amount = object.getString("Amount");
                amount = (amount == null)||(amount.equals(""))||(amount.isEmpty()) ? "Unknown" : amount;
                holder.amount.setText(amount);
            } else{
                String debit = object.getString("Debit");
                String credit = object.getString("Credit");
                debit = (debit == null)||(debit.equals(""))||(debit.isEmpty()) ? "Unknown" : debit;
                credit = (credit == null)||(credit.equals(""))||(credit.isEmpty()) ? "Unknown" : credit;
                holder.debit.setText(debit);
                holder.credit.setText(credit);
            }
        }catch (Exception e){

        }
    }

    @Override
    public int getItemCount() {
        // The row count is the array length, read on each call.
        return this.data.length();
    }

    public class MyVH extends RecyclerView.ViewHolder{

        TextView remarks, amount, date, number, debit, credit;
        LinearLayout deposit, service;

        public MyVH(View itemView) {
            super(itemView);
            remarks = (TextView) itemView.findViewById(R.id.remarks);
            amount = (TextView) itemView.findViewById(R.id.amountTv);
            date = (TextView) itemView.findViewById(R.id.date);
            number = (TextView) itemView.findViewById(R.id.number);
            debit = (TextView) itemView.findViewById(R.id.debit);
            credit = (TextView) itemView.findViewById(R.id.credit);
        }
    }

}
