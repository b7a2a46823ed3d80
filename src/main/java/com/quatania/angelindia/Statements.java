/*
 * Fetches a deposit or service statement for the stored user and lays it out as a table of rows
 * inside the add container. onCreate picks the endpoint from the "frag" argument. Each onResume,
 * and each retry click, runs process, which either shows the retry bar or calls load. load posts
 * the stored credentials through the app's request queue under the "statements" tag, which onPause
 * cancels. A successful reply is handed to setup, which uses listFromJsonSorted to turn the first
 * data entry into header labels and keys for every later row.
 */
package com.quatania.angelindia;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statements extends Fragment implements View.OnClickListener {
    RecyclerView recyclerView;
    ProgressBar loader;
    LinearLayout net,add;
    Angel app;
    /**
     * Default only; onCreate overwrites it from the arguments, which must be present.
     */
    int frag=1;
    Button retry;
    String url,head;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so any value other than 1, including an
        // absent argument, selects the service endpoint.
        frag=getArguments().getInt("frag");
        if(frag==1){
            url =getActivity().getString(R.string.url)+"get-deposite.php";
            head="Deposit Statement";
        }else{
            url =getActivity().getString(R.string.url)+"get-service.php";
            head="Service Statement";
        }
        app=Angel.getInstance();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.statements,container,false);
        recyclerView=(RecyclerView)v.findViewById(R.id.statements);
        LinearLayoutManager lin=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lin);
        net=(LinearLayout)v.findViewById(R.id.net);
        add=(LinearLayout)v.findViewById(R.id.add);
        loader=(ProgressBar)v.findViewById(R.id.loader);
        retry=(Button) v.findViewById(R.id.retry);
        retry.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume pairs with the cancel in onPause, so a screen that comes back
        // always fetches fresh data.
        process();
    }

    @Override
    public void onPause() {
        super.onPause();
        // no reply reaches a screen that is gone; onResume loads again
        app.getRequestQueue().cancelAll("statements");
    }

    private void process(){
        if(app.isNetworkConnected()){
            // load only enqueues the request; Volley delivers the reply later on the main thread,
            // so the loader shown below is visible before any callback can hide it.
            load();
            recyclerView.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            net.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
            net.setVisibility(View.VISIBLE);
        }
    }
    private void load(){
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onResponse(String response) {
                try{
                    System.out.println("Respone is "+response);
                    JSONObject jsonObject=new JSONObject(response);
                    // The result is discarded, but getJSONArray throws when "data" is absent or
                    // not an array, sending such a reply to the catch before "action" or "status"
                    // are read.
                    jsonObject.getJSONArray("data");
                    if(jsonObject.getString("action").equals("Logout")) {
                        app.logout();
                        startActivity(new Intent(getActivity(),SignAct.class));
                        getActivity().finish();
                    }else{
                        if(jsonObject.getBoolean("status")){
                            // setup parses the whole response again and catches its own
                            // exceptions, so the loader is hidden even if building the table fails
                            // partway.
                            Statements.this.setup(response);
                            loader.setVisibility(View.GONE);
                        }else{
                            loader.setVisibility(View.GONE);
                            net.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (Exception e){
                    // Any parse or UI error shows the raw response as a toast and the retry bar.
                    Toast.makeText(getActivity(),response,Toast.LENGTH_LONG).show();
                    loader.setVisibility(View.GONE);
                    net.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
                loader.setVisibility(View.GONE);
                net.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("username",app.getStringPreferences("mobile_num"));
                params.put("password",app.getStringPreferences("pin"));
                return params;
            }
        };
        // The tag lets onPause drop this request with cancelAll.
        app.addToRequestQueue(stringRequest,"statements");
    }

    /**
     * Builds the statement table from the JSON response: a header row from the
     * first entry of "data", followed by one row per remaining entry.
     * @param s the raw JSON response
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setup(String s){
        System.out.println("response "+s);
        try{
            // Clearing first keeps a reload after retry or resume from stacking a second table
            // under the first.
            add.removeAllViews();
            JSONObject jsonObject=new JSONObject(s);
            JSONArray jsonArray=jsonObject.getJSONArray("data");
            // Entry 0 is treated as the header; an empty array makes this throw, so the catch logs
            // it and the container stays empty.
            JSONObject jsonObject1=jsonArray.getJSONObject(0);
            if(jsonObject.getString("action").equals("Logout")) {
                app.logout();
                startActivity(new Intent(getActivity(),SignAct.class));
                getActivity().finish();
            }else{
                System.out.println("JSON names "+jsonObject1.names().toString());
                // The header entry's values, ordered by their keys, serve both as column labels
                // and as the keys read from every later entry. For example, a header
                // {"a":"Date","b":"Amount"} gives ["Date","Amount"], and each later row is read as
                // row.getString("Date"), then row.getString("Amount").
                List list=listFromJsonSorted(jsonObject1);
                TableRow tr=new TableRow(getActivity());
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                tr.setLayoutParams(rowParams);
                tr.setBackground(app.getDrawableFromID(R.drawable.white_background));
                for(int i=0;i<list.size();i++){
                    // Before the first label an extra 140-pixel "SR" cell is added, so the header
                    // has one more cell than the list.
                    if(i==0){ // serial number column
                        TableRow.LayoutParams srNo = new TableRow.LayoutParams( 140, TableRow.LayoutParams.MATCH_PARENT);
                        TextView textView=new TextView(getActivity());
                        textView.setLayoutParams(srNo);
                        textView.setPadding(0,20,0,20);
                        textView.setTextColor(Color.BLACK);
                        textView.setBackground(app.getDrawableFromID(R.drawable.white_background));
                        textView.setTextSize(18);
                        textView.setTypeface(null, Typeface.BOLD);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText("SR");
                        tr.addView(textView);
                    }
                    // Each label cell has weight 1.0f, so the labels share the width left after
                    // the SR column equally.
                    TableRow.LayoutParams srNo = new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT, 1.0f);
                    TextView textView=new TextView(getActivity());
                    textView.setLayoutParams(srNo);
                    textView.setPadding(0,20,0,20);
                    textView.setTextColor(Color.BLACK);
                    textView.setBackground(app.getDrawableFromID(R.drawable.white_background));
                    textView.setTextSize(18);
                    textView.setTypeface(null, Typeface.BOLD);
                    String key=list.get(i).toString();
                    System.out.println("Key "+key);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(key);
                    tr.addView(textView);
                }
                add.addView(tr);
                // Starts at 1 because entry 0 was used as the header.
                for(int i=1;i<jsonArray.length();i++){
                    JSONObject jsonObject2=jsonArray.getJSONObject(i);
                    TableRow tableRow=new TableRow(getActivity());
                    // Reuses the header's layout params; the row itself gets no background, unlike
                    // the header.
                    tableRow.setLayoutParams(rowParams);
                    for(int j=0;j<list.size();j++){
                        // This loop only runs when the array has at least two entries, so length-1
                        // is never 0 and every row gets its number cell at j==0.
                        if (j==0&&j!=jsonArray.length()-1){
                            TableRow.LayoutParams cellParams = new TableRow.LayoutParams( 140, TableRow.LayoutParams.MATCH_PARENT);
                            TextView textView=new TextView(getActivity());
                            textView.setLayoutParams(cellParams);
                            textView.setPadding(0,20,0,20);
                            textView.setBackground(app.getDrawableFromID(R.drawable.white_background));
                            textView.setTextSize(18);
                            textView.setTypeface(null, Typeface.BOLD);
                            textView.setGravity(Gravity.CENTER);
                            // The row number is the array index, so the first data row shows 1.
                            // The last entry shows "-" instead, and its value cells become bold at
                            // 18sp below, which sets it apart from the other rows.
                            textView.setText(""+i);
                            if (i==jsonArray.length()-1){
                                textView.setText("-");
                            }
                            tableRow.addView(textView);
                        }
                        TableRow.LayoutParams cellParams = new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT, 1.0f);
                        TextView textView=new TextView(getActivity());
                        textView.setLayoutParams(cellParams);
                        textView.setPadding(0,20,0,20);
                        textView.setBackground(app.getDrawableFromID(R.drawable.white_background));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.BLACK);
                        textView.setTextSize(15);
                        if (i==jsonArray.length()-1){
                            textView.setTextSize(18);
                            textView.setTypeface(null, Typeface.BOLD);
                        }
                        // A row missing one of the header keys throws here. Rows already added
                        // stay on screen; this row and the rest are dropped.
                        textView.setText(jsonObject2.getString(list.get(j).toString()));
                        System.out.println("TV "+jsonObject2.getString(list.get(j).toString()));
                        tableRow.addView(textView);
                    }
                    add.addView(tableRow);
                }
            }
        }catch (Exception e){
            // Failures are only logged, so the user sees whatever part of the table was built
            // before the error.
            System.out.println("Error in loop "+e.toString());
        }
    }

    /**
     * Returns the object's values ordered by key, with the keys themselves dropped. TreeMap sorts
     * the keys by natural String order, so {"b":"Amount","a":"Date"} yields ["Date","Amount"]
     * whatever order the server sent them in. A null object returns null.
     */
    public static List listFromJsonSorted(JSONObject object)
    {
        if(object == null)
            return null;

        SortedMap<String, String> sortedJsonMap = new TreeMap<>();
        Iterator<?> keys = object.keys();

        while (keys.hasNext())
        {
            try
            {
                String key = keys.next().toString();
                // A key whose value getString cannot read is printed and skipped, leaving one
                // fewer column.
                String value = object.getString(key);
                sortedJsonMap.put(key, value);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return new LinkedList(sortedJsonMap.values());
    }

    @Override
    public void onClick(View view) {
         // Only the retry button registers this listener, so a click repeats the network check and
         // the fetch.
         process();
    }
}
