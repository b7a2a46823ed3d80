/*
 * Shows the user's pending cart, which is kept as a JSON string under the "NewOrderData"
 * preference, and lets the user change quantities, remove items and place the order through the
 * server. onResume and CheckCart parse that stored JSON into a row list, a parallel barcode list
 * and a summary list, then bind them to the swipe list and the totals list. The quantity buttons
 * and the swipe menu in each row fill the shared fields bar, qty and b_id and then start
 * CheckConAdd or RemoveCart. Those tasks read the fields on a background thread, post them with
 * the stored credentials and cart code, and rebuild the lists from the reply. All three tasks
 * write the single progress field, so each one replaces the dialog the previous task created.
 */
package com.quatania.angelindia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.squareup.picasso.Picasso;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart screen. The stored cart JSON is the source of truth, and every server reply that succeeds
 * replaces it before the views are rebuilt from it.
 */
public class NewOrder extends AppCompatActivity {
    Toolbar toolbar;
    ImageView imgResult;
    Angel app;
    Button btnNewOrder, btnPlaceOrder;
    ProgressDialog progress;
    /**
     * list holds one NewOrderList per cart row, in server order. tot holds one entry per summary
     * line for the totals list. Both are replaced, not cleared, on every parse.
     */
    ArrayList<NewOrderList> list, tot;
    SwipeMenuListView ListOrder;
    NewOrderAdapter ArrayAdapter;
    ListView listtot;
    /**
     * qty is the new quantity that CheckConAdd posts. It is written on the UI thread just before
     * the task starts.
     */
    int posList, qty;
    /**
     * bar is the barcode posted by CheckConAdd. b_id is the barcode posted by RemoveCart. The row
     * buttons set both fields to the same value.
     */
    String b_id, bar;
    /**
     * Barcodes in the same order as list, so a row position from the swipe menu indexes the
     * matching barcode.
     */
    List<String> idlist;
    Boolean from;
    /**
     * Only wires the views and listeners here. The cart itself is loaded in onResume, which the
     * platform always calls after onCreate, so the list also refreshes whenever the user returns
     * to this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order);
         app = Angel.getInstance();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btnNewOrder = (Button) findViewById(R.id.btnNewOrder);
        btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);

        imgResult = (ImageView) findViewById(R.id.imgResult);
        ListOrder = (SwipeMenuListView) findViewById(R.id.ListOrder);
        listtot =(ListView)findViewById(R.id.listtot);
        toolbar.setTitle("New Order");
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Sets three navigation flags that other screens read, then goes to MainActivity so the
        // user can add more items.
        btnNewOrder.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                app.storeBools("frmor",true);
                app.storeBools("frmSer", true);
                app.storeBools("fromOrder",true);
                // finish() only marks the activity to close and does not return early, so
                // MainActivity is still started after it whatever this flag holds.
                if (app.getBools("fromSer") == true){
                    finish();
                }
                startActivity(new Intent(NewOrder.this, MainActivity.class));
                finish();
            }
        });
        // Places the whole cart. The request identifies the cart only by the stored "code", so no
        // row data is sent.
        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckCon().execute(getString(R.string.url) + "new-order.php");
            }
        });
        // Builds one swipe action per row. Because it is the only item added, index 0 in the click
        // listener below always means "Remove".
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xC9, 0xC9, 0xCE)));
                deleteItem.setWidth(190);
                deleteItem.setTitle("Remove");
                deleteItem.setIcon(R.drawable.ic_cancle);
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        ListOrder.setMenuCreator(creator);
        ListOrder.setCloseInterpolator(new BounceInterpolator());
        ListOrder.setOpenInterpolator(new AccelerateInterpolator());
        ListOrder.setSwipeDirection(ListOrder.DIRECTION_LEFT);
        // Removal goes through a confirmation dialog, so swiping alone never changes the cart.
        ListOrder.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                ListOrder.smoothOpenMenu(position);
                switch (index) {
                    case 0:
                        removeItemFromList(position);
                        break;

                }
                // Returning false lets the swipe list close the menu after the click.
                return false;
            }
        });
    }
    /**
     * Asks before removing the row at deletePosition. On YES the row's barcode is copied into
     * b_id, which RemoveCart reads when it builds its request. When offline, only a toast is shown
     * and the cart is left unchanged.
     */
    protected void removeItemFromList(final int deletePosition) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Remove");
        alert.setMessage("Do you want Remove this item?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // idlist and the adapter's list are filled in the same loop, so deletePosition
                // picks the same row the user swiped.
                b_id = idlist.get(deletePosition).trim();
                if (app.isNetworkConnected()){
                    new RemoveCart().execute(getString(R.string.url) + "new-order.php");
                }else
                    Toast.makeText(getApplicationContext(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();

            }
        });
        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }
    /**
     * Rebuilds both lists from the stored cart JSON. If "status" is false, nothing is touched and
     * the old adapters stay. A missing preference, bad JSON or a missing key throws, and the catch
     * shows the empty-cart image and hides the place-order button.
     */
    void CheckCart(){
        try {
            JSONObject ob = new JSONObject(app.getStringPreferences("NewOrderData"));
            if(ob.getBoolean("status")){
                JSONObject body = ob.getJSONObject("data");

                // The cart code is saved so that later quantity, remove and place-order requests
                // refer to the same server-side cart.
                app.storePreferences("code",body.getString("code"));

                JSONArray tabone = body.getJSONArray("table");
                list = new ArrayList<>();
                tot = new ArrayList<>();
                idlist = new ArrayList<String>();
                // Each element of "table" becomes one row. All seven fields are read with
                // getString, so a row that lacks any of them aborts the whole parse into the
                // catch.
                for (int i = 0; i < tabone.length(); i++) {
                    NewOrderList ll = new NewOrderList();
                    JSONObject jobj = tabone.getJSONObject(i);

                    ll.setAmount(jobj.getString("amount"));
                    ll.setDes(jobj.getString("description"));
                    ll.setProductName(jobj.getString("Title"));
                    ll.setImg(jobj.getString("img"));
                    ll.setQty(jobj.getString("qty"));
                    ll.setPrice_per_unit(jobj.getString("price_per_unit"));
                    ll.setBarcode(jobj.getString("barcode"));

                    // the order summary is read once, together with the last row
                    if (i ==tabone.length()-1){
                        JSONArray cusArray = body.getJSONArray("Summary");
                        for (int j = 0; j < cusArray.length(); j++) {
                            NewOrderList ld = new NewOrderList();
                            JSONObject jo = cusArray.getJSONObject(j);

                            // Every summary entry also writes into the last row, so that row ends
                            // up with the values of the final summary entry. For example, with
                            // summary entries A and B, the last row keeps B's value and title.
                            ll.setTotal(jo.getString("value"));
                            ll.setTitotal(jo.getString("Title"));

                            ld.setTotal(jo.getString("value"));
                            ld.setTitotal(jo.getString("Title"));
                            tot.add(ld);
                        }
                        NewOrderTotalAdapter adapter = new NewOrderTotalAdapter(NewOrder.this,
                                R.layout.customtotal, tot);
                        listtot.setAdapter(adapter);
                    }
                    list.add(ll);
                    // The barcode is added after the row, so list and idlist stay the same length
                    // at every step.
                    idlist.add(jobj.getString("barcode"));
                }
                // With an empty table, the summary is never read. The totals list keeps its
                // previous adapter, and the image and button visibility are left as they were.
                if (tabone.length() > 0){
                    imgResult.setVisibility(View.GONE);
                    btnPlaceOrder.setVisibility(View.VISIBLE);
                }
                NewOrderAdapter adapter = new NewOrderAdapter(list, NewOrder.this);
                ListOrder.setAdapter(adapter);
            }
        }catch (Exception e){
            imgResult.setVisibility(View.VISIBLE);
            btnPlaceOrder.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
    /**
     * Runs the same parse as CheckCart each time the screen comes to the front, so it reflects
     * whatever another screen last stored under "NewOrderData". The only difference is the extra
     * log in the catch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            JSONObject ob = new JSONObject(app.getStringPreferences("NewOrderData"));
            if(ob.getBoolean("status")){
                JSONObject body = ob.getJSONObject("data");

                app.storePreferences("code",body.getString("code"));

                JSONArray tabone = body.getJSONArray("table");
                list = new ArrayList<>();
                tot = new ArrayList<>();
                idlist = new ArrayList<String>();
                for (int i = 0; i < tabone.length(); i++) {
                    NewOrderList ll = new NewOrderList();
                    JSONObject jobj = tabone.getJSONObject(i);

                    ll.setAmount(jobj.getString("amount"));
                    ll.setDes(jobj.getString("description"));
                    ll.setProductName(jobj.getString("Title"));
                    ll.setImg(jobj.getString("img"));
                    ll.setQty(jobj.getString("qty"));
                    ll.setPrice_per_unit(jobj.getString("price_per_unit"));
                    ll.setBarcode(jobj.getString("barcode"));

                    if (i ==tabone.length()-1){
                        JSONArray cusArray = body.getJSONArray("Summary");
                        for (int j = 0; j < cusArray.length(); j++) {
                            NewOrderList ld = new NewOrderList();
                            JSONObject jo = cusArray.getJSONObject(j);

                            ll.setTotal(jo.getString("value"));
                            ll.setTitotal(jo.getString("Title"));

                            ld.setTotal(jo.getString("value"));
                            ld.setTitotal(jo.getString("Title"));
                            tot.add(ld);
                        }
                        NewOrderTotalAdapter adapter = new NewOrderTotalAdapter(NewOrder.this,
                                R.layout.customtotal, tot);
                        listtot.setAdapter(adapter);
                    }
                    list.add(ll);
                    idlist.add(jobj.getString("barcode"));
                }
                if (tabone.length() > 0){
                    imgResult.setVisibility(View.GONE);
                    btnPlaceOrder.setVisibility(View.VISIBLE);
                }
                NewOrderAdapter adapter = new NewOrderAdapter(list, NewOrder.this);
                ListOrder.setAdapter(adapter);
            }
        }catch (Exception e){
            imgResult.setVisibility(View.VISIBLE);
            btnPlaceOrder.setVisibility(View.GONE);
            Log.d("Error1", e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Returns true for every item. Only the toolbar home arrow does anything, and it behaves like
     * the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
    /**
     * super.onBackPressed() finishes this screen first. When "fromMain" is set, the flag is
     * cleared so it applies only once, and MainActivity is started again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (app.getBools("fromMain")){
            app.clearPreference("fromMain");
            startActivity(new Intent(NewOrder.this, MainActivity.class));
            this.finish();
        }else if (app.getBools("fromSer") == true){
        }
    }
    /**
     * Binds cart rows to custom_new_order views. It is an inner class so its button listeners can
     * write the activity's shared fields and start the activity's tasks directly.
     */
    public class NewOrderAdapter extends BaseAdapter implements ListAdapter {
        private ArrayList<NewOrderList> itemlist;
        private Context context;
        public NewOrderAdapter(ArrayList<NewOrderList> itemlist, Context context){
            this.context = context;
            this.itemlist = itemlist;
        }
        @Override
        public int getCount(){return itemlist.size();}
        @Override
        @Nullable
        public Object getItem(int pos) {return itemlist.get(pos);}
        @Override
        public long getItemId(int pos) {return 0;}
        @NonNull
        @Override
        public View getView(final int position, @Nullable View cv, @NonNull ViewGroup parent) {
            View view = cv;
            // A recycled row view is reused as is. Every field and both listeners are set again
            // below, so nothing from the row it showed before carries over.
            if (cv == null) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.custom_new_order, null);
            }
            NewOrderList ll = itemlist.get(position);

            TextView newOrderProduct = (TextView)view.findViewById(R.id.newOrderProduct);
            TextView newOrderPrice = (TextView)view.findViewById(R.id.newOrderPrice);
            TextView newOrderperunit =(TextView)view.findViewById(R.id.newOrderperunit);
            TextView newOrderDes = (TextView)view.findViewById(R.id.newOrderDes);
            ImageView imgproduct = (ImageView) view.findViewById(R.id.imageView);
            Button increment, decrement;
            final TextView display;
            increment = (Button)view.findViewById(R.id.increment);
            decrement = (Button)view.findViewById(R.id.decrement);
            display = (TextView)view.findViewById(R.id.display);

            newOrderProduct.setText(ll.getProductName());
            // The amount is shown with a rupee sign prefixed. The per-unit price is shown as the
            // server sent it.
            newOrderPrice.setText("₹ "+ll.getAmount());
            newOrderperunit.setText(ll.getPrice_per_unit());
            newOrderDes.setText(ll.getDes());
            // Picasso loads the image URL asynchronously and shows the placeholder both while
            // loading and when the load fails.
            Picasso.with(this.context).load(ll.getImg())
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imgproduct);
            // The displayed quantity is the only counter. Both buttons parse this text with
            // Integer.parseInt, so the server's "qty" must be a plain integer string.
            display.setText(ll.getQty());
            increment.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // The check runs on the current text. At "98" a press yields 99 and is sent,
                    // and at "99" only the toast appears.
                    if (display.getText().toString().equals("99")){
                        Toast.makeText(NewOrderAdapter.this.context,"Maximum",Toast.LENGTH_SHORT).show();
                    }else {
                        // The row shows the new count before the server answers. A successful
                        // reply rebuilds the whole list from the returned data; a refused or
                        // failed one rebuilds it from the stored cart.
                        display.setText(String.valueOf(Integer.parseInt(display.getText().toString()) + 1));
                        // These fields are read later by CheckConAdd on its background thread.
                        // They must be set before check() starts the task.
                        posList = position;
                        bar = itemlist.get(position).getBarcode();
                        qty = Integer.parseInt(display.getText().toString());
                        b_id = bar;
                        if (app.isNetworkConnected())
                            check();
                        else
                            Toast.makeText(getApplicationContext(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Lowers the shown count first, then chooses the request from the result. For example,
            // going from 3 to 2 sends qty 2 to upqty.php, while going from 1 to 0 removes the row
            // through RemoveCart instead. When offline, only a toast appears and the row keeps the
            // changed number until the list is next rebuilt.
            decrement.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    posList = position;
                    bar = itemlist.get(position).getBarcode();
                    display.setText(String.valueOf(Integer.parseInt(display.getText().toString()) - 1));
                    qty = Integer.parseInt(display.getText().toString());
                    b_id = bar;
                    if (qty ==0){
                        if (app.isNetworkConnected())
                            new RemoveCart().execute(getString(R.string.url) + "new-order.php");
                        else
                            Toast.makeText(getApplicationContext(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }else {
                        if (app.isNetworkConnected())
                            check();
                        else
                            Toast.makeText(getApplicationContext(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return view;
        }
    }
    /**
     * Sends the quantity held in bar and qty to upqty.php. The caller must set both fields first.
     */
    void check() {
        new CheckConAdd().execute(getString(R.string.url) + "upqty.php");
    }
    /**
     * Updates one row's quantity. The dialog cannot be cancelled by the back key or by an outside
     * tap, so no other row can be pressed until onPostExecute dismisses it.
     */
    class CheckConAdd extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(NewOrder.this);
            progress.setMessage("Loading Please Wait!");
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.show();
        }
        @Override
        protected String doInBackground(String... arg0) {
            URL url = null;
            try {
                url = new URL(arg0[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoOutput(true);

                // A URL-encoded form body with the stored credentials, the row's barcode and its
                // new quantity.
                Uri.Builder b = new Uri.Builder()
                        .appendQueryParameter("username", app.getStringPreferences("mobile_num"))
                        .appendQueryParameter("password", app.getStringPreferences("pin"))
                        .appendQueryParameter("barcode",bar)
                        .appendQueryParameter("qty",String.valueOf(qty));
                // The cart code is sent only when one is stored, so the server can tie the update
                // to the existing cart.
                if (!app.getStringPreferences("code").equals(""))
                {
                    b.appendQueryParameter("code",app.getStringPreferences("code"));
                }
                // setDoOutput(true) makes this a POST request, and getOutputStream opens the
                // connection itself, so connect() below adds nothing.
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(b.build().getEncodedQuery());
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // Only the first line of the response is read, so the server's JSON must arrive on
                // a single line.
                String result = bufferedReader.readLine();
                bufferedReader.close();
                return result;
            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
                // A null result makes the parse in onPostExecute fail. The catch there shows
                // the stored cart again, and the dialog is still dismissed.
                return null;
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("detai " + result);
            try {
                // The reply has the same shape as the stored cart (status, data.code, data.table,
                // data.Summary), because CheckCart parses it right after it is stored.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("status") == true) {
                    app.storePreferences("NewOrderData", result);
                    CheckCart();
                } else {
                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    CheckCart();
                }
            } catch (Exception e) {
                CheckCart();
            }
            progress.dismiss();
        }
    }
    /**
     * Places the stored cart as an order. Unlike CheckConAdd, only outside taps are blocked, so
     * the back key can still dismiss this dialog.
     */
    class CheckCon extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(NewOrder.this);
            progress.setCanceledOnTouchOutside(false);
            progress.setMessage("Loading please wait!");
            progress.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            URL url = null;
            try {
                url = new URL(arg0[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoOutput(true);

                // "place=order" together with the stored cart code tells new-order.php to place
                // the cart rather than change it.
                Uri.Builder b = new Uri.Builder()
                        .appendQueryParameter("username", app.getStringPreferences("mobile_num"))
                        .appendQueryParameter("password", app.getStringPreferences("pin"))
                        .appendQueryParameter("code", app.getStringPreferences("code"))
                        .appendQueryParameter("place","order");
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                bufferedWriter.write(b.build().getEncodedQuery());
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                httpURLConnection.connect();
                InputStream inputStream= httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String result = bufferedReader.readLine();
                bufferedReader.close();
                return result;

            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The server message is shown for both outcomes. On failure, only the dialog is
                // dismissed and the cart screen stays as it was.
                JSONObject j = new JSONObject(result);
                Toast.makeText(getApplicationContext(),j.getString("message"),Toast.LENGTH_SHORT).show();
                progress.dismiss();
                if(j.getBoolean("status")){
                    // The cart JSON and its code are removed, so the next visit parses nothing and
                    // shows the empty-cart image. The count is reset to match.
                    app.clearPreference("NewOrderData");
                    app.clearPreference("code");
                    app.storeIntPreferences("Cart_count",0);
                    // The cart badges are static views on other screens and are hidden directly
                    // here.
                    MainActivity.txtcnt.setVisibility(View.GONE);
                    // no service screen has been opened yet when the cart came from the main screen
                    if (ServiceActivity.txtcnt != null)
                        ServiceActivity.txtcnt.setVisibility(View.GONE);
                    ListOrder.setEmptyView(imgResult);
                    btnPlaceOrder.setVisibility(View.GONE);
                    // The same three flags as the new-order button, then back to the main screen
                    // with this one closed.
                    app.storeBools("frmor",true);
                    app.storeBools("frmSer", true);
                    app.storeBools("fromOrder",true);
                    startActivity(new Intent(NewOrder.this,MainActivity.class));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                progress.dismiss();
            }
        }
    }
    /**
     * Removes the row whose barcode is in b_id through new-order.php with action=remove. The reply
     * carries the updated cart, so the screen is rebuilt from it without another request.
     */
    public class RemoveCart extends AsyncTask<String, Void, String> {
        int res;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(NewOrder.this);
            progress.setCanceledOnTouchOutside(false);
            progress.setMessage("Loading please wait!");
            progress.show();
        }
        @Override
        protected String doInBackground(String... arg0) {
            URL url = null;
            try {
                url = new URL(arg0[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoOutput(true);
                Uri.Builder b;
                // The current cart code is sent so the server removes the item from this cart.
                b = new Uri.Builder()
                        .appendQueryParameter("username", app.getStringPreferences("mobile_num"))
                        .appendQueryParameter("password", app.getStringPreferences("pin"))
                        .appendQueryParameter("code", app.getStringPreferences("code"))
                        .appendQueryParameter("action", "remove")
                        .appendQueryParameter("barcode", b_id);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(b.build().getEncodedQuery());
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                httpURLConnection.connect();
                res = httpURLConnection.getResponseCode();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String result = bufferedReader.readLine();
                bufferedReader.close();
                return result;
            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
                return null;
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress.dismiss();
            System.out.println("JSON" + result);
            try {
                JSONObject j = new JSONObject(result);
                if(j.getBoolean("status")){
                    // A successful reply becomes the new stored cart, so onResume and CheckCart
                    // show the same state later.
                    app.storePreferences("NewOrderData", result);
                    JSONObject body = j.getJSONObject("data");

                    String t = body.getString("code");

                    JSONArray tabone = body.getJSONArray("table");
                    list = new ArrayList<>();
                    tot = new ArrayList<>();
                    idlist = new ArrayList<String>();
                    // The same row and summary parse as CheckCart, done here directly on the
                    // reply.
                    for (int i = 0; i < tabone.length(); i++) {
                        NewOrderList ll = new NewOrderList();
                        JSONObject jobj = tabone.getJSONObject(i);

                        ll.setAmount(jobj.getString("amount"));
                        ll.setDes(jobj.getString("description"));
                        ll.setProductName(jobj.getString("Title"));
                        ll.setImg(jobj.getString("img"));
                        ll.setQty(jobj.getString("qty"));
                        ll.setPrice_per_unit(jobj.getString("price_per_unit"));
                        ll.setBarcode(jobj.getString("barcode"));
                        if (i ==tabone.length()-1){
                            JSONArray cusArray = body.getJSONArray("Summary");
                            for (int j1 = 0; j1 < cusArray.length(); j1++) {
                                NewOrderList ld = new NewOrderList();
                                JSONObject jo = cusArray.getJSONObject(j1);

                                ll.setTotal(jo.getString("value"));
                                ll.setTitotal(jo.getString("Title"));

                                ld.setTotal(jo.getString("value"));
                                ld.setTitotal(jo.getString("Title"));
                                tot.add(ld);
                            }
                            NewOrderTotalAdapter adapter = new NewOrderTotalAdapter(NewOrder.this,
                                    R.layout.customtotal, tot);
                            listtot.setAdapter(adapter);
                        }
                        list.add(ll);
                        idlist.add(jobj.getString("barcode"));
                    }
                    // The stored count and the main screen's badge both come from the remaining
                    // rows. For example, removing one of 3 rows leaves a table of length 2, so
                    // both become 2.
                    app.storeIntPreferences("Cart_count", tabone.length());
                    MainActivity.txtcnt.setText(String.valueOf(tabone.length()));
                    if (tabone.length() > 0){
                        imgResult.setVisibility(View.GONE);
                        btnPlaceOrder.setVisibility(View.VISIBLE);
                    }else {
                        listtot.setAdapter(null);
                        imgResult.setVisibility(View.VISIBLE);
                        btnPlaceOrder.setVisibility(View.GONE);
                    }

                    NewOrderAdapter adapter = new NewOrderAdapter(list, NewOrder.this);
                    ListOrder.setAdapter(adapter);
                }else {
                    // On a refused removal, only the server message is shown. The list and the
                    // stored cart keep their previous contents.
                    Toast.makeText(getApplicationContext(),j.getString("message"),Toast.LENGTH_SHORT).show();
                }
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                progress.dismiss();
            }
        }
    }
}
