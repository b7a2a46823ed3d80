/*
 * Shows the user's offers fetched from the server in a vertical list, with a loading spinner, an
 * empty message and a no-connection bar with a retry button. onCreateView, or a tap on retry,
 * calls load when the device is online. load posts the stored mobile number and pin to offer.php
 * and, on reply, rebuilds mList from the JSON and hands it to process, which either fills the list
 * with an OffersAdapter or shows the empty message. check switches the spinner and list between
 * the loading and loaded states. The request is kept in req so it can be cancelled when the view
 * goes away.
 */
package com.quatania.angelindia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Offers extends Fragment implements View.OnClickListener {

    RecyclerView list;
    Angel app;
    List<OfferData> mList;
    ProgressBar loader;
    LinearLayout net;
    Button retry;
    TextView empty;
    StringRequest req;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = Angel.getInstance();
    }



    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // no reply reaches a screen that is gone; onCreateView loads again
        if (req != null)
            req.cancel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offers, container, false);
        list = (RecyclerView) view.findViewById(R.id.offersList);
        loader = (ProgressBar)view.findViewById(R.id.loader);
        net = (LinearLayout)view.findViewById(R.id.net);
        empty = (TextView) view.findViewById(R.id.empty);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        retry = (Button) view.findViewById(R.id.retry);
        retry.setOnClickListener(this);
        // Starts empty, so with no connection process() shows the empty message at once, under
        // the net bar with its retry button.
        mList = new ArrayList<>();
        if(app.isNetworkConnected()){
            load();
        } else {
            net.setVisibility(View.VISIBLE);
            process();
        }
        return view;
    }

    /**
     * Shows the spinner before queueing. The reply is expected to be an object with an action
     * string, a status flag and a data array; an action of Logout signs the user out and opens the
     * sign-in screen instead of listing anything.
     */
    private void load(){
        check(true);
        req = new StringRequest(Request.Method.POST, getActivity().getString(R.string.url)+"offer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                check(false);
                System.out.println("Response " + response);
                try {
                    JSONObject jsonObjects = new JSONObject(response);
                    // getString throws when action is missing, as getBoolean does for status. A
                    // reply without these keys therefore lands in the catch, and its raw text is
                    // shown in a toast.
                    if(!jsonObjects.getString("action").equals("Logout")) {
                        // When status is false, mList is left as it was, so process shows the
                        // previous load's rows, or the empty message on a first load.
                        if (jsonObjects.getBoolean("status")) {
                            JSONArray data = jsonObjects.getJSONArray("data");
                            // A fresh list for each reply keeps rows from an earlier load from
                            // piling up after a retry.
                            mList = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                OfferData offer = new OfferData();
                                offer.setTitle(object.getString("oftitle"));
                                offer.setOffer(object.getString("ofdis"));
                                offer.setOf_date(object.getString("of_date"));
                                offer.setExp_date(object.getString("ofexpr"));
                                offer.setImage(object.getString("image"));
                                mList.add(offer);
                            }
                        }
                    } else {
                        app.logout();
                        startActivity(new Intent(getActivity(), SignAct.class));
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                }
                process();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner is hidden here. The list stays hidden from check(true) unless
                // process finds rows from an earlier load.
                loader.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Error " + error.getMessage(), Toast.LENGTH_LONG).show();
                process();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", app.getStringPreferences("mobile_num"));
                params.put("password", app.getStringPreferences("pin"));
                return params;
            }
        };
        app.addToRequestQueue(req, "myRefer");
    }

    /**
     * Builds a new adapter on each call rather than updating the old one. It calls check(false)
     * only when there are rows, which hides the spinner and reveals the list.
     */
    private void process(){
        if(mList != null && mList.size() > 0){
            empty.setVisibility(View.GONE);
            OffersAdapter adapter = new OffersAdapter(app, mList);
            list.setAdapter(adapter);
            check(false);
        } else {
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * true means a request is in flight, so the list is hidden behind the spinner; false reverses
     * that. The net bar is set on every call from the live connection state, independent of the
     * flag.
     */
    private void check(boolean state){
        if(app.isNetworkConnected()){
            net.setVisibility(View.GONE);
        } else {
            net.setVisibility(View.VISIBLE);
        }
        if(state){
            loader.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            loader.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(app.isNetworkConnected()){
            load();
        } else {
            net.setVisibility(View.VISIBLE);
            process();
        }
    }
}
