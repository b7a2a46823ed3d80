/*
 * Finds the package's launcher intent and opens that activity, then idles the main looper in 10 ms
 * steps until it starts another activity, and opens that one too. Each screen's visible text and
 * field hints are printed to standard output. It asserts nothing and stops after the second
 * screen.
 */
package com.quatania.angelindia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host here (see README): Robolectric creates the Angel application and launches the
 * launcher activity; this follows it to the screen it opens and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        // At most 300 rounds of a 10 ms sleep plus idle(), so about three seconds of wall time
        // before it gives up with no second screen.
        for (int i = 0; i < 300 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null)
            open(next);
    }

    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component name, so only explicit intents can be opened
        // here.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("Screen opened: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        if (!view.isShown())
            return;
        // EditText is tested first because it is itself a TextView; fields print their hint, and
        // other text views print only when their text is non-empty.
        if (view instanceof EditText)
            System.out.println("  [field] " + ((EditText) view).getHint());
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
