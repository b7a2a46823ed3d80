/*
 * Hosts the service-browsing fragments in a container under a collapsing toolbar that has a group
 * header image and a cart badge. On first creation it reads the "pos" and "myid" extras, finds
 * isLast in Home.allitemsList, and shows a Child fragment. Fragments then call SwitchService to
 * replace the content and push it onto the back stack. Static fields track the current screen and
 * are written in onSaveInstanceState. onResume refreshes the badge from the "Cart_count"
 * preference, then either finishes when the "frmSer" flag is set or loads the header image.
 */
package com.quatania.angelindia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

public class ServiceActivity extends AppCompatActivity implements ServiceSwitcher {

    /**
     * Static, so other classes can reach these views without a reference to the activity; they
     * point at the views of the most recently created instance.
     */
    static Toolbar toolbar;
    ImageView img;
    FrameLayout layout;
    public static CollapsingToolbarLayout collapsingToolbarLayout;
    Angel app;
    /**
     * Static, so these values outlive the instance. FRAG_NUM is 1 for Child and 2 for
     * ChildService.
     */
    static int FRAG_NUM, position, grp_id, child_id;
    /**
     * isLast stays 0 when no item matches "myid".
     */
    public int grp, child, isLast=0;
    Button cart;
    RelativeLayout cartlay;
    static TextView txtcnt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_activity);
        app = Angel.getInstance();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        img = (ImageView) findViewById(R.id.tagImg);
        layout = (FrameLayout) findViewById(R.id.fragContainer);
        cartlay = (RelativeLayout) findViewById(R.id.badge_notification);
        cart = (Button) findViewById(R.id.btncart);
        txtcnt = (TextView) findViewById(R.id.txtcartcnt);

        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before NewOrder opens, the fromMain flag is cleared and the fromSer flag is set.
                app.clearPreference("fromMain");
                app.storeBools("fromSer", true);
                startActivity(new Intent(ServiceActivity.this, NewOrder.class));
            }
        });

        // Runs only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            FRAG_NUM = 1;
            Intent intent = getIntent();
            Bundle args = new Bundle();
            // "pos" arrives as a string extra; parseInt throws if it is missing or not numeric.
            position = Integer.parseInt(intent.getStringExtra("pos"));
            args.putInt("pos", position);
            // The loop does not stop at the first match, so the last matching item wins. For
            // example, items (grp 5, child 2) and (grp 5, child 7) with myid "5" give isLast 7.
            for (Allitems allitems1 : Home.allitemsList) {
                if (String.valueOf(allitems1.getGrp_id()).equals(intent.getStringExtra("myid"))) {
                    isLast = allitems1.getChild_id();
                }
            }
            args.putInt("isLast", isLast);
            Fragment fragment = new Child();
            fragment.setArguments(args);
            // No back stack entry is added, so Back on this first fragment finishes the activity
            // through onBackPressed.
            getSupportFragmentManager().beginTransaction().replace(layout.getId(), fragment).commit();
        }
    }

    /**
     * Looks up the group JSON by the int "grp_id" extra (0 when absent) and loads its group_image,
     * with a placeholder and error drawable. Any exception, such as a missing key, is swallowed
     * and the image is left as it was.
     */
    public void process() {
        try {
            JSONObject object = app.getGroupJSON(getIntent().getIntExtra("grp_id", 0));
            Glide.with(this).load(object.getString("group_image")).placeholder(R.drawable.ic_backitems).error(R.drawable.ic_backitems).into(img);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both 0 and -1 hide the badge; a count of 3 shows "3".
        if(app.getIntPreferences("Cart_count")==0 | app.getIntPreferences("Cart_count")==-1){
            txtcnt.setVisibility(View.GONE);
            System.out.println("Comming");
        }else{
            System.out.println("Comming not");
            txtcnt.setText(""+app.getIntPreferences("Cart_count"));
            txtcnt.setVisibility(View.VISIBLE);
        }

        // Checked on every resume, so the process() branch reloads the header image each time the
        // activity returns.
        if (app.getBools("frmSer")) {
            finish();
            app.clearPreference("frmSer");
        }else
            process();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the keys frag, grp_id, child_id and pos.
        outState.putInt("frag", FRAG_NUM);
        outState.putInt("grp_id", grp_id);
        outState.putInt("child_id", child_id);
        outState.putInt("pos", position);
    }

    @Override
    public void SwitchService(int pos, Fragment fragment) {
        if (fragment instanceof Child) {
            FRAG_NUM = 1;
        } else if (fragment instanceof ChildService){
            FRAG_NUM = 2;
            grp_id = fragment.getArguments().getInt("grp_id");
            child_id = fragment.getArguments().getInt("child_id");
        }
        position = pos;
        // Adding to the back stack lets Back return to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(layout.getId(), fragment).addToBackStack("FRAG").commit();
    }

    @Override
    public void onBackPressed() {
        // Pops one fragment per press and finishes only when the stack is empty; the toolbar's
        // home button also routes here.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            finish();
    }
}
