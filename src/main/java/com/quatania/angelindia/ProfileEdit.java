/*
 * Hosts three edit fragments in a ViewPager tied to a TabLayout, reusing Profile's MyAdapter. The
 * floating save button copies each of the six contact values from its temp_-prefixed preference
 * into its real key, then closes the screen. The Up arrow closes without that copy.
 */
package com.quatania.angelindia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * Profile editor: Personal and Bank save themselves on pause; the Contact tab's temp_ keys are
 * committed only by the save button.
 */
public class ProfileEdit extends AppCompatActivity {

    Angel app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit);
        app = Angel.getInstance();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is non-null here only because the toolbar was installed on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Pages follow the add order: Personal is 0, Contact is 1 and Bank is 2, which the tests
        // rely on when they call setCurrentItem(2).
        Profile.MyAdapter pagerAdapter = new Profile.MyAdapter(getSupportFragmentManager());
        pagerAdapter.add(new PersonalEdit(), "Personal");
        pagerAdapter.add(new ContactEdit(), "Contact");
        pagerAdapter.add(new BankEdit(), "Bank");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        ((FloatingActionButton) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop copies all six keys, edited or not, so each real key takes whatever its
                // temp_ key holds; for example temp_city becomes city.
                String[] keys = {"address", "city", "state", "pin_code", "email", "mob"};
                for (String key : keys)
                    app.storePreferences(key, app.getStringPreferences("temp_" + key));
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up skips the copy loop, so Contact edits stay only under their temp_ keys.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
