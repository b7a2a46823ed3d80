/*
 * Read-only fragment that shows the nominee and bank details kept in the app's preferences. It
 * reads the same six keys that BankEdit writes. It reloads them on every resume, so edits saved
 * while the form was away show up when it returns. Any value that is empty or was never stored is
 * shown as "NA".
 */
package com.quatania.angelindia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BankDetails extends Fragment
{
    Angel app;
    TextView nominee;
    TextView nominee_address;
    TextView banker;
    TextView bank_acc;
    TextView relationship;
    TextView nominee_age;

    String nominee_store;
    String nominee_age_store;
    String nominee_address_store;
    String banker_store;
    String bank_acc_store;
    String relationship_store;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Taken in onCreate so it is set before onResume calls fillDetails.
        app = Angel.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The six TextViews are bound here and filled later in fillDetails, after the view exists.
        View view = inflater.inflate(R.layout.bank_nominee, container, false);

        nominee = (TextView) view.findViewById(R.id.nominee_name_tv);
        nominee_address = (TextView) view.findViewById(R.id.nominee_address_tv);
        banker = (TextView) view.findViewById(R.id.banker_tv);
        bank_acc = (TextView) view.findViewById(R.id.bank_acc_tv);
        relationship = (TextView) view.findViewById(R.id.relationship_tv);
        nominee_age = (TextView) view.findViewById(R.id.nominee_age_tv);

        return view;
    }

    /**
     * Reads each key, swaps an empty result for "NA" and pushes the six values into their views.
     * For example, if "banker" was never saved, getStringPreferences returns "" and the banker
     * view shows "NA".
     */
    private void fillDetails()
    {
        nominee_store = app.getStringPreferences("nominee");
        nominee_address_store = app.getStringPreferences("nominee_address");
        banker_store = app.getStringPreferences("banker");
        bank_acc_store = app.getStringPreferences("bank_acc");
        relationship_store = app.getStringPreferences("relationship");
        nominee_age_store = app.getStringPreferences("nominee_age");

        if(nominee_store.equals("")) nominee_store="NA";
        if(nominee_address_store.equals("")) nominee_address_store="NA";
        if(banker_store.equals("")) banker_store="NA";
        if(bank_acc_store.equals("")) bank_acc_store="NA";
        if(relationship_store.equals("")) relationship_store="NA";
        if(nominee_age_store.equals("")) nominee_age_store="NA";


        nominee.setText(nominee_store);
        nominee_address.setText(nominee_address_store);
        nominee_age.setText(nominee_age_store);
        relationship.setText(relationship_store);
        banker.setText(banker_store);
        bank_acc.setText(bank_acc_store);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume rather than once, so values saved by BankEdit while this fragment
        // was hidden appear on return.
        fillDetails();
    }
}
