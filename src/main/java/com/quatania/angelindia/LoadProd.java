/*
 * Downloads a JSON document from the URL in the "link" extra and caches it in the "prod"
 * preference whenever its version differs from the cached copy. The request is a form POST of the
 * stored "mobile_num" and "pin" preferences, and only the first line of the response is read. The
 * outcome goes into a result code: 1 means the version is unchanged, 2 means the document was
 * stored, and 3 means any step failed. That code is broadcast locally under the action picked by
 * the "from" extra.
 */
package com.quatania.angelindia;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class LoadProd extends IntentService {

    private static final String TAG = "Loadprod";


    public LoadProd() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Angel app = Angel.getInstance();
        String frg = intent.getStringExtra("from");
        URL url = null;
        try {
            url = new URL(intent.getStringExtra("link"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Starts as the failure code, so if an exception leaves it unset it still reports failure.
        int res_code=3;
        String nav = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setDoOutput(true);
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("username", app.getStringPreferences("mobile_num"))
                    .appendQueryParameter("password", app.getStringPreferences("pin"));
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
            // Writes a form-encoded body such as "username=...&password=..." as the POST payload.
            writer.write(builder.build().getEncodedQuery());
            writer.flush();
            writer.close();
            os.close();
            urlConnection.connect();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Only the first line is kept, so the whole JSON reply must arrive on a single line.
            String end = buffer.readLine();
            buffer.close();
            nav = end;
            //store in prefs
            JSONObject res = new JSONObject(end);
            // The array is discarded, but a missing or non-array "menu" throws, which makes the
            // catch report code 3.
            res.getJSONArray("menu");
            // A non-numeric "version" throws NumberFormatException and ends in code 3.
            int new_v = Integer.parseInt(res.getString("version"));
            String ex = app.getStringPreferences("prod");
            // An empty cache counts as a first load and is stored at once. With a cached version
            // 4, a new version 4 gives 1 and writes nothing, while a new version 5 overwrites the
            // cache and gives 2.
            if(!ex.equals("") && !ex.isEmpty()){
                JSONObject exr = new JSONObject(ex);
                int old_v = Integer.parseInt(exr.getString("version"));
                if(new_v == old_v){
                    res_code = 1;
                }else{
                    app.storePreferences("prod", end);
                    res_code = 2;
                }
            }else{
                app.storePreferences("prod", end);
                res_code = 2;
            }
            System.out.println("Prod "+ app.getStringPreferences("prod"));
        } catch (Exception e) {
            System.out.println("Prod Error " + nav);
            res_code = 3;
        }
        // "NAV_CHANGE", or any value not listed here, sends no broadcast. Receivers read the code
        // from the "s" extra.
        switch (frg) {
            case "REGISTER": {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Angel.NAV_REGISTER_CHANGE).putExtra("s",res_code));
                break;
            }
            case "LOGIN": {
                System.out.println("Sending Broadcast");
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Angel.NAV_LOAD).putExtra("s",res_code));
                break;
            }
            case "NAV_CHANGE":{
                break;
            }
            case "HOME2" : {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Angel.HOME2).putExtra("s",res_code));
                break;
            }
        }
    }
}
