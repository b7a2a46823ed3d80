/*
 * Shows one product's details from the fragment arguments (image, title, price, a struck-through
 * MRP, a discount and a description) and lets the user add it to an order. Tapping the cart button
 * opens a quantity dialog. A valid quantity starts CheckCon, which posts the stored credentials,
 * the product's barcode, the quantity and any stored order code to new-order.php. On success the
 * reply is saved to preferences, the returned code is kept for the next add, the cart badges in
 * MainActivity and ServiceActivity are updated through their static views, and NewOrder is opened.
 * The dialog sets the qty and barcode fields, and the background thread reads them.
 */
package com.quatania.angelindia;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class grosaryfragment extends Fragment implements View.OnClickListener {
    ImageView childImg;
    LinearLayout layout,lindis;
    CardView carddesc;
    String title,img,price,desc,mrp,dis,qty;
    TextView tvnm, txtdec,tvprice,txtdis, txtmrp;
    int child_id,grp_id,group_id,service_id;
    Button submit;
    Angel app;
    ProgressDialog progress;
    String code, barcode;
    EditText et;
        @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=Angel.getInstance();
        // The arguments must carry a MainItem under "item"; anything else fails the cast.
        MainItem item =(MainItem)getArguments().getSerializable("item");
        group_id=item.getGrp_id();
        service_id=item.getGrp_id();
        // grp_id and child_id, which defaults to 0 when "pos" is absent, are passed to
        // getChildJSON in process.
        grp_id=item.getGrp_pos();
        child_id=getArguments().getInt("pos",0);
        img=getArguments().getString("img");
        title=getArguments().getString("title");
        price=getArguments().getString("price");
        desc=getArguments().getString("desc");
        mrp=getArguments().getString("mrp");
        dis=getArguments().getString("dis");
        // The group id as text is the product's barcode; it is set again in the dialog before each
        // request.
        barcode=String.valueOf(group_id);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.grosaryfragment,container,false);
        childImg=(ImageView)view.findViewById(R.id.imageview);
        layout=(LinearLayout)view.findViewById(R.id.actsContainer);
        tvnm=(TextView)view.findViewById(R.id.txtbnm);
        txtdec=(TextView)view.findViewById(R.id.txtdec);
        carddesc=(CardView) view.findViewById(R.id.carddesc);
        tvprice=(TextView)view.findViewById(R.id.txtpric);
        txtdis=(TextView)view.findViewById(R.id.txtdis);
        txtmrp=(TextView)view.findViewById(R.id.txtmrp);
        lindis=(LinearLayout)view.findViewById(R.id.lindis);
        submit=(Button) view.findViewById(R.id.btncart);
        submit.setOnClickListener(this);
        process();
        return view;
    }

    public void process(){
        try{
            // The return value is unused. Any exception from this call or the steps below jumps to
            // the empty catch, which skips the remaining view updates.
            app.getChildJSON(grp_id,child_id);
            // Relies on ServiceActivity's static toolbar views having been set by the host
            // activity.
            ServiceActivity.toolbar.setTitle(title);
            ServiceActivity.collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.tapp);
            Glide.with(getActivity()).load(img).placeholder(R.drawable.ic_backitems).error(R.drawable.ic_backitems).into(childImg);
            tvnm.setText(title);
            tvprice.setText("\u20B9 "+price);
            // MRP is hidden when it is null, empty or "0". Otherwise it is shown with the
            // strike-through flag OR'd onto the existing paint flags.
            if(mrp==null||mrp.equals("")||mrp.equals("0")) {
                txtmrp.setVisibility(View.GONE);
            }else{
                txtmrp.setText("MRP \u20B9 "+mrp);
                txtmrp.setPaintFlags(txtmrp.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // Same rule as MRP, but the whole discount row is hidden.
            if(dis==null||dis.equals("")||dis.equals("0")){
                lindis.setVisibility(View.GONE);
            }else{
                txtdis.setText(dis+" OFF");
            }
            // Only a null description hides the card; an empty string shows an empty card.
            if (desc!=null){
                txtdec.setText(desc);
            }else{
                carddesc.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the badge count shown in MainActivity into this activity's badge before the
        // details are refreshed.
        ServiceActivity.txtcnt.setText( MainActivity.txtcnt.getText());
        process();
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View subView = inflater.inflate(R.layout.custom_alert, null);
        alertDialogBuilder.setView(subView);
        final EditText edt = (EditText) subView.findViewById(R.id.etQty);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(price);
        alertDialogBuilder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only these exact strings are rejected, so input such as "000" passes through to
                // the request. The non-short-circuit | evaluates all three tests.
                if (edt.getText().toString().isEmpty()|edt.getText().toString().equals("0")|edt.getText().toString().equals("00")) {
                    Toast.makeText(getContext(), "Please Enter Quantity", Toast.LENGTH_SHORT).show();
                } else {
                    if (app.getStringPreferences("code").equals("")){
                        code ="0";
                    }else{
                        code=app.getStringPreferences("code");
                    }
                    // Both fields are read by doInBackground on the worker thread, so they must be
                    // set before execute.
                    qty =edt.getText().toString();
                    barcode=""+group_id;
                    // An AsyncTask runs only once, so each confirmed add creates a new task.
                    new CheckCon().execute(getString(R.string.url)+"new-order.php");
                }
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Only the buttons close the dialog, not a touch outside it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    class CheckCon extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the request starts; onPostExecute dismisses it on
            // both the success and the catch path.
            progress=new ProgressDialog(getContext());
            progress.setCanceledOnTouchOutside(false);
            progress.setMessage("Loading please wait!");
            progress.show();
        }
        @Override
        protected String doInBackground(String... url) {
            URL url1 = null;
            HttpURLConnection conn = null;
            try {
                url1 = new URL(url[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                conn = (HttpURLConnection) url1.openConnection();
                conn.setDoOutput(true);
                // Uri.Builder is used only to form-encode the body; getEncodedQuery yields a
                // string such as "username=…&password=…&barcode=…&qty=…".
                Uri.Builder builder=new Uri.Builder()
                                        .appendQueryParameter("username", app.getStringPreferences("mobile_num"))
                                          .appendQueryParameter("password",app.getStringPreferences("pin"))
                                        .appendQueryParameter("barcode",barcode)
                                        .appendQueryParameter("qty", qty);
                // The code is sent only once an earlier successful add has stored one, so later
                // items go onto the same order.
                if (!app.getStringPreferences("code").equals("")){
                    builder.appendQueryParameter("code",app.getStringPreferences("code"));
                }
                // With doOutput set, opening the output stream makes the request a POST and
                // connects it, so the later connect() has no further effect.
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                String query = builder.build().getEncodedQuery();
                writer.write(query);
                writer.flush();
                writer.close();
                outputStream.close();
                conn.connect();
                InputStream istream = conn.getInputStream();
                InputStreamReader iread=new InputStreamReader(istream);
                BufferedReader ireader = new
                        BufferedReader(iread);
                // Only the first line of the body is read, so the reply must be JSON on a single
                // line.
                String response = ireader.readLine();
                ireader.close();
                return response;
            } catch (IOException e) {
                Log.e("Error: ", e.getMessage(), e);
                // A null result makes the JSON parse in onPostExecute throw, which shows the
                // generic error toast.
                return null;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                System.out.println("Response "+s);
                JSONObject jsonObject=new JSONObject(s);
                if(jsonObject.getString("action").equals("Logout")){
                    app.logout();
                    startActivity(new Intent(getActivity(),SignAct.class));
                    getActivity().finish();
                }else {
                    if (jsonObject.getBoolean("status")){
                        // The raw reply is stored under "NewOrderData" and the returned code under
                        // "code"; the latter is picked up by the next request's check for a stored
                        // code.
                        app.storePreferences("NewOrderData",s);
                        Toast.makeText(getContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                        JSONObject jsonObject1=jsonObject.getJSONObject("data");
                        app.storePreferences("code",jsonObject1.getString("code"));
                        JSONArray jsonArray = jsonObject1.getJSONArray("table");
                        ArrayList<NewOrderList> itemArrayList = new ArrayList();
                        // Each table entry must have amount, description, Title and img. A missing
                        // key throws into the catch after the success toast and the code have
                        // already been stored.
                        for (int m=0; m<jsonArray.length(); m++) {
                            NewOrderList item=new NewOrderList();
                            JSONObject jb = jsonArray.getJSONObject(m);
                            item.setAmount(jb.getString("amount"));
                            item.setDes(jb.getString("description"));
                            item.setProductName(jb.getString("Title"));
                            item.setImg(jb.getString("img"));
                            itemArrayList.add(item);
                        }
                        // The badges change only for a non-empty table and show its entry count,
                        // so three entries display "3".
                        if (jsonArray.length()>0){
                            app.storeIntPreferences("Cart_count",jsonArray.length());
                            app.storeBools("clicked",true);
                            MainActivity.txtcnt.setVisibility(View.VISIBLE);
                            ServiceActivity.txtcnt.setVisibility(View.VISIBLE);
                            MainActivity.txtcnt.setText(String.valueOf(jsonArray.length()));
                            ServiceActivity.txtcnt.setText(String.valueOf(jsonArray.length()));
                        }
                        // NewOrder opens with "frmg" set to true even when the table is empty.
                        startActivity(new Intent(getActivity(),NewOrder.class).putExtra("frmg",true));

                    }else {
                        Toast.makeText(getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                }
                progress.dismiss();
            }catch(Exception e){
                progress.dismiss();
                Toast.makeText(getContext(),getString(R.string.gen_error),Toast.LENGTH_SHORT).show();
                Log.d("Error1", String.valueOf(e.getMessage()));
                e.printStackTrace();

            }
        }
    }
}
