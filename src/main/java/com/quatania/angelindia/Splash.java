/*
 * Shows the splash layout, waits about 1.5 seconds on a background thread, then opens MainActivity
 * if the "signed" flag is set, or SignAct if it is not, and finishes itself.
 */
package com.quatania.angelindia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(1500);
                } catch (Exception e) {
                }
                // The "signed" flag is stored by Register's broadcast receiver.
                if (Angel.getInstance().getBools("signed"))
                    startActivity(new Intent(Splash.this, MainActivity.class));
                else
                    startActivity(new Intent(Splash.this, SignAct.class));
                // Finishing removes the splash screen from the back stack, so Back does not return
                // to it.
                finish();
            }
        }.start();

    }
}
