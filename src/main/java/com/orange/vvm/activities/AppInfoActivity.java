/*
 * Hosts an about-menu fragment found in the layout, sets its title, menu resource and, from the
 * intent action, its layout mode, and reacts to its callbacks. The listener opens tapped links
 * through ACTION_VIEW and logs a view-item event named after the selected menu title. The listener
 * is attached in onCreate and onResume and detached in onStop, so callbacks reach this activity
 * only while it is started. Back and the toolbar home button both let the fragment handle back
 * first and finish only when it declines.
 */
package com.orange.vvm.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.orange.settings.about.AboutMenu;
import com.orange.settings.about.ESSAboutContainerFragment;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.util.Logger2;

/**
 * Activity made to provide information about Application
 */
public class AppInfoActivity extends AppCompatActivity {
    /**
     * Logger for debugging
     */
    private final Logger2 logger = Logger2.forClass(AppInfoActivity.class);

    /**
     * About fragment, displays the menu to provide about application or web pages
     */
    private ESSAboutContainerFragment aboutFragment;


    /**
     * Listener from about menu fragment
     */
    private final ESSAboutContainerFragment.ContainerListener aboutListener = new ESSAboutContainerFragment.ContainerListener(){
        @Override
        public void onDetailChanged(boolean included) {
            String switchBtn = "Switch button state changed : " + included;
        }

        @Override
        public void onUrlChanged(String url) {
            final String linkClicked = "Link clicked : " + url;
            // Any URL the fragment reports is passed to ACTION_VIEW, so the system chooses the app
            // that opens it.
            Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            startActivity(myIntent);

        }

        @Override
        public void onTitleChanged(String id) {
            // The id is compared with localized label strings, so it must match the labels of the
            // current locale. A non-null id that matches none of them is logged as about, and a
            // null id logs nothing.
            if (id != null) {
                if (id.equals(getString(R.string.menu_label_AppNewFeatures))) {
                    OrangeVoicemailApplication.getEventBus().logViewItem(AppInfoActivity.this, "whats_new");
                }else if(id.equals(getString(R.string.menu_label_legal_notice))){
                    OrangeVoicemailApplication.getEventBus().logViewItem(AppInfoActivity.this, "legal_infos");
                }else if(id.equals(getString(R.string.menu_label_open_source_license))){
                    OrangeVoicemailApplication.getEventBus().logViewItem(AppInfoActivity.this, "open_source");
                }else if(id.equals(getString(R.string.menu_label_TermOfUse))){
                    OrangeVoicemailApplication.getEventBus().logViewItem(AppInfoActivity.this, "cgu");
                }else{
                    OrangeVoicemailApplication.getEventBus().logViewItem(AppInfoActivity.this, "about");
                }
            }
        }
    };


    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Passing null detaches aboutListener; onResume sets it again.
        if(aboutFragment != null){
            aboutFragment.setListener(this.getApplicationContext(), null);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(aboutFragment != null){
            aboutFragment.setListener(this.getApplicationContext(), aboutListener);
        }

    }

    @Override
     public void onBackPressed() {
        logger.debug("Activity - onBackPressed()");
        // When the fragment handles back, the activity stays open. When it does not, or when there
        // is no fragment, the activity finishes with a slide-right transition.
        if(aboutFragment != null){
            if(!aboutFragment.handleBackPressed()){
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        }else{
            finish();
        }
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        //get fragment by id in order to catch back button select
        if(id == android.R.id.home){
            //Go back
            aboutFragment = (ESSAboutContainerFragment)getSupportFragmentManager().findFragmentById(R.id.lightcontainerFragment);
            // The fragment is looked up again here, which refreshes the field before deciding.
            if(aboutFragment != null){
                if(!aboutFragment.handleBackPressed()){
                    finish();
                }
            }else{
                finish();
            }
        }
        // Returns true for every item, so no selection falls through to default handling.
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appinfo);


        Toolbar myToolbar = findViewById(R.id.customToolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            // The up arrow is enabled only when the layout contains the custom toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // This is null when the layout has no fragment with this id, and every later use checks
        // for that.
        aboutFragment = (ESSAboutContainerFragment)getSupportFragmentManager().findFragmentById(R.id.lightcontainerFragment);

        if(aboutFragment != null){
            aboutFragment.setListener(this.getApplicationContext(), aboutListener);
            aboutFragment.setTitleOverride(getString(R.string.application_name));
            aboutFragment.setMenuResource(R.xml.menu);
            //Here we handle tablet support
            if(getIntent().getAction().equals("Portrait")){
                // The intent action selects the layout mode: Portrait or Switch_Tablet, while any
                // other action keeps the fragment's default. getAction() is dereferenced directly,
                // so the launching intent must set an action.
                aboutFragment.setLayoutMode(this.getApplicationContext(), AboutMenu.LayoutMode.PORTRAIT);
            }else if(getIntent().getAction().equals("Switch_Tablet")){
                aboutFragment.setLayoutMode(this.getApplicationContext(), AboutMenu.LayoutMode.SWITCH_TABLET);
            }
        }
    }
}
