/*
 * Shows a three-column grid of the menu groups whose parent matches the stored "parent"
 * preference. onCreate parses a JSON menu from preferences into the flat allitemsList, walking
 * nested "child" arrays through recursive. Each onResume then runs Load, which filters that list
 * on a background thread into MainItem entries held in mList, and picks the RecAdapter setup on
 * the main thread. Load relies on allitemsList and prntinfo being set in onCreate, and hands its
 * choice to onPostExecute through the "group_id" and "parent_id" preferences it writes.
 */
package com.quatania.angelindia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Child extends Fragment {
    RecAdapter adapter;
    RecAdapter1 adapter1;
    ProgressBar loader;
    public static int parent_id;
    /**
     * Parent id that Load filters on, read once in onCreate; it is parsed as an int, so a
     * non-numeric value matches nothing.
     */
    public String prntinfo;
    RecyclerView rec;
    LinearLayout empty;
    /**
     * Static, so the most recently created Child overwrites it for every instance.
     */
    public static int pos;
    List<MainItem> mList;
    /**
     * Every group of the menu tree, top level and nested, in one list; stays null if parsing fails
     * before the list is created.
     */
    List<Allitems> allitemsList;
    public MainItem itmlist;
    Angel app;
    Button back;
    ServiceActivity activity;

    int flg = 0, flg1 = 0;
    String[] group_id = new String[100];
    /**
     * Reaches RecAdapter only in the last branch of onPostExecute.
     */
    int isLast = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = Angel.getInstance();
        // Requires arguments; getInt returns 0 when "pos" or "isLast" is absent.
        pos = getArguments().getInt("pos");
        isLast = getArguments().getInt("isLast");
        itmlist = (MainItem) getArguments().getSerializable("item");
        prntinfo = app.getStringPreferences("parent");
        activity = (ServiceActivity) getActivity();
        try {
            String jsonTxt = "", finder = "";
            // The menu JSON comes from "nav" when "servfrm" is "Home", otherwise from "prod".
            if (app.getStringPreferences("servfrm").equals("Home"))
                finder = "nav";
            else
                finder = "prod";
            jsonTxt = app.getStringPreferences(finder);
            JSONObject bodyObj = new JSONObject(jsonTxt);
            JSONArray prodArr = bodyObj.getJSONArray("menu");
            allitemsList = new ArrayList<>();
            if (prodArr.length() > 0) {
                for (int i = 0; i < prodArr.length(); i++) {
                    JSONObject prodChild = prodArr.getJSONObject(i);
                    Allitems items = new Allitems();
                    items.setParent_id(prodChild.getString("group_parent"));
                    // Child_id 1 marks a group with children; it is reset to 0 below when the
                    // group's child array is empty.
                    items.setChild_id(1);
                    // Only top-level groups get a position; recursive never sets one.
                    items.setGrp_pos(i);
                    // group_details and group_price are optional, so a missing one leaves its
                    // field unset; any other missing key throws to the outer catch, which stops
                    // the parse and keeps only the items added so far.
                    try {
                        items.setDesc(prodChild.getString("group_details"));
                    } catch (Exception e) {
                    }
                    items.setInfo(prodChild.getString("group_title"));
                    items.setUrl(prodChild.getString("group_image"));
                    items.setGrp_id(prodChild.getInt("group_id"));
                    try {
                        items.setPrice(prodChild.getString("group_price"));
                    } catch (Exception e) {

                    }
                    items.setDis(prodChild.getString("group_discount"));
                    items.setMrp(prodChild.getString("group_mrp"));
                    JSONArray prodChildChild = prodChild.getJSONArray("child");
                    if (prodChildChild.length() > 0) {
                        // Descendants are added before their parent, because recursive runs before
                        // this add; a group A with child B yields [B, A].
                        recursive(prodChildChild);
                    } else {

                        items.setChild_id(0);
                    }
                    allitemsList.add(items);
                }
                // Saved as the list's string form, and only when the menu is non-empty.
                app.storePreferences("AllItemsList", allitemsList.toString());
            }
        } catch (Exception e) {
        }

    }

    // Flattens nested child groups into allitemsList
    void recursive(JSONArray recArr) {
        // A missing required key here ends only this level: the catch swallows it, so later
        // siblings are skipped but the caller still adds its own item.
        try {
            if (recArr.length() > 0) {
                for (int i = 0; i < recArr.length(); i++) {
                    JSONObject recChild = recArr.getJSONObject(i);
                    Allitems items = new Allitems();
                    items.setUrl(recChild.getString("group_image"));
                    items.setInfo(recChild.getString("group_title"));
                    items.setChild_id(1);
                    try {
                        items.setDesc(recChild.getString("group_details"));
                    } catch (Exception e) {
                    }
                    items.setParent_id(recChild.getString("group_parent"));
                    items.setGrp_id(recChild.getInt("group_id"));
                    try {
                        items.setPrice(recChild.getString("group_price"));
                    } catch (Exception e) {

                    }
                    items.setDis(recChild.getString("group_discount"));
                    items.setMrp(recChild.getString("group_mrp"));
                    JSONArray recSubChild = recChild.getJSONArray("child");
                    if (recSubChild.length() > 0) {
                        // Recursion depth follows the nesting depth of the JSON.
                        recursive(recSubChild);
                    } else {

                        items.setChild_id(0);
                    }
                    allitemsList.add(items);
                }
            }
        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home, container, false);
        rec = (RecyclerView) root.findViewById(R.id.listRec);
        rec.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        loader = (ProgressBar) root.findViewById(R.id.loader);
        loader.setVisibility(View.GONE);
        empty = (LinearLayout) root.findViewById(R.id.emptyBack);
        back = (Button) root.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset because an earlier Load may have switched to the empty view.
        empty.setVisibility(View.GONE);
        rec.setVisibility(View.VISIBLE);
        // A new Load on every resume rebuilds mList from allitemsList, which is parsed only once
        // in onCreate.
        new Load().execute();
    }

    public class Load extends AsyncTask<Void, Void, Void> {
        /**
         * Title read in the background and applied to the toolbar in onPostExecute.
         */
        String name = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // mList is replaced before filtering, so an exception leaves it empty or partly
                // filled rather than holding the previous run's items.
                mList = new ArrayList<>();
                name = app.getStringPreferences("title");
                for (int i = 0; i < allitemsList.size(); i++) {
                    // Compared as integers: with prntinfo "5", items with parent_id "5" or "05"
                    // match and "7" does not. A non-numeric id throws, and the catch drops that
                    // item and every one after it.
                    if (Integer.parseInt(allitemsList.get(i).parent_id) == Integer.parseInt(prntinfo)) {
                        MainItem list = new MainItem();
                        list.setParent_id(allitemsList.get(i).parent_id);
                        list.setGrp_id(allitemsList.get(i).grp_id);
                        try {
                            list.setDesc(allitemsList.get(i).getDesc());
                        } catch (Exception e) {

                        }
                        list.setInfo(String.valueOf(allitemsList.get(i).info));
                        list.setUrl(allitemsList.get(i).url);
                        list.setChild_id(allitemsList.get(i).child_id);
                        // the top-level group's position, which ChildService keys its messages by
                        list.setGrp_pos(getArguments().getInt("pos"));
                        try {
                            list.setPrice(allitemsList.get(i).price);
                        } catch (Exception e) {
                        }

                        list.setMrp(allitemsList.get(i).mrp);
                        list.setDis(allitemsList.get(i).dis);
                        mList.add(list);
                        // Each listed item with children overwrites "parent_id", so the last one
                        // wins; if none has children, the value from an earlier write stays.
                        if (list.getChild_id() != 0) {
                            flg = 1;
                            app.storePreferences("parent_id", String.valueOf(allitemsList.get(i).grp_id));
                        }
                        // Written for each match, always with the matched parent id as spelled in
                        // the item.
                        app.storePreferences("group_id", String.valueOf(allitemsList.get(i).parent_id));
                    }
                }

            } catch (Exception e) {
                try {
                    System.out.println("Error found " + e.toString());
                } catch (Exception e1) {
                    System.out.println("Error found " + e1.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                ServiceActivity.toolbar.setTitle(name);
                if (mList.size() > 0) {
                    // isLast reaches the adapter only when the stored group_id and parent_id
                    // differ and "ch" is not "0". With group_id "5" and parent_id "12", "ch"
                    // decides; both other branches pass 0.
                    if (app.getStringPreferences("group_id").equals(app.getStringPreferences("parent_id"))) {
                        adapter = new RecAdapter(getActivity(), mList, 1, 0);
                        adapter.setSwitcher(activity);
                        rec.setAdapter(adapter);
                    } else {
                        if (app.getStringPreferences("ch").equals("0")) {
                            adapter = new RecAdapter(getActivity(), mList, 1, 0);
                            adapter.setSwitcher(activity);
                            rec.setAdapter(adapter);
                        }
                        else {
                            adapter = new RecAdapter(getActivity(), mList, 1, isLast);
                            adapter.setSwitcher(activity);
                            rec.setAdapter(adapter);
                        }

                    }
                } else {
                    // Also reached when parsing failed, since mList then stays empty.
                    empty.setVisibility(View.VISIBLE);
                    rec.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }
    }
}
