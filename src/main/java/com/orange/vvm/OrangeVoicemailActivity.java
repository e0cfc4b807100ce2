/*
 * Base class for the app's screens. It wraps each activity's context with ViewPump so that
 * inflation goes through the configured interceptors. It sends the user to the permission request
 * first when needed, sets up the shared image loader, and records foreground state in the
 * application class on every resume and pause.
 */
package com.orange.vvm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.orange.vvm.util.VoicemailUtils;

public abstract class OrangeVoicemailActivity extends AppCompatActivity {

    static {
        // Lets AppCompat load vector drawables from resources; as a static block it runs once,
        // when the class is first loaded, before any subclass is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A true result means the permission screen has been started, so setup stops here and this
        // instance leaves the image loader alone.
        if (RequestPermissionsActivity.requestPermissionsIfNeeded(this)) {
            return;
        }

        // Initialize the image loader with the contact image options as defaults
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(VoicemailUtils.createContactImageOptions(false)
                )
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set in foreground (or not)
        OrangeVoicemailApplication.setInForeground(false);
    }

    @Override
    protected void onResume() {
        // The leaving activity is paused before the next one resumes, so while moving between
        // screens the flag ends true.
        super.onResume();
        // Set in foreground (or not)
        OrangeVoicemailApplication.setInForeground(true);
    }

}
