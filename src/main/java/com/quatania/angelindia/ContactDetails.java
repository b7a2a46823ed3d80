/*
 * Displays the saved contact details from preferences and refreshes them on every resume, so
 * values changed while the screen was away appear when it returns. onCreateView binds the six text
 * views that fillDetails writes to, and onResume calls fillDetails after the view exists.
 */
package com.quatania.angelindia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ContactDetails extends Fragment {
    Angel app;
    TextView address, city, state, mob, email, pin_code;
    String address_store, city_store, state_store, mob_store, email_store, pin_code_store;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = Angel.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.contact_details, container, false);
        address = (TextView) root.findViewById(R.id.address_tv);
        city = (TextView) root.findViewById(R.id.city_name_tv);
        state = (TextView) root.findViewById(R.id.state_name_tv);
        pin_code = (TextView) root.findViewById(R.id.pin_code_tv);
        mob = (TextView) root.findViewById(R.id.contact_no_tv);
        email = (TextView) root.findViewById(R.id.email_tv);
        return root;
    }

    /**
     * Takes the mobile number from "mobile_num" and shows "NA" for any empty value; an empty
     * "city", for example, shows as NA.
     */
    private void fillDetails() {
        address_store = app.getStringPreferences("address");
        city_store = app.getStringPreferences("city");
        state_store = app.getStringPreferences("state");
        mob_store = app.getStringPreferences("mobile_num");
        email_store = app.getStringPreferences("email");
        pin_code_store = app.getStringPreferences("pin_code");
        if (address_store.equals("")) address_store = "NA";
        if (city_store.equals("")) city_store = "NA";
        if (state_store.equals("")) state_store = "NA";
        if (pin_code_store.equals("")) pin_code_store = "NA";
        if (email_store.equals("")) email_store = "NA";
        if (mob_store.equals("")) mob_store = "NA";
        address.setText(address_store);
        state.setText(state_store);
        city.setText(city_store);
        pin_code.setText(pin_code_store);
        mob.setText(mob_store);
        email.setText(email_store);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume rather than once, so the shown values follow the current
        // preferences.
        fillDetails();
    }
}
