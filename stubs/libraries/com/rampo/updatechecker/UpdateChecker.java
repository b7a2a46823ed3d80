/*
 * Stand-in for the update checker library (not served by the registry). The app store it asks
 * can't be reached here, so start() finds no update and shows nothing.
 */
package com.rampo.updatechecker;

import android.app.Activity;

public class UpdateChecker {

    public UpdateChecker(Activity activity) {
    }

    public void start() {
    }
}
