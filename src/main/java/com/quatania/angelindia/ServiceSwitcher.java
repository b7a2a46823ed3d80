/*
 * Callback through which a fragment asks its host activity to show another fragment.
 */
package com.quatania.angelindia;

import android.support.v4.app.Fragment;

public interface ServiceSwitcher {
    public void SwitchService(int pos, Fragment fragment);
}
