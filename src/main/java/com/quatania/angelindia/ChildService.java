/*
 * Shows one service: its title and image, a numbered list of messages recorded for it, and a text
 * box whose submit posts a message to the server. onCreate copies the ids from the "item"
 * argument. process runs from both onCreateView and onResume; it sets the toolbar and image and
 * rebuilds the recent list through setRecent, which looks up stored messages by grp_id and
 * child_id. onClick sends the request through Volley, and on a true status it records the text
 * under the same two keys with app.addRecent and closes the activity, so later views list it.
 */
package com.quatania.angelindia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildService extends Fragment implements View.OnClickListener{
    ImageView childImg;
    /**
     * grp_id holds the item's position, not its id, and together with child_id (the "pos"
     * argument) it keys the recent messages; service_id is the id sent to the server.
     */
    int grp_id, child_id, service_id;
    EditText et;
    String img, title;
    int group_id;
    LinearLayout layout;
    TextView tv;
    Angel app;
    Button submit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = Angel.getInstance();
        MainItem item = (MainItem) getArguments().getSerializable("item");
        group_id = item.getGrp_id();
        grp_id = item.getGrp_pos();
        service_id = item.getGrp_id();
        // Defaults to 0 when "pos" is absent.
        child_id = getArguments().getInt("pos", 0);
        img = getArguments().getString("img");
        title = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.child_service, container, false);
        childImg = (ImageView) root.findViewById(R.id.childImg);
        layout = (LinearLayout) root.findViewById(R.id.actsContainer);
        tv = (TextView) root.findViewById(R.id.emptyTV);
        et = (EditText) root.findViewById(R.id.single_et);
        submit = (Button) root.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        // Runs here and again in onResume, so the list is built twice on first display; the
        // non-empty branch of setRecent clears the container first, so rows are not duplicated.
        process();
        return root;
    }

    public void process() {
        try {
            // Its return value is unused here; if the call throws, the catch skips the title,
            // image and list.
            app.getChildJSON(grp_id, child_id);
            ServiceActivity.toolbar.setTitle(title);
            ServiceActivity.collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.tapp);
            // The same drawable stands in while loading and after a load failure.
            Glide.with(getActivity()).load(img)
                    .placeholder(R.drawable.ic_backitems)
                    .error(R.drawable.ic_backitems)
                    .into(childImg);
            setRecent();
        } catch (Exception e) {

        }
    }

    public void setRecent() {
        try {
            List<MainItem> alList = app.getRecent(grp_id+"", child_id+"");
            // With no messages only the empty label is shown; the container's existing rows are
            // not removed.
            if (alList.size() == 0) {
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
                layout.removeAllViews();
                for (int i = 0; i < alList.size(); i++)
                {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Inflated without a parent and attached by addView below.
                    View prodView = inflater.inflate(R.layout.single_recent, null);
                    TextView nameTV = (TextView) prodView.findViewById(R.id.name_tv);
                    TextView emailTV = (TextView) prodView.findViewById(R.id.email_tv);
                    TextView num = (TextView) prodView.findViewById(R.id.number);
                    emailTV.setText(alList.get(i).getInfo());
                    // Same lookup on every row, so every row shows the same name; a missing "name"
                    // throws and stops the loop, keeping the rows already added.
                    JSONObject subChildObj = app.getChildJSON(grp_id,child_id);
                    nameTV.setText(subChildObj.getString("name"));
                    // Numbered from 1, so the first message shows "1".
                    num.setText(""+(i+1));
                    layout.addView(prodView);
                }
            }
        }
        catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        process();
    }

    @Override
    public void onClick(View v) {
        // Checked before any request is built; when offline only the net_error toast appears.
        if (app.isNetworkConnected()) {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait...");
            // Cannot be dismissed by the user; both the response and error listeners dismiss it.
            dialog.setCancelable(false);
            dialog.show();
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    getActivity().getString(R.string.url) + "request-new.php",
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            dialog.dismiss();
                            try {
                                System.out.println("Response is " + response);
                                JSONObject obj = new JSONObject(response);
                                // A missing "action" key throws JSONException, which also skips
                                // the toast below.
                                if (obj.getString("action").equals("Logout")) {
                                    app.logout();
                                    startActivity(new Intent(getActivity(), SignAct.class));
                                    getActivity().finish();
                                } else {
                                    boolean status = obj.getBoolean("status");
                                    if (status) {
                                        // Stores the untrimmed text, while getParams sends it
                                        // trimmed; only a true status records it and closes the
                                        // screen.
                                        app.addRecent(grp_id, child_id, et.getText().toString());
                                        getActivity().finish();
                                    }
                                }
                                // Shown for every parsed response, including logout and a false
                                // status.
                                Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                // Credentials come from the stored "mobile_num" and "pin" preferences and are read
                // when Volley builds the request body.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap();
                    params.put("username", app.getStringPreferences("mobile_num"));
                    params.put("password", app.getStringPreferences("pin"));
                    params.put("service_id", String.valueOf(service_id));
                    params.put("service_msg", et.getText().toString().trim());
                    return params;
                }
            };
            // Queued under the tag "Send".
            app.addToRequestQueue(myReq, "Send");
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    }
}
