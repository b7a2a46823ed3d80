/*
 * Editable form for the same six nominee and bank preference keys that BankDetails displays.
 * onResume copies the stored values into the fields. onPause and onSaveInstanceState write the
 * trimmed field text back through Angel.storePreferences. Because pausing this fragment saves
 * before another screen resumes and reads, BankDetails sees the latest edits.
 */
package com.quatania.angelindia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class BankEdit extends Fragment
{
    String nominee_store;
    String nominee_age_store;
    String nominee_address_store;
    String banker_store;
    String bank_acc_store;
    String relationship_store;
    Angel app;
    EditText nominee;
    EditText nominee_address;
    EditText nominee_age;
    EditText banker;
    EditText bank_acc;
    EditText relationship;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Taken in onCreate so it is set before onResume and onPause use it.
        app = Angel.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The six EditTexts are bound here; fillDetails and save both need them, so neither may
        // run before this.
        View view = inflater.inflate(R.layout.bank_edit, container, false);

        banker = (EditText)view.findViewById(R.id.bankerName);
        bank_acc= (EditText)view.findViewById(R.id.bankAcc);
        nominee = (EditText)view.findViewById(R.id.nomineeName);
        nominee_age= (EditText)view.findViewById(R.id.nomineeAge);
        relationship= (EditText)view.findViewById(R.id.relationship);
        nominee_address= (EditText)view.findViewById(R.id.nomineeAddress);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        fillDetails();
    }

    /**
     * Saves into the app's preferences rather than into outState, so typed text survives through
     * the stored values.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        save();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Every pause writes the current text, and the next onResume reloads it from preferences,
        // so leaving the screen never loses edits.
        save();
    }

    /**
     * Copies each stored value into its field; a key never saved shows as an empty field.
     */
    private void fillDetails()
    {
        nominee_store = app.getStringPreferences("nominee");
        if(nominee_store.equals("")) nominee_store=app.getStringPreferences("nominee");
        nominee.setText(nominee_store);

        nominee_age_store = app.getStringPreferences("nominee_age");
        if(nominee_age_store.equals("")) nominee_age_store=app.getStringPreferences("nominee_age");
        nominee_age.setText(nominee_age_store);

        nominee_address_store = app.getStringPreferences("nominee_address");
        if(nominee_address_store.equals("")) nominee_address_store=app.getStringPreferences("nominee_address");
        nominee_address.setText(nominee_address_store);

        bank_acc_store = app.getStringPreferences("bank_acc");
        if(bank_acc_store.equals("")) bank_acc_store=app.getStringPreferences("bank_acc");
        bank_acc.setText(bank_acc_store);

        banker_store= app.getStringPreferences("banker");
        if(banker_store.equals("")) banker_store=app.getStringPreferences("banker");
        banker.setText(banker_store);

        relationship_store = app.getStringPreferences("relationship");
        if(relationship_store.equals("")) relationship_store=app.getStringPreferences("relationship");
        relationship.setText(relationship_store);
    }

    /**
     * Trims each field and stores it, even when empty, so clearing a field stores "" and
     * BankDetails then shows "NA". For example, "  12345 " in the account field is stored as
     * "12345".
     */
    private void save()
    {
        nominee_store = nominee.getText().toString().trim();
        nominee_age_store = nominee_age.getText().toString().trim();
        nominee_address_store= nominee_address.getText().toString().trim();
        bank_acc_store = bank_acc.getText().toString().trim();
        banker_store= banker.getText().toString().trim();
        relationship_store= relationship.getText().toString().trim();

        // Six separate edits, each applied on its own, under the same keys BankDetails reads.
        app.storePreferences("nominee", nominee_store);
        app.storePreferences("nominee_age",nominee_age_store);
        app.storePreferences("nominee_address",nominee_address_store);
        app.storePreferences("bank_acc",bank_acc_store);
        app.storePreferences("banker", banker_store);
        app.storePreferences("relationship",relationship_store);
    }
}
