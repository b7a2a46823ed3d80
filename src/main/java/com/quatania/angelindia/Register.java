/*
 * Shows a registration form for city, full name, referral and mobile number, checks the required
 * fields, and posts them as a URL-encoded form to the server's register.php on a background
 * AsyncTask. On a response containing "Success", the entered values are stored through the shared
 * Angel instance and the SignSwitcher is asked to show the login screen. Separately, a local
 * broadcast receiver for Angel.NAV_REGISTER_CHANGE marks the user as signed in and opens
 * MainActivity, but only while the static alive flag is true. setSignSwitcher must be called
 * before the user taps the login link or a registration succeeds, because both paths call it.
 */
package com.quatania.angelindia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Register extends Fragment implements View.OnClickListener{

    TextView login_tv;
    EditText city, name, refer, mobile;
    Button register;
    Angel app;
    /**
     * Static, so one flag is shared by all Register instances; it is set true when a view is
     * created and false in onDestroy, and the receiver ignores broadcasts while it is false.
     */
    static boolean alive;
    /**
     * Null until the host calls setSignSwitcher.
     */
    private SignSwitcher signSwitcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = Angel.getInstance();
        // Registered here and unregistered in onDestroy, so the receiver only listens during the
        // fragment's lifetime, and only to local broadcasts with this one action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(Angel.NAV_REGISTER_CHANGE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register, container, false);
        alive = true;
        login_tv = (TextView) view.findViewById(R.id.sign_in_tv);
        login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 1 makes the host show the login fragment.
                signSwitcher.Switch(1);
            }
        });
        city = (EditText) view.findViewById(R.id.et_city);
        name = (EditText) view.findViewById(R.id.et_full_name);
        refer = (EditText) view.findViewById(R.id.et_refer);
        mobile = (EditText) view.findViewById(R.id.et_mobile_num);
        register = (Button) view.findViewById(R.id.register_button);
        register.setOnClickListener(this);
        return view;
    }

    public void setSignSwitcher(SignSwitcher signSwitcher) {
        this.signSwitcher = signSwitcher;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (alive) {
                // A missing "s" extra reads as 0 and counts as success, so only 3 shows the error
                // toast; for example, s=1 stores signed=true, starts MainActivity and finishes the
                // host activity.
                if (intent.getIntExtra("s", 0) != 3) {
                    app.storeBools("signed", true);
                    Toast.makeText(context, "Successful", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // Finishing the host removes the sign-in screens from the back stack, so Back
                    // from MainActivity does not return to them.
                    getActivity().finish();
                } else
                    Toast.makeText(context, "Error Loading Services!", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onClick(View view) {
        // The referral field is optional. The mobile check uses the untrimmed length, so at least
        // 10 characters are needed: 9 digits fails and 10 passes.
        if (city.getText().toString().trim().equals("") | name.getText().toString().trim().equals("") | mobile.getText().length() <= 9){
            // Each field is tested again so that every invalid field gets its own error, not just
            // the first one found.
            if (name.getText().toString().trim().equals(""))
                name.setError("Full name is required!");
            if (mobile.getText().length() <= 9)
                mobile.setError("Mobile number is required!");
            if (city.getText().toString().trim().equals(""))
                city.setError("City is required!");
        }else{
            // When there is no network the tap does nothing and shows no message.
            if (app.isNetworkConnected()) {
                // The endpoint is the base URL string resource with register.php appended.
                String url = getActivity().getString(R.string.url) + "register.php";
                new CheckCon().execute(url);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        alive = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Sends the registration request. onPreExecute runs on the UI thread, copies the field values
     * and shows a blocking dialog. doInBackground posts them and returns the response body, or
     * null on an I/O error. onPostExecute dismisses the dialog and acts on the result.
     */
    class CheckCon extends AsyncTask<String,Void,String> {

        /**
         * These trimmed copies are taken on the UI thread, so doInBackground never reads the
         * views.
         */
        String city1, name1, refer1, contact1;
        /**
         * Created when the task object is constructed, so the fragment must be attached to an
         * activity at that point.
         */
        final ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            city1 = city.getText().toString().trim();
            name1 = name.getText().toString().trim();
            refer1 = refer.getText().toString().trim();
            contact1 = mobile.getText().toString().trim();
            dialog.setMessage("Checking for Pre-Registration...");
            // The dialog cannot be cancelled by the user; only onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            URL url = null;
            try {
                url = new URL(strings[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Enabling output makes HttpURLConnection send a request body, and that switches
                // its default method to POST.
                connection.setDoOutput(true);
                // The keys are sent exactly as written, including "reffer". getEncodedQuery
                // produces a body such as city=X&fullname=Y&mobile=Z&reffer=W.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("city", city1)
                        .appendQueryParameter("fullname", name1)
                        .appendQueryParameter("mobile", contact1)
                        .appendQueryParameter("reffer", refer1);

                OutputStream out = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(builder.build().getEncodedQuery());
                writer.flush();
                writer.close();
                out.close();
                connection.connect();

                // Getting the input stream waits for the response; an error status throws
                // IOException, which is caught below so the task returns null.
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String str = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, so any line breaks in the response are
                    // dropped.
                    str += line;
                }
                reader.close();

                System.out.println("Query " + builder.toString());

                return str;
            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();

            // The check passes if "Success" appears anywhere in the body, for example
            // "Registration Success". Any other result, including null, goes to the toast.
            if (result != null && result.contains("Success")) {
                System.out.print(result);
                // The values are read again from the views, not from the copies, and stored under
                // city, name, reffer and mobile_num; Settings later sends mobile_num as the
                // username.
                app.storePreferences("city", city.getText().toString().trim());
                app.storePreferences("name",name.getText().toString().trim());
                app.storePreferences("reffer",refer.getText().toString().trim());
                app.storePreferences("mobile_num",mobile.getText().toString().trim());
                signSwitcher.Switch(1);
            }else{
                Toast.makeText(getContext(),result,Toast.LENGTH_SHORT).show();
            }
        }
    }

}
