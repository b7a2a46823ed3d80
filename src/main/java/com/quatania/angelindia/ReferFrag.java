/*
 * Shows the signed-in member's upline and their referred members inside a host activity.
 * onCreateView starts with an empty list and either posts to reffer.php, using the stored
 * credentials and the stored "uid" as the member, or draws the empty state when offline. A reply
 * whose action is "Logout" signs the user out and replaces the host activity with SignAct. Any
 * other reply fills mList before process picks the list or the empty message. The request is kept
 * in a field so that destroying the view cancels it, and the retry button reloads while connected.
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

public class ReferFrag extends Fragment implements View.OnClickListener {
    TextView uplink;
    RecyclerView list;
    TextView empty;
    List<SingleRefer> mList;
    ProgressBar loader;
    Button retry;
    LinearLayout net;
    Angel app;
    /**
     * This field holds the latest request so onDestroyView can cancel it; each load replaces it.
     */
    StringRequest request;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=Angel.getInstance();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // no reply reaches a screen that is gone; onCreateView loads again
        if (request != null)
            request.cancel();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.refer_frag,container,false);
        uplink=view.findViewById(R.id.name);

        list=view.findViewById(R.id.referList);
        loader=view.findViewById(R.id.loader);
        net=view.findViewById(R.id.net);
        empty=view.findViewById(R.id.empty);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        retry=view.findViewById(R.id.retry);
        retry.setOnClickListener(this);
        // The list is recreated on every view creation, so an offline start shows the empty
        // message rather than rows left from an earlier view.
        mList=new ArrayList<>();
        if (app.isNetworkConnected())
            load();
        else process();
        return view;
    }

    private void load() {
        check(true);
        // getActivity() must be non-null here, which holds while the fragment is attached, because
        // the base URL is read from its resources.
        request = new StringRequest(Request.Method.POST, getActivity().getString(R.string.url)+"reffer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String r) {
                check(false);
                System.out.println("Response "+r);
                try {
                    JSONObject js=new JSONObject(r);
                    // A reply without an "action" key makes getString throw, so it ends in the
                    // catch, which shows the raw reply.
                    if (!js.getString("action").equals("Logout")){
                        if ("null".equals(js.getString("upline"))){
                            uplink.setText("None");
                            JSONArray down=js.getJSONArray("downline_array");
                            // an empty downline empties the list
                            mList=new ArrayList<>();
                            if (down.length()>0){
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
                        }else {
                            uplink.setText(js.getString("upline"));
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

                    }else {
                        // After logout, SignAct is started and the host activity finishes. process
                        // still runs afterwards on the views already in place.
                        app.logout();
                        startActivity(new Intent(getActivity(),SignAct.class));
                        getActivity().finish();
                    }

                }catch (Exception e){
                    Toast.makeText(getActivity(), r, Toast.LENGTH_LONG).show();
                }

                process();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.setVisibility(View.GONE);
                // The error toast shows Volley's message, which may print as "Error null" when the
                // error carries none.
                Toast.makeText(getActivity(), "Error "+error.getMessage(), Toast.LENGTH_LONG).show();
                process();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("username",app.getStringPreferences("mobile_num"));
                map.put("password",app.getStringPreferences("pin"));
                // The member is the stored "uid" rather than an intent extra, so this fragment
                // always shows the signed-in member's own tree.
                map.put("member",app.getStringPreferences("uid"));
                return map;
            }
        };
        // The tag "myRefer" is the same one Refer uses.
        app.addToRequestQueue(request,"myRefer");
    }

    private void process() {
        // A non-empty list gets a fresh MyAdapter. Otherwise the list hides and the empty message
        // shows.
        if (mList!=null&&mList.size()>0){
            empty.setVisibility(View.GONE);
            MyAdapter adapter=new MyAdapter(getActivity(),mList);
            list.setAdapter(adapter);
            check(false);
        }
        else {
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The offline banner follows connectivity each time. t true shows the spinner and hides the
     * list, and false does the opposite.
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
        // Unlike Refer, the offline branch leaves the spinner as it was and relies on process to
        // set the list and empty views.
        if (app.isNetworkConnected()) load();
        else {
            net.setVisibility(View.VISIBLE);
            process();
        }
    }
}
