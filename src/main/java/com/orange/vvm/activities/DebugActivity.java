/*
 * Lets a tester toggle two debug flags in SourceSettings with check boxes. The boxes are filled
 * from the settings in onCreate, and two public handlers copy each box's checked state back and
 * log the stored value. When the activity is destroyed, the app's OMTP stack is turned on or off
 * according to settings.isLegacyAndroid().
 */
package com.orange.vvm.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.Logger2;

/**
 * Activity displaying setting for debug or attending weak Android versions
 */
public class DebugActivity extends AppCompatActivity {
    private final Logger2 logger = Logger2.forClass(DebugActivity.class);

    //SourceSettings access from DebugActivity
    private CheckBox forceAndroidReleaseCheckBox;
    private CheckBox androidReleaseSupportedCheckBox;
    /**
     * Assigned in onCreate from the resolver's getNetworkClient(); the handlers and onDestroy
     * assume it has been set.
     */
    private SourceSettings settings;


    public void forceAndroidRelease(View v) {
        // Reads the check box field rather than the View argument, then logs the value read back
        // from settings, which confirms what was stored.
        settings.setDebugForceAndroidRel(forceAndroidReleaseCheckBox.isChecked());
        logger.info("Force Android release: " + settings.isDebugForceAndroidRel());
    }

    public void supportAndroidRelease(View v) {
        settings.setDebugAndroidRelSupported(androidReleaseSupportedCheckBox.isChecked());
        logger.info("Android release supported: " + settings.isDebugAndroidRelSupported());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        setSupportActionBar((Toolbar) findViewById(R.id.customToolbar));

        // Display back arrow
        getSupportActionBar().setTitle(R.string.debug_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get settings instance
        settings = DependencyResolver.getInstance().getNetworkClient();

        // Setting the state of the two check boxes
        forceAndroidReleaseCheckBox = findViewById(R.id.force_android_release);
        // Both boxes reflect the stored values each time the activity is created, and changes are
        // written only through the two handlers.
        forceAndroidReleaseCheckBox.setChecked(settings.isDebugForceAndroidRel());
        androidReleaseSupportedCheckBox = findViewById(R.id.android_release_supported);
        androidReleaseSupportedCheckBox.setChecked(settings.isDebugAndroidRelSupported());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Switch the OMTP stack on or off to match the settings
        if (settings.isLegacyAndroid()) {
            ((OrangeVoicemailApplication)getApplicationContext()).activateOmtpStack();
        } else {
            ((OrangeVoicemailApplication)getApplicationContext()).deactivateOmtpStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            //Go back
            finish();
        }
        // Returns true for every item; only home does anything, and it finishes the activity.
        return true;
    }

}
