/*
 * Lets the user change a four-digit PIN. The edit card, clear button and cancel icon switch
 * between a view layout and an edit layout. Save checks both entries and, when online, posts to
 * change-password.php through a Volley StringRequest queued on the shared Angel instance. If the
 * JSON response's "action" is Logout, the app logs out and returns to SignAct. Otherwise, a true
 * "status" stores the new PIN and switches back to view mode. A shared text watcher clears both
 * field errors whenever the user types.
 */
package com.quatania.angelindia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Fragment {

    CardView edit;
    FloatingActionButton save, clear;
    ImageButton cancel;
    LinearLayout first, second;
    Angel app;
    EditText pin, confirm;
    TextInputLayout one_til, t_til;
    /**
     * Trimmed entries from the last save tap; getParams and the success handler read one later.
     */
    String one, two;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = Angel.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings, container, false);
        edit = (CardView) view.findViewById(R.id.viewCard);
        save = (FloatingActionButton) view.findViewById(R.id.save);
        clear = (FloatingActionButton) view.findViewById(R.id.cancel);
        cancel = (ImageButton) view.findViewById(R.id.cancelIC);
        first = (LinearLayout) view.findViewById(R.id.viewLayout);
        second = (LinearLayout) view.findViewById(R.id.editLayout);
        pin = (EditText) view.findViewById(R.id.setPin);
        confirm = (EditText) view.findViewById(R.id.confirm);
        // One watcher serves both fields, so typing in either clears both errors.
        pin.addTextChangedListener(watcher);
        confirm.addTextChangedListener(watcher);
        one_til = (TextInputLayout) view.findViewById(R.id.setPin_til);
        t_til = (TextInputLayout) view.findViewById(R.id.confirm_til);

        // The edit card, clear button and cancel icon all call setVisible, which switches to
        // whichever mode is not showing.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisible();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisible();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisible();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before validation, so when offline the net_error toast
                // appears even if the input is invalid.
                if (app.isNetworkConnected()) {
                    one = pin.getText().toString().trim();
                    two = confirm.getText().toString().trim();
                    // The checks run in order and only the first failure is shown. For example,
                    // "12" gives "Pin should be 4 digit", and "1234" with "1243" gives the
                    // mismatch error. Only the length is checked, not whether the characters are
                    // digits.
                    if (one.length() == 0) {
                        one_til.setError("Set 4 digit Pin");
                    } else if (one.length() != 4) {
                        one_til.setError("Pin should be 4 digit");
                    } else if (two.length() == 0) {
                        t_til.setError("Please Enter pin again");
                    } else if (two.length() != 4) {
                        t_til.setError("Pin should be 4 digit");
                    } else if (!one.equals(two)) {
                        t_til.setError("Pins does not match");
                    } else {
                        update();
                    }
                }else{
                    Toast.makeText(getActivity(), getActivity().getString(R.string.net_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    /**
     * The visibility of the first layout decides the direction. If view mode is showing, the edit
     * layout and the save, clear and cancel buttons are shown; otherwise they are hidden and view
     * mode comes back.
     */
    private void setVisible() {
        if (first.getVisibility() == View.VISIBLE) {
            first.setVisibility(View.GONE);
            second.setVisibility(View.VISIBLE);
            save.setVisibility(View.VISIBLE);
            clear.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            second.setVisibility(View.GONE);
            first.setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
        }
    }

    private void update(){
        // The dialog cannot be cancelled by the user; both the success and the error callbacks
        // dismiss it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Updating...");
        dialog.setCancelable(false);
        dialog.show();
        try{
            StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.url) + "change-password.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    System.out.println(response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // If "action" or "status" is missing, getString or getBoolean throws; the
                        // catch below only logs it, so the form stays in edit mode.
                        if(obj.getString("action").equals("Logout")){
                            app.logout();
                            startActivity(new Intent(getActivity(), SignAct.class));
                            getActivity().finish();
                        }else {
                            if(obj.getBoolean("status")){
                                // The new PIN is stored only after the server confirms it.
                                app.storePreferences("pin",one);
                                // Reuses the edit card's listener to switch back to view mode.
                                edit.performClick();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> map = new HashMap<>();
                    map.put("username",app.getStringPreferences("mobile_num"));
                    map.put("password", app.getStringPreferences("pin"));
                    map.put("new_password", one);
                    map.put("uid", app.getStringPreferences("uid"));
                    return map;
                }
            };
            app.addToRequestQueue(request, "change");
        }catch(Exception e){
            Toast.makeText(getActivity(), getActivity().getString(R.string.gen_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Both errors are cleared on every change in either field.
            one_til.setError(null);
            t_til.setError(null);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
