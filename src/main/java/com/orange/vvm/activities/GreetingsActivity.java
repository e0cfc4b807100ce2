/*
 * Hosts the greetings screen. On first creation it adds a GreetingFragment tagged with its class
 * name, and it shows the toolbar's up arrow only while the fragment back stack has entries. The up
 * arrow pops one back-stack entry, and permission results for request code 2 are passed to that
 * fragment, found again by the same tag.
 */
package com.orange.vvm.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.voicemail.utils.PermissionUtils;

import com.orange.vvm.OrangeVoicemailActivity;
import com.orange.vvm.R;
import com.orange.vvm.activities.fragments.greetings.GreetingFragment;
import com.orange.vvm.dependency.DependencyResolver;

public class GreetingsActivity extends OrangeVoicemailActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Returns if any stacked fragment exist
     *
     * @return true if any stacked fragment exist, false otherwise
     */
    private boolean hasBackStackEntries() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * Registered in onCreate, so the arrow is updated on every push and pop.
     */
    @Override
    public void onBackStackChanged() {
        //show arrow when backstack is not empty
        getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackStackEntries());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greetings);

        //replace toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar_greeting);
        setSupportActionBar(toolbar);

        //only when the activity is created at first
        if (savedInstanceState == null) {
            // After a recreation the fragment manager restores the fragment by itself, so adding
            // it again would stack a duplicate.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new GreetingFragment(), GreetingFragment.class.getName()).commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        DependencyResolver.getInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // Pops one entry, so the arrow returns to the previous fragment instead of leaving the
            // activity.
            getSupportFragmentManager().popBackStack(); //back stack
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // request code used by the greetings fragment
        if (requestCode == 2) {
            // PermissionUtils.allGranted picks which fragment callback runs; the lookup works only
            // because the fragment was added under this same tag.
            if (PermissionUtils.allGranted(grantResults)) {
                final GreetingFragment fragment = (GreetingFragment) getSupportFragmentManager().findFragmentByTag(GreetingFragment.class.getName());
                fragment.showPermissionGranted();
            } else {
                final GreetingFragment fragment = (GreetingFragment) getSupportFragmentManager().findFragmentByTag(GreetingFragment.class.getName());
                fragment.showPermissionDenied();
            }
        }
    }
}
