/*
 * Fetches the navigation JSON on the IntentService worker thread by posting the stored mobile
 * number and pin as username and password to the URL in the "link" extra. The reply replaces the
 * "nav" preference only when none is stored or its "version" differs. The outcome goes out as the
 * int extra "s": 1 for an unchanged version, 2 for a newly stored navigation, 3 for any failure.
 * The "from" extra picks which local broadcast carries it.
 */
package com.quatania.angelindia;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadNav extends IntentService {
    private static final String TAG = "LoadNav";
    public LoadNav() {
        super("LoadNav");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Angel app = Angel.getInstance();
        // Starts as the failure code, so a reply that is never read still reports 3.
        int s = 3;
        String from = intent.getStringExtra("from");

        URL url = null;
        try {
            // A malformed link leaves url null; openConnection then throws, and the catch below
            // reports 3.
            url = new URL(intent.getStringExtra("link"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // stays null unless the whole response was read
        String line = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setDoOutput(true);

            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("username",app.getStringPreferences("mobile_num"))
                    .appendQueryParameter("password",app.getStringPreferences("pin"));
            OutputStream outputStream = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
            writer.write(builder.build().getEncodedQuery());

            writer.flush();
            writer.close();
            outputStream.close();

            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String response = "";
            String responseRx;

            // Lines are joined with no separator, so a reply split over several lines still parses
            // as one JSON text.
            while ((responseRx = reader.readLine()) != null){
                response = response + responseRx;
            }

            reader.close();

            line = response;

        } catch (Exception e) {
            System.out.println("Nav Error "+e.toString());
            System.out.println("Nav Error "+line);
            s = 3;
        }
        if (line != null) {
            try {
                JSONObject js = new JSONObject(line);
                // Read only so that a reply without a menu array counts as a failure.
                JSONArray menu = js.getJSONArray("menu");

                // The version comes as a string and must parse as an int; otherwise the catch sets
                // 3 and nothing is stored.
                int nav_ver = Integer.parseInt(js.getString("version"));

                // a stored navigation of the same version is kept
                String saved_nav = app.getStringPreferences("nav");
                // Example: with a stored version of 4, a reply of version 4 gives s = 1 and leaves
                // "nav" untouched, while version 5 gives s = 2 and overwrites it.
                if (saved_nav.equals("") && saved_nav.isEmpty()){
                    s = 2;
                    app.storePreferences("nav",line);
                } else {
                    JSONObject js1 = new JSONObject(saved_nav);
                    if (nav_ver == Integer.parseInt(js1.getString("version"))){
                        s = 1;
                    } else {
                        s = 2;
                        app.storePreferences("nav",line);
                    }
                }

                System.out.println("Nav "+app.getStringPreferences("nav"));

            } catch (Exception e) {
                System.out.println("Nav Error "+e.toString());
                System.out.println("Nav Error "+line);
                s = 3;
            }
        }

        // HOME and LOGIN map to Angel.HOME and Angel.NAV_LOAD, REGISTER to NAV_REGISTER_CHANGE.
        // NAV_CHANGE and any unlisted value send nothing.
        switch (from){
            case "REGISTER":
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Angel.NAV_REGISTER_CHANGE).putExtra("s",s));
                break;
            case "HOME":
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Angel.HOME).putExtra("s",s));
                break;
            case "NAV_CHANGE":
                break;
            case "LOGIN":
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Angel.NAV_LOAD).putExtra("s",s));
                break;

        }
    }
}
