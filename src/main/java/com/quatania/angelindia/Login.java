/*
 * Login screen fragment. A tap on the button, when the network is up, POSTs the typed mobile
 * number and pin to login-check.php. On success it stores the user fields in preferences, then
 * POSTs the same credentials to profile-get.php and stores the profile fields. It then starts the
 * LoadNav service with from "LOGIN". The receiver registered for Angel.NAV_LOAD waits for the
 * final status in the "s" extra and, unless that status is 3, marks the user signed in and opens
 * MainActivity. One progress dialog stays up across both requests and is dismissed only on the
 * error paths.
 */
package com.quatania.angelindia;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login extends Fragment implements View.OnClickListener {

    ProgressDialog dialog;
    Button login;
    EditText mob_num;
    EditText pin;
    TextView register_tv;
    /**
     * Set by the host through setSignSwitcher; it must be set before the sign-up text is tapped.
     */
    private SignSwitcher signSwitcher;
    Angel app;
    /**
     * Static, so it is shared by every instance of this fragment. It is true from view creation
     * until onDestroy, and the receiver ignores broadcasts while it is false.
     */
    static boolean alive = false;
    TextView forgot;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver spans the
        // fragment's whole life rather than the view's.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(Angel.NAV_LOAD));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login, container, false);
        alive = true;
        register_tv = (TextView) view.findViewById(R.id.sign_up_tv);
        register_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands control to the switcher with argument 0; it throws if setSignSwitcher was
                // never called.
                signSwitcher.Switch(0);
            }
        });

        // login() replaces this dialog with a new one on each attempt, and getProfile reuses that
        // newer one.
        dialog = new ProgressDialog(getActivity());
        mob_num = (EditText) view.findViewById(R.id.et_mobile_num);
        pin = (EditText) view.findViewById(R.id.pin_et);
        forgot = (TextView) view.findViewById(R.id.f_p_tv);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(),ForgotPass.class));
            }
        });
        login = (Button) view.findViewById(R.id.login_button);
        login.setOnClickListener(this);
        // The click handlers read app, which is safe because clicks arrive only after this view is
        // returned.
        app = Angel.getInstance();
        return view;
    }

    public void setSignSwitcher(SignSwitcher signSwitcher) {
        this.signSwitcher = signSwitcher;
    }

    @Override
    public void onClick(View v) {
        // When offline, the user sees a toast and no request is sent.
        if (app.isNetworkConnected()) {
            login();
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    }

    private void login() {
        // On API 21+ the permission is requested if missing, but login continues at once without
        // waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(!checkPermission()){
                getPermission();
            }
        }
        String url = getActivity().getString(R.string.url) + "login-check.php";
        dialog = new ProgressDialog(getContext());
        dialog.setMessage("Logging In...");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest loginReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            //contains code for response_ok
            public void onResponse(String response) {
                try {
                    System.out.println("Response is " + response);
                    JSONObject end = new JSONObject(response);
                    // If "status" is false, the server's "message" is shown and the flow stops.
                    if (end.getBoolean("status")) {
                        JSONObject place = end.getJSONObject("data");
                        // Only the first entry of the "user" array is used.
                        JSONObject user_values = (place.getJSONArray("user")).getJSONObject(0);
                        String chk = place.getString("cart");
                        // The "cart" string goes to NewOrderData either way, so an empty cart
                        // leaves an empty string there.
                        if(!chk.equals("")){
                            app.storePreferences("NewOrderData", chk);
                        }else{
                            app.storePreferences("NewOrderData", "");
                        }
                        // Credentials are re-read from the fields, trimmed the same way as in the
                        // request, so later background calls send the same values.
                        app.storePreferences("mobile_num",mob_num.getText().toString().trim());
                        app.storePreferences("pin",pin.getText().toString().trim());
                        app.storePreferences("name",user_values.getString("display_name"));
                        app.storePreferences("user_name",user_values.getString("user_name"));
                        app.storePreferences("uid",user_values.getString("id"));
                        app.storePreferences("dp",user_values.getString("display_picture"));
                        app.storePreferences("address",user_values.getString("address"));
                        app.storePreferences("city",user_values.getString("city"));
                        app.storePreferences("state",user_values.getString("state"));
                        app.storePreferences("pin_code",user_values.getString("pincode"));
                        app.storePreferences("email",user_values.getString("email"));
                        // The dialog stays showing because getProfile continues the sign-in chain.
                        getProfile();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), end.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any parse error or missing key shows the raw response text to the user.
                    dialog.dismiss();
                    Toast.makeText(getActivity(),response,Toast.LENGTH_LONG).show();
                    System.out.println("Response"+ e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: the dialog closes and a generic toast appears.
                dialog.dismiss();
                Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these pairs as the form body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("username", mob_num.getText().toString().trim());
                params.put("password", pin.getText().toString().trim());
                return params;
            }
        };
        app.addToRequestQueue(loginReq, "login_request");
    }

    private void getProfile(){
        final String url = getActivity().getString(R.string.url)+"profile-get.php";
        // Reuses the dialog created by login() and only changes its text.
        dialog.setMessage("Setting Up... Please Wait");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest get_pro = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            //contains code for response_ok
            @Override
            public void onResponse(String response) {
                try {
                System.out.println("Response is1 " + response);
                JSONObject jsonObject_return = new JSONObject(response);
                JSONObject pro = jsonObject_return.getJSONObject("data");
                app.storePreferences("bg",pro.getString("o_bloodgroup"));
                app.storePreferences("father",pro.getString("o_fathername"));
                app.storePreferences("mother",pro.getString("o_mothername"));
                app.storePreferences("banker",pro.getString("o_bankername"));
                app.storePreferences("bank_acc",pro.getString("o_bankaccountno"));
                app.storePreferences("education",pro.getString("o_education"));
                app.storePreferences("occupation",pro.getString("o_occupation"));
                app.storePreferences("dob",pro.getString("o_dob"));
                //nominee
                app.storePreferences("nominee",pro.getString("o_nomineename"));
                app.storePreferences("nominee_age",pro.getString("o_nomineeage"));
                app.storePreferences("nominee_address",pro.getString("o_nomineeaddress"));
                app.storePreferences("relationship",pro.getString("o_nomineerelation"));
                // The dialog is not dismissed on this path; it stays up until the NAV_LOAD
                // broadcast moves the user on.
                getActivity().startService(new Intent(getActivity(),LoadNav.class).putExtra("link",getActivity().getString(R.string.url) + "get-nav.php").putExtra("from", "LOGIN"));
            }catch (Exception e){
                    dialog.dismiss();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.gen_error), Toast.LENGTH_LONG).show();
                    System.out.println(e.getMessage());
            }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors here close the dialog without telling the user.
                System.out.println(error.getMessage());
                dialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username",mob_num.getText().toString().trim());
                params.put("password",pin.getText().toString().trim());
                return params;
            }
        };
        app.addToRequestQueue(get_pro, "get_profile");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and a grant changes nothing beyond that check.
        if(grantResults.length > 0){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //granted
            }
        }

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("Received Broadcast");
            if(alive){
                // A missing "s" defaults to 0 and counts as success, as do 1 and 2; only 3 is
                // treated as failure.
                if(intent.getIntExtra("s",0) != 3){
                        app.storeBools("signed", true);
                        Toast.makeText(context, "Successful",Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        // Finishing the host activity keeps the back button from returning to the
                        // login screen.
                        getActivity().finish();
                }else{
                    Toast.makeText(context, "Error Loading Services!",Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private void getPermission(){
        // Request code 1 is what onRequestPermissionsResult receives.
        ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.MANAGE_DOCUMENTS},1);
    }
    private boolean checkPermission(){
        int result = ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.MANAGE_DOCUMENTS);
        return result== PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, and clearing alive stops a late broadcast from
        // acting on a destroyed fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        alive = false;
    }


}
