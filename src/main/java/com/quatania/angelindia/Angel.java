/*
 * Application subclass that gives the whole app one shared instance for network requests, local
 * settings, the cached navigation menu and a small SQLite log of recent entries. onCreate stores
 * the instance in a static field and builds the DBHelper, so getInstance returns null until the
 * framework has run it. Every preference method reads or writes the single private "AgentPrefs"
 * file, and the "nav" key in it holds the menu JSON that getGroupJSON and getChildJSON parse on
 * every call. getRecent and addRecent open the database, run one query or insert against
 * "act_table" and close it again.
 */
package com.quatania.angelindia;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Angel extends Application
{
    public final static String ITEM_URL = "http://demo.portal.example/app/3/get-nav.php";
    public static final String HOME = "com.star15.angelindia.HOME";
    public static final String HOME2 = "com.star15.angelindia.HOME2";
    public final static String NAV_LOAD = "com.star15.angelindia.LOGIN";
    public final static String PERSONAL_DETAILS = "com.star15.angelindia.PERSONAL";
    public final static String NAV_REGISTER_CHANGE = "com.star15.angelindia.REGISTER";

    private final static String AUTH = "com.star15.angelindia.";
    /**
     * Created in onCreate and closed in onTerminate; each database call below asks it for a fresh
     * handle.
     */
    DBHelper helper;
    /**
     * Assigned in onCreate; fragments reach the application through getInstance rather than a
     * Context.
     */
    static Angel app;
    /**
     * Name of the one SharedPreferences file every method here uses; logout wipes this file.
     */
    private static final String PREFS = "AgentPrefs";
    public static final String TAG =  Angel.class.getSimpleName();

    /**
     * Created lazily on the first getRequestQueue call and reused by every later request.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate()
    {
        super.onCreate();
        app = this;
        helper = new DBHelper(this);
    }

    public static synchronized Angel getInstance()
    {
        return app;
    }

    public RequestQueue getRequestQueue()
    {
        // Built with the application context, so the queue lives as long as the process and holds
        // no activity.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag)
    {
        // A null or empty tag falls back to TAG, so every queued request carries a tag it can
        // later be cancelled by.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req)
    {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void storePreferences(String key, String value)
    {
        SharedPreferences pref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        pref.edit().putString(key, value).apply();
    }

    public String getStringPreferences(String key)
    {
        SharedPreferences pref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key yields "", which BankDetails turns into "NA" and BankEdit shows as an
        // empty field.
        return pref.getString(key, "");
    }

    public void clearPreference(String key)
    {
        SharedPreferences pref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        pref.edit().remove(key).apply();
    }

    public void storeIntPreferences(String key, int value)
    {
        SharedPreferences pref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        pref.edit().putInt(key, value).apply();
    }

    public int getIntPreferences(String key)
    {
        SharedPreferences pref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key yields -1, so a stored -1 can't be told apart from no value.
        return pref.getInt(key, -1);
    }

    public void storeBools(String key, boolean value)
    {
        SharedPreferences pref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, value).apply();
    }

    public boolean getBools(String key)
    {
        SharedPreferences pref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    public boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a connection still being set up counts as
        // connected.
        return (ni != null && ni.isConnectedOrConnecting());
    }

    /**
     * Expects the cached "nav" string to have the shape {"menu":[...]} and returns menu[grp]; a
     * missing cache, bad JSON or an index out of range all end in null.
     */
    public JSONObject getGroupJSON(int grp)
    {
        JSONObject json = null;
        try
        {
            String data = getStringPreferences("nav");
            json = new JSONObject(data);
            JSONArray jArray = json.getJSONArray("menu");
            json = jArray.getJSONObject(grp);
        }
        catch (Exception e)
        {
            return null;
        }

        return json;
    }

    /**
     * Two-level lookup: menu[grp].child[child], with the same null result on any failure.
     */
    public JSONObject getChildJSON(int grp, int child)
    {
        JSONObject json = null;
        try
        {
            String data = getStringPreferences("nav");
            json = new JSONObject(data);
            JSONArray jArray = json.getJSONArray("menu");
            json = jArray.getJSONObject(grp);
            jArray = json.getJSONArray("child");
            json = jArray.getJSONObject(child);
        }
        catch (Exception e){ return null; }

        return json;
    }

    // Clears all preferences except the cached navigation menu
    public void logout()
    {
        SharedPreferences pref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Read before the clear, because clear() also removes the menu.
        String temp = pref.getString("nav", "");
        pref.edit().clear().apply();
        pref.getAll().clear();

        // Written back in its own edit after the clear, so the menu is still there for the next
        // login without another download.
        pref.edit().putString("nav", temp).apply();
    }

    /**
     * Returns every act_table row whose group and child ids both match, in the order the query
     * yields them; no match gives an empty list.
     */
    public List<MainItem> getRecent(String id, String subId)
    {
        List<MainItem> t = new ArrayList<>();
        String selection = "grp_id=? AND child_id=?";
        try
        {
            SQLiteDatabase db = helper.getReadableDatabase();
            // The int ids arrive as strings and are bound to the two ? placeholders, not pasted
            // into the SQL.
            Cursor c = db.query("act_table", null, selection, new String[]{id, subId}, null, null, null);

            if (c != null)
            {
                if (c.getCount() > 0)
                {
                    if (c.moveToFirst())
                    {
                        do
                        {
                            MainItem item = new MainItem();
                            // Columns are read by position 1, 2 and 3, so this depends on
                            // act_table keeping grp_id, child_id and the message column in those
                            // positions.
                            item.setGrp_id(c.getInt(1));
                            item.setChild_id(c.getInt(2));
                            item.setInfo(c.getString(3));

                            t.add(item);
                        }
                        while (c.moveToNext());
                    }
                }

                c.close();
            }
            db.close();
        }

        catch (Exception e)
        {
            // Errors are only printed; items added before the failure are still returned.
            System.out.println("Error in getting " + e.toString());
        }

        return t;
    }

    /**
     * Adds one row per call with no check for duplicates, so the same message can be stored many
     * times; a failure is printed and dropped.
     */
    public void addRecent(int id, int subId, String info)
    {
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("grp_id", id);
            cv.put("child_id", subId);
            cv.put("input_msg", info);

            SQLiteDatabase db = helper.getWritableDatabase();
            db.insert("act_table", null, cv);
            db.close();
        }
        catch (Exception e)
        {
            System.out.println("Error in adding " + e.toString());
        }
    }

    public Drawable getDrawableFromID(int id)
    {
        // API 22 and up use the theme-aware overload; older versions use the one-argument call.
        if(Build.VERSION.SDK_INT>=22) return getResources().getDrawable(id, getTheme());
        else return getResources().getDrawable(id);
    }

    public int getColorFromID(int id)
    {
        // Same split for colors, with the theme-aware overload starting at API 23.
        if(Build.VERSION.SDK_INT>=23) return getResources().getColor(id, getTheme());
        else return getResources().getColor(id);
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        // Releases the helper created in onCreate.
        helper.close();
    }
}
