/*
 * Hosts the Login and Register fragments in one frame and acts as their SignSwitcher, starting on
 * login. Switch(1) shows Login and any other value shows Register.
 */
package com.quatania.angelindia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

public class SignAct extends AppCompatActivity implements SignSwitcher {

    FrameLayout layout;
    Login login;
    Register register;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_act);

        layout = (FrameLayout) findViewById(R.id.frameLayout);
        login = new Login();
        // The same two instances are reused on every switch, so each keeps its switcher reference.
        register = new Register();

        login.setSignSwitcher(this);
        register.setSignSwitcher(this);

        Switch(1);
    }

    @Override
    public void Switch(int position) {
        // For example, 2 or 0 both select Register.
        Fragment fragment = position == 1 ? login : register;
        // No back stack entry is added, so Back leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(layout.getId(), fragment).commit();
    }
}
