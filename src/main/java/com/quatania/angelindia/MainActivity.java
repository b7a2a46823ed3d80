/*
 * Runs the app's main screen: a drawer menu, a strip of three tabs, and a frame into which section
 * fragments are swapped. Drawer taps go through onNavigationItemSelected. It records the shown
 * section as an integer code in frag and pushes that section's title and menu id onto fragNames
 * and fragIds. onBackPressed pops these lists in step with the fragment back stack, which restores
 * the toolbar title, the tab visibility and the checked item. On creation the activity also
 * refreshes a cached product list in the background and reads a saved pending order to set the
 * cart count. onResume shows that count with the user's name, email and round picture.
 */
package com.quatania.angelindia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rampo.updatechecker.UpdateChecker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    DrawerLayout drawerLayout;
    FrameLayout layout;
    static Toolbar toolbar;
    public static NavigationView navigationView;
    TextView name, email, txc;
    View headerView;
    ImageView img;
    Angel app;
    Button cart;
    RelativeLayout cartlay;
    static TextView txtcnt;
    /**
     * frag holds the code of the section last shown: 1 Services, 2 Settings, 3 Profile, 4 Deposit
     * Statement, 5 Service Statement, 6 Referrals, 7 Offers, 8 Dashboard, 18 the E-store tab, and
     * 0 after a back press. click counts back presses while the frmor flag is set.
     */
    int click = 0, frag = 1;
    ImageButton call, contact, info;
    /**
     * Set back to 0 on every back press.
     */
    public static int flag = 0;
    static public NavigationView navigationViewFooter;
    private LinearLayout tabViewlayout;
    private TabLayout tabLayout;

    /**
     * These are parallel stacks with the newest entry last. Each section shown appends its toolbar
     * title and drawer menu id, and onBackPressed removes the last pair to find which section is
     * shown again.
     */
    List<String> fragNames;
    List<Integer> fragIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView = findViewById(R.id.navigationView);

        fragNames = new ArrayList<>();
        fragIds = new ArrayList<>();

        drawerLayout = findViewById(R.id.drawer_layout);
        layout = findViewById(R.id.frameLayout);

        headerView = navigationView.getHeaderView(0);

        name = headerView.findViewById(R.id.name_tv);
        email = headerView.findViewById(R.id.email_tv);
        img = headerView.findViewById(R.id.dp);
        cartlay = findViewById(R.id.badge_notification);
        cart = findViewById(R.id.btncart);
        txtcnt = findViewById(R.id.txtcartcnt);
        // txc binds the same view id as txtcnt; the badge text is set through txtcnt in onResume.
        txc = findViewById(R.id.txtcartcnt);
        tabViewlayout = findViewById(R.id.tabViewLayout);
        tabLayout = findViewById(R.id.tab);

        // Opening the cart stores the fromMain flag, starts NewOrder and finishes this activity,
        // so coming back to the main screen needs a new instance and a fresh onCreate.
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.storeBools("fromMain", true);
                startActivity(new Intent(MainActivity.this, NewOrder.class));
                finish();
            }
        });

        tabLayout.addTab(tabLayout.newTab().setText("Services"));
        tabLayout.addTab(tabLayout.newTab().setText("E-store"));
        tabLayout.addTab(tabLayout.newTab().setText("Offers"));


        // Tab changes replace the frame without a back stack entry, so back never steps between
        // tabs. Each change still pushes a Dashboard entry onto fragNames and fragIds.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                Fragment fragment = null;

                // The branch is chosen from the selected position rather than the tab argument: 0
                // Home, 1 Home2, 2 Offers, in the order the tabs were added above.
                if (tabLayout.getSelectedTabPosition() == 2) {

                    fragment = new Offers();
                    frag = 8;
                    fragNames.add("Dashboard");
                    fragIds.add(R.id.dashboard);
                } else if (tabLayout.getSelectedTabPosition() == 0) {

                    fragment = new Home();
                    frag = 8;
                    fragNames.add("Dashboard");
                    fragIds.add(R.id.dashboard);
                } else if (tabLayout.getSelectedTabPosition() == 1) {

                    fragment = new Home2();
                    // The E-store tab uses code 18 rather than 8. Picking Dashboard from the
                    // drawer afterwards therefore does not match frag 8, and the dashboard is
                    // rebuilt for the selected tab.
                    frag = 18;
                    fragNames.add("Dashboard");
                    fragIds.add(R.id.dashboard);
                }


                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(layout.getId(), fragment)
                        .commit();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tapping the drawer header checks Profile and sends the menu item at position 5 through
        // the same handler as a drawer tap.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationView.setCheckedItem(R.id.profile);
                onNavigationItemSelected(navigationView.getMenu().getItem(5));
            }
        });


        // The toggle ties the toolbar's home button to the drawer; syncState sets its icon to
        // match whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // The click listeners above read app only when they fire, which is always after this
        // assignment.
        app = Angel.getInstance();


        // After recreation, frag comes back from onSaveInstanceState, and the tab strip is shown
        // again only when frag is 1.
        if (savedInstanceState != null) {

            frag = savedInstanceState.getInt("frag");

            // the fragment manager restores the shown fragment itself
            if (frag == 1) {
                tabViewlayout.setVisibility(View.VISIBLE);
                new Home();
            } else if (frag == 2) {
                new Settings();
            } else {
                new Profile();
            }
        } else {

            Fragment fragment = null;

            // Returning from an order opens the menu item at position 2 with a back stack entry.
            // fragment stays null, so no second replace runs. The one-shot fromOrder flag is
            // swapped for frmor, which changes how onBackPressed behaves.
            if (app.getBools("fromOrder")) {
                navigationView.setCheckedItem(R.id.eStore);
                onNavigationItemSelected(navigationView.getMenu().getItem(2));
                app.clearPreference("fromOrder");
                app.storeBools("frmor", true);

            } else {
                // Default start: the dashboard shows the Services tab content with no back stack
                // entry, so back from here leaves the activity.
                tabViewlayout.setVisibility(View.VISIBLE);
                fragment = new Home();
                frag = 8;
                fragNames.add("Dashboard");
                fragIds.add(R.id.dashboard);
            }


            if (fragment != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(layout.getId(), fragment)
                        .commit();
            }
        }


        navigationViewFooter = findViewById(R.id.navigationViewFooter);

        // The product list is refreshed only when a network is connected; the response is checked
        // and stored in onPostExecute.
        if (app.isNetworkConnected())
            new checkCon().execute(getString(R.string.url) + "get-products.php");

        // Appends a disabled menu entry showing the installed versionName, indented with tabs. If
        // the package lookup fails, only the stack trace is printed.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            navigationView.getMenu().add("\t\t\t\t\t\t\t\t\t v " + pInfo.versionName).setEnabled(false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        call = findViewById(R.id.call);
        contact = findViewById(R.id.contact);
        info = findViewById(R.id.info);


        call.setOnClickListener(this);
        contact.setOnClickListener(this);
        info.setOnClickListener(this);


        // A saved pending order sets the cart count. When its status is true, its code is stored,
        // and a table of N rows with N above 0 stores Cart_count N and the clicked flag; for
        // example, three rows give a badge of 3 in onResume.
        if (!app.getStringPreferences("NewOrderData").equals("")) {

            try {
                JSONObject order = new JSONObject(app.getStringPreferences("NewOrderData"));
                if (order.getBoolean("status")) {
                    JSONObject data = order.getJSONObject("data");

                    app.storePreferences("code", data.getString("code"));


                    JSONArray jsonArray = data.getJSONArray("table");
                    List<NewOrderList> list = new ArrayList<>();

                    // Each row needs the amount, description, Title and img strings. A missing key
                    // throws into the catch below, which comes before the count is stored, so that
                    // order sets no count.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        NewOrderList listProduct = new NewOrderList();
                        JSONObject productObj = jsonArray.getJSONObject(i);
                        listProduct.setAmount(productObj.getString("amount"));
                        listProduct.setDes(productObj.getString("description"));
                        listProduct.setProductName(productObj.getString("Title"));
                        listProduct.setImg(productObj.getString("img"));

                        list.add(listProduct);
                    }
                    if (jsonArray.length() > 0) {
                        app.storeIntPreferences("Cart_count", jsonArray.length());
                        app.storeBools("clicked", true);
                    }
                }
            } catch (Exception e) {
                Log.d("Error1", e.getMessage());
                e.printStackTrace();
            }
        }

    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes first for every item, including logout and the default case.
        drawerLayout.closeDrawers();
        Fragment fragment;

        // Most section cases skip the replace when frag already holds their code, so choosing the
        // section already on screen does nothing.
        switch (item.getItemId()) {
            case R.id.dashboard:
                if (frag != 8) {
                    tabViewlayout.setVisibility(View.VISIBLE);
                    fragment = null;
                    toolbar.setTitle("Dashboard");

                    // Rebuilds the content of whichever tab is selected: 0 Home, 1 Home2, 2
                    // Offers.
                    if (tabLayout.getSelectedTabPosition() == 0) {

                        fragment = new Home();

                    } else if (tabLayout.getSelectedTabPosition() == 1) {

                        fragment = new Home2();

                    } else if (tabLayout.getSelectedTabPosition() == 2) {

                        fragment = new Offers();

                    }

                    fragNames.add("Dashboard");
                    fragIds.add(R.id.dashboard);
                } else {
                    fragment = null;
                }
                frag = 8;

                break;

            case R.id.services:
                if (frag != 1) {

                    // Services uses the same Home fragment as the first tab but hides the tab
                    // strip.
                    tabViewlayout.setVisibility(View.GONE);
                    fragment = new Home();
                    toolbar.setTitle("Services");


                    fragNames.add("Services");
                    fragIds.add(R.id.services);
                } else {
                    fragment = null;
                }
                frag = 1;

                break;


            case R.id.eStore:

                tabViewlayout.setVisibility(View.GONE);
                app.clearPreference("fromOrder");
                // This case neither checks nor updates frag, so frag keeps its previous code and
                // every tap reloads Home2.
                fragment = new Home2();
                toolbar.setTitle("E-Store");


                fragNames.add("E-Store");
                fragIds.add(R.id.eStore);
                break;

            case R.id.settings:
                if (frag != 2) {
                    tabViewlayout.setVisibility(View.GONE);
                    fragment = new Settings();
                    toolbar.setTitle("Settings");


                    fragNames.add("Settings");
                    fragIds.add(R.id.settings);
                } else {
                    fragment = null;
                }
                frag = 2;
                break;

            case R.id.deposit:
                if (frag != 4) {
                    tabViewlayout.setVisibility(View.GONE);
                    fragment = new Statements();
                    toolbar.setTitle("Deposit Statement");

                    // The deposit entry passes argument frag 1 to Statements; the service entry
                    // below passes 2 to the same class.
                    Bundle bundle = new Bundle();
                    bundle.putInt("frag", 1);
                    fragment.setArguments(bundle);


                    fragNames.add("Deposit Statement");
                    fragIds.add(R.id.deposit);
                } else {
                    fragment = null;
                }
                frag = 4;
                break;

            case R.id.service:
                if (frag != 5) {
                    tabViewlayout.setVisibility(View.GONE);
                    fragment = new Statements();
                    toolbar.setTitle("Service Statement");

                    Bundle bundle = new Bundle();
                    bundle.putInt("frag", 2);
                    fragment.setArguments(bundle);


                    fragNames.add("Service Statement");
                    fragIds.add(R.id.service);
                } else {
                    fragment = null;
                }
                frag = 5;
                break;
            // Calls app.logout, starts SignAct and finishes this activity, then returns before the
            // fragment transaction below.
            case R.id.logout:
                app.logout();
                startActivity(new Intent(this, SignAct.class));
                finish();
                return true;

            case R.id.refer:
                if (frag != 6) {
                    tabViewlayout.setVisibility(View.GONE);
                    fragment = new ReferFrag();
                    toolbar.setTitle("Referrals");

                    fragNames.add("Referrals");
                    fragIds.add(R.id.refer);
                } else {
                    fragment = null;
                }
                frag = 6;
                break;

            case R.id.offers:
                if (frag != 7) {
                    tabViewlayout.setVisibility(View.GONE);
                    fragment = new Offers();
                    toolbar.setTitle("Offers");

                    fragNames.add("Offers");
                    fragIds.add(R.id.offers);
                } else {
                    fragment = null;
                }
                frag = 7;
                break;

            case R.id.profile:
                if (frag != 3) {
                    tabViewlayout.setVisibility(View.GONE);
                    fragment = new Profile();
                    toolbar.setTitle("Profile");

                    fragNames.add("Profile");
                    fragIds.add(R.id.profile);
                } else {
                    fragment = null;
                }
                frag = 3;
                break;

            default:
                fragment = null;
                System.out.println("Default");
                break;
        }

        // Unlike tab changes, each drawer replace adds one back stack entry, which onBackPressed
        // pops together with one fragNames entry.
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(layout.getId(), fragment)
                    .addToBackStack("FRAG")
                    .commit();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored count of 0 or -1 hides the badge; any other value, such as 2, is shown as the
        // text "2".
        if (app.getIntPreferences("Cart_count") == 0 | app.getIntPreferences("Cart_count") == -1) {
            txtcnt.setVisibility(View.GONE);
        } else {
            txtcnt.setText("" + app.getIntPreferences("Cart_count"));
            txtcnt.setVisibility(View.VISIBLE);
        }
        // The header is reloaded from stored values on every resume, not only at creation.
        setSelf();
        UpdateChecker checker = new UpdateChecker(this);

        checker.start();
    }

    private void setSelf() {

        name.setText(app.getStringPreferences("name"));
        email.setText(app.getStringPreferences("email"));

        String dp = app.getStringPreferences("dp_uri");
        Uri i = Uri.parse(dp);

        // fall back to the remote picture when the local one is missing or unreadable
        if (dp.isEmpty() | dp.equals("")) {
            dp = app.getStringPreferences("dp");
        } else {
            // Opening and closing a stream only tests that the local picture can still be read;
            // nothing is read from it.
            try {
                InputStream in = getContentResolver().openInputStream(i);
                in.close();
            } catch (Exception e) {
                dp = app.getStringPreferences("dp");
            }
        }
        try {
            // Glide decodes the image to a Bitmap so each callback can wrap it in a circular
            // RoundedBitmapDrawable; the placeholder and the error image are the same drawable.
            Glide.with(MainActivity.this).
                    load(dp).
                    asBitmap().
                    error(R.drawable.ic_backitems).
                    placeholder(R.drawable.ic_backitems).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    // The placeholder is cast to BitmapDrawable. If it is another drawable type,
                    // the cast throws and the header image stays as it was.
                    try {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), ((BitmapDrawable) placeholder).getBitmap());
                        roundedBitmapDrawable.setCircular(true);
                        img.setImageDrawable(roundedBitmapDrawable);
                    } catch (Exception f) {

                    }
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    roundedBitmapDrawable.setCircular(true);
                    img.setImageDrawable(roundedBitmapDrawable);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // The error drawable is handled the same way as the placeholder in
                    // onLoadStarted.
                    try {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), ((BitmapDrawable) errorDrawable).getBitmap());
                        roundedBitmapDrawable.setCircular(true);
                        img.setImageDrawable(roundedBitmapDrawable);
                    } catch (Exception f) {

                    }
                }
            });
        } catch (Exception g) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the section code that onCreate reads back after recreation.
        outState.putInt("frag", frag);
    }

    /**
     * Posts the stored credentials to the URL it is given and returns the whole response body, or
     * null on any failure.
     */
    public class checkCon extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... val) {
            // Lines are joined with no separator between them, which the JSON parser in
            // onPostExecute accepts.
            String result = "", newLine = "";
            URL url = null;
            try {
                url = new URL(val[0]);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                // If new URL failed, url is still null here, so this call throws into the catch
                // below and the method returns null.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // With doOutput set, HttpURLConnection sends a POST whose body is the form-encoded
                // mobile_num and pin values as username and password.
                urlConnection.setDoOutput(true);
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("username", app.getStringPreferences("mobile_num"))
                        .appendQueryParameter("password", app.getStringPreferences("pin"));

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(builder.build().getEncodedQuery());

                writer.flush();
                writer.close();
                os.close();
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                while ((newLine = reader.readLine()) != null)
                    result += newLine;
                reader.close();

                return result;

            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means the request failed, and the cached product list keeps its
            // previous value.
            if (result == null) {
                return;
            }

            try {

                JSONObject reader = new JSONObject(result);

                // validate the response before caching it
                reader.getJSONArray("menu");
                // getJSONArray throws if menu is missing or not an array. parseInt accepts version
                // "12" but throws for "1.5". In either case prod keeps its old value.
                Integer.parseInt(reader.getString("version"));
                app.storePreferences("prod", result);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        flag = 0;
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            // After a return from an order, the first press (click 1) sends menu position 0 to
            // show the dashboard. The second press (click 2) clears frmor and finishes without
            // popping any fragments.
            if (app.getBools("frmor")) {
                click++;
                if (click == 2) {
                    app.clearPreference("frmor");
                    finish();

                } else {
                    navigationView.setCheckedItem(R.id.dashboard);
                    onNavigationItemSelected(navigationView.getMenu().getItem(0));
                }
            } else {
                // Otherwise the back stack is popped. When the stack is empty, the default handler
                // finishes the activity.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    // any drawer entry opens again, the one just left included
                    frag = 0;
                    // With a single entry there is nothing earlier to restore. For example,
                    // [Dashboard, Settings, Profile] becomes [Dashboard, Settings]: the title
                    // reads Settings, the tabs are hidden and Settings is checked.
                    if (fragNames.size() > 1) {
                        // the popped section is the newest entry; the one shown again is before it
                        fragNames.remove(fragNames.size() - 1);
                        fragIds.remove(fragIds.size() - 1);
                        if (fragNames.get(fragNames.size() - 1).equals("Dashboard")) {
                            tabViewlayout.setVisibility(View.VISIBLE);
                        } else {
                            tabViewlayout.setVisibility(View.GONE);
                        }
                        toolbar.setTitle(fragNames.get(fragNames.size() - 1));
                        navigationView.setCheckedItem(fragIds.get(fragIds.size() - 1));
                    }
                } else {

                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call:

                // Without CALL_PHONE, a tap only requests the permission with request code 1; the
                // call is placed on a later tap once permission is granted.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1);


                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:+910000000000"));
                    startActivity(callIntent);

                }

                break;
            case R.id.contact:
                startActivity(new Intent(MainActivity.this, ContactInfo.class));
                break;
            case R.id.info:
                startActivity(new Intent(MainActivity.this, Info.class));
                break;
        }
    }
}
