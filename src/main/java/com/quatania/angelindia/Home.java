/*
 * Shows the top-level navigation groups in a three-column grid and keeps a flattened copy of the
 * whole group tree in static lists. On creation it starts the LoadNav service with from = "HOME"
 * and registers for the Angel.HOME broadcast that the service sends back. It then parses whatever
 * navigation JSON is already stored under "nav" into allitemsList. The Load task fills the grid:
 * it runs at once in onCreateView when a stored navigation exists, and again each time the
 * broadcast arrives. The receiver stays registered from onCreate until onDestroy.
 */
package com.quatania.angelindia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends Fragment{

    RecyclerView rec;
    Angel app;
    RecAdapter adapter;


    ProgressBar loader;
    List<MainItem> mList;
    /**
     * Static, so the flattened tree outlives this fragment and getItem can search it without an
     * instance. onCreate replaces it with a fresh list once the stored JSON yields a menu array.
     */
    public static List<Allitems> allitemsList;
    /**
     * Group ids of allitemsList in the same order, rebuilt at the end of every Load run.
     */
    public static List<Integer> switcherArr;
    List<MainItem> newList;

    String link = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before the preference reads below and before onCreateView uses it.
        app = Angel.getInstance();
        // LoadNav answers later through the receiver registered on the next line, so the parsing
        // below only sees what an earlier fetch stored.
        getActivity().startService(new Intent(getActivity(), LoadNav.class).putExtra("link",getString(R.string.url)+"get-nav.php").putExtra("from","HOME"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,new IntentFilter(Angel.HOME));

        try {
            // An empty or malformed "nav" value makes this constructor throw, and the empty catch
            // then leaves allitemsList as it was, null or from an earlier parse.
            JSONObject obj = new JSONObject(app.getStringPreferences("nav"));
            // A stored reply whose action is "Logout" ends the session: the user is sent to
            // SignAct and the hosting activity is closed instead of building the list.
            if (obj.getString("action").equals("Logout")){
                app.logout();
                startActivity(new Intent(getActivity(),SignAct.class));
                getActivity().finish();
            }else {
                JSONArray menu = obj.getJSONArray("menu");
                // Each top-level group is recorded with its index as grp_pos; child_id is 1 when
                // the group has children and 0 otherwise.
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

                        JSONArray p = js.getJSONArray("child");
                        if (p.length() > 0) {
                            // Descendants are added before their parent, so for a menu A with one
                            // child B the list becomes [B, A].
                            recursive(p);
                        } else {
                            ai.setChild_id(0);
                        }
                        allitemsList.add(ai);
                    }
                    app.storePreferences("AllItemsListservice",allitemsList.toString());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds every entry of menu and, depth first, all of its descendants to allitemsList, without
     * setting grp_pos. A parse error stops the walk at that entry, and the items added so far stay
     * in the list.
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
                    ai1.setParent_id(js1.getString("group_parent"));
                    ai1.setGrp_id(js1.getInt("group_id"));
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
     * Linear search over allitemsList, which must be non-null. When several entries share the id
     * the last one wins; null is returned when none matches.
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
        View v = inflater.inflate(R.layout.home,container,false);
        rec = (RecyclerView)v.findViewById(R.id.listRec);
        rec.setLayoutManager(new GridLayoutManager(getActivity(),3));

        loader = (ProgressBar)v.findViewById(R.id.loader);

        // With nothing stored yet, the grid stays empty until LoadNav's broadcast triggers Load.
        if (!app.getStringPreferences("nav").equals("")) {
            new Load().execute();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           // Reloads on every LoadNav result, whatever its "s" extra says.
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

                // Only top-level entries become grid items; nested children are not read here.
                JSONObject js = new JSONObject(app.getStringPreferences("nav"));
                System.out.println("Loading preference "+js.toString());
                System.out.println(js.toString());
                JSONArray main = js.getJSONArray("menu");
                mList = new ArrayList<>();
                for (int i = 0; i < main.length(); i++) {

                    JSONObject jo = main.getJSONObject(i);
                    MainItem mi = new MainItem();
                    mi.setInfo(jo.getString("group_title"));
                    mi.setUrl(jo.getString("group_image"));
                    mi.setParent_id(jo.getString("group_parent"));
                    mi.setChild_id(1);
                    mi.setGrp_id(jo.getInt("group_id"));

                    mList.add(mi);

                }
                // Built from allitemsList as onCreate left it, not from the navigation just read.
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
                app.storePreferences("servfrm","Home");
                adapter = new RecAdapter(getActivity(),mList,1,1);
                rec.setAdapter(adapter);
            } catch (Exception e) {

            }

            // Outside the try, so the spinner is hidden even when the adapter could not be set.
            loader.setVisibility(View.GONE);

        }
    }

}
