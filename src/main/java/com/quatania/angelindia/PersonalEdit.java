/*
 * Edits the profile kept in app preferences: five text fields, spinners for title and blood group,
 * and a button that opens a date picker for the date of birth. onResume loads each stored value
 * into its widget through fillDetails, and save writes the widgets back under the same keys the
 * read-only details screen reads. save runs on every pause, when instance state is saved, and
 * right after a date is picked, so edits persist without a separate save action.
 */
package com.quatania.angelindia;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Date;

public class PersonalEdit extends Fragment implements View.OnClickListener {
    Angel app;
    EditText name, father, mother, education, occupation;
    Spinner blood,title;
    Button dob;
    String date;
    Calendar calendar;
    /**
     * Today's date, captured once in onCreateView. The picker always opens on these values,
     * because the parameters of onDateSet shadow them and never update them.
     */
    int year, month, day;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = Angel.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_edit, container, false);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        title = (Spinner) view.findViewById(R.id.title);
        blood = (Spinner) view.findViewById(R.id.bloodGroup);
        name = (EditText) view.findViewById(R.id.nameEt);
        father = (EditText) view.findViewById(R.id.fatherName);
        mother = (EditText) view.findViewById(R.id.motherName);
        education = (EditText) view.findViewById(R.id.education);
        occupation = (EditText) view.findViewById(R.id.occupation);
        dob = (Button) view.findViewById(R.id.dob);
        dob.setOnClickListener(this);
        // Calendar months count from 0, so 1 is added and no zero padding is used: day 5 of month
        // index 2 becomes "5/3/" followed by the year.
        date = day + "/" + (month + 1) + "/" + year;
        dob.setText(date);
        return view;

    }

    @Override
    public void onClick(View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        date = day + "/" + (month + 1) + "/" + year;
                        dob.setText(date);
                        Log.e("Date", app.getStringPreferences("father"));
                        save();
                    }
                }, year, month, day);
        // Caps the picker at the current moment so no future birth date can be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("instance", app.getStringPreferences("father"));
        save();
    outState.putString("bg", blood.getSelectedItem().toString());
    outState.putString("tt", title.getSelectedItem().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        fillDetails();
    }

    String name_store, father_store, mother_store, education_store, occupation_store;

    private void fillDetails() {
        name_store = app.getStringPreferences("name");
        if (name_store.equals("")) {
            name_store = app.getStringPreferences("name");
        }
        name.setText(name_store);
        father_store = app.getStringPreferences("father");
        if (father_store.equals("")) {
            father_store = app.getStringPreferences("father");
        }
        father.setText(father_store);
        mother_store = app.getStringPreferences("mother");
        if (mother_store.equals("")) {
            mother_store = app.getStringPreferences("mother");
        }
        mother.setText(mother_store);
        education_store = app.getStringPreferences("education");
        if (education_store.equals("")) {
            education_store = app.getStringPreferences("education");
        }
        education.setText(education_store);
        occupation_store = app.getStringPreferences("occupation");
        if (occupation_store.equals("")) {
            occupation_store = app.getStringPreferences("occupation");
        }
        occupation.setText(occupation_store);
        // The stored date replaces the today default set in onCreateView, so the button shows
        // whatever was saved, even an empty string.
        date = app.getStringPreferences("dob");
        if (date.equals("")) {
            date = app.getStringPreferences("dob");
        }
        dob.setText(date);
        int i=0;
        // Selects the first spinner entry whose text matches the stored value, ignoring case. With
        // no match, the spinner keeps its current selection.
        for (i=0;i<blood.getCount();i++){
            if (blood.getItemAtPosition(i).toString().equalsIgnoreCase(app.getStringPreferences("bg"))){
                blood.setSelection(i);
                break;
            }
        }
        int j=0;
        for(j=0;j<title.getCount();j++){
            if(title.getItemAtPosition(j).toString().equalsIgnoreCase(app.getStringPreferences("title"))){
                title.setSelection(j);
                break;
            }
        }
    }

    /**
     * Each text field is trimmed before storing, so surrounding spaces never reach preferences.
     * The spinners store their selected item's text, which fillDetails later matches back without
     * regard to case.
     */
    private void save() {
        name_store = name.getText().toString().trim();
        father_store = father.getText().toString().trim();
        mother_store = mother.getText().toString().trim();
        education_store = education.getText().toString().trim();
        occupation_store = occupation.getText().toString().trim();
        app.storePreferences("name", name_store);
        app.storePreferences("father", father.getText().toString().trim());
        app.storePreferences("mother", mother_store);
        app.storePreferences("education", education_store);
        app.storePreferences("occupation", occupation_store);
        app.storePreferences("dob", date);
        app.storePreferences("bg",blood.getSelectedItem().toString());
        app.storePreferences("title",title.getSelectedItem().toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Saving on pause writes the edits before another screen, such as the details view,
        // resumes and reads the same keys.
        super.onPause();
        Log.e("onpos", app.getStringPreferences("father"));
        save();
    }
}
