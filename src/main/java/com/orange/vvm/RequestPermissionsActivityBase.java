/*
 * Holds an activity back until its runtime permissions and the system write-settings permission
 * are granted. A subclass supplies the required and full permission lists. redirectToActivity
 * sends a caller here when anything is missing and passes the caller's own intent along as the
 * previous_intent extra. onCreate reads the extras, binds the views and, on a fresh start marked
 * as a permission request, opens the system dialog for the missing permissions. The dialog result
 * and each onResume then switch between a request panel, an app-settings panel and a
 * write-settings panel, and once everything is granted the stored previous intent is started and
 * this activity finishes.
 */
package com.orange.vvm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.voicemail.utils.PermissionUtils;

import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.util.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own click listener for all three buttons, and onClick tells them apart by
 * view id.
 */
public abstract class RequestPermissionsActivityBase extends AppCompatActivity implements View.OnClickListener {

    private final Logger2 logger = Logger2.forClass(RequestPermissionsActivityBase.class);

    /**
     * These views are shown and hidden by updateView and onRequestPermissionsResult, and stay null
     * until initViews runs from onCreate.
     */
    private TextView descriptionView;
    private TextView settingDescriptionView;
    private TextView systemSettingDescriptionView;
    private TextView systemSettingDescriptionAndroid6View;

    private TextView requestButton;
    private TextView gotoSettingButton;
    private TextView gotoSystemSettingButton;

    /**
     * The caller's intent, taken from the previous_intent extra in onCreate. It is restarted once
     * everything is granted, so both exit paths need it to be non-null.
     */
    private Intent previousIntent;
    /**
     * True only for the first updateView after a redirect. updateView clears it, so later passes
     * treat a missing permission as a refusal rather than as never asked.
     */
    private boolean isFirstLaunchActivity;

    // This always has to return it's explicit value :
    protected abstract String[] getRequiredPermissions();
    /**
     * This is the superset that requestMissingPermissions asks for. Whether the flow can finish
     * depends only on the required list plus write-settings access.
     */
    protected abstract String[] getAllPermissions();

    /**
     * private methods
     */
    private void openAppSettings(){
        // Opens this package's details screen in system settings, where a permission refused for
        // good can be switched on by hand. The package URI selects the app.
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        i.setData(uri);
        startActivity(i);
    }

    /**
     * Set activity variables with the views from this Activity.
     */
    private void initViews() {

        // hide action bar
        getSupportActionBar().hide();
        // Set views
        this.descriptionView = findViewById(R.id.description);
        // Only the three buttons get a click listener. The description views are only shown or
        // hidden.
        this.requestButton = findViewById(R.id.request_button);
        this.requestButton.setOnClickListener(this);
        this.settingDescriptionView = findViewById(R.id.setting_description);
        this.gotoSettingButton = findViewById(R.id.goto_setting_button);
        this.gotoSettingButton.setOnClickListener(this);

        this.systemSettingDescriptionView = findViewById(R.id.system_setting_description);
        this.systemSettingDescriptionAndroid6View = findViewById(R.id.system_setting_description_android6_0);

        this.gotoSystemSettingButton = findViewById(R.id.goto_system_setting_button);
        this.gotoSystemSettingButton.setOnClickListener(this);
    }

    /**
     *
     * @param permissions List of permissions requested.
     * @param grantResults Corresponding list of grants for the permissions.
     * @return True if no required permission was denied.
     */
    private boolean noPermissionPermanentlyDenied(String[] permissions, int[] grantResults) {
        // Returns false at the first index whose result is not granted and whose permission is in
        // the required list; a refusal of an optional permission is ignored. grantResults is
        // indexed in step with permissions, so it must be at least as long. Example: with
        // permissions {A, B}, only A required, and B denied, the result is true.
        for (int i = 0; i < permissions.length; i++) {
            if (!PermissionUtils.isGranted(grantResults[i])
                    && isRequiredPermission(permissions[i])) {
                return false;
            }
        }
        return true;
    }


    private boolean isRequiredPermission(String permission) {
        // The list is rebuilt from getRequiredPermissions on every call, and contains compares by
        // exact string equality.
        List<String> required = Arrays.asList(getRequiredPermissions());
        return required.contains(permission);
    }

    /**
     * Modify activity visuals according to current granted permissions.
     */
    private void updateView() {
        // When a required permission is missing there are three outcomes: the first pass shows the
        // request panel, and later passes choose between the settings panel and the request panel.
        // When all required permissions are held, only write-settings access is checked, and if
        // that is granted too the panels are left as they are while onResume moves on.
        if (!PermissionUtils.hasPermissions(this, getRequiredPermissions())) {
            if (isFirstLaunchActivity) {
                descriptionView.setVisibility(View.VISIBLE);
                requestButton.setVisibility(View.VISIBLE);
                settingDescriptionView.setVisibility(View.GONE);
                gotoSettingButton.setVisibility(View.GONE);
                systemSettingDescriptionView.setVisibility(View.GONE);
                systemSettingDescriptionAndroid6View.setVisibility(View.GONE);
                gotoSystemSettingButton.setVisibility(View.GONE);
                // Cleared here so the next onResume, for example after the dialog closes, takes
                // the refusal branch below.
                isFirstLaunchActivity = false;
            } else {

                // When PermissionUtils reports no rationale to show for the required permissions,
                // the request button is swapped for the app-settings button.
                if ( !PermissionUtils.shouldShowRationale(this, getRequiredPermissions())) {
                    // at least one required permission is permanently denied : show dialog for 'settings' permissions
                    descriptionView.setVisibility(View.VISIBLE);
                    requestButton.setVisibility(View.GONE);
                    settingDescriptionView.setVisibility(View.VISIBLE);
                    gotoSettingButton.setVisibility(View.VISIBLE);
                    systemSettingDescriptionView.setVisibility(View.GONE);
                    systemSettingDescriptionAndroid6View.setVisibility(View.GONE);
                    gotoSystemSettingButton.setVisibility(View.GONE);

                } else {
                    // no permanently denied permission : show dialog for basic permissions
                    descriptionView.setVisibility(View.VISIBLE);
                    requestButton.setVisibility(View.VISIBLE);
                    settingDescriptionView.setVisibility(View.GONE);
                    gotoSettingButton.setVisibility(View.GONE);
                    systemSettingDescriptionView.setVisibility(View.GONE);
                    systemSettingDescriptionAndroid6View.setVisibility(View.GONE);
                    gotoSystemSettingButton.setVisibility(View.GONE);
                }
            }
        } else {
            // Runtime permissions are complete but write settings are not, so only the
            // write-settings panel is offered.
            if (!PermissionUtils.canWriteSettings(this)) {
                descriptionView.setVisibility(View.VISIBLE);
                requestButton.setVisibility(View.GONE);
                settingDescriptionView.setVisibility(View.GONE);
                gotoSettingButton.setVisibility(View.GONE);
                // Android 6.0 only: show the extra description in bold
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    systemSettingDescriptionAndroid6View.setVisibility(View.VISIBLE);
                    systemSettingDescriptionAndroid6View.setTypeface(null,Typeface.BOLD);
                }
                systemSettingDescriptionView.setVisibility(View.VISIBLE);
                gotoSystemSettingButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestMissingPermissions() {
        // Gathers every permission from getAllPermissions that is not yet held and asks for all of
        // them in one call with request code 1. onRequestPermissionsResult does not check that
        // code.
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : getAllPermissions()) {
            if (!PermissionUtils.hasPermission(this, permission)) {
                missingPermissions.add(permission);
            }
        }

        // Raised instead of sending an empty request. Both callers catch it and only log it, so
        // the screen stays unchanged.
        if (missingPermissions.size() == 0) {
            throw new RuntimeException("Request permission activity was called even though all permissions are satisfied.");
        }

        // request remaining missing permissions
        PermissionUtils.requestPermissions(this, missingPermissions.toArray(new String[0]), 1);
    }


    /***************************************
     * protected methods
     ***************************************/
    protected static boolean redirectToActivity(Activity activityToRedirectFrom, String[] requestedPermissions, Class<?> activityClazz) {
        // Returns false, leaving the caller running, only when every requested permission and
        // write-settings access are both granted. Otherwise it starts activityClazz with the
        // caller's intent, sets is_request_permission true only when runtime permissions are
        // missing, sets is_first_launch_activity true, finishes the caller and returns true.
        // Example: permissions granted but write settings off gives is_request_permission false,
        // so no dialog is opened.
        if (PermissionUtils.hasPermissions(activityToRedirectFrom, requestedPermissions)
                && PermissionUtils.canWriteSettings(activityToRedirectFrom)) {
            return false;
        } else {
            // redirect and indicate it's the first launch
            Intent requestPermissionIntent = new Intent(activityToRedirectFrom, activityClazz);
            requestPermissionIntent.putExtra("previous_intent", activityToRedirectFrom.getIntent());
            requestPermissionIntent.putExtra("is_request_permission", !PermissionUtils.hasPermissions(activityToRedirectFrom, requestedPermissions));
            requestPermissionIntent.putExtra("is_first_launch_activity", true);
            activityToRedirectFrom.startActivity(requestPermissionIntent);
            activityToRedirectFrom.finish();
            return true;
        }
    }

    /**
     * public/override methods
     */
    @Override
    public void onClick(View v) {
        // When nothing is missing, request_button makes requestMissingPermissions throw, and the
        // catch below stops that from crashing the click.
        switch (v.getId()) {
            case R.id.goto_setting_button:
                openAppSettings();
                break;
            case R.id.request_button:
                try {
                    requestMissingPermissions();
                } catch (RuntimeException e) {
                    logger.error(e.getMessage());
                    e.printStackTrace();
                }
                break;
            case R.id.goto_system_setting_button:
                openWriteSettings();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get intent extras
        this.previousIntent                 = (Intent)getIntent().getExtras().get("previous_intent");
        // The extras are read without a null check, so the starting intent has to carry them, as
        // the one built by redirectToActivity does.
        boolean isRequestPermissionIntent   = getIntent().getExtras().getBoolean("is_request_permission");
        this.isFirstLaunchActivity          = getIntent().getExtras().getBoolean("is_first_launch_activity");

        // The views must be bound before requestMissingPermissions and before onResume's
        // updateView touch them.
        setContentView(R.layout.activity_permission_request);
        initViews();

        /*
         * show native dialog for permission requests
         * if savedInstanceState == null, we are not reopening this activity by orientation change and we want to open dialog
         */
        if (null == savedInstanceState && isRequestPermissionIntent) {
            try {
                requestMissingPermissions();
            } catch (RuntimeException e) {
                logger.error(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The first branch runs when no required permission was refused in this result, the second
        // when one was. A null or empty permissions array changes nothing.
        if (permissions != null && permissions.length > 0 && this.noPermissionPermanentlyDenied(permissions, grantResults)) {

            if (! PermissionUtils.canWriteSettings(this) ) {
                // show dialog for special write settings permission, as we have all permissions except this one
                this.descriptionView.setVisibility(View.VISIBLE);
                this.requestButton.setVisibility(View.GONE);
                this.settingDescriptionView.setVisibility(View.GONE);
                this.gotoSettingButton.setVisibility(View.GONE);
                this.systemSettingDescriptionView.setVisibility(View.VISIBLE);
                this.gotoSystemSettingButton.setVisibility(View.VISIBLE);

            }
            else {
                // redirect to previous intent, as we have granted permissions
                this.previousIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Together with the NO_ANIMATION flag set just above, overridePendingTransition(0,
                // 0) after finish makes the hand-back happen without a transition. setFlags
                // replaces any flags the stored intent already carried.
                this.startActivity(this.previousIntent);
                this.finish();
                this.overridePendingTransition(0, 0);
            }
        } else if (permissions != null && permissions.length > 0 && !this.noPermissionPermanentlyDenied(permissions, grantResults)) {

            // This is the same rationale test as in updateView, but it is applied to the
            // permissions just returned rather than to the required list.
            if ( !PermissionUtils.shouldShowRationale(this, permissions)) {
                // at least one required permission is permanently denied : show dialog for 'settings' permissions
                this.descriptionView.setVisibility(View.VISIBLE);
                this.requestButton.setVisibility(View.GONE);
                this.settingDescriptionView.setVisibility(View.VISIBLE);
                this.gotoSettingButton.setVisibility(View.VISIBLE);
                this.systemSettingDescriptionView.setVisibility(View.GONE);
                this.gotoSystemSettingButton.setVisibility(View.GONE);
            } else {
                // no permanently denied permission : show dialog for basic permissions
                this.descriptionView.setVisibility(View.VISIBLE);
                this.requestButton.setVisibility(View.VISIBLE);
                this.settingDescriptionView.setVisibility(View.GONE);
                this.gotoSettingButton.setVisibility(View.GONE);
                this.systemSettingDescriptionView.setVisibility(View.GONE);
                this.gotoSystemSettingButton.setVisibility(View.GONE);
            }
        }
    }

    private void openWriteSettings(){
        // Opens the system screen where the user lets this package modify system settings. The
        // package URI selects the app.
        Uri packageUri = Uri.parse("package:" + getApplicationContext().getPackageName());
        startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri));

    }

    /**
     * Overridden so activity properly updates visuals on resuming.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // updateView runs first, so the panels reflect the current grants whenever the user comes
        // back, including from either settings screen, even if the code below then leaves.
        updateView();

        if (PermissionUtils.hasPermissions(this, getRequiredPermissions())
                && PermissionUtils.canWriteSettings(this)) {
            // we have required permissions and write setting permission, so we continue to previous intent
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                // On API 23 only, setRegrantSystemSettingPermission(true) is called on the object
                // returned by getNetworkClient.
                DependencyResolver.getInstance().getNetworkClient().setRegrantSystemSettingPermission(true);
            }

            // This is the same exit as in onRequestPermissionsResult, and it depends on
            // previousIntent having been set in onCreate.
            this.previousIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.startActivity(this.previousIntent);
            this.finish();
            this.overridePendingTransition(0, 0);
        }
    }

}
