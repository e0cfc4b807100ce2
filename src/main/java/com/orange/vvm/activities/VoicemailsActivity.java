/*
 * Runs the main voicemail screen: it hosts the voicemail list fragment, a side navigation drawer,
 * a sliding panel, a banner and a SIM address row, and drives service requests and version checks.
 * onCreate resolves the shared settings and store objects, registers a preference listener,
 * requests status or activation, adds the list fragment and sets up the drawer. onResume starts a
 * full sync and refreshes the banner, the SIM row and the dialer check. onStart sends a versioning
 * request at most once an hour, and onSuccess answers it with a dialog. Back stack changes switch
 * the toolbar between drawer and back-button behaviour.
 */
package com.orange.vvm.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.orange.essentials.otb.OtbActivity;
import com.orange.essentials.otb.manager.BadgeListener;
import com.orange.essentials.otb.manager.DidomiListener;
import com.orange.essentials.otb.manager.TrustBadgeManager;
import com.orange.essentials.otb.model.TrustBadgeElement;
import com.orange.essentials.otb.model.type.DidomiType;
import com.orange.vvm.OrangeVoicemailActivity;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.activities.dialogs.DialogCallbacks;
import com.orange.vvm.activities.dialogs.Refreshable;
import com.orange.vvm.activities.dialogs.SettingsCallbacks;
import com.orange.vvm.activities.fragments.HelpFragment;
import com.orange.vvm.activities.fragments.SettingsFragment;
import com.orange.vvm.activities.fragments.VoicemailsListFragment;
import com.orange.vvm.activities.fragments.greetings.GreetingFragment;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.network.ResponseCallback;
import com.orange.vvm.network.VersioningRequestController;
import com.orange.vvm.network.VersioningResult;
import com.orange.vvm.notification.NotificationFactory;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.Logger2;
import com.orange.vvm.util.VoicemailUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.voicemail.settings.ActivationMode;
import app.voicemail.control.VoicemailStore;
import app.voicemail.utils.PermissionUtils;

/**
 * Receives settings callbacks, dialog confirm and cancel, versioning network responses and
 * fragment back stack changes. The fields userPrefs and vvmService are shared by almost every
 * method, so onCreate must fill them before anything else runs.
 */
public class VoicemailsActivity extends OrangeVoicemailActivity implements Refreshable, SettingsCallbacks, FragmentManager.OnBackStackChangedListener, DialogCallbacks, ResponseCallback {
    private static final Logger2 LOG = Logger2.forClass(VoicemailsActivity.class);

    /**
     * Resolved from DependencyResolver.getPreferenceStore() in both onCreate and setupDrawer. It
     * is used for activation requests, status, sync mode, full sync and the SIM address string.
     */
    private VoicemailStore vvmService;
    /**
     * Resolved from DependencyResolver.getNetworkClient(). It stores persistent flags such as
     * first launch, improvement program, version code and the last versioning request time.
     * onDestroy sets it to null, and onSuccess checks for null before writing to it.
     */
    private SourceSettings userPrefs;
    /**
     * Handle on the "stack_settings" preferences. preferenceListener is registered on it in
     * onCreate and unregistered in onDestroy.
     */
    private SharedPreferences stackSettings;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TextView simAddressView;
    /**
     * Shown only while the dialer app is not installed; checkOtInstalled toggles it.
     */
    private FrameLayout vignetteLayout;
    /**
     * Visible only when updateSimNumber finds a non-null address that is not "None", compared
     * ignoring case.
     */
    private FrameLayout simLayout;
    /**
     * Set to HIDDEN whenever the fragment back stack has entries.
     */
    private SlidingUpPanelLayout slidingPanel;

    /**
     * True only when the service status reports a v2t status equal to "A", ignoring case. It is
     * computed in setupDrawer and copied into userPrefs.
     */
    private boolean subscribed = false;

    /**
     * Toolbar and drawer behaviour applied by applyNavigationMode: a drawer for the root screen, a
     * back arrow for pushed fragments, or a drawer locked closed.
     */
    private enum NavigationMode {
        OPEN_DRAWER_MODE,
        CLOSE_PANEL_MODE,
        BACK_BUTTON_MODE
    }

    /**
     * Method reference target for the banner's "more" link; the clicked view is ignored.
     */
    private void onBannerMoreClick(View v) {
        openVoicemailHelp();
    }

    /**
     * Logs an analytics event, then sends a versioning request with this activity as the
     * ResponseCallback. The answer comes back through onSuccess or onError.
     */
    private void checkVersion() {
        OrangeVoicemailApplication.getEventBus().logEvent(this, "erable_versioning_request", null);
        new VersioningRequestController(this, this).resend();
    }
    /**
     * Last result from the versioning request; null until the first success. onStart only sends a
     * new request while it is null.
     */
    private VersioningResult versionResponse;
    /**
     * Set by a type 1 response. While true, each onStart shows the update dialog again instead of
     * requesting a new version check. Nothing in this class sets it back to false.
     */
    private boolean mandatoryUpdatePending = false;

    /**
     * Opens an external help page in whatever app handles ACTION_VIEW for the URL.
     */
    private void openVoicemailHelp() {
        // open external browser
        Intent helpIntent = new Intent(Intent.ACTION_VIEW);
        helpIntent.setData(Uri.parse("https://help.example/hc/articles/visual-voicemail-android-12"));
        startActivity(helpIntent);
    }

    /**
     * Replaces the content of the container with the fragment, tagged by its class name, and
     * pushes the transaction on the back stack. onRequestPermissionsResult finds GreetingFragment
     * by this same class-name tag. The back stack entry fires onBackStackChanged, which switches
     * to the back-button mode. The four animations are for enter, exit, pop enter and pop exit.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_in, R.anim.slide_right_out)
                .replace(R.id.container, fragment, fragment.getClass().getName())
                .addToBackStack(null).commit();
    }

    /**
     * Tries the store URI only when the store app is detected. If that launch throws
     * ActivityNotFoundException, or the store is absent, it opens the backup URI from the same
     * response instead.
     */
    private void openUpdateLink(VersioningResult response) {
        Intent backupIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.backup));
        if (isPlayStoreInstalled(getApplicationContext())) {
            try {
                Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                updateIntent.setData(Uri.parse(response.store));
                startActivity(updateIntent);
            } catch (ActivityNotFoundException e) {
                LOG.error(e.getMessage());
                startActivity(backupIntent);
            }
        } else {
            startActivity(backupIntent);
        }
    }

    /**
     * Starts a new thread on each call, so the activation request does not run on the calling
     * thread; no result is reported back here.
     */
    public void requestServiceActivation() {
        LOG.info("requestServiceActivation()");
        new Thread(new Runnable() {
            public void run() {
                vvmService.requestActivation();
            }
        }).start();
    }

    /**
     * Same threading as requestServiceActivation; deactivateService calls it after the local flags
     * are written.
     */
    private void requestServiceDeactivation() {
        LOG.info("request service deactivation");
        new Thread(new Runnable() {
            public void run() {
                vvmService.requestDeactivation();
            }
        }).start();
    }

    /**
     * Called from onCreate when the stored version code differs from the hard-coded one; runs the
     * status request on a fresh thread.
     */
    private void requestServiceStatus() {
        LOG.info("request service status");
        new Thread(new Runnable() {
            public void run() {
                vvmService.requestServiceStatus2();
            }
        }).start();
    }

    /**
     * Builds the toolbar, the drawer toggle, the trust badge setup and the navigation menu
     * handler. It also re-resolves the dependencies, computes the v2t subscription flag and
     * registers the back stack listener. It must run after onCreate finds the layout views and
     * before onPostCreate, which calls drawerToggle.syncState().
     */
    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set up the drawer.
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer_cd,
                R.string.close_drawer_cd);

        // This arrow is shown in place of the hamburger icon once BACK_BUTTON_MODE disables the
        // drawer indicator.
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(this, R.color.primary));

        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps the menu icons in their own colours instead of a uniform tint.
        navigationView.setItemIconTintList(null);

        TrustBadgeProvider trustBadgeProvider = new TrustBadgeProvider(this);
        // TrustBadgeManager is a process-wide singleton, so each creation of this activity
        // initialises it again with this activity's elements and terms.
        TrustBadgeManager.INSTANCE.initialize(getApplication(), trustBadgeProvider.getTrustBadgeElements(), trustBadgeProvider.getTerms());
        TrustBadgeManager.INSTANCE.getCustomization().setUseDarkMode(false);
        TrustBadgeManager.INSTANCE.getCustomization().setAbTestVersion("C");

        // Listeners are cleared before being added. Without this, a singleton that outlives the
        // activity would keep one listener per past creation and fire each callback several times.
        TrustBadgeManager.INSTANCE.clearBadgeListeners();
        TrustBadgeManager.INSTANCE.clearDidomiListeners();
        TrustBadgeManager.INSTANCE.addBadgeListener(badgeListener);
        TrustBadgeManager.INSTANCE.addDidomiListener(didomiListener);

        // Each branch opens a fragment or activity and logs an analytics event. Every path,
        // including unknown item ids, closes the drawer and returns true, so the item is treated
        // as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem aMenuItem) {
                Intent intent;

                switch (aMenuItem.getItemId()) {
                    case R.id.greeting_nav_menu_item: {
                        Fragment fragment = new GreetingFragment();

                        Bundle args = new Bundle();
                        // Tells the greeting fragment that it was opened from the menu rather than
                        // from another flow.
                        args.putBoolean("IS_OPENED_FROM_PREFERENCES_ARG", true);
                        fragment.setArguments(args);

                        showFragment(fragment);
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_greetings", null);
                        break;
                    }

                    case R.id.v2t_nav_menu_item:
                        // Authentication is started through a static launcher, with the same slide
                        // animation as the other activity entries.
                        OrangeAuthenticationActivity.launch(VoicemailsActivity.this);
                        overridePendingTransition(R.anim.slide_left_out, R.anim.slide_left_in);
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_menu_v2t", null);
                        break;

                    case R.id.settings_nav_menu_item: {
                        showFragment(new SettingsFragment());
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_pref", null);
                        break;
                    }

                    case R.id.badge_nav_menu_item:
                        intent = new Intent(VoicemailsActivity.this, OtbActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_out, R.anim.slide_left_in);
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_trust_badge", null);
                        OrangeVoicemailApplication.getEventBus().logViewItem(VoicemailsActivity.this, "trustbadge");
                        break;

                    case R.id.appsplus_nav_menu_item:
                        showFragment(new com.orange.essentials.appsplus.adapter.AppsPlusFragment());
                        // The title is set after the transaction is queued; other fragments shown
                        // here leave the title to themselves.
                        getSupportActionBar().setTitle(R.string.drawer_appsplus);
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_appsplus", null);
                        OrangeVoicemailApplication.getEventBus().logViewItem(VoicemailsActivity.this, "more_apps");
                        break;

                    case R.id.help_nav_menu_item:
                        showFragment(new HelpFragment());
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_help", null);
                        break;

                    case R.id.a11y_nav_menu_item:
                        startActivity(new Intent(VoicemailsActivity.this, A11yActivity.class));
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_help", null);
                        break;

                    case R.id.about_nav_menu_item:
                        intent = new Intent(VoicemailsActivity.this, AppInfoActivity.class);
                        intent.setAction("Portrait");
                        VoicemailsActivity.this.startActivity(intent);
                        VoicemailsActivity.this.overridePendingTransition(R.anim.slide_left_out, R.anim.slide_left_in);
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_about", null);
                        break;

                    case R.id.rate_nav_menu_item:
                        // Opens this app's store page through the shared helper; nothing is pushed
                        // on the back stack.
                        VoicemailUtils.openVoicemailOnPlayStore(VoicemailsActivity.this);
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_rate", null);
                        break;

                    default:
                        break;
                }

                // close the drawer
                drawerLayout.closeDrawers();

                return true;
            }
        });

        // Looked up here rather than in onCreate; onBackStackChanged relies on it, and that
        // listener is only registered at the end of this method.
        slidingPanel = findViewById(R.id.sliding_layout);

        // Resolves the same two objects that onCreate already resolved, so both fields point to
        // the resolver's current instances.
        DependencyResolver dependencyResolver = DependencyResolver.getInstance();
        userPrefs = dependencyResolver.getNetworkClient();
        vvmService = dependencyResolver.getPreferenceStore();


        // Each link of the chain is null-checked before the status is compared. For example, a
        // status of "a" sets subscribed to true, while a null status or "D" leaves it false.
        if ((vvmService != null && vvmService.getServiceStatus() != null && vvmService.getServiceStatus().getV2tStatus() != null) && (vvmService.getServiceStatus().getV2tStatus().equalsIgnoreCase("A"))) {
            subscribed = true;
        }

        if (subscribed == false) {
            OrangeVoicemailApplication.getEventBus().logEvent(this, "v2t_not_subscribed", null);
        } else {
            OrangeVoicemailApplication.getEventBus().logEvent(this, "v2t_subscribed", null);

        }
        // Persists the subscription flag, whichever value was computed, so other screens can read
        // it.
        userPrefs.setV2tOptionEnabled(subscribed);

        // Registered last, because onBackStackChanged uses drawerToggle, drawerLayout and
        // slidingPanel, which are all set above.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Switches the toolbar and drawer behaviour. Only OPEN_DRAWER_MODE refreshes screen data.
     */
    private void applyNavigationMode(NavigationMode navigationMode) {
        switch (navigationMode) {
            case OPEN_DRAWER_MODE:
                // Returning to the root list runs the dialer check and the SIM refresh again,
                // since either can change while another screen is on top.
                checkOtInstalled();
                updateSimNumber();

                drawerToggle.setDrawerIndicatorEnabled(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                break;

            case BACK_BUTTON_MODE:
                drawerToggle.setDrawerIndicatorEnabled(false);
                // With the drawer indicator off, a toolbar click no longer toggles the drawer, so
                // this listener pops one back stack entry instead.
                drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSupportFragmentManager().popBackStack();
                    }
                });
                // Locked closed so a swipe cannot open the drawer over a pushed fragment.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                break;

            case CLOSE_PANEL_MODE:
                // Only locks the drawer; the indicator and the click listener are left as they
                // were.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                break;

            default:
                break;
        }
    }

    /**
     * When isLegacyAndroid() is true, the banner is hidden and the voice-to-text, greeting and
     * settings menu items are enabled. Otherwise those three items are disabled and the banner is
     * shown. Its button text and action depend on whether the dialer app is installed, and on its
     * version.
     */
    private void updateBanner() {
        NavigationView navigationViewBottomMenu = findViewById(R.id.nav_view);
        ViewGroup banner = findViewById(R.id.banner);
        TextView txtBannerMore;
        TextView bannerMsg;
        Button btnBanner;
        if (userPrefs.isLegacyAndroid()) {
            banner.setVisibility(View.GONE);
            VoicemailUtils.enableMenuItem(navigationViewBottomMenu.getMenu().findItem(R.id.v2t_nav_menu_item));
            VoicemailUtils.enableMenuItem(navigationViewBottomMenu.getMenu().findItem(R.id.greeting_nav_menu_item));
            VoicemailUtils.enableMenuItem(navigationViewBottomMenu.getMenu().findItem(R.id.settings_nav_menu_item));
        } else {
            VoicemailUtils.disableMenuItem(navigationViewBottomMenu.getMenu().findItem(R.id.v2t_nav_menu_item));
            VoicemailUtils.disableMenuItem(navigationViewBottomMenu.getMenu().findItem(R.id.greeting_nav_menu_item));
            VoicemailUtils.disableMenuItem(navigationViewBottomMenu.getMenu().findItem(R.id.settings_nav_menu_item));

            TextView service_not_activated = findViewById(R.id.service_not_activated);
            service_not_activated.setText(getString(R.string.account_not_activated_definitively));
            banner.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.banner_app1)).setTypeface(null, Typeface.BOLD);
            ((TextView) findViewById(R.id.banner_app2)).setTypeface(null, Typeface.BOLD);

            txtBannerMore = findViewById(R.id.banner_more);
            txtBannerMore.setTypeface(null, Typeface.BOLD);
            txtBannerMore.getPaint().setUnderlineText(true);
            // The "more" text is underlined and clickable; it opens the external help page.
            txtBannerMore.setOnClickListener(VoicemailsActivity.this::onBannerMoreClick);

            bannerMsg = findViewById(R.id.banner_msg);
            bannerMsg.setText(getString(R.string.banner_msg));

            btnBanner = findViewById(R.id.banner_btn);
            btnBanner.setTypeface(null, Typeface.BOLD);
            btnBanner.setBackgroundResource(R.drawable.btn_banner);

            // Null means no dialer app was found, which selects the install branch below.
            final PackageInfo dialerInfo = VoicemailUtils.getDialerInfo(getApplicationContext());

            // The button has three states: no dialer shows the download text, versionCode 53000
            // (below 53700) shows the update text, and versionCode 53700 or higher shows the
            // launch text. Both the download and update branches open the same store listing.
            if (dialerInfo == null) {
                btnBanner.setText(getString(R.string.banner_download_ot));
                btnBanner.setContentDescription(getString(R.string.banner_download_ot));
                btnBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intof = new Intent(Intent.ACTION_VIEW);
                        intof.setData(Uri.parse("market://details?id=com.orange.phone"));
                        startActivity(intof);
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_a12_install", null);
                    }
                });
            } else if (dialerInfo.versionCode < 53700) {
                btnBanner.setText(getString(R.string.banner_update_ot));
                btnBanner.setContentDescription(getString(R.string.banner_update_ot));
                btnBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intof = new Intent(Intent.ACTION_VIEW);

                        intof.setData(Uri.parse("market://details?id=com.orange.phone"));

                        startActivity(intof);
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_a12_update", null);
                    }
                });
            } else {
                btnBanner.setText(getString(R.string.banner_launch_ot));
                btnBanner.setContentDescription(getString(R.string.banner_launch_ot));
                btnBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launches the installed dialer package found above;
                        // FLAG_ACTIVITY_CLEAR_TOP is added before start.
                        Intent intof = getPackageManager().getLaunchIntentForPackage(dialerInfo.packageName);
                        // clear the activities above the launched one
                        intof.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intof);
                        OrangeVoicemailApplication.getEventBus().logEvent(VoicemailsActivity.this, "click_a12_launch", null);
                    }
                });
            }
        }
    }

    /**
     * Shows or hides the vignette, may switch the activation mode to NATIVE_AND_LOCAL, and logs
     * the dialer install state for analytics. It relies on vignetteLayout, vvmService and
     * userPrefs already being set.
     */
    private void checkOtInstalled() {
        boolean isDialerInstalled = VoicemailUtils.isDialerInstalled(getApplicationContext());

        vignetteLayout.setVisibility(isDialerInstalled ? View.GONE : View.VISIBLE);

        ActivationMode activationMode = vvmService.getSyncMode();

        ActivationMode activationToApply;
        // The condition equals isFirstLaunch() || !isDialerInstalled || activationMode !=
        // NATIVE_AND_LOCAL. For example, on a later launch with the dialer installed and the mode
        // already NATIVE_AND_LOCAL, it skips to the "already set" log.
        if (userPrefs.isFirstLaunch() || (userPrefs.isFirstLaunch() == false && (!isDialerInstalled || activationMode != ActivationMode.NATIVE_AND_LOCAL))) {
            LOG.info("checkOTInstalled() : first launch = " + userPrefs.isFirstLaunch());
            LOG.info("checkOTInstalled() : ot installed = " + isDialerInstalled);

            if (vvmService != null) {
                if (isDialerInstalled) {
                    // The mode is applied at most once while isAlreadySet() is true. The flag is
                    // cleared only when the dialer is found missing, so an uninstall followed by a
                    // reinstall applies the mode again.
                    if (!userPrefs.isAlreadySet()) {
                        LOG.info("checkOTInstalled() : Dialer App is installed");
                        activationToApply = ActivationMode.NATIVE_AND_LOCAL;
                        // Passes both the current and the target mode, so the utility can act on
                        // the transition.
                        VoicemailUtils.applyConfigurationChanges(getBaseContext(), activationMode, activationToApply);
                        userPrefs.setIsAlreadySet(true);
                    } else {
                        LOG.info("checkOTInstalled() : already set");
                    }
                } else {
                    userPrefs.setIsAlreadySet(false);
                    LOG.info("checkOTInstalled() : Dialer App is not installed");
                }
            }
        } else {
            LOG.info("checkOTInstalled() : already set");
        }

        // On first launch the state is always recorded and logged. Later launches log only when
        // the state differs from the stored previous status, for example after the dialer was
        // installed since the last check.
        if (userPrefs.isFirstLaunch()) {
            userPrefs.setOtPreviousStatus(isDialerInstalled);
            LOG.info("checkOTInstalled() : first launch. Send analytics = " + isDialerInstalled);
            OrangeVoicemailApplication.getEventBus().logOtInstallState(getApplicationContext(), isDialerInstalled);
        } else {
            if (userPrefs.isOtPreviousStatus() != isDialerInstalled) {
                userPrefs.setOtPreviousStatus(isDialerInstalled);
                LOG.info("checkOTInstalled() : OT status changed. Send analytics = " + isDialerInstalled);
                OrangeVoicemailApplication.getEventBus().logOtInstallState(getApplicationContext(), isDialerInstalled);
            }
        }
    }

    /**
     * Starts from "None" and reads the store's settings string only when a service status exists;
     * the text view is updated only in that case. The row is hidden when the value is null or
     * equals "None" ignoring case. For example, "none" hides it and "+33600000000" shows it.
     */
    private void updateSimNumber() {
        String sim = "None";

        if (vvmService != null && vvmService.getServiceStatus() != null) {
            sim = vvmService.getSettingsString();

            LOG.info("checkSimNumber() : To address = " + sim);

            simAddressView.setText(sim);
        }

        LOG.info("checkSimNumber() : sim = " + sim);

        if (null != sim) {
            simLayout.setVisibility(sim.compareToIgnoreCase("None") != 0 ? View.VISIBLE : View.GONE);
        } else {
            simLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used by onBackStackChanged to choose between back-button mode and drawer mode.
     */
    private boolean hasBackStackEntries() {
        return (getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    /**
     * Returns true only when the store package resolves and its label is non-null and not
     * "Market". A NameNotFoundException, meaning the package is absent, gives false.
     */
    private static boolean isPlayStoreInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;
        try {
            PackageInfo pi = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) pi.applicationInfo.loadLabel(pm);
            appInstalled = (label != null && !label.equals("Market"));
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Most callbacks only log. ready() launches the consent screen when the manager says consent
     * must be collected, then applies the current statistics purpose status.
     */
    private final DidomiListener didomiListener = new DidomiListener() {
        @Override
        public void consentChanged(AppCompatActivity activity) {
            LOG.info("consentChanged()");
        }

        @Override
        public void error(String s) {
            LOG.info("error()");
        }

        @Override
        public void hideNotice(AppCompatActivity activity) {
            LOG.info("hideNotice()");
        }

        @Override
        public void preferencesClickAgreeToAll(AppCompatActivity activity) {
            LOG.info("preferencesClickAgreeToAll()");
        }

        @Override
        public void preferencesClickDisagreeToAll(AppCompatActivity activity) {
            LOG.info("preferencesClickDisagreeToAll()");
        }

        @Override
        public void preferencesClickSaveChoices(AppCompatActivity activity) {
            LOG.info("preferencesClickSaveChoices()");
        }

        @Override
        public void preferencesClickViewVendors(AppCompatActivity activity) {
            LOG.info("preferencesClickViewVendors()");
        }

        @Override
        public void ready() {
            if (TrustBadgeManager.INSTANCE.isDidomiHasToCollectConsent()) {
                LOG.info("launch didomi consent");
                TrustBadgeManager.INSTANCE.launchDidomi(VoicemailsActivity.this);
            }
            // Read after the optional launch, so it reflects whatever status the manager holds at
            // this point.
            boolean consent = TrustBadgeManager.INSTANCE.getPurposeStatus(DidomiType.STATISTICS);
            LOG.info("app stats = " + consent);
            applyStatisticsConsent(consent);
        }

        @Override
        public void showNotice(AppCompatActivity activity) {
            LOG.info("showNotice()");
        }
    };

    /**
     * Only onDidomiPreferenceChange acts, and only for the STATISTICS type; the other callbacks
     * just log.
     */
    private final BadgeListener badgeListener = new BadgeListener() {

        @Override
        public void onBadgeChange(TrustBadgeElement certifElem, boolean isChecked, AppCompatActivity activity) {
            LOG.info("onBadgeChange()");
        }

        @Override
        public void onDidomiMutualizationReceived(String s, boolean b) {
            LOG.info("onDidomiMutualizationReceived()");
        }

        @Override
        public void onDidomiPreferenceChange(DidomiType type, boolean isChecked, AppCompatActivity activity) {
            LOG.info("onDidomiPreferenceChange() : type = " + type + ", value = " + isChecked);

            if (type == DidomiType.STATISTICS) {
                LOG.info("onDidomiPreferenceChange() : change USAGE STATISTICS to " + isChecked);
                applyStatisticsConsent(isChecked);
            }
        }

        @Override
        public void onDidomiPreferenceChangeTemporary(DidomiType didomiType, boolean b, AppCompatActivity appCompatActivity) {
            LOG.info("onDidomiPreferenceChangeTemporary()");
        }
    };

    /**
     * Writes the consent flag, then reads it back from userPrefs to enable or disable the event
     * bus and the apps-plus tracking, so both follow the stored value.
     */
    private final void applyStatisticsConsent(boolean consent) {
        userPrefs.setImprovementProgram(consent);
        OrangeVoicemailApplication.getEventBus().setEnabled(getApplicationContext(), userPrefs.isImprovementProgram());
        com.orange.essentials.appsplus.manager.AppsPlusManager.getInstance().setTrackingEnabled(userPrefs.isImprovementProgram());
    }

    /**
     * Reacts only to the "voicemail_to_address" key. The new address is only logged here;
     * updateSimNumber reads the displayed value from vvmService.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            LOG.info("onSharedPreferenceChanged() : key = " + key);

            if (key.equals("voicemail_to_address")) {
                String address = sharedPreferences.getString("voicemail_to_address", "None");
                LOG.info("onSharedPreferenceChanged() : address = " + address);

                updateSimNumber();
            }
        }
    };

    // --- Refreshable ---
    @Override
    public void onRefresh() {
        // Pushes a new settings fragment on the back stack each time it is called.
        showFragment(new SettingsFragment());
    }

    // --- DialogCallbacks ----
    @Override
    public void onConfirm() {
        // A dialog confirm restores the root drawer mode, which also reruns the dialer check and
        // the SIM refresh.
        applyNavigationMode(NavigationMode.OPEN_DRAWER_MODE);
    }

    @Override
    public void onCancel() {
        // A dialog cancel only locks the drawer closed.
        applyNavigationMode(NavigationMode.CLOSE_PANEL_MODE);
    }

    /**
     * Ignores responses that arrive while the activity is finishing. It stamps the request time,
     * then branches on the response type: 1 mandatory update, 2 optional update, 3 end of life, 4
     * message. Other types do nothing beyond the time stamp.
     */
    @Override
    public void onSuccess(Object response) {
        LOG.info("onVolleyResponse");

        if (isFinishing()) return;

        // handle platform responses
        versionResponse = (VersioningResult) response;

        if (userPrefs != null) {
            // With this stamp, onStart skips the next request for one hour.
            userPrefs.setLastVersioningRequestDate(System.currentTimeMillis());
        }
        if (versionResponse != null) {
            switch (versionResponse.type) {
                case 1: // mandatory update
                    mandatoryUpdatePending = true;
                    if (userPrefs != null) {
                        // Resetting the time to 0 makes the one-hour check in onStart pass in a
                        // fresh instance. In this instance, mandatoryUpdatePending already takes
                        // precedence there.
                        userPrefs.setLastVersioningRequestDate(0);
                    }
                    // Offers only the update action, which goes through openUpdateLink with the
                    // stored response.
                    VoicemailUtils.showDialogWithoutNegativeButton(
                            VoicemailsActivity.this,
                            getString(R.string.app_update),
                            versionResponse.content,
                            R.string.update,
                            false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openUpdateLink(versionResponse);
                                }
                            });
                    OrangeVoicemailApplication.getEventBus().logEventWithOptionalParam(this, "erable_response", "mandatory_update");
                    break;

                case 2: // optional update
                    // Shows both a later and an update button; only the update button has an
                    // action here. The time stamp is kept, so the next check comes after an hour.
                    VoicemailUtils.showSimpleDialogWithText(
                            VoicemailsActivity.this,
                            getString(R.string.app_update),
                            versionResponse.content,
                            R.string.later,
                            R.string.update,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openUpdateLink(versionResponse);
                                }
                            });
                    OrangeVoicemailApplication.getEventBus().logEventWithOptionalParam(this, "erable_response", "optional_update");
                    break;

                case 3: // end of life
                    // As with a mandatory update, the time is reset so that the next start checks
                    // again.
                    if (userPrefs != null) {
                        userPrefs.setLastVersioningRequestDate(0);
                    }
                    // on confirm, user is asked to uninstall the application
                    VoicemailUtils.showDialogWithoutNegativeButton(
                            VoicemailsActivity.this,
                            getString(R.string.app_name),
                            versionResponse.content,
                            R.string.ok,
                            false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Finishes this activity, then starts ACTION_DELETE with a
                                    // "package:" URI for this app, which asks the system to
                                    // uninstall it.
                                    finish();
                                    Intent seeAppInfo = new Intent(Intent.ACTION_DELETE);
                                    Uri selectedPackageUri = Uri.fromParts("package", getPackageName(), null);
                                    seeAppInfo.setData(selectedPackageUri);
                                    startActivity(seeAppInfo);
                                }
                            });
                    OrangeVoicemailApplication.getEventBus().logEventWithOptionalParam(this, "erable_response", "end_of_life");
                    break;

                case 4: // message
                    VoicemailUtils.showDialogWithoutNegativeButton(
                            this,
                            getString(R.string.app_name),
                            versionResponse.content,
                            R.string.close,
                            true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                    OrangeVoicemailApplication.getEventBus().logEventWithOptionalParam(this, "erable_response", "message");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Only logs. versionResponse stays null and the time stamp is unchanged, so a later onStart
     * past the one-hour mark retries.
     */
    @Override
    public void onError(VolleyError error) {
        LOG.error("onVolleyError");
    }

    // --- SettingsCallbacks ----
    @Override
    public void activateService() {
        requestServiceActivation();
        userPrefs.setUserDeactivate(false);
        userPrefs.setServiceActivationUiConfirmationPending(true);

        if (VoicemailUtils.isDialerInstalled(getApplicationContext())) {
            LOG.info("onActivateService() : VVM service is ON");
            NotificationFactory.sendIntentToOrangeApps(getApplicationContext(), "com.orange.vvm.action.VVM_SERVICE_ON");
        }
    }

    /**
     * Logs the click, then opens the dialer's store page using the application context.
     */
    public void loadOrangeTelephone(View view) {
        OrangeVoicemailApplication.getEventBus().logEvent(this, "click_orange_telephone", null);
        VoicemailUtils.openDialerOnPlayStore(getApplicationContext());
    }

    @Override
    public void deactivateService() {
        userPrefs.setUserDeactivate(true);
        userPrefs.setServiceActivated(false);

        requestServiceDeactivation();

        if (VoicemailUtils.isDialerInstalled(getApplicationContext())) {
            LOG.info("onDeactivateService() : VVM service is OFF");
            NotificationFactory.sendIntentToOrangeApps(getApplicationContext(), "com.orange.vvm.action.VVM_SERVICE_OFF");
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        VoicemailsListFragment fragment = (VoicemailsListFragment) getSupportFragmentManager().findFragmentByTag("VOICEMAIL_LIST");

        if (fragment != null && fragment.isVisible()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        VoicemailsListFragment voicemailsListFragment = (VoicemailsListFragment) this.getSupportFragmentManager().findFragmentByTag("VOICEMAIL_LIST");

        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else if (voicemailsListFragment != null && voicemailsListFragment.handleBackPressed()) {
                // unlock drawerLayout
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        if (hasBackStackEntries()) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            applyNavigationMode(NavigationMode.BACK_BUTTON_MODE);
        } else {
            applyNavigationMode(NavigationMode.OPEN_DRAWER_MODE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.info("onCreate()");

        setContentView(R.layout.activity_voicemails);

        Intent intent = getIntent();
        Bundle extras = null;

        if (intent != null) extras = intent.getExtras();

        DependencyResolver dependencyResolver = DependencyResolver.getInstance();
        userPrefs = dependencyResolver.getNetworkClient();
        vvmService = dependencyResolver.getPreferenceStore();

        // Registered here and unregistered in onDestroy; while this activity lives, changes to the
        // SIM address refresh the row.
        stackSettings = getSharedPreferences("stack_settings", MODE_PRIVATE);
        stackSettings.registerOnSharedPreferenceChangeListener(preferenceListener);

        // A stored version code that differs from the hard-coded one triggers a status request.
        // onStop then stores the hard-coded value, so the request happens once per change.
        int currentVersionCode = userPrefs.getCurrentVersionCode();
        LOG.info("current version code : " + currentVersionCode + " ; BuildConfig.VERSION_CODE : 40500063");

        // request status if app has been updated or app has just been installed
        if(currentVersionCode != 40500063) {
            LOG.info("request status");
            requestServiceStatus();
        }

        // When the regrant flag is set, activation is requested directly on this thread and the
        // flag is cleared. Otherwise the store only checks its state.
        if(userPrefs.isRegrantSystemSettingPermission()) {
            vvmService.requestActivation();
            userPrefs.setRegrantSystemSettingPermission(false);
        } else {
            vvmService.checkState();
        }

        // The list fragment is added only on a fresh creation. After a restore, the fragment
        // manager brings back the existing fragment with the same "VOICEMAIL_LIST" tag.
        if (savedInstanceState == null) {
            VoicemailsListFragment fragment = new VoicemailsListFragment();

            // An "open_voicemail" extra is copied into the fragment's arguments only when it is
            // present and non-null.
            if (extras != null && extras.getString("open_voicemail") != null) {
                Bundle args = new Bundle();
                args.putString("open_voicemail", extras.getString("open_voicemail"));
                LOG.info("onCreate() : got arguments " + args);
                fragment.setArguments(args);
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, "VOICEMAIL_LIST")
                    .commit();
        }

        // These views must be found before checkOtInstalled and updateSimNumber, which use them
        // directly.
        vignetteLayout = findViewById(R.id.vignette_layout);
        simLayout = findViewById(R.id.sim_layout);
        simAddressView = simLayout.findViewById(R.id.sim_address);

        checkOtInstalled();
        setupDrawer();
        updateSimNumber();

        // A data URI with scheme "appovvm" and host "launch_vvm_settings", both compared ignoring
        // case, opens the settings fragment on top of the list.
        if ((intent != null) && (intent.getData() != null)) {
            LOG.info("onCreate() : scheme = " + intent.getData().getScheme() + ", host = " + intent.getData().getHost());

            if ((intent.getData().getScheme().compareToIgnoreCase("appovvm") == 0)
                    && (intent.getData().getHost().compareToIgnoreCase("launch_vvm_settings") == 0)) {
                LOG.info("onCreate() : show settings view");
                showFragment(new SettingsFragment());
            }
        }
    }

    @Override
    protected void onDestroy() {
        LOG.info("onDestroy()");

        TrustBadgeManager.INSTANCE.setEventTagger(null);
        TrustBadgeManager.INSTANCE.clearDidomiListeners();
        TrustBadgeManager.INSTANCE.clearBadgeListeners();
        stackSettings = getSharedPreferences("stack_settings", MODE_PRIVATE);
        stackSettings.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        userPrefs = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(
            int aRequestCode,
            @NonNull String[] aPermissions,
            @NonNull int[] aGrantResults
    ) {
        // request codes 1, 3, 4 and 5 belong to the voicemails list, 2 to the greeting screen
        VoicemailsListFragment voicemailsListFragment = (VoicemailsListFragment) this.getSupportFragmentManager().findFragmentByTag("VOICEMAIL_LIST");
        // Found by its class name, which is the tag given by showFragment.
        GreetingFragment greetingFragment = (GreetingFragment) this.getSupportFragmentManager().findFragmentByTag(GreetingFragment.class.getName());

        if (voicemailsListFragment != null) {
            if (aRequestCode == 1) {
                if (PermissionUtils.allGranted(aGrantResults)) {
                    voicemailsListFragment.onContactPermissionGranted();
                } else {
                    voicemailsListFragment.onContactPermissionDenied();
                }
            } else if (aRequestCode == 3) {
                if (PermissionUtils.allGranted(aGrantResults)) {
                    voicemailsListFragment.shareVoicemail();
                } else {
                    voicemailsListFragment.hidePermissionError();
                }
            } else if (aRequestCode == 5) {
                if (PermissionUtils.allGranted(aGrantResults)) {
                    voicemailsListFragment.archiveVoicemail();
                } else {
                    voicemailsListFragment.hidePermissionError();
                }
            } else if (aRequestCode == 4) {
                if (PermissionUtils.allGranted(aGrantResults)) {
                    voicemailsListFragment.getAdapter().grantedStoragePermission();
                } else {
                    voicemailsListFragment.hidePermissionError();
                }
            }
        }

        if (greetingFragment != null) {
            if (aRequestCode == 2) {
                if (PermissionUtils.allGranted(aGrantResults)) {
                    greetingFragment.showPermissionGranted();
                } else {
                    greetingFragment.showPermissionDenied();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LOG.info("onResume()");

        vvmService.triggerFullSync();

        checkOtInstalled();
        updateSimNumber();
        updateBanner();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LOG.info("onStart()");
        // For example, at now = 10,000,000 ms the threshold is 6,400,000. A last request at
        // 7,000,000 sends nothing, and a reset value of 0 sends a request.
        long lastOneHour = System.currentTimeMillis() - (60 * 60 * 1000);

        if (mandatoryUpdatePending) {
            VoicemailUtils.showDialogWithoutNegativeButton(
                    VoicemailsActivity.this,
                    getString(R.string.app_update),
                    versionResponse.content,
                    R.string.update,
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUpdateLink(versionResponse);
                        }
                    });
        } else {
            if ((versionResponse == null) && (userPrefs.getLastVersioningRequestDate() < lastOneHour)) {
                checkVersion();
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        LOG.info("onStop()");

        if(userPrefs.getCurrentVersionCode() != 40500063) {
            LOG.info("set current version code");
            userPrefs.setCurrentVersionCode(40500063);
        }
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);

        // unlock drawerLayout
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);

        // lock drawerLayout
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
