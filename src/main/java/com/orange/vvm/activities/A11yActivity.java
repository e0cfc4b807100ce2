/*
 * Shows the accessibility statement with its toolbar set as the action bar, titled and with an Up
 * arrow. Selecting Up finishes the activity instead of navigating to a parent screen.
 */
package com.orange.vvm.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.orange.vvm.OrangeVoicemailActivity;
import com.orange.vvm.R;

/**
 * The accessibility statement, opened from the drawer. Up closes it.
 */
public class A11yActivity extends OrangeVoicemailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a11y_main);
        Toolbar toolbar = findViewById(R.id.toolbar_a11y_main);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns this toolbar after setSupportActionBar, so these calls
        // must follow it.
        getSupportActionBar().setTitle(R.string.a11y_title_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow's id. Other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
