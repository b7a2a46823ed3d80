/*
 * Shows the profile fields saved in app preferences as read-only text. The views are looked up in
 * onCreateView and filled in onResume through fillDetails. Values written by the edit screen under
 * the same keys therefore appear each time this screen returns to the foreground.
 */
package com.quatania.angelindia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PersonalDetails extends Fragment {
    Angel app;
    TextView title, name, father, mother, education, occupation, dob, bl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = Angel.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_details, container, false);
        title = (TextView) view.findViewById(R.id.title);
        name = (TextView) view.findViewById(R.id.full_name_tv);
        father = (TextView) view.findViewById(R.id.father_name_tv);
        mother = (TextView) view.findViewById(R.id.mother_name_tv);
        education = (TextView) view.findViewById(R.id.education_tv);
        occupation = (TextView) view.findViewById(R.id.occupation_tv);
        dob = (TextView) view.findViewById(R.id.dob_tv);
        bl=(TextView)view.findViewById(R.id.blood_grp_tv);
        return view;
    }

    /**
     * Working copies of the stored values, refilled from preferences on every fillDetails call.
     */
    String name_store, father_store, mother_store, education_store, occupation_store, date,
            bg_pos, title_pos;

    private void fillDetails() {
        name_store = app.getStringPreferences("name");
        father_store = app.getStringPreferences("father");
        mother_store = app.getStringPreferences("mother");
        education_store = app.getStringPreferences("education");
        occupation_store = app.getStringPreferences("occupation");
        date = app.getStringPreferences("dob");
        bg_pos=app.getStringPreferences("bg");
        title_pos=app.getStringPreferences("title");
        // An empty stored value is shown as NA. Blood group and title are written to their views
        // directly, while the other fields go through these string copies first.
        if (name_store.equals("")) {
            name_store = "NA";
        }
        if (father_store.equals("")) {
            father_store = "NA";
        }
        if (mother_store.equals("")) {
            mother_store = "NA";
        }
        if (education_store.equals("")) {
            education_store = "NA";
        }
        if (occupation_store.equals("")) {
            occupation_store = "NA";
        }
        if (date.equals("")) {
            date = "NA";
        }
        if (bg_pos.equals("")){
            bl.setText("NA");
        } else {
            bl.setText(bg_pos);
        }if (title_pos.equals("")){
            title.setText("NA");
        } else {
            title.setText(title_pos);
        }

        name.setText(name_store);
        father.setText(father_store);
        mother.setText(mother_store);
        education.setText(education_store);
        occupation.setText(occupation_store);
        dob.setText(date);
    }


    /**
     * Reading in onResume rather than onCreateView refreshes the text after the user comes back
     * from editing. It relies on onCreateView having set up the views first.
     */
    @Override
    public void onResume() {
        super.onResume();
        fillDetails();
    }
}
