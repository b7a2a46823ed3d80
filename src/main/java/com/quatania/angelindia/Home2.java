/*
 * Shows the top-level product groups, with price, discount and MRP, in a three-column grid and
 * keeps a flattened copy of the product tree in static lists. It follows the same flow as Home but
 * uses the "prod" preference. onCreate starts LoadProd for get-products.php with from = "HOME2",
 * registers for Angel.HOME2 (each broadcast reruns Load) and parses any stored reply. When nothing
 * is stored, onCreateView fetches the products directly with CheckCon, which writes the reply to
 * "prod", rebuilds both lists and sets the adapter itself. Otherwise Load fills the grid from the
 * stored JSON.
 */
package com.quatania.angelindia;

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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home2 extends Fragment{

    RecyclerView rec;
    Angel app;
    RecAdapter adapter;

    ProgressBar loader;
    List<MainItem> mList;
    /**
     * Static, so the flattened product tree outlives this fragment and getItem can search it
     * without an instance. onCreate and CheckCon each replace it with a new list.
     */
    public static List<Allitems> allitemsList;
    /**
     * Group ids of allitemsList in the same order, rebuilt by Load and by CheckCon.
     */
    public static List<Integer> switcherArr;
    List<MainItem> newList;

    String link = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before app is assigned; the receiver registered on the next line reruns Load on
        // each Angel.HOME2 broadcast.
        getActivity().startService(new Intent(getActivity(), LoadProd.class).putExtra("link",getString(R.string.url)+"get-products.php").putExtra("from","HOME2"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,new IntentFilter(Angel.HOME2));

        // Must be set before the preference reads below and before onCreateView uses it.
        app = Angel.getInstance();

        try {
            System.out.println("Response "+app.getStringPreferences("prod"));
            JSONObject obj = new JSONObject(app.getStringPreferences("prod"));

            // A stored reply whose action is "Logout" ends the session: the user is sent to
            // SignAct and the hosting activity is closed.
            if (obj.getString("action").equals("Logout")){
                app.logout();
                startActivity(new Intent(getActivity(),SignAct.class));
                getActivity().finish();

            }else {
                JSONArray menu = obj.getJSONArray("menu");
                allitemsList = new ArrayList<>();



                if (menu.length() > 0) {

                    for (int i = 0; i < menu.length(); i++) {
                        JSONObject js = menu.getJSONObject(i);
                        Allitems ai = new Allitems();
                        ai.setParent_id(js.getString("group_parent"));
                        ai.setChild_id(1);
                        ai.setGrp_pos(i);
                        ai.setInfo(js.getString("group_title"));
                        ai.setUrl(js.getString("group_image"));
                        ai.setGrp_id(js.getInt("group_id"));

                        // Only group_details may be missing, which leaves desc unset. Price,
                        // discount and mrp are required, so a missing one throws to the outer
                        // catch and ends the whole parse.
                        try {
                            ai.setDesc(js.getString("group_details"));
                        } catch (Exception e) {

                        }

                        ai.setPrice(js.getString("group_price"));
                        ai.setDis(js.getString("group_discount"));
                        ai.setMrp(js.getString("group_mrp"));

                        JSONArray p = js.getJSONArray("child");
                        if (p.length() > 0) {
                            // Descendants are added before their parent: a product P with leaf
                            // children C1 and C2 ends up as [C1, C2, P].
                            recursive(p);
                        } else {
                            ai.setChild_id(0);
                        }
                        allitemsList.add(ai);
                    }
                    app.storePreferences("AllItemsListprod",allitemsList.toString());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first walk that adds every entry and its descendants to allitemsList, copying price,
     * discount and mrp as well. Each entry follows its own descendants, and grp_pos is never set.
     * CheckCon also calls it on the whole top-level menu.
     */
    void recursive(JSONArray menu) {
        try {

            if (menu.length() > 0) {
                for (int i = 0; i < menu.length(); i++) {
                    JSONObject js1 = menu.getJSONObject(i);

                    Allitems ai1 = new Allitems();
                    ai1.setUrl(js1.getString("group_image"));
                    ai1.setInfo(js1.getString("group_title"));
                    ai1.setChild_id(1);
                    try {
                        ai1.setDesc(js1.getString("group_details"));
                    } catch (Exception e) {

                    }
                    ai1.setParent_id(js1.getString("group_parent"));
                    ai1.setGrp_id(js1.getInt("group_id"));

                    ai1.setPrice(js1.getString("group_price"));
                    ai1.setDis(js1.getString("group_discount"));
                    ai1.setMrp(js1.getString("group_mrp"));


                    JSONArray p1 = js1.getJSONArray("child");
                    if (p1.length() > 0) {
                        recursive(p1);
                    } else {
                        ai1.setChild_id(0);
                    }
                    allitemsList.add(ai1);

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Linear search over allitemsList, which must be non-null. The last entry with the id wins,
     * and null is returned when none matches.
     */
    public static Object getItem(int id){
        Allitems o = null;
        for (Allitems a :allitemsList){
            if (a.getGrp_id() == id){
                o = a;
            }
        }
        return o;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home2,container,false);
        rec = (RecyclerView)v.findViewById(R.id.listRec);
        rec.setLayoutManager(new GridLayoutManager(getActivity(),3));

        loader = (ProgressBar)v.findViewById(R.id.loader);

        // A stored reply goes straight to Load. Otherwise CheckCon posts the stored credentials to
        // get-products.php and fills the grid from the answer.
        if (!app.getStringPreferences("prod").equals("")) {
            new Load().execute();
        } else {
            new CheckCon().execute(getString(R.string.url)+"get-products.php");
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Load().execute();
        }
    };

    public class Load extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loader.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // Reads only the top-level products into mList; allitemsList is reused as onCreate
                // left it.
                JSONObject js = new JSONObject(app.getStringPreferences("prod"));
                System.out.println("Loading preference "+js.toString());

                System.out.println(js.toString());
                JSONArray main = js.getJSONArray("menu");
                mList = new ArrayList<>();
                for (int i = 0; i < main.length(); i++) {

                    JSONObject jo = main.getJSONObject(i);
                    MainItem mi = new MainItem();

                    try {
                        // group_details is optional, as in onCreate
                        mi.setDesc(jo.getString("group_details"));
                    } catch (Exception e) {

                    }
                    mi.setInfo(jo.getString("group_title"));
                    mi.setUrl(jo.getString("group_image"));
                    mi.setParent_id(jo.getString("group_parent"));
                    mi.setChild_id(1);

                    mi.setPrice(jo.getString("group_price"));
                    mi.setGrp_id(jo.getInt("group_id"));

                    mi.setDis(jo.getString("group_discount"));
                    mi.setMrp(jo.getString("group_mrp"));

                    mList.add(mi);

                }
                // Mirrors the group ids of allitemsList, in order, for use through the static
                // field.
                switcherArr = new ArrayList<>();
                for (int i = 0; i<allitemsList.size(); i++){
                    switcherArr.add(allitemsList.get(i).getGrp_id());
                }

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Records "Home2" under "servfrm" before the adapter is set.
                app.storePreferences("servfrm","Home2");
                adapter = new RecAdapter(getActivity(),mList,1,1);
                rec.setAdapter(adapter);
            } catch (Exception e) {

            }

            // Outside the try, so the spinner is hidden even when setting the adapter failed.
            loader.setVisibility(View.GONE);

        }
    }

    /**
     * Downloads the product reply on a background thread. Then, on the main thread, it stores the
     * reply and does the work of onCreate's parsing and of Load in one pass.
     */
    public class CheckCon extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the spinner; this task never shows it.
            loader.setVisibility(View.GONE);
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

                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                // With output enabled, HttpURLConnection sends the form body written below as a
                // POST.
                urlConnection.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder();
                // The body is the URL-encoded username and password taken from the stored
                // "mobile_num" and "pin".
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
                // Only the first line of the reply is returned, so the JSON must arrive on one
                // line; LoadNav instead joins all lines.
                String line = reader.readLine();

                reader.close();

                return line;

            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
            }
            // An IOException is logged and yields null.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The raw reply, null included, replaces "prod" before parsing, so later onCreate and
            // Load runs read this same reply.
            app.storePreferences("prod",s);

            try {

                JSONObject js = new JSONObject(app.getStringPreferences("prod"));
                System.out.println("Loading preference "+js.toString());

                System.out.println(js.toString());
                JSONArray main = js.getJSONArray("menu");
                mList = new ArrayList<>();
                for (int i = 0; i < main.length(); i++) {

                    JSONObject jo = main.getJSONObject(i);
                    MainItem mi = new MainItem();

                    mi.setInfo(jo.getString("group_title"));
                    try {
                        mi.setDesc(jo.getString("group_details"));
                    } catch (Exception e) {

                    }
                    mi.setUrl(jo.getString("group_image"));
                    mi.setParent_id(jo.getString("group_parent"));
                    mi.setChild_id(1);

                    mi.setPrice(jo.getString("group_price"));
                    mi.setGrp_id(jo.getInt("group_id"));

                    mi.setDis(jo.getString("group_discount"));
                    mi.setMrp(jo.getString("group_mrp"));

                    mList.add(mi);

                }
                // every product of the reply, nested ones included, in the order onCreate uses
                allitemsList = new ArrayList<>();
                // Top-level entries go through recursive as well, so unlike onCreate none of them
                // gets a grp_pos.
                recursive(main);
                switcherArr = new ArrayList<>();
                for (int i = 0; i<allitemsList.size(); i++){
                    switcherArr.add(allitemsList.get(i).getGrp_id());
                }

            } catch (Exception e) {

            }

            // Runs even when parsing failed. mList then holds the items built before the error, or
            // its previous value if the JSON could not be read at all.
            try {
                app.storePreferences("servfrm","Home2");
                adapter = new RecAdapter(getActivity(),mList,1,1);
                rec.setAdapter(adapter);
            } catch (Exception e) {

            }
        }
    }
}
