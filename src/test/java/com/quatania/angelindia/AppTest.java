package com.quatania.angelindia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.Backend;

/**
 * Runs each test against a fresh backend stand-in, and does the host's part: it idles the main
 * looper for background work, runs the IntentServices the app starts and opens started activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Backend backend;
    Angel app;
    final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startBackend() throws Exception {
        backend = new Backend().start();
        app = Angel.getInstance();
        // the app's in-app broadcasts keep their receivers in a static; each test starts without
        // the last test's screens
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where Volley, AsyncTask and broadcasts deliver, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.call())
                return;
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the IntentServices the app has started, as Android would; returns how many ran. */
    int runServices() {
        int count = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; count++) {
            if (i.getComponent().getClassName().equals(LoadNav.class.getName()))
                Robolectric.buildService(LoadNav.class, i).create().get().onHandleIntent(i);
            else
                Robolectric.buildService(LoadProd.class, i).create().get().onHandleIntent(i);
        }
        idle();
        return count;
    }

    /** The next activity the app started, past the system's permission requests; null if none. */
    Intent started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null)
            intent = shadowOf(app).getNextStartedActivity();
        return intent;
    }

    /** Waits for the next activity the app starts and opens it, as Android would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = started()) != null);
        Intent intent = started[0];
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Returns from a finished screen to the one under it, driving both lifecycles as Android does. */
    void back(Activity finished, Activity under) {
        controllers.get(under).pause().stop();
        controllers.get(finished).pause();
        controllers.get(under).restart().resume();
        controllers.get(finished).stop().destroy();
        idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first shown view with exactly this text, or null. */
    static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The activity's grid once it shows this many entries. */
    static RecyclerView grid(Activity activity, int count) throws Exception {
        RecyclerView rec = activity.findViewById(R.id.listRec);
        waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getItemCount() == count && rec.getChildCount() == count);
        return rec;
    }

    /** Posts a form to the stand-in as another device would; returns its reply. */
    static String post(String page, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + Backend.PORT + "/" + page).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Taps the shown view with this text, or the row holding it, as a finger would. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null)
            throw new AssertionError("not shown: " + text);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** Signs in through SignAct and Login as a member does, then opens the MainActivity it starts. */
    MainActivity signIn(String mobile, String pin) throws Exception {
        SignAct sign = Robolectric.buildActivity(SignAct.class).setup().get();
        type(sign.getWindow().getDecorView(), R.id.et_mobile_num, mobile);
        type(sign.getWindow().getDecorView(), R.id.pin_et, pin);
        while (shadowOf(app).getNextStartedService() != null) ;
        sign.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runServices();
        waitFor(() -> app.getBools("signed"));
        return next();
    }
}
