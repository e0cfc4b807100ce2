/*
 * Lets the user choose how voicemail is managed, LOCAL_ONLY from the app button or
 * NATIVE_AND_LOCAL from the native button, and applies it through
 * VoicemailUtils.applyConfigurationChanges. The intent action picks the flow: from preferences, a
 * switch between the two modes first asks for confirmation and the screen then finishes. Otherwise
 * the choice is marked as made and the user moves on to GreetingsActivity. initUI runs in both
 * onCreate and onResume, and each run resets selectedMode to the stored mode and ticks the
 * matching button.
 */
package com.orange.vvm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.voicemail.control.VoicemailStore;
import app.voicemail.settings.ActivationMode;

import com.orange.vvm.OrangeVoicemailActivity;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.activities.fragments.ModeMoreInfoFragment;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.ErrorModals;
import com.orange.vvm.util.Logger2;
import com.orange.vvm.util.VoicemailUtils;

/**
 * <b>ModeChooserActivity is an internal activity to let user choose the management mode.</b>
 */

public class ModeChooserActivity extends OrangeVoicemailActivity implements View.OnClickListener {

    private static final Logger2 LOG = Logger2.forClass(ModeChooserActivity.class);

    // resources
    private SourceSettings settingsManager;
    /**
     * Supplies the stored sync mode that both preselectManagementMode and chooseMode read.
     */
    private VoicemailStore accessFacade;
    // views
    private Button appButton;
    private Button nativeButton;
    //
    private ActivationMode selectedMode;
    /**
     * True only when the intent action is the preferences one; set in onCreate before initUI reads
     * it.
     */
    private boolean fromPreferences;

    /**
     * Invoked by buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_app_btn:
                // app button click
                selectedMode = ActivationMode.LOCAL_ONLY;
                // selectedMode must be set before chooseMode, which reads it.
                chooseMode();
                break;
            case R.id.choose_native_btn:
                // native button click
                selectedMode = ActivationMode.NATIVE_AND_LOCAL;
                chooseMode();
                break;
            case R.id.more_info_button:
                // more info button click
                VoicemailUtils.showDialogFragment(this, new ModeMoreInfoFragment(), null);
                break;
        }
        // Every click is logged by its view id after its branch has run, the more-info button
        // included.
        OrangeVoicemailApplication.getEventBus().logEventById(this, v.getId(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mode_chooser);

        // get manager
        DependencyResolver manager = DependencyResolver.getInstance();
        settingsManager = manager.getNetworkClient();
        accessFacade = manager.getPreferenceStore();

        // Reset first, so a null or any other action keeps the onboarding flow.
        fromPreferences = false;
        // check action
        String action = getIntent().getAction();
        if (action != null) {
            if (action.equals("com.orange.vvm.MODE_CHOOSER_FROM_PREFERENCES")) {
                fromPreferences = true;
            }
        }

        // init UI
        initUI();
    }

    @Override
    protected void onResume() {
        // Rebuilding the UI on resume re-reads the stored mode, so the tick and selectedMode
        // follow what is currently stored.
        super.onResume();

        // init UI
        initUI();
    }

    /**
     * Choose management mode
     * <p/>
     * From preferences, a confirmation is asked before switching between modes;
     * otherwise go to GreetingsActivity
     */
    private void chooseMode() {
        // Read before anything is applied so that both old and new modes can be passed on; e.g.
        // stored LOCAL_ONLY plus a tap on the native button shows the native warning first.
        ActivationMode previousMode = accessFacade.getSyncMode();

        if (fromPreferences) {
            LOG.debug("chooseMode() : from preferences");

            if (previousMode == ActivationMode.LOCAL_ONLY &&
                    selectedMode == ActivationMode.NATIVE_AND_LOCAL) {

                // Only this confirm listener applies the change and finishes; nothing is applied
                // until the user confirms.
                ErrorModals.showSimpleErrorModal(this, R.string.mode_native_warning_notification, R.string.cancel,
                        R.string.ok_continue, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // choose management mode
                                VoicemailUtils.applyConfigurationChanges(getBaseContext(), previousMode, selectedMode);
                                // finish activity
                                finish();
                            }
                        });
            } else if (previousMode == ActivationMode.NATIVE_AND_LOCAL &&
                    selectedMode == ActivationMode.LOCAL_ONLY) {

                ErrorModals.showSimpleErrorModal(this, R.string.mode_local_warning_notification, R.string.cancel,
                        R.string.ok_continue, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // choose management mode
                                VoicemailUtils.applyConfigurationChanges(getBaseContext(), previousMode, selectedMode);
                                // finish activity
                                finish();
                            }
                        });
            } else {
                // choose management mode
                VoicemailUtils.applyConfigurationChanges(getBaseContext(), previousMode, selectedMode);
                // finish activity
                finish();
            }
        } else {
            // Outside preferences the choice is applied without confirmation, even when it matches
            // the stored mode.
            LOG.debug("chooseMode() : mode already choosen");
            // The choice is marked as made and the greetings screen is started before the mode is
            // applied and this screen finishes.
            settingsManager.setVoicemailManagementSelected(true);
            // go to choose greetings activity
            startActivity(new Intent(this, GreetingsActivity.class));
            // The slide animation applies to the move to the greetings screen started just above.
            overridePendingTransition(R.anim.slide_left_out, R.anim.slide_left_in);

            VoicemailUtils.applyConfigurationChanges(getBaseContext(), previousMode, selectedMode);
            finish();
        }
    }

    private void initUI() {
        // replace toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar_mode_chooser);
        setSupportActionBar(toolbar);

        // listen to app button clicked
        appButton = findViewById(R.id.choose_app_btn);
        appButton.setOnClickListener(this);
        // listen to native button clicked
        nativeButton = findViewById(R.id.choose_native_btn);
        nativeButton.setOnClickListener(this);

        // hide hint
        if (fromPreferences) {
            // In the preferences flow the hint is made invisible but still takes up its space.
            View modeChooserHintTW = findViewById(R.id.mode_chooser_hint);
            modeChooserHintTW.setVisibility(View.INVISIBLE);
        }

        // more info
        findViewById(R.id.more_info_button).setOnClickListener(this);

        // preselect management mode
        preselectManagementMode();
    }

    /**
     * Preselects the current management mode
     * <p/>
     * Select one button at a time
     */
    private void preselectManagementMode() {
        ActivationMode mode = accessFacade.getSyncMode();
        // This overwrites any pick not yet applied, so after a resume the stored mode is the
        // selection again.
        selectedMode = mode;

        LOG.debug("preselectManagementMode() : mode  = " + selectedMode);

        // A mode other than these two leaves both buttons' tick drawables as they were.
        switch (mode) {
            case LOCAL_ONLY:
                appButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                nativeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case NATIVE_AND_LOCAL:
                nativeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                appButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }
    }
}
