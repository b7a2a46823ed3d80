/*
 * Callback for switching between the sign-in and registration screens by position.
 */
package com.quatania.angelindia;

public interface SignSwitcher {
    public void Switch(int position);
}
