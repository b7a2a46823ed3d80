/*
 * Shows one member's upline name and the list of members they referred, fetched from the server's
 * reffer.php. onResume calls load, which shows the spinner and posts the stored credentials plus
 * the member named by the "position" intent extra. The JSON reply fills mList, and process then
 * either sets a MyAdapter on the list or shows the empty message. check toggles the offline
 * banner, spinner and list on each step, and the retry button repeats the load. Tapping the upline
 * name opens another Refer for that upline's username, so members can walk up the referral chain
 * one screen at a time.
 */
package com.quatania.angelindia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Refer extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    TextView uplink;
    String uplink_user;
    RecyclerView list;
    TextView empty;
    List<SingleRefer> mList;
    ProgressBar loader;
    Button retry;
    LinearLayout net;
    CardView card;
    Angel app;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer);

        app=Angel.getInstance();

        toolbar=findViewById(R.id.toolbar);
        card=findViewById(R.id.card);
        // The listener does nothing, but setting it makes the card clickable, so taps on the card
        // are handled here rather than passed to views beneath it.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        uplink=findViewById(R.id.name);
        // Tapping the upline name opens the upline's own referral screen, but only once a reply
        // has supplied its username.
        uplink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go();
            }
        });

        loader=findViewById(R.id.loader);
        net=findViewById(R.id.net);
        retry=findViewById(R.id.retry);
        retry.setOnClickListener(this);
        empty=findViewById(R.id.empty);
        list=findViewById(R.id.referList);
        list.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title and data are refreshed on every resume, so coming back from a nested Refer
        // reloads this screen too.
        getSupportActionBar().setTitle("Referrals");
        load();
    }

    private void load() {
        check(true);
        // check(true) runs before the request is queued, so the spinner shows and the list hides
        // until a reply or an error arrives.
        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.url)+"reffer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String r) {
                check(false);
                try {
                    JSONObject js=new JSONObject(r);
                    // getString turns a JSON null into the text "null", so a missing upline is
                    // detected whether the server sends null or the string.
                    if ("null".equals(js.getString("upline"))){
                        uplink.setText("None");
                        JSONArray down=js.getJSONArray("downline_array");
                        // The downline count is shown as a toast, for example "0" when nobody was
                        // referred.
                        Toast.makeText(getApplicationContext(), String.valueOf(down.length()), Toast.LENGTH_SHORT).show();
                        if (down.length()>0){
                            mList=new ArrayList<>();
                            for (int p=0;p<down.length();p++){
                                JSONObject one=down.getJSONObject(p);
                                SingleRefer newuser=new SingleRefer();
                                newuser.setName(one.getString("name"));
                                newuser.setUsername(one.getString("username"));
                                newuser.setDor(one.getString("date_of_reg"));
                                newuser.setMob(one.getString("mobile"));
                                newuser.setUpline(js.getString("upline"));
                                // In this branch uplink_user is read inside the loop, so it is set
                                // only when at least one downline entry exists.
                                if (js.has("upline_username"))
                                    uplink_user=js.getString("upline_username");
                                mList.add(newuser);
                            }
                        }
                    }else {
                        uplink.setText(js.getString("upline"));
                        if (js.has("upline_username"))
                            uplink_user=js.getString("upline_username");
                        JSONArray down=js.getJSONArray("downline_array");
                        mList=new ArrayList<>();
                        for (int p=0;p<down.length();p++){
                            JSONObject one=down.getJSONObject(p);
                            SingleRefer newuser=new SingleRefer();
                            newuser.setName(one.getString("name"));
                            newuser.setUsername(one.getString("username"));
                            newuser.setDor(one.getString("date_of_reg"));
                            newuser.setMob(one.getString("mobile"));
                            newuser.setUpline(js.getString("upline"));
                            mList.add(newuser);
                        }
                    }

                }catch (Exception e){
                    Toast.makeText(Refer.this, r, Toast.LENGTH_LONG).show();
                }

                process();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner is hidden here. process then either shows the rows or the empty
                // message.
                loader.setVisibility(View.GONE);
                Toast.makeText(Refer.this, "Error "+error.getMessage(), Toast.LENGTH_LONG).show();
                process();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("username",app.getStringPreferences("mobile_num"));
                map.put("password",app.getStringPreferences("pin"));
                // The member comes from the launching intent; when go opens this screen, it is the
                // upline's username.
                map.put("member",getIntent().getStringExtra("position"));
                return map;
            }
        };

        // The request is queued under the tag "myRefer".
        app.addToRequestQueue(request,"myRefer");
    }

    private void process() {
        // A null or empty list counts as nothing to show. A non-empty list gets a new MyAdapter
        // each time.
        if (mList!=null&&mList.size()>0){
            empty.setVisibility(View.GONE);
            MyAdapter adapter=new MyAdapter(this,mList);
            list.setAdapter(adapter);
            // check(false) makes the list visible again, because check(true) hid it during
            // loading.
            check(false);
        }
        else {
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The banner tracks connectivity on every call. t true means loading: the spinner shows and
     * the list hides, and false reverses both.
     */
    private void check(boolean t) {
        if (app.isNetworkConnected()){
            net.setVisibility(View.GONE);
        }else {
            net.setVisibility(View.VISIBLE);
        }
        if (t){
            loader.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
        else {
            loader.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Retry only reloads when connected. Offline, it hides the spinner and list, shows the
        // banner and redraws from the current mList.
        if (app.isNetworkConnected()) load();
        else{
            loader.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
            net.setVisibility(View.VISIBLE);
            process();
        }
    }

    private void go() {
        // uplink_user stays null until a reply carries "upline_username", and until then taps on
        // the name are ignored.
        if (uplink_user!=null)
            startActivity(new Intent(this,Refer.class).putExtra("position",uplink_user));
    }
}
