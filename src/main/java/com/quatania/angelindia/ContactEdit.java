/*
 * Edit form for the contact details. The six fields start from the stored address, city, state,
 * pin_code, email and mobile values, and every change is copied, trimmed, into matching "temp_"
 * preferences rather than into those keys. One shared TextWatcher calls save on each edit, and
 * save also runs on pause and when instance state is saved, so the temp values follow what is on
 * screen.
 */
package com.quatania.angelindia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class ContactEdit extends Fragment {
    EditText address, city, state, mob, email, pincode;
    String address_store, city_store, state_store, mob_store, email_store, pin_code_store;

    Angel app;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = Angel.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.contact_edit, container, false);
        address = (EditText) root.findViewById(R.id.addressEt);
        city = (EditText) root.findViewById(R.id.cityName);
        state = (EditText) root.findViewById(R.id.stateName);
        pincode = (EditText) root.findViewById(R.id.pinCode);
        mob = (EditText) root.findViewById(R.id.contactNo);
        email = (EditText) root.findViewById(R.id.email);
        // Watchers are attached before fillDetails, so each setText there triggers save; after the
        // last one the temp keys hold the filled values.
        address.addTextChangedListener(textWatcher);
        city.addTextChangedListener(textWatcher);
        state.addTextChangedListener(textWatcher);
        pincode.addTextChangedListener(textWatcher);
        mob.addTextChangedListener(textWatcher);
        email.addTextChangedListener(textWatcher);
        // filled once per view, so edits not yet saved outlast a pause and resume
        fillDetails();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        save();
    }

    @Override
    public void onPause() {
        super.onPause();
        save();
    }

    private void fillDetails() {
        address_store = app.getStringPreferences("address");
        // The retry reads the same key again, so an empty address stays empty; city, state,
        // pin_code and email work the same way.
        if (address_store.equals(""))
            address_store = app.getStringPreferences("address");
        address.setText(address_store);
        city_store = app.getStringPreferences("city");
        if (city_store.equals(""))
            city_store = app.getStringPreferences("city");
        city.setText(city_store);
        state_store = app.getStringPreferences("state");
        if (state_store.equals(""))
            state_store = app.getStringPreferences("state");
        state.setText(state_store);
        pin_code_store = app.getStringPreferences("pin_code");
        if (pin_code_store.equals(""))
            pin_code_store = app.getStringPreferences("pin_code");
        pincode.setText(pin_code_store);
        // The mobile number is the only field with a real fallback: from "mob" to "mobile_num"
        // when "mob" is empty.
        mob_store = app.getStringPreferences("mob");
        if (mob_store.equals(""))
            mob_store = app.getStringPreferences("mobile_num");
        mob.setText(mob_store);
        email_store = app.getStringPreferences("email");
        if (email_store.equals(""))
            email_store = app.getStringPreferences("email");
        email.setText(email_store);

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            save();
        }

        @Override
        public void afterTextChanged(Editable s) {
            save();
        }
    };

    /**
     * Reads all six fields, not just the one edited, so it needs the views bound in onCreateView.
     */
    private void save() {
        address_store = address.getText().toString().trim();
        city_store = city.getText().toString().trim();
        state_store = state.getText().toString().trim();
        pin_code_store = pincode.getText().toString().trim();
        mob_store = mob.getText().toString().trim();
        email_store = email.getText().toString().trim();

        // Writes to "temp_" keys only; the keys fillDetails reads are left unchanged.
        app.storePreferences("temp_address", address_store);
        app.storePreferences("temp_city", city_store);
        app.storePreferences("temp_state", state_store);
        app.storePreferences("temp_pin_code", pin_code_store);
        app.storePreferences("temp_mob", mob_store);
        app.storePreferences("temp_email", email_store);
    }
}
