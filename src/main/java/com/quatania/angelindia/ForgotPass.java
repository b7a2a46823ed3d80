/*
 * Lets a member who has forgotten the PIN ask for it by mobile number. A click validates the field
 * and checks connectivity through the Angel singleton, then posts the number to
 * forgot-password.php on Angel's Volley queue. The reply's JSON message is shown as a toast, and a
 * true status closes the screen. A reply that is not JSON is toasted as raw text, and a network
 * failure shows the generic error string.
 */
package com.quatania.angelindia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * asks the backend to send the PIN to the registered mobile number
 */
public class ForgotPass extends AppCompatActivity implements View.OnClickListener {

    EditText mobile;
    Button send;
    Angel app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass);
        app = Angel.getInstance();
        mobile = (EditText) findViewById(R.id.et_mobile_num);
        send = (Button) findViewById(R.id.send);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any entry of 9 or fewer characters counts as missing, so any 10 characters pass, spaces
        // included; digits are not checked here.
        if (mobile.getText().length() <= 9) {
            mobile.setError("Mobile number is required!");
        } else if (app.isNetworkConnected()) {
            // The URL is the base string resource with the page name appended directly, so that
            // resource must end with a slash.
            StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.url) + "forgot-password.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        Toast.makeText(ForgotPass.this, obj.getString("message"), Toast.LENGTH_LONG).show();
                        // Only a true status closes the screen; a false status leaves the field
                        // open for another try after its message.
                        if (obj.getBoolean("status"))
                            finish();
                    } catch (Exception e) {
                        // This runs when the body is not JSON or lacks a field; if message parses
                        // but status is missing, the message toast is followed by a raw-body
                        // toast.
                        Toast.makeText(ForgotPass.this, response, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ForgotPass.this, getString(R.string.gen_error), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The number is trimmed only here, while the length check above counts the
                    // untrimmed text.
                    params.put("username", mobile.getText().toString().trim());
                    return params;
                }
            };
            app.addToRequestQueue(request, "forgot");
        } else {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    }
}
