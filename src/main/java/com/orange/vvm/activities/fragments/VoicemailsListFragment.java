/*
 * Shows the stored voicemails in a list with a sliding details panel where the user plays,
 * archives, shares, favorites and deletes the selected message. Audio files found on local storage
 * are merged in as archived entries. onAttach and onCreate register broadcast receivers and build
 * the player and media session; onCreateView loads the list, scans archive folders and binds
 * views; onResume rebuilds the recovered list and refreshes the adapter; onStart shows
 * system-setting banners. Player callbacks drive the seek bar, icons and wake lock, while
 * receivers and event bus events become banners or list refreshes. activeVoicemail is the state
 * shared by panel, player and buttons.
 */
package com.orange.vvm.activities.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.event.FetchFailureEvent;
import app.notification.NotificationCodes.AuthError;
import app.notification.NotificationCodes.ConnectivityStatus;
import app.notification.NotificationCodes.ErrorCause;
import app.greeting.SyncItem;
import app.voicemail.control.VoicemailStore;
import app.voicemail.provisioning.ProvisioningStatus;
import app.voicemail.utils.PermissionUtils;
import omtp.stack.client.vvm.core.parser.BundleParser;
import omtp.stack.client.vvm.core.status.ReturnCode;

import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailImpl;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.activities.DebugActivity;
import com.orange.vvm.activities.OrangeAuthenticationActivity;
import com.orange.vvm.activities.VoicemailsActivity;
import com.orange.vvm.activities.dialogs.DialogCallbacks;
import com.orange.vvm.activities.dialogs.Refreshable;
import com.orange.vvm.activities.dialogs.VoicemailListCallbacks;
import com.orange.vvm.activities.list.VoicemailAdapter;
import com.orange.vvm.contact.Contact;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.AssistantUtils;
import com.orange.vvm.util.DataSaverUtils;
import com.orange.vvm.util.DeviceInfo;
import com.orange.vvm.util.ErrorModals;
import com.orange.vvm.util.Logger2;
import com.orange.vvm.util.Preferences;
import com.orange.vvm.util.TimeFormat;
import com.orange.vvm.util.VoicemailFileUtils;
import com.orange.vvm.util.VoicemailUtils;
import com.orange.vvm.voicemail.media.PlayerListener;
import com.orange.vvm.voicemail.media.VoicemailPlayer;
import com.orange.vvm.omtp.provider.NotificationIntentFilters;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is itself the listener for pull-to-refresh, button clicks, player progress, seek
 * bar drags, the contextual selection bar, adapter row callbacks and sliding panel moves. Those
 * callbacks all route through the same fields below.
 */
public class VoicemailsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PlayerListener, SeekBar.OnSeekBarChangeListener, ActionMode.Callback, VoicemailListCallbacks, SlidingUpPanelLayout.PanelSlideListener {

    //##########################################################################
    // Properties
    //##########################################################################

    private static final Logger2 LOG = Logger2.forClass(VoicemailsListFragment.class);
    
    /**
     * Requested with request code 1 from the contact rationale banner. checkContactPermissions
     * asks again only while contactPermissionRequested is still false.
     */
    public static String[] CONTACT_PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    /**
     * Both entries must be granted for hasStoragePermission to return true. Without them,
     * getRecoveredVoicemails2 returns null and archive and share ask for them with request codes 5
     * and 3.
     */
    public static String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // UI
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Looked up in the host activity's layout rather than the fragment's, as are the player,
     * pagination, contact and transcription views below. HIDDEN means no details are shown and
     * EXPANDED means the full details panel is open.
     */
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Row holding the select-all checkbox. It is shown only while selection mode is active and the
     * adapter holds more than three rows.
     */
    private LinearLayout selectAllView;
    private CheckBox selectAllCheckBox;
    private RecyclerView voicemailsRecyclerView;
    private ImageView playButton;
    private ImageView speakerButton;
    private SeekBar seekBar;
    private TextView bigDurationView;
    private TextView currentDurationView;
    private TextView paginationView;
    private View previousButton;
    private View nextButton;
    private TextView contactNameView;
    private TextView dateView;
    private ImageView contactImageView;
    private ImageView detailsMoreView;
    private View detailsPanelView;
    private View emptyView;
    private View notActivatedView;
    /**
     * Banner slot written by showErrorBanner and showDismissableErrorBanner and hidden by
     * hideSyncError. The battery, data saver, notification and autostart prompts all share it.
     */
    private View syncErrorView;
    /**
     * Banner slot written by showInfoBanner and hidden by hideConnectivityError. Quota, status and
     * connectivity messages appear here.
     */
    private View connectivityErrorView;
    /**
     * Banner slot for the contact permission rationale, hidden by hidePermissionError.
     */
    private View permissionErrorView;
    private View transcriptionDetailsView;
    private ImageButton addFavoriteButton;
    private TextView transcriptionView;
    private TextView transcriptionHelpView;
    /**
     * Text field of the dialog opened by archiveVoicemail. Its content is read when the positive
     * button is pressed.
     */
    private EditText archiveNameEditText;

    // Service broadcast receivers
    private StatusReceiver statusReceiver;
    /**
     * An instance is created in onCreate but only registered by registerAuthReceiver, which
     * replaces it with a fresh instance, and it is unregistered in onDetach.
     */
    private AuthenticationErrorBroadcastReceiver authErrorReceiver;
    private GreetingsErrorReceiver greetingsErrorReceiver;
    private QuotaReceiver quotaReceiver;
    private SyncErrorReceiver syncErrorReceiver;

    // Data
    private Voicemail activeVoicemail;
    /**
     * Loaded newest first from the store in onCreateView and handed to the adapter.
     * checkArchivedVoicemails appends recovered entries to it, and onStop, onPrepareOptionsMenu
     * and checkNotifError read it.
     */
    private List<Voicemail> voicemails;
    /**
     * Entries built from audio files by getRecoveredVoicemails2. It is null when storage
     * permission is missing or no files were listed, and refreshVoicemailList merges its
     * non-duplicates into each refresh.
     */
    private List<Voicemail> recoveredVoicemails;
    /**
     * Contact set together with activeVoicemail in showVoicemailDetails. Its display name, or its
     * number when that is null, becomes the default archive name and the name used in a shared
     * message.
     */
    private Contact activeContactInfo;
    private VoicemailPlayer player;
    /**
     * True while the player controls are visible. The details_more button flips it and hides or
     * shows the player area.
     */
    private boolean detailsExpanded = true;
    /**
     * Becomes true once the user denies contact access, so the rationale banner is not offered
     * again for this fragment instance.
     */
    private boolean contactPermissionRequested = false;
    /**
     * Set in onCreate when the service status's getV2tStatus equals A, ignoring case. It chooses
     * between showing the transcription text and showing the help link with a default message.
     */
    private boolean transcriptionEnabled = false;
    /**
     * Loudspeaker state toggled by the menu item or the panel button. updateWakeLock also reads it
     * to choose between a wake lock and the keep-screen-on flag.
     */
    private boolean speakerOn = false;

    /**
     * Name of the temporary copy made for sharing: a string resource plus .amr, set again in each
     * onCreate. Because it is static, every instance uses the same name, and deleteSharedFile
     * removes that copy in onDestroy.
     */
    private static String voicemailFileName;

    /**
     * Created in initViews and null before it, which refreshVoicemailList checks before touching
     * any view.
     */
    private VoicemailAdapter adapter;
    /**
     * Settings object returned by DependencyResolver.getNetworkClient. It holds first launch,
     * service activation, quota notification and recovered file flags.
     */
    private SourceSettings preferences;
    /**
     * Store returned by DependencyResolver.getPreferenceStore, used to query, mark, archive,
     * delete and sync voicemails. onCreateView fetches it again before querying.
     */
    private VoicemailStore syncManager;
    /**
     * Non-null only while the contextual selection bar is shown. Row taps then toggle selection,
     * and a second mode cannot start.
     */
    private ActionMode actionMode;
    /**
     * The stack_settings preferences file. In this class it only stores the autostart banner flag.
     */
    private SharedPreferences prefs;

    /**
     * The host activity cast in onAttach. The panel state callbacks report to it.
     */
    private DialogCallbacks hostCallbacks;
    /**
     * Set false when the panel expands and true when it collapses.
     */
    private boolean panelDragging;
    /**
     * Taken from getContext in onCreate and used for file operations, analytics and FileProvider
     * calls.
     */
    private Context context;
    /**
     * Exists only on Lollipop and later. onResume activates it with mediaSessionCallback and
     * onPause deactivates it.
     */
    private MediaSessionCompat mediaSession;

    /**
     * Set in onAttach, so it is available from onCreate on. Runtime receivers are registered and
     * unregistered against it.
     */
    Activity activity;
    /**
     * Overwritten by both registerAuthReceiver and registerLocalReceiver. Each of them uses the
     * value it has just set.
     */
    IntentFilter intentFilter;
    /**
     * Registered with LocalBroadcastManager in onAttach and removed in onDetach.
     */
    LocalBroadcastReceiver localReceiver;
    private VoicemailFileUtils voicemailStorage;
    /**
     * Wall-clock time of the last onStart in milliseconds. onStop compares it against 10 000 ms
     * before reporting pending voicemails.
     */
    private long lastStartTime;
    private PowerManager.WakeLock wakeLock; // hold while activity running to play voicemails in the background


    /**
     * Compares with ==, not equals, so an equal object from a fresh query does not count as
     * contained. isListChanged relies on this identity test.
     */
    private boolean containsVoicemail(List<Voicemail> list, Voicemail item) {
        for (Voicemail vm : list) {
            if (vm == item)
                return true;
        }
        return false;
    }

    /**
     * Appends an underscore, the timestamp formatted as yyyyMMdd_HHmm and .amr to the given name.
     * For example, the name Bob gives Bob_ followed by eight date digits, an underscore, four time
     * digits and .amr. It returns null only if formatting throws. archiveVoicemail and the two
     * removal methods all build names here, so a saved archive file can be found again by the same
     * call.
     */
    private String buildArchiveFileName(String name, Voicemail voicemail) {
        String title = name;
        final Timestamp time = new Timestamp(voicemail.getTimestamp());
        // A new formatter on each call, using the device's default time zone.
        // getRecoveredVoicemails2 parses with the same default zone, so a name written here yields
        // the same minute when read back.
        SimpleDateFormat fileNameTimeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
        try {
            final String timestamp = fileNameTimeStampFormat.format(time);
            title = title + "_" + timestamp + ".amr";
            return title;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns each listed file name into an archived, read Voicemail with content, whose URI points
     * at path plus the file name. It returns null, not an empty list, when storage permission is
     * missing or the list is null or empty, so callers must test for null.
     */
    private List<Voicemail> getRecoveredVoicemails2(final String path, List<String> filesList) {

        boolean granted = hasStoragePermission();

        List<Voicemail> recoveredVoicemails = null;

        if (granted && filesList != null && filesList.size() > 0) {

            // Parses date and hour joined by a hyphen. This matches archive names once the
            // underscore split below has separated the date and time pieces.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmm");

            recoveredVoicemails = new ArrayList<>();

            for (String fileName : filesList) {

                LOG.info("getRecoveredVoicemails() : to recover " + fileName);

                long time = 0;
                String number = null;
                // Example: Bob_, eight date digits, _, four time digits, then .amr splits into
                // three pieces, so the number is Bob and the time is parsed. A name with no
                // underscore gives only a number and time 0. A name with an extra underscore gives
                // more than three pieces and also keeps time 0.
                final String[] split = fileName.split("\\.amr");
                String[] parameters;

                // retrieve number and datetime from the file name
                if (split != null && split.length > 0 && (parameters = split[0].split("_")) != null) {
                    if (parameters.length > 0) {
                        number = parameters[0];
                    }
                    if (parameters.length == 3) {
                        String date = parameters[1];
                        String hour = parameters[2];
                        if (date != null) {
                            try {
                                if (hour != null) {
                                    time = dateFormat.parse(String.format("%s-%s", date, hour)).getTime();
                                } else {
                                    time = dateFormat.parse(String.format("%s-0000", date)).getTime();
                                }
                            } catch (ParseException e) {
                                // A date or hour that fails to parse leaves time at 0.
                                // isDuplicateVoicemail then never treats the entry as a duplicate,
                                // and showVoicemailDetails shows an empty date for it.
                                LOG.info("getRecoveredVoicemails() : parsing exception : " + e.getMessage());
                            }
                        }
                    }
                }

                // The id is the timestamp plus a random offset below 60 000 ms, so two files from
                // the same minute usually differ. Ids are drawn again on every scan, so the same
                // file gets a new id each time the directory is read.
                long id = time + (int) (Math.random() * 60 * 1000);

                // Duration 1 lets showVoicemailDetails treat the entry as playable. The number
                // parsed from the file name also becomes the archive name, which
                // isDuplicateVoicemail compares with listed archive names and numbers.
                Voicemail voicemail = VoicemailImpl.createBuilder()
                        .setArchived(true)
                        .setHasContent(true)
                        .setRead(true)
                        .setDownloadFailed(false)
                        .setId(id)
                        .setDuration(1)
                        .setData(fileName)
                        .setUri(Uri.fromFile(new File(path + File.separator + fileName)))
                        .setNumber(number)
                        .setArchiveName(number)
                        .setFileName(fileName)
                        .setTimestamp(time)
                        .build();

                recoveredVoicemails.add(voicemail);
            }
        }
        return recoveredVoicemails;
    }

    /**
     * Chooses the settings screen by API level. From O on it opens the channel's notification
     * settings when a channel is given, otherwise the app's, and adds the package extra in both
     * cases. API 25 also uses the package extra; 21 to 24 use app_package and app_uid; 19 opens
     * the app details screen; on 20 the bare action is sent.
     */
    private void goToNotificationSettings(final Context context, NotificationChannel notifChannel) {

        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int sdkVersion = Build.VERSION.SDK_INT;

        LOG.info("goToNotificationSettings() : SDK version = " + sdkVersion);

        if (sdkVersion >= Build.VERSION_CODES.O) {
            if (notifChannel != null) {
                LOG.info("goToNotificationSettings() : channel id =" + notifChannel.getId());
                intent.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, notifChannel.getId());
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (sdkVersion >= 25) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (sdkVersion >= 21) {
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else if (sdkVersion == 19) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        // startActivity throws when no activity handles the intent. The Allow listener in
        // checkNotificationDisplay catches and logs that.
        context.startActivity(intent);
    }

    /**
     * Shows a two-button banner while the app is not exempt from battery optimisation; once it is
     * exempt, nothing is shown. Allow opens the system exemption request for this package and logs
     * an analytics event, and Close only hides the banner. The PowerManager call exists from API
     * 23, and onStart calls this only on M and on N or later.
     */
    private void checkBatteryOptimization(final Activity activity) {
        //MODE POWERSAFE
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isIgnoringBatteryOptimizations(activity.getApplicationContext().getPackageName())) {
            showErrorBanner(R.string.battery_optimization_enabled, false, "tag_dont_track",
                    R.string.allow, R.string.close, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideSyncError();
                            // The banner is already hidden at this point. If the exemption screen
                            // cannot be started, the exception is only logged.
                            try {
                                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                intent.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
                                startActivity(intent);
                                OrangeVoicemailApplication.getEventBus().logEvent(activity, "autorisation_batterie", null);
                            } catch (Exception ex) {
                                LOG.error(ex.getMessage());
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideSyncError();
                        }
                    });
        }
    }

    /**
     * Shows a banner when notifications are off for the app or, on O and later, when the channel
     * named by R.string.service_id has importance NONE. An empty service id or a missing channel
     * counts as important, so the app-wide switch alone decides. Allow opens the screen chosen by
     * goToNotificationSettings, passing the channel when one was found.
     */
    private void checkNotificationDisplay(final Activity activity) {

        // verify if user enabled notifications
        final boolean enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();

        LOG.info("handleNotificationDisplay() : areNotificationsEnabled = " + enabled);

        boolean importantChannel = true;
        NotificationChannel notifChannel = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            LOG.info("handleNotificationDisplay() : SDK version >= O");

            if (TextUtils.isEmpty(getString(R.string.service_id))) {
                notifChannel = null;
            } else {
                // test if notification channel exists
                final NotificationManager notifManager =
                        (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notifChannel = notifManager.getNotificationChannel(getString(R.string.service_id));
                if (notifChannel != null) {
                    LOG.info("handleNotificationDisplay() : notification channel id = " + notifChannel.getId());
                    importantChannel = notifChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                    LOG.info("handleNotificationDisplay() : importantChannel = " + importantChannel);
                } else {
                    LOG.info("handleNotificationDisplay() : notification channel is null");
                }
            }
        }

        if (!enabled || !importantChannel) {

            // Copied into a final local so the Allow listener below can capture it.
            final NotificationChannel channel = notifChannel;

            showErrorBanner(R.string.enable_notification, false, "tag_dont_track",
                    R.string.allow, R.string.close, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                goToNotificationSettings(activity, channel);
                                OrangeVoicemailApplication.getEventBus().logEvent(activity, "enable_notification", null);

                            } catch (Exception ex) {
                                LOG.error(ex.getMessage());
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideSyncError();
                        }
                    });
        }
    }

    /**
     * Shows the autostart banner until the user presses Allow once. Allow stores a true flag in
     * prefs, so later calls return at once. Close only hides the banner and leaves the flag unset,
     * so the banner returns on the next onStart.
     */
    private void checkXiaomiAutostart(final Activity activity) {
        if (prefs.getBoolean("xiaomi_autostart", false)) {
            return;
        }
        showErrorBanner(R.string.xiaomi_autostart, false, "tag_dont_track",
                R.string.allow, R.string.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("xiaomi_autostart", true);
                        editor.apply();
                        // Opens a vendor security app's autostart screen by explicit component
                        // name. When that activity is absent, startActivity throws and the error
                        // is only logged before the banner is hidden.
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.miui.securitycenter",
                                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                            startActivity(intent);
                        } catch (Exception ex) {
                            LOG.error(ex.getMessage());
                        }
                        hideSyncError();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSyncError();
                    }
                });
    }

    /**
     * Runs on each onResume. Without contact access it offers the rationale banner, unless the
     * user has already denied access in this fragment instance.
     */
    private void checkContactPermissions() {
        if (!PermissionUtils.hasPermissions(activity, CONTACT_PERMISSIONS)) {
            LOG.info("Contact permissions has NOT been granted. Requesting permissions.");

            // Contact permissions have not been granted.
            if (!contactPermissionRequested) {
                // Contact permissions have not been requested yet.
                requestContactPermissions();
            }
        } else {
            LOG.info("Contact permissions have already been granted. Displaying contact details.");
        }
    }

    /**
     * isInteractive exists from API 20, and older versions fall back to the deprecated isScreenOn.
     */
    private boolean isScreenInteractive(PowerManager powerManager) {
        if (Build.VERSION.SDK_INT >= 20)
            return powerManager.isInteractive();
        //noinspection deprecation
        return powerManager.isScreenOn();
    }

    /**
     * A size difference means changed. Otherwise every new element must be present by identity.
     * Example: current [a, b] and new [a, c] have equal sizes, but c is not found, so the result
     * is true.
     */
    private boolean isListChanged(List<Voicemail> currentList, List<Voicemail> newList) {

        if (currentList.size() != newList.size()) {
            return true;
        } else {
            for (Voicemail vm : newList) {
                if (!containsVoicemail(currentList, vm)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Example: playing position 0 with 3 voicemails passes 1 and 3 to the slash format. Previous
     * becomes unclickable, loses its background and fades to 0.3 alpha, while next stays active.
     * At position 2 the roles swap, and with a single voicemail both buttons are disabled.
     */
    private void updatePagination() {
        int index = adapter.getPlayingPosition();
        int voicemailCount = adapter.getVoicemailCount();
        paginationView.setText(String.format(getResources().getString(R.string.slash), index + 1, voicemailCount));
        previousButton.setClickable(index != 0);
        previousButton.setBackgroundResource((index != 0) ? R.drawable.bg_voicemail_bottom : 0);
        previousButton.setAlpha((index != 0) ? 1f : 0.3f);
        nextButton.setClickable(index != (voicemailCount - 1));
        nextButton.setBackgroundResource((index != (voicemailCount - 1)) ? R.drawable.bg_voicemail_bottom : 0);
        nextButton.setAlpha((index != (voicemailCount - 1)) ? 1f : 0.3f);
    }

    /**
     * Returns the store's result code. The favorite click handler ignores it and relies on the
     * exception to undo the toggle.
     */
    private int setFavorite(final Voicemail voicemail) throws IOException {
        return syncManager.markAsImportant(voicemail.getUri(), voicemail);
    }

    /**
     * onPrepared2 updates the adapter row only when this returns exactly 1.
     */
    private int markAsRead(final Voicemail voicemail) throws IOException {
        return syncManager.markAsRead(voicemail.getUri(), voicemail);
    }

    /**
     * Displays the given fragment in place of the current one.
     */
    private void showFragment(Fragment fragment) {

        // Replaces the host's R.id.container and adds the change to the back stack, so Back
        // returns to this list with the reverse animation.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Add transition animation
        ft.setCustomAnimations(
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_in,
                R.anim.slide_right_out);

        // Replace parent fragment container with new fragment
        ft.replace(R.id.container, fragment, fragment.getClass().getName());

        // Add to backstack
        ft.addToBackStack(null);

        ft.commit();
    }

    /**
     * Marks the row as playing in the adapter before showing details. This order lets
     * updatePagination inside showVoicemailDetails read the new position. The contact lookup falls
     * back to the hidden-number label.
     */
    private void playVoicemail(Voicemail voicemail) {
        adapter.setPlayingId(voicemail.getId());
        String name = activity.getString(R.string.name_hidden_number);
        boolean openDetails = true;
        boolean startPlaying = true;
        showVoicemailDetails(voicemail, Contact.lookup(getActivity(), voicemail.getNumber(), name), openDetails, startPlaying);
    }

    /**
     * Rebuilds the list from a fresh store query plus recovered entries that are not duplicates.
     * It replaces the adapter rows only when isListChanged reports a change, chooses between the
     * empty and not-activated views, and then starts checkNotifError.
     */
    private synchronized void refreshVoicemailList() {

        final List<Voicemail> storedList = DependencyResolver.getInstance().getPreferenceStore().queryVoicemails(VoicemailStore2.SortOrder.DESCENDING);
        // A null query result is treated as an empty list so the merge and size checks below can
        // run.
        final List<Voicemail> vvmList = storedList != null ? storedList : new ArrayList<Voicemail>();

        if (recoveredVoicemails != null && !recoveredVoicemails.isEmpty()) {
            List<Voicemail> values = new ArrayList<>();
            for (Voicemail item : recoveredVoicemails) {
                // Recovered entries are checked only against the stored voicemails, not against
                // one another.
                if (!isDuplicateVoicemail(vvmList, item)) {
                    values.add(item);
                }
            }
            if (values.size() > 0) {
                vvmList.addAll(values);
            }
        } else {
            LOG.info("refreshVoicemailList() : no recovered voicemails");
        }

        // With no adapter, initViews has not run yet, and nothing below happens, including
        // checkNotifError.
        if (adapter != null) {
            // With no rows at all, the view shown depends on activation. An active service shows
            // the empty view, and an inactive one shows the not-activated view.
            if (vvmList == null || vvmList.size() <= 0) {
                if (adapter.getItemCount() > 0) {
                    adapter.clearVoicemails();
                }

                if (preferences.isServiceActivated()) {
                    notActivatedView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    notActivatedView.setVisibility(View.VISIBLE);
                }
            } else {
                // Objects are compared by reference, so a query returning new instances of the
                // same rows counts as a change. The adapter is then cleared and refilled in query
                // order.
                if (isListChanged(adapter.getVoicemails(), vvmList)) {
                    LOG.info("refreshVoicemailList() : refresh is required");
                    if (adapter.getItemCount() > 0) {
                        adapter.clearVoicemails();
                    }
                    // Fill the adapter with the new list.
                    for (int index = 0; index < vvmList.size(); index++) {
                        // Each row is inserted at its index in vvmList: stored entries first, in
                        // newest-first order, then the merged recovered ones.
                        adapter.addVoicemail(vvmList.get(index), index);
                    }
                }
                notActivatedView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }

            // Sorting runs on every refresh with an adapter, whether or not the rows were
            // replaced, so inserted recovered entries take their sorted place.
            adapter.sortVoicemails();

            // checkNotifError reads the voicemails field, not vvmList, so entries newly merged
            // here are not counted by it.
            checkNotifError();
        }
    }

    /**
     * Unregisters any earlier registration first, so repeated onCreateView calls do not register
     * twice. On the first call, the unregistered instance from onCreate makes unregisterReceiver
     * throw IllegalArgumentException, which unregisterAuthReceiver logs.
     */
    private void registerAuthReceiver(final Context context) {

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.orange.labs.uk.omtp.notification.DATA_CHANNEL");
        unregisterAuthReceiver(context);
        authErrorReceiver = new AuthenticationErrorBroadcastReceiver();
        context.registerReceiver(authErrorReceiver, intentFilter);
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent in-process through it
     * reach LocalBroadcastReceiver. onAttach registers it and onDetach removes it.
     */
    private void registerLocalReceiver(final Context context) {

        intentFilter = new IntentFilter();
        intentFilter.addCategory("com.orange.labs.uk.omtp.vvm.CATEGORY_LOCAL_BROADCASTER");
        intentFilter.addAction("com.orange.labs.uk.omtp.vvm.ACTION_REFRESH_CALL_LOG_VIEW");
        localReceiver = new LocalBroadcastReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Deletes the audio files of archived items and returns the items still to be removed from the
     * store. Non-archived items go straight to the result. Archived items whose URI string does
     * not start with the voicemail directory keep a store row and have their file name rebuilt
     * from archive name and timestamp. Those whose URI does start there have none, take their data
     * field as the name, and are left out of the result.
     */
    private List<Voicemail> removeAudioFiles(final List<Voicemail> itemsToDelete) {

        List<Voicemail> result = new ArrayList<>();
        List<Voicemail> toRemove = new ArrayList<>();

        String fileName = null;

        for (Voicemail item : itemsToDelete) {

            LOG.info("removeAudioFiles() : voicemail scheme = " + item.getUri().getScheme());

            LOG.info("\nremoveAudioFiles() : " + item.toString());

            boolean isInDatabase = true;

            // Only archived items have a local file to remove. For the others, isInDatabase stays
            // true and they pass to the result unchanged.
            if (item.isArchivedConfirmed()) {

                LOG.info("removeAudioFiles() : \n\n" + item.toString());

                LOG.info("removeAudioFiles() : voicemail is archived");

                if (item.getUri() == null
                        || item.getUri().toString() == null
                        || !item.getUri().toString().startsWith(voicemailStorage.getVoicemailDir())) {
                    isInDatabase = true;
                } else {
                    isInDatabase = false;
                }

                LOG.info("removeAudioFiles() : in database = " + isInDatabase);

                if (!isInDatabase) {
                    fileName = item.getData();
                } else {
                    if (item.getArchiveName() != null) {
                        fileName = buildArchiveFileName(item.getArchiveName(), item);
                    }
                }

                if (fileName != null) {

                    String path = voicemailStorage.generateVoicemailFilePathByName(fileName);

                    LOG.info("removeAudioFiles() : destination path #1 = " + path);

                    // A file: URI already gives the exact path, so it replaces the path generated
                    // from the file name.
                    if (item.getUri() != null && item.getUri().getScheme().equalsIgnoreCase("file")) {
                        path = item.getUri().getPath();
                    }

                    LOG.info("removeAudioFiles() : destination path #2 = " + path);

                    // The item is rebuilt with its destination path for deleteVoicemailFiles. When
                    // it also has a store row, that rebuilt item is what goes into the result.
                    VoicemailImpl.Builder voicemailBuilder = VoicemailImpl.toBuilder(item);
                    voicemailBuilder.setDestinationPath(path);
                    item = voicemailBuilder.build();

                    toRemove.add(item);
                }
            }
            if (isInDatabase) {
                result.add(item);
            }
        }

        // All collected files are deleted in one call after the loop, with both the activity and
        // the context passed to VoicemailUtils.
        VoicemailUtils.deleteVoicemailFiles(activity, context, toRemove);

        return result;
    }

    /**
     * Shows the rationale banner only when at least one voicemail is listed, and its OK button
     * requests READ_CONTACTS with request code 1. With an empty list nothing is shown and
     * contactPermissionRequested stays false, so the next onResume checks again.
     */
    private void requestContactPermissions() {
        if (voicemails != null && voicemails.size() > 0) {
            ErrorModals.showStatus(activity, permissionErrorView, R.string.permission_contacts_rationale, true,
                    R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PermissionUtils.requestPermissions(activity, CONTACT_PERMISSIONS, 1);
                        }
                    });
        }
    }

    /**
     * Clears the field after release, so a later call, such as from onDestroy after
     * updateWakeLock, does nothing.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            VoicemailUtils.releaseWakeLock(wakeLock);
            wakeLock = null;
        }
    }

    /**
     * Disabled controls show the spinner drawable in the play button. onPlaybackStarted and
     * onPlaybackStopped change the icon only while the button is enabled, so the spinner stays
     * until showVoicemailDetails enables the controls again.
     */
    private void setPlayControlsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        if (enabled) {
            playButton.setImageResource(R.drawable.ic_play_read);
        } else {
            playButton.setImageResource(R.drawable.spinner);
        }
    }

    /**
     * Binds the list views from rootView and the details panel from the host activity's layout. It
     * creates the adapter over the voicemails field and ends with the update banner. It needs
     * voicemails, preferences and activity already set, so onCreateView calls it after loading the
     * list.
     */
    private void initViews(View rootView) {

        notActivatedView = rootView.findViewById(R.id.not_activated_view);

        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(activity, R.color.main_orange));
        swipeRefresh.setOnRefreshListener(this);

        selectAllView = rootView.findViewById(R.id.select_all_messages_view);
        selectAllCheckBox = selectAllView.findViewById(R.id.checkbox_select_all);
        TextView tvSelectAll = selectAllView.findViewById(R.id.tv_select_all_messages);

        // When the click listener runs the checkbox has already toggled, so isChecked reports the
        // new state.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectAllCheckBox.isChecked()) {
                    adapter.clearSelection();
                } else {
                    adapter.selectAll();
                }
                updateSelectionTitle();
            }
        });

        // The label toggles the checkbox by hand. setChecked does not fire the checkbox's click
        // listener, so the adapter selection and the title are updated here as well.
        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllCheckBox.isChecked()) {
                    selectAllCheckBox.setChecked(false);
                    adapter.clearSelection();
                    OrangeVoicemailApplication.getEventBus().logEvent(context, "click_select_none", null);
                } else {
                    selectAllCheckBox.setChecked(true);
                    adapter.selectAll();
                    OrangeVoicemailApplication.getEventBus().logEvent(context, "click_select_all", null);
                }
                updateSelectionTitle();
            }
        });

        voicemailsRecyclerView = rootView.findViewById(R.id.voice_mails_list);
        voicemailsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new VoicemailAdapter(this, rootView, voicemails, R.layout.voicemail_item, this);
        voicemailsRecyclerView.setAdapter(adapter);
        voicemailsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        voicemailsRecyclerView.setHasFixedSize(true);

        // While a voicemail is active, a downward scroll of more than 10 pixels hides the panel
        // and an upward one of more than 10 shows it collapsed. After each change the scrolling
        // flag ignores further events for 250 ms, reset on a timer thread, so one fling does not
        // toggle the panel repeatedly.
        voicemailsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private boolean scrolling = false;

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activeVoicemail != null) {
                            if (!scrolling) {
                                if (dy > 10 && !slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN)) {
                                    scrolling = true;
                                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                                    Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            scrolling = false;
                                        }
                                    }, 250);
                                } else if (dy < -10 && slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN)) {
                                    scrolling = true;
                                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                    Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            scrolling = false;
                                        }
                                    }, 250);
                                }
                            }
                        }
                    }
                });
            }
        });

        emptyView = rootView.findViewById(R.id.empty_view);

        // Every full data change re-evaluates the empty and not-activated views. updateEmptyState
        // is also called once right away for the initial rows.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyState();
            }
        });
        updateEmptyState();

        slidingPanel = getActivity().findViewById(R.id.sliding_layout);
        slidingPanel.addPanelSlideListener(this);
        // Touch dragging is off, so the panel moves only through setPanelState calls in this
        // class, with the drag view set for the library.
        slidingPanel.setTouchEnabled(false);
        slidingPanel.setDragView(getActivity().findViewById(R.id.voicemail_details_panel));

        detailsPanelView = getActivity().findViewById(R.id.voicemail_details_panel);

        addFavoriteButton = getActivity().findViewById(R.id.add_favorite_button);

        transcriptionDetailsView = getActivity().findViewById(R.id.details_transcription);
        transcriptionView = getActivity().findViewById(R.id.voicemail_transcription);

        transcriptionHelpView = getActivity().findViewById(R.id.voicemail_transcription_help);
        transcriptionHelpView.setOnClickListener(this);

        // A tap on a panel that is not expanded refreshes the favorite icon and transcription area
        // from activeVoicemail, then expands it. The more button appears here for transcriptions
        // longer than 100 characters, while showVoicemailDetails uses 200.
        detailsPanelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {

                    if (activeVoicemail != null) {

                        String description;

                        if (activeVoicemail.isImportantConfirmed()) {

                            LOG.info("DetailsPannel.onClick() : favorite voicemail");
                            addFavoriteButton.setImageResource(R.drawable.ic_add_favorite_on_orange);
                            description = getString(R.string.mark_as_not_favorite_button_cd);

                        } else {

                            LOG.info("DetailsPannel.onClick() : not favorite voicemail");
                            addFavoriteButton.setImageResource(R.drawable.ic_add_favorite_off_detailed_black);
                            description = getString(R.string.mark_as_favorite_button_cd);
                        }

                        addFavoriteButton.setContentDescription(description);

                        playButton.setVisibility(View.VISIBLE);
                        seekBar.setVisibility(View.VISIBLE);

                        if (preferences.isMessageTextToBeDisplayed()) {

                            transcriptionDetailsView.setVisibility(View.VISIBLE);

                            if (transcriptionEnabled) {
                                transcriptionHelpView.setVisibility(View.GONE);

                                if (activeVoicemail.getTranscription() != null && !activeVoicemail.getTranscription().isEmpty()) {
                                    transcriptionView.setText(activeVoicemail.getTranscription());
                                } else {
                                    transcriptionView.setText(getResources().getString(R.string.unavailable_transcription_message));
                                }

                            } else {
                                transcriptionHelpView.setVisibility(View.VISIBLE);
                                transcriptionView.setText(getResources().getString(R.string.default_transcription_message));
                            }

                            if (activeVoicemail.hasTranscription()
                                    && activeVoicemail.getTranscription() != null
                                    && activeVoicemail.getTranscription().length() > 100) {
                                detailsMoreView.setVisibility(View.VISIBLE);
                            } else {
                                detailsMoreView.setVisibility(View.GONE);
                            }
                        } else {
                            transcriptionDetailsView.setVisibility(View.GONE);
                        }
                    }
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });

        // Details
        contactNameView = getActivity().findViewById(R.id.contact_name);
        // Select bold font family (overriding app font)
        contactNameView.setTypeface(null, Typeface.BOLD);

        contactImageView = getActivity().findViewById(R.id.contact_image);
        // Background cleared and click handled by onClick, where a tap offers to add the caller's
        // number as a contact.
        contactImageView.setBackgroundResource(0);
        contactImageView.setOnClickListener(this);

        dateView = getActivity().findViewById(R.id.voicemail_date);

        detailsMoreView = getActivity().findViewById(R.id.details_more);
        detailsMoreView.setOnClickListener(this);

        getActivity().findViewById(R.id.call_button).setOnClickListener(this);
        getActivity().findViewById(R.id.send_sms_button).setOnClickListener(this);
        getActivity().findViewById(R.id.add_favorite_button).setOnClickListener(this);
        getActivity().findViewById(R.id.share_button).setOnClickListener(this);
        getActivity().findViewById(R.id.archive_button).setOnClickListener(this);
        getActivity().findViewById(R.id.delete_button).setOnClickListener(this);

        playButton = getActivity().findViewById(R.id.play_voicemail_button);
        playButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.main_orange));
        playButton.setOnClickListener(this);

        seekBar = getActivity().findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        bigDurationView = getActivity().findViewById(R.id.voicemail_big_duration);
        currentDurationView = getActivity().findViewById(R.id.voicemail_current_duration);

        paginationView = getActivity().findViewById(R.id.voicemail_pagination);

        previousButton = getActivity().findViewById(R.id.previous_voicemail);
        previousButton.setOnClickListener(this);
        nextButton = getActivity().findViewById(R.id.next_voicemail);
        nextButton.setOnClickListener(this);

        syncErrorView = rootView.findViewById(R.id.sync_error_view);
        connectivityErrorView = rootView.findViewById(R.id.connectivity_error_view);
        permissionErrorView = rootView.findViewById(R.id.permission_error_view);

        // Makes the host call onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected
        // on this fragment.
        setHasOptionsMenu(true);

        // Must run after connectivityErrorView is bound, because showInfoBanner writes into that
        // view.
        showVvmUpdatedMessage();
    }

    /**
     * Makes the same view choice as refreshVoicemailList's empty branch, but from the adapter
     * count. An empty list with an active service also invalidates the menu, so
     * onPrepareOptionsMenu runs again.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {

            if (preferences.isServiceActivated()) {
                notActivatedView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                activity.invalidateOptionsMenu();
            } else {
                emptyView.setVisibility(View.GONE);
                notActivatedView.setVisibility(View.VISIBLE);
            }
        } else {
            notActivatedView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the details of a voicemail in the details view of the layout.
     *
     * @param voicemail          The voicemail to show.
     * @param contact            The contact with which the voicemail is associated.
     * @param animate            Whether to expand the details panel.
     * @param startPlayingIfIdle Whether to start the playback of the voicemail.
     */
    final void showVoicemailDetails(Voicemail voicemail, Contact contact, boolean animate, boolean startPlayingIfIdle) {

        // A voicemail needs both content and a positive duration. Otherwise only the control state
        // is updated and the panel, player and activeVoicemail are left as they were. Recovered
        // entries carry duration 1, so they pass.
        boolean hasContent = voicemail.hasContent() && voicemail.getDuration() > 0;

        // While audio plays the controls are left alone, so the pause icon stays on the button.
        if (player != null && player.getState() != VoicemailPlayer.STATE_PLAYING) {
            setPlayControlsEnabled(hasContent);
        }
        // The player loads only when switching to a different voicemail or when none was active.
        // For the same voicemail it only plays, and only when asked, so re-selecting it does not
        // reload it.
        boolean canPlay = hasContent && startPlayingIfIdle;
        if (hasContent) {
            if (null == activeVoicemail || voicemail.getId() != activeVoicemail.getId()) {
                player.load(voicemail.getPlaybackUri(), canPlay);
            } else if (canPlay) {
                player.play();
            }
            activeVoicemail = voicemail;
            activeContactInfo = contact;

            // Runs after activeVoicemail is set but reads the position from the adapter. Callers
            // therefore set the playing id with setPlayingId before calling this method.
            updatePagination();

            VoicemailAdapter.bindContact(contact, contactNameView, contactImageView, context, activeVoicemail);

            // Relative date text with one-second resolution that switches to an absolute date
            // after a week, with apostrophes removed. A timestamp of 0, as on recovered files with
            // no parsed date, shows an empty date instead.
            CharSequence dateCs = DateUtils.getRelativeDateTimeString(getActivity().getApplicationContext(), activeVoicemail.getTimestamp(),
                    DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);

            if (activeVoicemail.getTimestamp() != 0) {
                dateView.setText(dateCs.toString().replaceAll("\'", ""));
            } else {
                dateView.setText("");
            }

            bigDurationView.setText(TimeFormat.formatClock(voicemail.getDuration()));

            // Archived voicemails hide the archive button, and any other voicemail shows it again,
            // since the button is shared by all rows.
            if (activeVoicemail != null && activeVoicemail.isArchivedConfirmed()) {
                getActivity().findViewById(R.id.archive_button).setVisibility(View.GONE);
            } else {
                getActivity().findViewById(R.id.archive_button).setVisibility(View.VISIBLE);
            }

            if (animate) {
                if (activeVoicemail != null) {

                    String description;

                    if (activeVoicemail.isImportantConfirmed()) {

                        LOG.info("VoicemailsListFragment.showVoicemailDetails() : favorite voicemail");
                        addFavoriteButton.setImageResource(R.drawable.ic_add_favorite_on_orange);
                        description = getString(R.string.mark_as_not_favorite_button_cd);

                    } else {

                        LOG.info("VoicemailsListFragment.showVoicemailDetails() : not favorite voicemail");
                        addFavoriteButton.setImageResource(R.drawable.ic_add_favorite_off_detailed_black);
                        description = getString(R.string.mark_as_favorite_button_cd);
                    }

                    addFavoriteButton.setContentDescription(description);

                    if (preferences.isMessageTextToBeDisplayed()) {

                        transcriptionDetailsView.setVisibility(View.VISIBLE);

                        if (transcriptionEnabled) {

                            playButton.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.VISIBLE);
                            transcriptionHelpView.setVisibility(View.GONE);

                            if (activeVoicemail.getTranscription() != null && !activeVoicemail.getTranscription().isEmpty()) {
                                transcriptionView.setText(activeVoicemail.getTranscription());
                            } else {
                                transcriptionView.setText(getResources().getString(R.string.unavailable_transcription_message));
                            }

                        } else {

                            playButton.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.VISIBLE);
                            transcriptionHelpView.setVisibility(View.VISIBLE);
                            transcriptionView.setText(getResources().getString(R.string.default_transcription_message));

                        }

                        // Here the more button needs a transcription longer than 200 characters.
                        // For example, 150 characters hide it here but show it after a tap on the
                        // collapsed panel.
                        if (activeVoicemail.hasTranscription() && activeVoicemail.getTranscription() != null
                                && activeVoicemail.getTranscription().length() > 200) {
                            detailsMoreView.setVisibility(View.VISIBLE);
                        } else {
                            detailsMoreView.setVisibility(View.GONE);
                        }

                    } else {

                        transcriptionDetailsView.setVisibility(View.GONE);

                    }
                }

                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                OrangeVoicemailApplication.getEventBus().logViewItem(getActivity(), "voicemail_detail");
            }

            // A URI string inside the voicemail directory marks a file-only entry. It cannot be
            // favorited, and its transcription area is hidden even after the branch above showed
            // it.
            if (activeVoicemail != null && activeVoicemail.getUri() != null && activeVoicemail.getUri().toString() != null
                    && activeVoicemail.getUri().toString().startsWith(voicemailStorage.getVoicemailDir())) {

                addFavoriteButton.setVisibility(View.GONE);
                transcriptionDetailsView.setVisibility(View.GONE);

            } else {

                addFavoriteButton.setVisibility(View.VISIBLE);
            }

            // Logs the duration truncated to int on every successful show, including re-shows
            // after a favorite toggle.
            OrangeVoicemailApplication.getEventBus().logEventWithInt(getActivity(), "voicemail_duration", (int) activeVoicemail.getDuration());
        }

    }

    /**
     * Rescans the voicemail directory, stores the file names, rebuilds recoveredVoicemails and
     * merges non-duplicates into the voicemails field. Merging is skipped when the store returned
     * no voicemails; refreshVoicemailList merges into the adapter separately. Analytics fire only
     * when the number of files changed since the last scan, for example 3 before and 4 now.
     */
    private void checkArchivedVoicemails() {

        int nbRecoveredTmp = 0;

        if (preferences.getRecoveredVoicemails() != null) {
            nbRecoveredTmp = preferences.getRecoveredVoicemails().size();
        }

        LOG.info("checkArchivedVoicemails() : previous recovered voicemails == " + nbRecoveredTmp);

        // put recovered voicemails
        preferences.setRecoveredVoicemails(listAudioFiles(voicemailStorage.getVoicemailDir()));

        // count recovered voicemails
        int nbRecoveredTmpCurrent = 0;

        if (preferences.getRecoveredVoicemails() != null) {
            nbRecoveredTmpCurrent = preferences.getRecoveredVoicemails().size();
        }

        LOG.info("checkArchivedVoicemails() : current recovered voicemails = " + nbRecoveredTmpCurrent);

        recoveredVoicemails = getRecoveredVoicemails2(voicemailStorage.getVoicemailDir(), preferences.getRecoveredVoicemails());
        // Merging requires a non-empty voicemails list. Candidates are compared with the
        // voicemails field, which may already hold entries merged by an earlier call.
        if (recoveredVoicemails != null && !recoveredVoicemails.isEmpty() && !voicemails.isEmpty()) {
            List<Voicemail> values = new ArrayList<>();
            for (Voicemail item : recoveredVoicemails) {
                if (!isDuplicateVoicemail(voicemails, item)) {
                    LOG.info("checkArchivedVoicemails() : - add recovered voicemails = " + item.getArchiveName());
                    values.add(item);
                } else {
                    LOG.info("checkArchivedVoicemails() : X " + item.getArchiveName() + " already exists");
                }
            }
            if (values.size() > 0) {
                voicemails.addAll(values);
            }
        }

        if (nbRecoveredTmp != nbRecoveredTmpCurrent) {

            OrangeVoicemailApplication.getEventBus().logEventWithInt(getActivity(), "nb_recovered_voicemails", nbRecoveredTmpCurrent);
            LOG.info("checkArchivedVoicemails() : send analytics current recovered voicemails = " + nbRecoveredTmpCurrent);

        } else {
            LOG.info("checkArchivedVoicemails() : no change");
        }
    }

    /**
     * Must be called only while actionMode is set, because updateSelectionTitle writes the count
     * into it.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        updateSelectionTitle();
    }

    /**
     * A recovered entry counts as a duplicate of a listed one only if all of these hold: both
     * timestamps are non-zero, the candidate has an archive name, and the two timestamps differ by
     * less than 60 000 ms. It must also share an archive name or match a number. The difference is
     * taken in either direction. A null or empty list, or a null candidate, gives false.
     */
    private boolean isDuplicateVoicemail(List<Voicemail> voicemails, Voicemail voicemail) {
        if (voicemails == null || voicemails.isEmpty() || voicemail == null) {
            return false;
        }
        for (Voicemail item : voicemails) {
            // check voicemail time
            if (item != null && item.getTimestamp() != 0 && voicemail.getTimestamp() != 0) {

                // check diff between two voicemails timing
                long delay = Math.abs(item.getTimestamp() - voicemail.getTimestamp());
                // Example: a listed item with number 123 at time T and a recovered entry named 123
                // at T plus 30 000 ms match. At T plus 60 000 ms they do not, because the bound is
                // strict.
                if (delay < 60000 && voicemail.getArchiveName() != null) {

                    // check voicemail name
                    if (item.getArchiveName() != null && item.getArchiveName().equals(voicemail.getArchiveName())) {
                        LOG.info("checkExistingVoicemail() : " + item.getArchiveName() + " = " + voicemail.getArchiveName());
                        return true;
                    }

                    // check voicemail number
                    if (item.getNumber() != null && item.getNumber().equals(voicemail.getArchiveName())) {
                        LOG.info("checkExistingVoicemail() : " + item.getNumber() + " = " + voicemail.getArchiveName());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. Because
     * that exception is caught and logged, this method works whether or not registration happened.
     */
    private void unregisterAuthReceiver(Context context) {
        try {
            context.unregisterReceiver(authErrorReceiver);
        } catch (IllegalArgumentException ex) {
            LOG.error(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Shows the updated banner only for an install past its first launch whose update flag is
     * still set, then clears both flags, so it appears at most once. onCreateView reads
     * isFirstLaunch before initViews reaches this call, so the first-launch folder scan still sees
     * true.
     */
    private void showVvmUpdatedMessage() {
        if (!preferences.isFirstLaunch()) {
            if (preferences.isFirstLaunchSinceUpdateV3()) {
                showInfoBanner(R.string.vvm_updated, true, "tag_dont_track", R.string.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideConnectivityError();
                    }
                });
            }
        }
        preferences.setFirstLaunch(false);
        preferences.setFirstLaunchSinceUpdateV3(false);
    }

    private void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(localReceiver);
    }

    /**
     * Finds the newest voicemail timestamp on a background thread and stores it under
     * last_notify_time. With no voicemails, or only zero timestamps, nothing is written.
     */
    private void checkNotifError() {

        // Copied on the calling thread so the background loop iterates a snapshot rather than the
        // field the UI keeps changing.
        final List<Voicemail> voicemailsCopy = new ArrayList<>(voicemails);

        new Thread(new Runnable() {

            public void run() {

                long lastNotifyTime = Preferences.getInstance(activity.getApplicationContext()).getLong2("last_notify_time");
                long newNotifyTimeTmp = 0;

                if (voicemailsCopy.size() > 0) {
                    try {
                        int missVoicemailCount = 0;

                        for (Voicemail voicemail : voicemailsCopy) {

                            if (voicemail.getTimestamp() > newNotifyTimeTmp) {
                                newNotifyTimeTmp = voicemail.getTimestamp();
                            }

                            if (lastNotifyTime != 0) {
                                LOG.info("checkNotifError() : missVoicemailCount = " + missVoicemailCount);
                            }
                        }
                    } catch (Exception e) {
                        LOG.error(e.getMessage());
                    }
                }

                // A zero result means no usable timestamp, and writing it would overwrite the
                // stored value, so it is skipped.
                if (newNotifyTimeTmp > 0) {
                    Preferences.getInstance(activity.getApplicationContext()).putLong("last_notify_time", newNotifyTimeTmp);
                }
            }
        }).start();
    }

    /**
     * Counts 0 and 1 use the singular string and 2 or more the plural one. The count is passed as
     * a string argument.
     */
    private void updateSelectionTitle() {
        String title;
        if (adapter.getSelectedCount() < 2) {
            title = getString(R.string.selected_count, "" + adapter.getSelectedCount());
        } else {
            title = getString(R.string.selected_count_plural, "" + adapter.getSelectedCount());
        }
        actionMode.setTitle(title);
    }

    /**
     * Copies non-duplicate files from an older directory into the current voicemail directory. It
     * replaces the recoveredVoicemails field with entries from that older directory; the
     * checkArchivedVoicemails call in onResume rebuilds it from the current one.
     */
    private void checkPreviousArchivedVoicemails(String directoryPath) {

        preferences.setOldRecoveredVoicemails(listAudioFiles(directoryPath));

        recoveredVoicemails = getRecoveredVoicemails2(directoryPath, preferences.getOldRecoveredVoicemails());
        if (recoveredVoicemails != null && !recoveredVoicemails.isEmpty()) {

            LOG.info("checkPreviousArchivedVoicemails() : voicemail to recover = " + recoveredVoicemails.size());

            List<Voicemail> values = new ArrayList<>();
            for (Voicemail item : recoveredVoicemails) {
                if (!isDuplicateVoicemail(voicemails, item)) {
                    LOG.info("checkPreviousArchivedVoicemails() : - add recovered voicemail = " + item.getFileName());

                    // Each non-duplicate is copied into the current voicemail directory under its
                    // own file name. saveFile also receives that name with .copy appended.
                    String destinationFilePath = voicemailStorage.generateVoicemailFilePathByName(item.getFileName());

                    LOG.info("checkPreviousArchivedVoicemails() : - destination file path = " + destinationFilePath);
                    LOG.info("checkPreviousArchivedVoicemails() : uri = " + item.getUri());
                    LOG.info("checkPreviousArchivedVoicemails() : media uri = " + item.getPlaybackUri());

                    String targetFileName = item.getFileName().concat(".copy");

                    VoicemailUtils.saveFile(context, item.getPlaybackUri(), destinationFilePath, targetFileName);

                    VoicemailImpl.Builder voicemailBuilder = VoicemailImpl.toBuilder(item);
                    voicemailBuilder.setUri(Uri.fromFile(new File(destinationFilePath)));
                    values.add(voicemailBuilder.build());

                } else {
                    LOG.info("checkPreviousArchivedVoicemails() : X " + item.getArchiveName() + " already exists in list");
                }
            }
        }
    }

    /**
     * Example: fraction 0.25 with a duration of 40 shows 10, formatted by TimeFormat.formatClock.
     * Without an active voicemail the label is left unchanged.
     */
    private void updateCurrentDuration(float fraction) {
        if (activeVoicemail != null) {
            currentDurationView.setText(TimeFormat.formatClock((long) (fraction * activeVoicemail.getDuration())));
        }
    }

    /**
     * Deletes all selected rows. Before Android Q the rows are removed here; on Q and later the
     * list only changes through refreshVoicemailList at the end.
     */
    private void deleteMultipleVoicemails() {

        List<Integer> indexes = adapter.getSelectedPositions();

        // The Bundle constructor argument is an initial capacity. The selection count is not
        // stored as a value in it.
        OrangeVoicemailApplication.getEventBus().logEvent(context, "click_multiple_delete_yes", new Bundle(adapter.getSelectedCount()));

        List<Voicemail> selectedVoicemails = new ArrayList<>();

        // Walks positions from last to first. With positions in ascending order, removing a row
        // before Q then does not shift the rows still to be read.
        for (int i = indexes.size() - 1; i >= 0; i--) {

            int position = indexes.get(i);

            // Each voicemail is read from the adapter before its row can be removed.
            if (adapter.getVoicemailCount() > 0) {
                selectedVoicemails.add(adapter.getVoicemailAt(position));
                // check os version
                if (!VoicemailUtils.isAndroidQOrLater()) {
                    adapter.removeAt(position);
                }
            }
        }

        // Finishing the mode runs onDestroyActionMode, which clears the adapter selection. That is
        // why the positions were used first.
        if (actionMode != null)
            actionMode.finish();

        if (selectedVoicemails.size() > 0) {

            // closing details panel
            java.util.Timer timer = new java.util.Timer();
            // After 500 ms, a timer thread stops the player and clears activeVoicemail. Only the
            // panel change is posted to the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    player.stop();
                    activeVoicemail = null;
                    getActivity().runOnUiThread(() -> hidePanel());
                }

                private void hidePanel() {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            }, 500);

            // keep selection with items with content in DB for removing
            List<Voicemail> voicemailsToDelete = removeAudioFiles(selectedVoicemails);

            // The directory is rescanned only after removeAudioFiles, so deleted files do not
            // come back as recovered entries.
            preferences.setRecoveredVoicemails(listAudioFiles(voicemailStorage.getVoicemailDir()));

            recoveredVoicemails = getRecoveredVoicemails2(voicemailStorage.getVoicemailDir(), preferences.getRecoveredVoicemails());

            try {
                LOG.info("deleteMultipleVoicemails() : delete from source interface");
                // Only entries with a store row are deleted from the store. File-only entries
                // leave the list because their files were removed before the rescan.
                syncManager.deleteVoicemails(voicemailsToDelete);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs even when the store deletion threw, so the list reflects whatever was actually
            // removed.
            refreshVoicemailList();

        } else {
            LOG.info("deleteMultipleVoicemails() : no voicemails");
        }
    }

    /**
     * Clears both keep-awake mechanisms, then picks one while playing: a wake lock when the
     * speaker is off, the keep-screen-on window flag when it is on. When playback stops both stay
     * cleared. It is called on playback start and stop and after each speaker toggle.
     */
    private void updateWakeLock() {
        // Update whether we should keep the CPU on and the screen brightness
        releaseWakeLock();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (player.isPlaying()) {

            if (!speakerOn) {
                wakeLock = VoicemailUtils.acquireWakeLock(getActivity().getApplicationContext());
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Removes the share copy named by voicemailFileName from the shared directory, if present.
     * shareVoicemail calls it before writing a new copy, and onDestroy calls it at teardown.
     */
    private void deleteSharedFile() {
        String path = voicemailStorage.generateSharedVoicemailFilePathByName(voicemailFileName);
        LOG.info("deleteSharedFile() : try to delete " + path);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            LOG.info("deleteSharedFile() : - delete " + path);
        }
    }

    /**
     * Deletes the voicemail the adapter marks as playing, or activeVoicemail when no row has that
     * id. Non-archived voicemails are deleted from the store. Archived ones lose their audio file
     * first, and removeAudioFile decides whether a store row exists. A store failure returns early
     * and leaves the row, player and panel as they were.
     */
    private void deleteVoicemail2() {

        long voicemailId = adapter.getPlayingId();

        LOG.info("deleteVoicemail() : voicemail id = " + voicemailId);

        boolean isInDatabase = false;

        // The adapter copy is preferred because it carries the row's current flags.
        Voicemail voicemail = adapter.findById(voicemailId);
        if (voicemail == null) {
            voicemail = activeVoicemail;
        }

        if (voicemail != null) {
            LOG.info("deleteVoicemail() : voicemail is archived");
            LOG.info("deleteVoicemail() : voicemail scheme = " + voicemail.getUri().getScheme());

            isInDatabase = true;
            // For archived voicemails, the result of removeAudioFile replaces the default of true
            // set just above.
            if (voicemail.isArchivedConfirmed()) {

                LOG.info("deleteVoicemail() : voicemail is archived");
                LOG.info("deleteVoicemail() : " + voicemail.toString());
                isInDatabase = removeAudioFile(voicemail);
                LOG.info("deleteVoicemail() : voicemail is in database");

                // The rescan runs after the file is removed, so the deleted file does not come
                // back as a recovered entry.
                preferences.setRecoveredVoicemails(listAudioFiles(voicemailStorage.getVoicemailDir()));

                recoveredVoicemails = getRecoveredVoicemails2(voicemailStorage.getVoicemailDir(), preferences.getRecoveredVoicemails());
            }

            if (isInDatabase) {
                try {
                    LOG.info("deleteVoicemail() : delete from source interface");
                    syncManager.deleteVoicemail(voicemail);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The early return keeps the panel open on the voicemail that could not be
                    // deleted.
                    return;
                }
            }

            // Same rule as in deleteMultipleVoicemails: from Android Q on, the row goes away only
            // through the refresh below.
            if (!VoicemailUtils.isAndroidQOrLater()) {
                adapter.removeById(voicemail.getId());
            }

            // The player stops and the panel hides before the refresh, so no stale details remain
            // for a removed row.
            player.stop();
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            activeVoicemail = null;

            refreshVoicemailList();
        }
    }

    /**
     * Stops checkContactPermissions from showing the rationale again for the life of this fragment
     * instance.
     */
    public void onContactPermissionDenied() {
        contactPermissionRequested = true;
        hidePermissionError();
    }

    public VoicemailPlayer getPlayer() {
        return player;
    }

    public VoicemailAdapter getAdapter() {
        return adapter;
    }

    /**
     * Hides the permission banner, then restarts the adapter's query thread so rows are queried
     * again.
     */
    public void refreshAdapter() {
        hidePermissionError();
        adapter.stopQueryThread();
        adapter.ensureQueryThread();
    }

    /**
     * Opens a name dialog. The default name is the contact's display name, else its number, else
     * the existing archive name when already archived. The positive button asks the store to
     * archive; on result 1 the row is renamed, a copy is saved to the voicemail directory and the
     * archive button is hidden. markMissingContentAsFailed and triggerFullSync run as the dialog
     * opens, not after confirmation.
     */
    public void archiveVoicemail() {

        if (activeVoicemail == null) {
            return;
        }

        // Requires activeContactInfo, which showVoicemailDetails sets together with
        // activeVoicemail.
        String defaultName = activeContactInfo.getDisplayName();

        if (activeContactInfo.getDisplayName() == null) {
            defaultName = activeContactInfo.getNumber();
        }

        if (activeVoicemail != null
                && activeVoicemail.isArchivedConfirmed()
                && activeVoicemail.hasArchiveName()
                && !activeVoicemail.getArchiveName().isEmpty()) {
            defaultName = activeVoicemail.getArchiveName();
        }

        archiveNameEditText = VoicemailUtils.showEditTextDialog((Activity) context, defaultName,
                R.string.cancel, R.string.archive_button_cd,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { // positive

                        // The typed name is XML-escaped, and that escaped form becomes both the
                        // archive name and the file name prefix.
                        final String newName = VoicemailUtils.escapeXml(archiveNameEditText.getText().toString());

                        LOG.info("New name = " + newName);

                        try {
                            int archive = archiveVoicemailFile(activeVoicemail);
                            if (archive == 1) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // activeVoicemail is checked again on the UI thread, since
                                        // it may have been cleared after the store call returned.
                                        if (activeVoicemail != null) {

                                            Voicemail voicemail = adapter.archiveById(activeVoicemail.getId(), newName);

                                            String destinationPath = buildArchiveFileName(newName, voicemail);

                                            LOG.info("grantedStoragePermissionForArchive() : vm name = " + destinationPath);

                                            String path = voicemailStorage.generateVoicemailFilePathByName(destinationPath);

                                            LOG.info("grantedStoragePermissionForArchive() : destination path = " + path);

                                            LOG.info("grantedStoragePermissionForArchive() : uri = " + voicemail.getUri());
                                            LOG.info("grantedStoragePermissionForArchive() : media uri = " + voicemail.getPlaybackUri());

                                            VoicemailUtils.saveFile(context, voicemail.getPlaybackUri(), path, destinationPath);

                                            if (preferences.isShowArchivedMessageAlert()) {
                                                VoicemailUtils.showArchiveMessageInfoDialog((Activity) context, preferences, R.string.ok, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                }, null);
                                            }

                                            getActivity().findViewById(R.id.archive_button).setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, null); // negative

        // Runs right after the dialog is shown, whatever the user chooses.
        adapter.markMissingContentAsFailed();

        syncManager.triggerFullSync();
    }

    /**
     * Shares the active voicemail as an audio/AMR attachment through a chooser, with subject and
     * body built from contact name, date, time and transcription. A file-only entry is shared from
     * its own path. Any other entry is first copied to the shared file path, replacing an older
     * copy.
     */
    public void shareVoicemail() {

        if (activeVoicemail != null) {

            String fileName;

            if (activeVoicemail.hasArchiveName()) {
                fileName = activeVoicemail.getArchiveName();
                LOG.info("grantedStoragePermissionForShare() : filename (archived) = " + fileName);
            } else if (activeVoicemail.hasData()) {
                fileName = activeVoicemail.getData();
                LOG.info("grantedStoragePermissionForShare() : filename (data) = " + fileName);
            }

            String contactName = null;
            if (activeContactInfo != null) {
                contactName = activeContactInfo.getDisplayName();
                if (contactName == null) {
                    contactName = activeContactInfo.getNumber();
                }
            }

            final String sharePath = voicemailStorage.generateSharedVoicemailFilePathByName(voicemailFileName);
            LOG.info("grantedStoragePermissionForShare() : destination path = " + sharePath);

            File file;

            // A URI string inside the voicemail directory is used directly as the file path, so no
            // copy is made.
            if (activeVoicemail.getUri() != null
                    && activeVoicemail.getUri().toString() != null
                    && activeVoicemail.getUri().toString().startsWith(voicemailStorage.getVoicemailDir())) {
                file = new File(activeVoicemail.getUri().toString());
                LOG.info("grantedStoragePermissionForShare() : saved file (recovered) = " + file.getAbsolutePath());
            } else {
                // The older shared copy is removed first, so the save writes a fresh file under
                // the same name.
                deleteSharedFile(); // delete file if exist before to save the new file
                file = VoicemailUtils.saveFileToMusicRoot(context, activeVoicemail.getPlaybackUri(), sharePath, voicemailFileName);
                LOG.info("grantedStoragePermissionForShare() : saved file = " + file.getAbsolutePath());
            }

            // The FileProvider authority is the package name plus .provider, and the same URI is
            // built for the log, the stream extra and the grants.
            LOG.info("grantedStoragePermissionForShare() : URI = " + FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", file).toString());

            LOG.info("grantedStoragePermissionForShare() : file saved");

            // A missing transcription becomes an empty string in the message body.
            String text = activeVoicemail.getTranscription();
            if (text == null) {
                text = "";
            }

            String emailBody = getString(R.string.mail_voicemail_text,
                    DateUtils.formatDateTime(
                            getActivity().getApplicationContext(),
                            activeVoicemail.getTimestamp(),
                            DateUtils.FORMAT_SHOW_DATE),
                    DateUtils.formatDateTime(
                            getActivity().getApplicationContext(),
                            activeVoicemail.getTimestamp(),
                            DateUtils.FORMAT_SHOW_TIME),
                    contactName, text);

            String subject = getString(R.string.mail_voicemail_subject, contactName);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/AMR");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()
                    + ".provider", file));
            intent.putExtra(Intent.EXTRA_TEXT, emailBody);

            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.send_by_mail));

            // Every app able to handle the chooser intent is granted read and write access to the
            // file URI, beyond the read flag on the intent itself.
            for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()
                        + ".provider", file),
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivity(chooserIntent);

        }
    }

    /**
     * Only checks the two storage permissions and requests nothing. Callers ask with
     * requestStoragePermission when this returns false.
     */
    public boolean hasStoragePermission() {
        if (!PermissionUtils.hasPermissions(activity, STORAGE_PERMISSIONS)) {
            LOG.info("Storage permissions has NOT been granted. Requesting permissions.");
            return false;
        } else {
            LOG.info("Storage permissions have already been granted.");
        }
        return true;
    }

    public void hideConnectivityError() {
        connectivityErrorView.setVisibility(View.GONE);
    }

    public void hidePermissionError() {
        permissionErrorView.setVisibility(View.GONE);
    }

    public void hideSyncError() {
        syncErrorView.setVisibility(View.GONE);
    }

    /**
     * Returns the store's result. archiveVoicemail continues only when it is 1.
     */
    public int archiveVoicemailFile(final Voicemail voicemail) throws IOException {
        return syncManager.archive(voicemail.getUri(), voicemail);
    }

    /**
     * Returns true when the panel is not yet bound, or when an expanded panel is hidden and
     * playback paused. Otherwise it returns false, leaving the back press to the host.
     */
    public boolean handleBackPressed() {
        if (slidingPanel == null) {
            return true;
        }
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            OrangeVoicemailApplication.getEventBus().logViewItem(getActivity(), "voicemail_list");
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            VoicemailPlayer player = getPlayer();
            if (player != null) {
                player.pause();
            }
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return voicemailsRecyclerView;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Darkens the panel as it opens. Offset 0 gives grey level 255, offset 1 gives 240, and
        // offset 0.5 gives 247 after truncation.
        int color = (int) (255 - 15 * slideOffset);
        detailsPanelView.setBackgroundColor(Color.rgb(color, color, color));
    }

    /**
     * hostCallbacks is the activity from onAttach. An anchored or expanded panel reports a cancel
     * (the host locks the drawer while the details show), a collapsed one a confirm (drawer mode),
     * and expanded and collapsed set panelDragging to false and true. A hidden panel reports
     * nothing: the host's back press unlocks the drawer itself, and a pushed screen keeps its
     * back-button mode. DRAGGING is passed over.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        switch (newState) {
            case ANCHORED:
                onPanelAnchored(panel);
                break;
            case EXPANDED:
                onPanelExpanded(panel);
                break;
            case COLLAPSED:
                onPanelCollapsed(panel);
                break;
            case HIDDEN:
                onPanelHidden(panel);
                break;
            default:
                break;
        }
    }

    public void onPanelAnchored(View view) {
        hostCallbacks.onCancel();
    }

    public void onPanelExpanded(View view) {
        hostCallbacks.onCancel();
        panelDragging = false;
    }

    public void onPanelCollapsed(View view) {
        hostCallbacks.onConfirm();
        panelDragging = true;
    }

    public void onPanelHidden(View view) { /* nop */ }

    /**
     * Deletes one voicemail's audio file and returns whether it also has a store row. A URI string
     * inside the voicemail directory means file only: the name is the data field and false is
     * returned. Otherwise the name comes from buildArchiveFileName when an archive name exists,
     * and true is returned. A null voicemail, or neither case, deletes nothing and returns true.
     */
    public boolean removeAudioFile(final Voicemail voicemail) {

        boolean isInDatabase = true;

        if (voicemail != null) {

            String fileName = null;
            String path = null;

            if (voicemail.getUri() != null
                    && voicemail.getUri().toString() != null
                    && voicemail.getUri().toString().startsWith(voicemailStorage.getVoicemailDir())) {
                isInDatabase = false;
                fileName = voicemail.getData();
                LOG.info("removeAudioFile() : filename = " + fileName);
                LOG.info("removeAudioFile() : uri = " + voicemail.getUri());
            } else if (voicemail.getArchiveName() != null) {
                fileName = buildArchiveFileName(voicemail.getArchiveName(), voicemail);
                LOG.info("removeAudioFile() : filename archived = " + fileName);
                LOG.info("removeAudioFile() : uri = " + voicemail.getUri());
            }

            if (fileName != null) {

                path = voicemailStorage.generateVoicemailFilePathByName(fileName);

                LOG.info("removeAudioFile() : destination path = " + path);

                // The voicemail and the generated path are both passed, so VoicemailUtils can pick
                // how to delete.
                VoicemailUtils.deleteVoicemailFile(activity, context, voicemail, path);
            }

        }

        LOG.info("removeAudioFile() : is in database = " + isInDatabase);

        return isInDatabase;
    }

    public void requestStoragePermission(int requestCode) {
        PermissionUtils.requestPermissions(activity, STORAGE_PERMISSIONS, requestCode);
    }

    public void onContactPermissionGranted() {
    }

    /* Player callbacks */
    @Override
    public void onPrepared2() {

        // Marks the active voicemail as read once the player has prepared it. A missing active
        // voicemail, or one already read, is skipped.
        Voicemail playingVoicemail = activeVoicemail;
        if (playingVoicemail == null) {
            LOG.info("onPlayerPrepared() : player prepared, but no active voicemail. Abort mark as read.");
            return;
        } else if (playingVoicemail.isRead()) {
            LOG.info("onPlayerPrepared() : player prepared, but voicemail already read. Abort mark as read.");
            return;
        }

        LOG.info("onPlayerPrepared() : player prepared, trying to mark as read. mActiveVoicemail=" + activeVoicemail);
        try {
            int update = markAsRead(activeVoicemail);
            // Success means exactly one updated row. The adapter change runs on the UI thread,
            // whatever thread calls this, and re-checks activeVoicemail there.
            if (update == 1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activeVoicemail != null) {
                            LOG.info("onPlayerPrepared() : mark as read voicemail id = " + activeVoicemail.getId());
                            adapter.markAsReadById(activeVoicemail.getId());
                        }
                    }
                });
            }
        } catch (IOException e) {
            LOG.info("onPlayerPrepared() : something wrong " + e.toString());

        }
    }

    @Override
    public void onProgress(final float fraction) {
        // Example: fraction 0.25 with a seek bar maximum of 100 sets progress 25. The view update
        // is posted to the UI thread, while adapter.onProgress runs on the calling thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress((int) (fraction * seekBar.getMax()));
                updateCurrentDuration(fraction);
            }
        });
        adapter.onProgress(fraction);
    }

    @Override
    public void onPlaybackStarted() {
        // The icon changes only while the button is enabled, so the spinner set by
        // setPlayControlsEnabled(false) stays visible.
        if (playButton.isEnabled()) {
            playButton.setImageResource(R.drawable.ic_pause_read_orange);
        }
        adapter.onPlaybackStarted();
        updateWakeLock();
    }

    @Override
    public void onPlaybackStopped() {
        if (playButton.isEnabled()) {
            playButton.setImageResource(R.drawable.ic_play_read);
        }
        adapter.onPlaybackStopped();
        updateWakeLock();
    }

    @Override
    public void onPlaybackError(int error) {
        // Errors are treated like a stop, so the icons, adapter state and wake lock are reset.
        onPlaybackStopped();
    }

    /**
     * Returns plain file names, not paths, of the regular files in path. The list is empty, never
     * null, when the directory yields no files.
     */
    public List<String> listAudioFiles(final String path) {

        List<String> list = new ArrayList<>();

        File[] files = voicemailStorage.getFilesFromDirectory(path);

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null && file.isFile() && file.exists()) {
                    list.add(file.getName());
                    LOG.info("setAudioFilesListFromDirectory() : - " + file.getName());
                }
            }
        } else {
            LOG.info("setAudioFilesListFromDirectory() : no recovered files");
        }
        return list;
    }

    /**
     * Applies the setting through the player with the application context. The speakerOn field
     * itself is changed by the callers.
     */
    public void setSpeakerphone(Context context, boolean speakerOn) {
        player.setLoudspeaker(getActivity().getApplicationContext(), speakerOn);
    }

    @Override
    public void onVoicemailClick(View target, Voicemail voicemail) {

        // Starts selection mode with the clicked row selected. While a mode is already active this
        // does nothing, and onVoicemailAction toggles rows instead.
        if (actionMode != null) {
            return;
        }

        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        OrangeVoicemailApplication.getEventBus().logEvent(activity, "longpress_delete_list", null);

        // Start the CAB using the ActionMode.Callback defined above
        toggleSelection(voicemailsRecyclerView.getChildLayoutPosition(target));
    }

    @Override
    public void refreshList() {
        // Adapter callback that only ticks the select-all box, leaving the adapter's selection
        // unchanged.
        selectAllCheckBox.setChecked(true);
    }

    /**
     * Shows a one-button banner with a timeout in connectivityErrorView. A null tag or
     * tag_dont_track skips analytics, and any other tag is logged as an event.
     */
    public void showInfoBanner(int textId, boolean withDismissButton, final String GA_TAG, int buttonTextId, View.OnClickListener listener) {
        ErrorModals.showStatusWithTimeout(activity, connectivityErrorView, textId, withDismissButton, true, buttonTextId, listener);

        if (GA_TAG != null && !GA_TAG.equals("tag_dont_track")) {
            OrangeVoicemailApplication.getEventBus().logEventWithOptionalParam(activity, GA_TAG, "");
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Before Q, deletion waits for a yes/no dialog with singular or plural text. From Q on,
        // deleteMultipleVoicemails runs at once. The delete item returns true even when nothing is
        // selected.
        switch (item.getItemId()) {
            case R.id.action_delete:
                // delete however many you want
                if (adapter.getSelectedCount() > 0) {
                    // check android version
                    if (VoicemailUtils.isAndroidQOrLater()) {
                        deleteMultipleVoicemails();
                    } else {
                        int textResId;
                        if (adapter.getSelectedCount() < 2) {
                            textResId = R.string.greeting_confirm_delete_voicemail;
                        } else {
                            textResId = R.string.greeting_confirm_delete_voicemails;
                        }
                        VoicemailUtils.showSimpleDialogWithText(getActivity(), getString(R.string.greeting_confirm_delete_title),
                                getString(textResId, adapter.getSelectedCount()), R.string.no, R.string.yes, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteMultipleVoicemails();
                                    }
                                });
                    }
                }
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the outcome of the request made under VoicemailUtils.requestCode. Nothing in
        // the list is changed here.
        try {
            // check current request
            if (requestCode == VoicemailUtils.requestCode) {

                if (resultCode == Activity.RESULT_OK) { // the user has clicked on "Delete"
                    LOG.info("onActivityResult() : delete ok");
                    Uri deletedUri = null;
                    // check if there is returned data
                    if (data != null) {
                        deletedUri = data.getData();
                    }
                    if (deletedUri != null) {
                        LOG.info("onActivityResult() : deleted uri = " + deletedUri);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) { // the user has clicked on "Cancel"
                    LOG.info("onActivityResult() : cancel deletion");
                } else {
                    LOG.info("onActivityResult() : unknown result code " + resultCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement DialogCallbacks, or this cast throws ClassCastException when the
        // fragment is attached.
        hostCallbacks = (DialogCallbacks) activity;
        this.activity = (Activity) activity;
        // Registering here, before onCreate, lets list refresh broadcasts arrive for as long as
        // the fragment is attached.
        registerLocalReceiver(this.activity);
    }

    @Override
    public void onClick(View view) {

        // Central handler for the details panel buttons. Every click, handled or not, is logged by
        // view id at the end.
        int id = view.getId();

        switch (id) {
            case R.id.voicemail_transcription_help:
                OrangeAuthenticationActivity.launch(getActivity());
                getActivity().overridePendingTransition(R.anim.slide_left_out, R.anim.slide_left_in);
                OrangeVoicemailApplication.getEventBus().logEvent(getActivity(), "click_more_v2t", null);
                break;
            case R.id.send_sms_button:
                if (activeVoicemail != null) {
                    Contact.sendSms(getActivity(), activeVoicemail.getNumber());
                }
                break;
            case R.id.call_button:
                if (activeVoicemail != null) {
                    Contact.dial(getActivity(), activeVoicemail.getNumber());
                }
                break;
            case R.id.contact_image:
                if (activeVoicemail != null) {
                    Contact.addContact(getActivity(), activeVoicemail.getNumber());
                }
                break;
            // From Q on, deleteVoicemail2 runs at once. Before Q it runs only after a yes/no
            // confirmation dialog.
            case R.id.delete_button:
                // check android version
                if (VoicemailUtils.isAndroidQOrLater()) {
                    deleteVoicemail2();
                } else {
                    VoicemailUtils.showSimpleDialogWithResIds(getActivity(), R.string.greeting_confirm_delete_title,
                            R.string.greeting_confirm_delete_voicemail, R.string.no, R.string.yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteVoicemail2();
                                }
                            }, null);
                }
                break;
            // Needs storage permission. Without it, this asks with request code 5 and does not
            // archive now.
            case R.id.archive_button:
                if (hasStoragePermission()) {
                    archiveVoicemail();
                } else {
                    requestStoragePermission(5);
                }
                break;
            case R.id.share_button:
                if (hasStoragePermission()) {
                    shareVoicemail();
                } else {
                    requestStoragePermission(3);
                }
                break;
            // The icon set here shows the state before the toggle, but showVoicemailDetails with
            // animate true redraws it from the toggled voicemail. If the store call throws, the
            // adapter row is toggled back, so its favorite state is unchanged.
            case R.id.add_favorite_button:
                if (activeVoicemail != null) {

                    String description;

                    if (activeVoicemail.isImportantConfirmed()) {

                        LOG.info("VoicemailsListFragment.onClick() : favorite voicemail");
                        addFavoriteButton.setImageResource(R.drawable.ic_add_favorite_on_orange);
                        description = getString(R.string.mark_as_not_favorite_button_cd);

                    } else {

                        LOG.info("VoicemailsListFragment.onClick() : not favorite voicemail");
                        addFavoriteButton.setImageResource(R.drawable.ic_add_favorite_off_detailed_black);
                        description = getString(R.string.mark_as_favorite_button_cd);
                    }

                    addFavoriteButton.setContentDescription(description);

                    Voicemail voicemail = getAdapter().toggleImportantById(activeVoicemail.getId());
                    if (voicemail != null) {
                        try {
                            setFavorite(voicemail);
                        } catch (IOException e) {
                            LOG.error("VoicemailsListFragment.onClick() : exception " + e.getMessage());
                            voicemail = getAdapter().toggleImportantById(voicemail.getId());
                        }

                        activeVoicemail = voicemail;
                        updatePagination();

                        // Re-shows the details without starting playback. The same voicemail id
                        // means the player is not reloaded.
                        showVoicemailDetails(activeVoicemail, activeContactInfo, true, false);
                    }
                }
                break;
            case R.id.details_more:
                View playPanel = getActivity().findViewById(R.id.details_player);

                // Hides the player area and shows the expand icon when collapsing, and does the
                // opposite when expanding.
                if (detailsExpanded) {
                    detailsMoreView.setImageResource(R.drawable.ic_expand_more);
                    playPanel.setVisibility(View.GONE);
                } else {
                    detailsMoreView.setImageResource(R.drawable.ic_expand_less);
                    playPanel.setVisibility(View.VISIBLE);
                }

                detailsExpanded = !detailsExpanded;

                break;
            case R.id.play_voicemail_button:
                player.togglePlayPause();
                break;
            case R.id.previous_voicemail:
                // Moves to the previous row only when it has content. Playback is paused and that
                // row's details are shown without starting it. A row without content is not
                // skipped over, so the move simply does not happen.
                int currentIndex = adapter.getPlayingPosition();
                if (currentIndex > 0) {
                    Voicemail vm = adapter.getVoicemailAt(currentIndex - 1);
                    if (vm != null && vm.hasContent()) {
                        String name = activity.getString(R.string.name_hidden_number);
                        Contact contact = Contact.lookup(getActivity(), vm.getNumber(), name);
                        boolean openDetails = true;
                        boolean startPlaying = false;
                        adapter.setPlayingId(vm.getId());
                        if (player != null && player.getState() == VoicemailPlayer.STATE_PLAYING) {
                            player.pause();
                        }
                        showVoicemailDetails(vm, contact, openDetails, startPlaying);
                    }
                }
                break;
            case R.id.next_voicemail:
                // Mirrors the previous button. It requires a row after the playing position that
                // has content.
                if (adapter.getPlayingPosition() < (adapter.getVoicemailCount() - 1)) {
                    Voicemail vm = adapter.getVoicemailAt(adapter.getPlayingPosition() + 1);
                    if (vm != null && vm.hasContent()) {
                        String name = activity.getString(R.string.name_hidden_number);
                        Contact contact = Contact.lookup(getActivity(), vm.getNumber(), name);
                        boolean openDetails = true;
                        boolean startPlaying = false;
                        adapter.setPlayingId(vm.getId());
                        if (player != null && player.getState() == VoicemailPlayer.STATE_PLAYING) {
                            player.pause();
                        }
                        showVoicemailDetails(vm, contact, openDetails, startPlaying);
                    }
                }
                break;
        }

        // Logged for every click routed here, including buttons handled by no case.
        OrangeVoicemailApplication.getEventBus().logEventById(getActivity(), id, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach has already run, so the activity field used later in this method is set.
        context = getContext();

        // Private preferences file stack_settings, read and written only by the autostart check.
        prefs = getActivity().getSharedPreferences("stack_settings", Context.MODE_PRIVATE);

        voicemailStorage = VoicemailFileUtils.getInstance(getContext());

        DependencyResolver dependencyResolver = DependencyResolver.getInstance();
        // Both objects come from DependencyResolver: the store from getPreferenceStore and the
        // settings from getNetworkClient.
        syncManager = dependencyResolver.getPreferenceStore();
        preferences = dependencyResolver.getNetworkClient();

        // Define and register receiver
        this.statusReceiver = new StatusReceiver();
        this.authErrorReceiver = new AuthenticationErrorBroadcastReceiver();
        this.greetingsErrorReceiver = new GreetingsErrorReceiver();
        this.quotaReceiver = new QuotaReceiver();
        this.syncErrorReceiver = new SyncErrorReceiver();

        // These four receivers are registered on the activity here and unregistered in onDestroy,
        // so they live as long as the fragment instance.
        IntentFilter intentFilter = NotificationIntentFilters.greetingsFilter();
        getActivity().registerReceiver(this.greetingsErrorReceiver, intentFilter);

        IntentFilter intentStatusFilter = NotificationIntentFilters.statusFilter();
        getActivity().registerReceiver(this.statusReceiver, intentStatusFilter);

        IntentFilter intentQuotaFilter = NotificationIntentFilters.quotaFilter();
        getActivity().registerReceiver(this.quotaReceiver, intentQuotaFilter);

        IntentFilter intentSyncErrorFilter = NotificationIntentFilters.dataChannelFilter();
        getActivity().registerReceiver(this.syncErrorReceiver, intentSyncErrorFilter);

        // This fragment receives the player's callbacks. onDestroy destroys the player.
        player = new VoicemailPlayer(getActivity(), this);

        // Records that the voicemail list has been opened at least once.
        Preferences.getInstance(activity.getApplicationContext()).putBoolean("after_first_launch_voicemail_list", true);

        // Name for the share copy, replaced on each onCreate because the field is static.
        voicemailFileName = getString(R.string.voicemail_file_name) + ".amr";

        // The session starts paused with only play/pause advertised. onResume attaches
        // mediaSessionCallback and activates it, and onPause detaches and deactivates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession = new MediaSessionCompat(context, "MediaSession");
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE).build();
            mediaSession.setPlaybackState(state);
        }

        // Each level of the status chain is null-checked. Transcription stays disabled unless the
        // status equals A, ignoring case.
        if (syncManager != null && syncManager.getServiceStatus() != null && syncManager.getServiceStatus().getV2tStatus() != null) {
            if (syncManager.getServiceStatus().getV2tStatus().equalsIgnoreCase("A")) {
                transcriptionEnabled = true;
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Hides the action bar while the contextual bar is shown, and onDestroyActionMode shows it
        // again.
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        supportActionBar.hide();
        mode.getMenuInflater().inflate(R.menu.voicemail_context_menu, menu);

        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        deleteItem.setIcon(R.drawable.ic_delete_light);

        adapter.setSelectionMode(true);
        // The select-all row appears only with more than three rows: four show it, three do not.
        if (adapter.getItemCount() > 3) {
            selectAllView.setVisibility(View.VISIBLE);
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The speaker item's icon and title follow speakerOn, because invalidateOptionsMenu
        // recreates the menu after each toggle.
        inflater.inflate(R.menu.main, menu);

        MenuItem speakerItem = menu.findItem(R.id.action_speaker);
        if (speakerOn) {
            speakerItem.setIcon(R.drawable.ic_speaker_on_orange);
            speakerItem.setTitle(R.string.speaker_button_cd_on);
        } else {
            speakerItem.setIcon(R.drawable.ic_speaker_off_white);
            speakerItem.setTitle(R.string.speaker_button_cd_off);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered on each view creation. registerAuthReceiver removes the previous registration
        // first.
        registerAuthReceiver(activity);

        View rootView = inflater.inflate(R.layout.fragment_voicemails_list, container, false);

        // The back arrow in the activity layout uses the same path as a system back press.
        getActivity().findViewById(R.id.arrow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPressed();
            }
        });

        speakerButton = getActivity().findViewById(R.id.speaker_button_detail);
        // Toggles the loudspeaker, refreshes the keep-awake state and updates the button. It then
        // invalidates the menu so the menu item's icon follows.
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakerOn = !speakerOn;
                setSpeakerphone(context, speakerOn);
                updateWakeLock();
                if (speakerOn) {
                    speakerButton.setImageResource(R.drawable.ic_speaker_on_orange);
                    speakerButton.setContentDescription(getString(R.string.speaker_button_cd_on));
                    OrangeVoicemailApplication.getEventBus().logEvent(context, "click_speaker_off_menu", null);
                } else {
                    speakerButton.setImageResource(R.drawable.ic_speaker_off_white);
                    speakerButton.setContentDescription(getString(R.string.speaker_button_cd_off));
                    OrangeVoicemailApplication.getEventBus().logEvent(context, "click_speaker_on_menu", null);
                }
                getActivity().invalidateOptionsMenu();
            }
        });

        // Reloads newest first. A null result becomes an empty list, which initViews then hands to
        // the adapter.
        syncManager = DependencyResolver.getInstance().getPreferenceStore();
        voicemails = syncManager.queryVoicemails(VoicemailStore2.SortOrder.DESCENDING);
        if (voicemails == null) {
            voicemails = new ArrayList<>();
        }

        // Runs before initViews, so recovered entries are already in the list the adapter starts
        // with.
        checkArchivedVoicemails();

        // Must run before initViews, whose update banner clears the first-launch flag. The two
        // older directories are scanned only on first launch.
        if (preferences.isFirstLaunch()) {
            LOG.info("onCreateView() : check archived from " + voicemailStorage.getVmFromMyMessagesDirectory());
            checkPreviousArchivedVoicemails(voicemailStorage.getVmFromMyMessagesDirectory());
            LOG.info("onCreateView() : check archived from " + voicemailStorage.getVmFromDocumentDirectory());
            checkPreviousArchivedVoicemails(voicemailStorage.getVmFromDocumentDirectory());
        }

        // The logged count includes recovered entries merged by checkArchivedVoicemails.
        if (voicemails != null) {
            OrangeVoicemailApplication.getEventBus().logEventWithInt(getActivity(), "nb_voicemail", voicemails.size());
            LOG.info("onCreateView() : send analytics nb voicemails = " + voicemails.size());
        }

        initViews(rootView);

        Bundle bundle = this.getArguments();

        // An id passed as a string argument opens that voicemail when the adapter has it with
        // content. OpenVoicemailRunnable waits 300 ms before playing.
        if (bundle != null && bundle.getString("open_voicemail") != null) {
            String id = bundle.getString("open_voicemail");
            long voicemailId = -1;
            if (id != null) {
                // Long.parseLong throws NumberFormatException for a non-numeric argument.
                voicemailId = Long.parseLong(id);
            }
            final Voicemail voicemail = adapter.findById(voicemailId);
            if (voicemail != null && voicemail.hasContent()) {
                new Thread(new OpenVoicemailRunnable(voicemail)).start();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate set up: the share copy, the player, the wake lock, the four
        // receivers and the media session.
        super.onDestroy();
        deleteSharedFile();
        if (player != null) {
            player.destroy();
        }
        releaseWakeLock();
        activity.unregisterReceiver(this.greetingsErrorReceiver);
        activity.unregisterReceiver(this.statusReceiver);
        activity.unregisterReceiver(this.quotaReceiver);
        activity.unregisterReceiver(this.syncErrorReceiver);
        if (mediaSession != null) {
            mediaSession.release();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Destroy CAB

        this.actionMode = null;
        // Clears the selection, shows the action bar again and resets the status bar colour set in
        // onPrepareActionMode. It also leaves selection mode in the adapter and hides the
        // select-all row.
        adapter.clearSelection();
        selectAllCheckBox.setChecked(false);
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        supportActionBar.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }
        adapter.setSelectionMode(false);
        selectAllView.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registrations made in onAttach and onCreateView.
        unregisterLocalReceiver();
        unregisterAuthReceiver(activity);
    }

    /**
     * Delivered on the main thread while registered, between onStart and onStop. A non-zero id
     * refreshes that row and schedules one full list refresh about 3 s later. Id 0 asks the
     * adapter to refresh rows without content. A duration of -1 is also logged. A
     * NullPointerException is caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFetchFailureEvent(FetchFailureEvent event) {
        try {
            long voicemailId = event.voicemailId;
            long duration = event.duration;
            if (voicemailId != 0) {
                adapter.notifyChangedById(voicemailId);
                new VoicemailRefreshTimer().start2();
            } else {
                adapter.refreshVoicemailsWithoutContent();
            }
            if (duration == -1) {
                OrangeVoicemailApplication.getEventBus().logEventWithOptionalParam(activity, "duration_minus_one_second", "");
            }
        } catch (NullPointerException nex) {
            nex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // onPrepareOptionsMenu always hides the debug item.
        if (id == R.id.action_debug) {
            Intent debugIntent = new Intent(getActivity(), DebugActivity.class);
            startActivity(debugIntent);
        } else if (id == R.id.action_speaker) {
            speakerOn = !speakerOn;
            setSpeakerphone(context, speakerOn);
            updateWakeLock();
            if (speakerOn) {
                item.setIcon(R.drawable.ic_speaker_on_orange);
                item.setTitle(R.string.speaker_button_cd_on);
                speakerButton.setImageResource(R.drawable.ic_speaker_on_orange);
                speakerButton.setContentDescription(getString(R.string.speaker_button_cd_on));
                OrangeVoicemailApplication.getEventBus().logEvent(context, "click_speaker_off_menu", null);
            } else {
                item.setIcon(R.drawable.ic_speaker_off_white);
                item.setTitle(R.string.speaker_button_cd_off);
                speakerButton.setImageResource(R.drawable.ic_speaker_off_white);
                speakerButton.setContentDescription(getString(R.string.speaker_button_cd_off));
                OrangeVoicemailApplication.getEventBus().logEvent(context, "click_speaker_on_menu", null);
            }
        } else if (id == R.id.action_refresh) {
            // Ignored while the spinner is already running. Otherwise it syncs greetings on first
            // launch, marks missing content as failed and starts a full sync. It stops the spinner
            // after 4000 ms if the activity is still alive. onPrepareOptionsMenu disables this
            // item when isLegacyAndroid is false.
            OrangeVoicemailApplication.getEventBus().logEvent(activity, "click_refresh_menudot", null);
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
                if (preferences.isFirstLaunch()) {
                    syncManager.triggerGreetingsSync(EnumSet.of(SyncItem.FETCH_GREETINGS_CONTENT));
                }
                adapter.markMissingContentAsFailed();
                syncManager.triggerFullSync();

                new java.util.Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Activity activity = VoicemailsListFragment.this.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefresh.setRefreshing(false);
                                }
                            });
                        }
                    }
                }, 4000);
            }
        } else if (id == R.id.action_delete) {
            // A second tap while the selection mode is active starts nothing new.
            if (actionMode != null) {
                return super.onOptionsItemSelected(item);
            }

            // Start the CAB using the ActionMode.Callback defined above
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);

            OrangeVoicemailApplication.getEventBus().logEvent(activity, "click_delete_menudot", null);
        } else if (id == android.R.id.home) {
            handleBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when the screen is on. When onPause follows the screen turning off, playback
        // continues, backed by the wake lock from updateWakeLock.
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        final boolean interactive = isScreenInteractive(powerManager);
        if (interactive && player != null && player.isPlaying()) {
            player.pause();
        }
        // The callback is removed and the session deactivated, so media keys no longer reach this
        // fragment while it is paused.
        if (mediaSession != null) {
            mediaSession.setCallback(null);
            mediaSession.setActive(false);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed. Only the status bar
        // colour is set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.primary));
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The debug item is always hidden. Refresh is disabled unless isLegacyAndroid is true.
        menu.findItem(R.id.action_debug).setVisible(false);

        if (!preferences.isLegacyAndroid()) {
            VoicemailUtils.disableMenuItem(menu.findItem(R.id.action_refresh));
        }
        // Reads the voicemails field loaded in onCreateView, not the adapter, to decide whether
        // delete is available.
        if (voicemails.isEmpty()) {
            VoicemailUtils.disableMenuItem(menu.findItem(R.id.action_delete));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the clock text, since player progress moves the bar through
        // onProgress. Example: progress 30 with a maximum of 120 gives fraction 0.25.
        if (fromUser) {
            float fraction = 1f * progress / seekBar.getMax();
            updateCurrentDuration(fraction);
        }
    }

    @Override
    public void onRefresh() {

        // Pull-to-refresh works only when isLegacyAndroid is true. Otherwise the spinner is
        // stopped at once and nothing syncs.
        if (!preferences.isLegacyAndroid()) {
            swipeRefresh.setRefreshing(false);
            return;
        }

        LOG.info("onRefresh() : force a refresh");

        if (preferences.isFirstLaunch()) {
            syncManager.triggerGreetingsSync(EnumSet.of(SyncItem.FETCH_GREETINGS_CONTENT));
        }
        adapter.markMissingContentAsFailed();
        syncManager.triggerFullSync();

        new java.util.Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = VoicemailsListFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                }
            }
        }, 4000);
    }

    @Override
    public void onResume() {

        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.my_voicemails);

        // Runs on every resume, but offers the rationale only while it has not been denied in this
        // instance.
        checkContactPermissions();

        // Order matters: the recovered list is rebuilt before refreshVoicemailList merges it into
        // the adapter.
        checkArchivedVoicemails();

        // The order matters: checkArchivedVoicemails has already rebuilt recoveredVoicemails,
        // which this call merges into the adapter.
        refreshVoicemailList();

        // With no active voicemail or no rows, playback stops and the panel hides, so stale
        // details are never shown.
        if (activeVoicemail == null || adapter.getItemCount() == 0) {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
        // Re-applies the loudspeaker state to the audio system on each resume. Failures are only
        // logged.
        try {
            ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speakerOn);
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }

        // Re-attaches the callback cleared in onPause, so media keys reach this fragment again.
        if (mediaSession != null) {
            mediaSession.setCallback(mediaSessionCallback);
            mediaSession.setActive(true);
        }

        // Logs which screen is visible on resume: the details view when the panel is expanded,
        // otherwise the list.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            OrangeVoicemailApplication.getEventBus().logViewItem(getActivity(), "voicemail_detail");
        } else {
            OrangeVoicemailApplication.getEventBus().logViewItem(getActivity(), "voicemail_list");
        }

    }

    /**
     * Handles hardware and headset media keys while the session is active. Each handled key logs a
     * use_remote_command event with a command name, or the key code for keys not listed. The event
     * is then passed on to the default handling.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                // An intent without a key event is passed straight to the default handling.
                if (keyEvent == null) {
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                int keycode = keyEvent.getKeyCode();
                int action = keyEvent.getAction();

                LOG.info("onMediaButtonEvent : action : " + action + " ; keycode : " + keycode);

                // Only the first key-down of a press acts, so held keys and key-ups do not repeat
                // the command.
                if (keyEvent.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {

                    String command;

                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            LOG.info("onMediaButtonEvent : KEYCODE_MEDIA_PLAY_PAUSE");
                            player.togglePlayPause();
                            command = "media_play_pause";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            LOG.info("onMediaButtonEvent : KEYCODE_MEDIA_PREVIOUS");
                            // Plays the previous row and starts playback, unlike the on-screen
                            // previous button, which only shows details.
                            if (adapter.getItemCount() > 0 && adapter.getPlayingPosition() > 0) {

                                Voicemail selectedVoicemail = adapter.getVoicemailAt(adapter.getPlayingPosition() - 1);

                                playVoicemail(selectedVoicemail);

                            }
                            command = "media_previous";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            LOG.info("onMediaButtonEvent : KEYCODE_MEDIA_NEXT");
                            // Needs a row after the playing position. The fallback to row 0 below
                            // applies when nothing is marked as playing.
                            if (adapter.getItemCount() > 0 && adapter.getPlayingPosition() < (adapter.getItemCount() - 1)) {

                                Voicemail selectedVoicemail = null;

                                // no voicemail selected yet: start with the first one
                                if (adapter.getPlayingId() == -1L) {
                                    selectedVoicemail = adapter.getVoicemailAt(0);
                                } else {
                                    selectedVoicemail = adapter.getVoicemailAt(adapter.getPlayingPosition() + 1);
                                }

                                playVoicemail(selectedVoicemail);

                            }
                            command = "media_next";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            LOG.info("onMediaButtonEvent : KEYCODE_MEDIA_PLAY");
                            long currentId = adapter.getPlayingId();

                            LOG.info("id courant : " + currentId);

                            // With rows and nothing marked as playing, the first row starts.
                            // Otherwise play acts as a toggle.
                            if (adapter.getItemCount() > 0 && adapter.getPlayingId() == -1L) {
                                Voicemail selectedVoicemail = adapter.getVoicemailAt(0);
                                playVoicemail(selectedVoicemail);
                            } else {
                                player.togglePlayPause();
                            }
                            command = "media_play";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            LOG.info("onMediaButtonEvent : KEYCODE_MEDIA_PAUSE");
                            // Pause also toggles, so pressing pause while paused resumes playback.
                            player.togglePlayPause();
                            command = "media_pause";
                            break;
                        default:
                            LOG.info("onMediaButtonEvent : " + keycode);
                            command = Integer.toString(keycode);
                            break;
                    }

                    // Logged for every first key-down, including keys that matched no case.
                    OrangeVoicemailApplication.getEventBus().logEventWithOptionalParam(getActivity(), "use_remote_command", command);
                }

            }

            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };

    @Override
    public void onStart() {

        super.onStart();
        // Registers for event bus events such as FetchFailureEvent, and onStop unregisters.
        EventBus.getDefault().register(this);

        // Start time used by onStop to report pending voicemails only after at least 10 s on
        // screen.
        lastStartTime = System.currentTimeMillis();
        int sdkVersion = Build.VERSION.SDK_INT;

        // From N on, the data saver status decides which banner comes first. When background data
        // is restricted, a data saver banner appears whose Close shows the battery banner next.
        // Status 0, disabled or whitelisted go straight to the battery check. M runs the battery
        // check directly, and versions below M run the notification check instead.
        if (sdkVersion >= Build.VERSION_CODES.N) {
            int dataSaverStatus = DataSaverUtils.getDataSaverStatus(activity);

            LOG.info("data saver status: " + dataSaverStatus);
            switch (dataSaverStatus) {
                case 0:
                    checkBatteryOptimization(activity);
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    LOG.info("data saver is off");
                    LOG.info("vvm has added into the whitelist of data saver");
                    checkBatteryOptimization(activity);
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    LOG.info("vvm has added into the whitelist of data saver");
                    checkBatteryOptimization(activity);
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    LOG.error("restrict background enabled");
                    showErrorBanner(R.string.data_saver_enabled, false, "tag_dont_track",
                            R.string.allow, R.string.close, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideSyncError();
                                    Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
                                    startActivity(intent);
                                    OrangeVoicemailApplication.getEventBus().logEvent(activity, "click_to_add_vvm_into_data_saver_whitelist", null);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing the data saver banner leads to the battery
                                    // optimisation check, so the two prompts appear one after the
                                    // other.
                                    hideSyncError();
                                    checkBatteryOptimization(activity);
                                }
                            });
                    break;
                default:
                    break;
            }
        }

        if (sdkVersion == Build.VERSION_CODES.M) {
            checkBatteryOptimization(activity);
        }

        if (sdkVersion < Build.VERSION_CODES.M) {
            checkNotificationDisplay(activity);
        }

        // On devices flagged by DeviceInfo.isXiaomiDevice, the autostart banner is checked on
        // every start until allowed once.
        if (DeviceInfo.isXiaomiDevice()) {
            checkXiaomiAutostart(activity);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses while the thumb is dragged. onStopTrackingTouch seeks but does not resume.
        player.pause();
    }

    @Override
    public void onStop() {

        // Unregisters before super.onStop, pairing with the registration in onStart.
        EventBus.getDefault().unregister(this);

        super.onStop();
        // The adapter's query thread stops here and is restarted by refreshAdapter when needed.
        adapter.stopQueryThread();
        if (System.currentTimeMillis() - lastStartTime > 10000) { // send only if fragment is up for more than 10 seconds
            // Example: stopped after 12 s with one voicemail of duration 0 logs pending_voicemail
            // once. After 8 s nothing is logged.
            boolean pending = false;
            for (Voicemail voicemail : voicemails) {
                if (voicemail != null && (voicemail.getDuration() == 0 || !voicemail.hasContent())) {
                    pending = true;
                    break;
                }
            }
            if (pending) {
                OrangeVoicemailApplication.getEventBus().logEvent(getActivity(), "pending_voicemail", null);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Example: progress 60 with a maximum of 120 seeks to fraction 0.5.
        player.seekToFraction(seekBar.getProgress() * 1f / seekBar.getMax());
    }

    /**
     * Shows each quota banner once per level, using two flags in preferences. Example: 85 shows
     * almost full; 98 then shows full and sets both flags. A drop back to 85 shows nothing because
     * the almost-full flag is still set. A value below 80 clears both flags, so the next rise
     * warns again.
     */
    private class QuotaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing quota_value reads as 0, which counts as below 80 and resets both flags.
            int quota = intent.getExtras().getInt("quota_value", 0);

            LOG.info("onReceive() : quota = " + quota);

            if (quota >= 80 && quota < 97) {
                if (!preferences.isAlmostQuotaNotifiedUi()) {
                    LOG.info("onReceive() : notify QUOTA is almost full");
                    showInfoBanner(R.string.quota_almost_full, false, "box_almost_full", R.string.close, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideConnectivityError();
                        }
                    });
                    preferences.setAlmostQuotaNotifiedUi(true);
                    preferences.setFullQuotaNotifiedUi(false);
                } else {
                    LOG.info("onReceive() : QUOTA alsmost full already notified");
                }
            } else if (quota >= 97) {
                if (!preferences.isFullQuotaNotifiedUi()) {
                    LOG.info("onReceive() : notify QUOTA is full");
                    showInfoBanner(R.string.quota_full, false, "box_full", R.string.close, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideConnectivityError();
                        }
                    });
                    // Setting the almost-full flag here means a later drop into the 80 to 96 range
                    // does not warn again.
                    preferences.setAlmostQuotaNotifiedUi(true);
                    preferences.setFullQuotaNotifiedUi(true);
                } else {
                    LOG.info("onReceive() : QUOTA full already notified");
                }
            } else {
                LOG.info("onReceive() : QUOTA is OK");
                preferences.setFullQuotaNotifiedUi(false);
                preferences.setAlmostQuotaNotifiedUi(false);
            }
        }
    }

    /**
     * Logs the return code, then acts on the provisioning status read from the same extras. A
     * missing provisioning status ends handling after an error log.
     */
    private class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            if (action.equals("com.orange.labs.uk.omtp.notification.STATUS")) {

                // The return code is only logged. No case below changes the UI.
                ReturnCode statusCode = BundleParser.getReturnCode(extras);
                if (statusCode != null) {
                    switch (statusCode) {
                        case SUCCESS:
                            LOG.info("StatusBroadcastReceiver(): SUCCESS");
                            break;
                        case SYSTEM_ERROR:
                            LOG.info("StatusBroadcastReceiver(): SYSTEM_ERROR");
                            break;
                        case SUBSCRIBER_ERROR:
                            LOG.info("StatusBroadcastReceiver(): SUBSCRIBER_ERROR");
                            break;
                        case MAILBOX_UNKNOWN:
                            LOG.info("StatusBroadcastReceiver(): MAILBOX_UNKNOWN");
                            break;
                        case VVM_NOT_ACTIVATED:
                            LOG.info("StatusBroadcastReceiver(): VVM_NOT_ACTIVATED");
                            break;
                        case VVM_NOT_PROVISIONED:
                            LOG.info("StatusBroadcastReceiver(): VVM_NOT_PROVISIONED");
                            break;
                        case VVM_CLIENT_UKNOWN:
                            LOG.info("StatusBroadcastReceiver(): VVM_CLIENT_UKNOWN");
                            break;
                        case VVM_MAILBOX_NOT_INITIALIZED:
                            LOG.info("StatusBroadcastReceiver(): VVM_MAILBOX_NOT_INITIALIZED");
                            break;
                        default:
                            LOG.info("StatusBroadcastReceiver(): unknown return code");
                            break;
                    }
                } else {
                    LOG.warn("StatusBroadcastReceiver(): return code not found");
                }

                // Only the provisioning status drives banners and activation state.
                ProvisioningStatus provisioningStatus = BundleParser.getProvisioningStatus(extras);
                if (provisioningStatus == null) {
                    LOG.error("StatusBroadcastReceiver(): provisioning status not found");
                    return;
                }

                switch (provisioningStatus) {
                    case SUBSCRIBER_UNKNOWN:
                        LOG.info("StatusBroadcastReceiver received: SUBSCRIBER_UNKNOWN");
                        showInfoBanner(R.string.option_service_unavailable, false, "subscriber_unknown", R.string.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideConnectivityError();
                            }
                        });
                        break;
                    case SUBSCRIBER_BLOCKED:
                        LOG.info("StatusBroadcastReceiver received: SUBSCRIBER_BLOCKED");
                        showInfoBanner(R.string.subscriber_blocked, false, "subscriber_blocked", R.string.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideConnectivityError();
                            }
                        });
                        break;
                    case SUBSCRIBER_PROVISIONED:
                        LOG.info("StatusBroadcastReceiver received: SUBSCRIBER_PROVISIONED");
                        // Shown only when the service is already marked active. Its action button
                        // calls the host's onRefresh, so the host must implement Refreshable.
                        if (preferences.isServiceActivated()) {
                            LOG.info("StatusBroadcastReceiver received: SUBSCRIBER_PROVISIONED, show sync error");
                            showDismissableErrorBanner(R.string.vvm_disabled, false, "vvm_service_disabled",
                                    R.string.action_go_to_app_settings, R.string.close, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((Refreshable) getActivity()).onRefresh();
                                            hideSyncError();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideSyncError();
                                        }
                                    });
                        }
                        break;
                    case SUBSCRIBER_NEW:
                        LOG.info("StatusBroadcastReceiver received: SUBSCRIBER_NEW");
                        break;
                    case SUBSCRIBER_READY:
                        LOG.info("StatusBroadcastReceiver received: SUBSCRIBER_READY");
                        LOG.info("StatusBroadcastReceiver received: SUBSCRIBER_READY, hide sync error");
                        // Marks the service active, clears both banners and refreshes the list. A
                        // pending activation confirmation is shown once: a modal leading back to
                        // the assistant when activation came from it, otherwise an enabled banner.
                        preferences.setServiceActivated(true);
                        hideSyncError();
                        hideConnectivityError();
                        refreshVoicemailList();
                        if (preferences.isServiceActivationUiConfirmationPending()) {
                            preferences.setServiceActivationUiConfirmationPending(false);
                            if (preferences.isActivationFromAssistant()) {
                                preferences.setActivationFromAssistant(false);
                                ErrorModals.showSimpleErrorModal(getActivity(), R.string.activation_from_assistant_finished,
                                        R.string.dismiss, R.string.go_back_to_assistant, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AssistantUtils.launchAssistant(getActivity().getApplicationContext(), true);
                                                getActivity().finish();
                                            }
                                        });
                            } else {
                                notActivatedView.setVisibility(View.GONE);
                                showInfoBanner(R.string.vvm_enabled, true, "tag_dont_track", R.string.close, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideConnectivityError();
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Listens to the notification channel, provider and data channel actions. It takes an error
     * cause only when connectivity is CONNECTIVITY_KO; other actions or statuses leave errorCause
     * null and show nothing.
     */
    private class SyncErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ErrorCause errorCause = null;
            String action = intent.getAction();
            switch (action) {
                case "com.orange.labs.uk.omtp.notification.NOTIF_CHANNEL":
                case "com.orange.labs.uk.omtp.notification.PROVIDER":
                case "com.orange.labs.uk.omtp.notification.DATA_CHANNEL":
                    ConnectivityStatus status = BundleParser.getConnectivityStatus(intent.getExtras());
                    // A non-KO status leaves the cause null, so recovering connectivity shows no
                    // banner here.
                    errorCause = (status == ConnectivityStatus.CONNECTIVITY_KO) ? BundleParser.getErrorCause(intent.getExtras()) : null;

                    break;
            }

            if (errorCause != null) {

                switch (errorCause) {
                    case UNKNOWN:
                        showInfoBanner(R.string.unknown_error, false, "unknown_sync_error", R.string.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideConnectivityError();
                            }
                        });

                        break;
                    case NO_NETWORK:
                        showInfoBanner(R.string.connection_timeout, false, "no_network", R.string.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideConnectivityError();
                            }
                        });
                        break;
                    // Offers the airplane mode settings in a new task, and the second button only
                    // hides the banner.
                    case AIRPLANE:
                        showDismissableErrorBanner(R.string.airplane_enabled, false, "airplane_enabled", R.string.action_go_to_network_settings, R.string.close, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideSyncError();

                                        // open airplane settings intent
                                        Intent airplaneIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                                        airplaneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(airplaneIntent);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideSyncError();
                                    }
                                });
                        break;
                    case TIMEOUT:
                        showInfoBanner(R.string.connection_timeout, false, "connection_timeout", R.string.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideConnectivityError();
                            }
                        });
                        break;
                    case AUTHENTICATION:
                        // Hides the sync banner, then maps the auth error. A missing auth error
                        // ends handling after a log.
                        hideSyncError();
                        AuthError authError = BundleParser.getAuthError(intent.getExtras());
                        if (authError == null) {
                            LOG.error("ErrorsBroadcastReceiver(): auth error not found");
                            return;
                        }
                        switch (authError) {
                            case BLOCKED_USER:
                                showInfoBanner(R.string.subscriber_blocked, false, "subscriber_blocked", R.string.close, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideConnectivityError();
                                    }
                                });
                                break;
                            case UNKNOWN_USER:
                            case NOT_PROVISIONED:
                                showInfoBanner(R.string.option_service_unavailable, false, "service_unavailable", R.string.close, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideConnectivityError();
                                    }
                                });
                                break;
                            case NOT_ACTIVATED:
                                // With a version code other than 40500063 and the service marked
                                // active, the host is asked to request activation, so it must be a
                                // VoicemailsActivity. Otherwise a banner offers SettingsFragment
                                // through showFragment.
                                if (preferences.getCurrentVersionCode() != 40500063 && preferences.isServiceActivated()) {
                                    ((VoicemailsActivity) getActivity()).requestServiceActivation();
                                } else {
                                    showInfoBanner(R.string.account_disabled, false, "account_disabled", R.string.activate, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideConnectivityError();
                                            showFragment(new SettingsFragment());
                                        }
                                    });
                                }
                                break;
                        }
                        break;

                    case SIM_ABSENT:
                        showInfoBanner(R.string.sim_missing, false, "sim_absent", R.string.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideConnectivityError();
                            }
                        });
                        break;

                    case SIM_NOT_READY:
                        showInfoBanner(R.string.sim_not_ready, false, "sim_not_ready", R.string.close, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideConnectivityError();
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Greeting fetch, upload and file access errors show a two-button banner. The first button
     * only hides it; the second hides it and requests greeting content sync again. Other causes
     * are ignored.
     */
    private class GreetingsErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.orange.labs.uk.omtp.notification.GREETINGS_ERROR")) {
                ErrorCause errorCause = BundleParser.getErrorCause(intent.getExtras());

                if (errorCause == null) {
                    LOG.error("GreetingsUpdateReceiver(): error cause not found");
                    return;
                }

                // A cause is always present here, since a missing one returned earlier.
                switch (errorCause) {
                    case GREETING_FETCHING_ERROR:
                    case GREETING_UPLOAD_ERROR:
                        showDismissableErrorBanner(R.string.greetings_synchronisation_network_failure, false, "greeting_sync_failure",
                                R.string.dismiss, R.string.try_again, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideSyncError();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideSyncError();
                                        syncManager.triggerGreetingsSync(EnumSet.of(SyncItem.FETCH_GREETINGS_CONTENT));
                                    }
                                });
                        break;
                    case GREETING_FILES_ACCESS:
                        showDismissableErrorBanner(R.string.greetings_synchronisation_internal_failure, false, "greeting_sync_internal_failure",
                                R.string.dismiss, R.string.try_again, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideSyncError();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideSyncError();
                                        syncManager.triggerGreetingsSync(EnumSet.of(SyncItem.FETCH_GREETINGS_CONTENT));
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Acts only on a failed data channel whose auth error is NOT_ACTIVATED, and only when the
     * version code equals 40500063 and the service is marked active. It then marks the service
     * inactive and hides both the empty and not-activated views. SyncErrorReceiver handles the
     * other version codes.
     */
    public class AuthenticationErrorBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.orange.labs.uk.omtp.notification.DATA_CHANNEL")) {
                ConnectivityStatus connectivityStatus = BundleParser.getConnectivityStatus(intent.getExtras());
                if (connectivityStatus == null) {
                    LOG.error("AuthenticationErrorBroadcastReceiver() : connectivity status not found");
                    return;
                }
                if (connectivityStatus == ConnectivityStatus.CONNECTIVITY_KO) {
                    ErrorCause errorCause = BundleParser.getErrorCause(intent.getExtras());
                    if (errorCause == null) {
                        LOG.error("AuthenticationErrorBroadcastReceiver() : error cause not found");
                        return;
                    }

                    if (errorCause == ErrorCause.AUTHENTICATION) {
                        AuthError authError = BundleParser.getAuthError(intent.getExtras());
                        if (authError == null) {
                            LOG.error("AuthenticationErrorBroadcastReceiver() : auth error not found");
                            return;
                        }
                        switch (authError) {
                            case NOT_ACTIVATED:
                                // Both the empty and not-activated views are hidden, so neither is
                                // shown until updateEmptyState or refreshVoicemailList runs again.
                                if (preferences.getCurrentVersionCode() == 40500063 && preferences.isServiceActivated()) {
                                    preferences.setServiceActivated(false);
                                    emptyView.setVisibility(View.GONE);
                                    notActivatedView.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the list at once and schedules one more refresh about 3 s later through a new
     * VoicemailRefreshTimer.
     */
    public class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                LOG.info("onReceive() : intent is null");
                return;
            }

            String action = intent.getAction();

            if ("com.orange.labs.uk.omtp.vvm.ACTION_REFRESH_CALL_LOG_VIEW".equals(action)) {
                // Runs on the main thread, as LocalBroadcastManager delivers there.
                refreshVoicemailList();
                new VoicemailRefreshTimer().start2();
            }
        }
    }

    /**
     * Runs refreshVoicemailList on the UI thread, once, about 3 s after start2.
     */
    private class VoicemailRefreshTimer {

        /**
         * Null before start2 and again after stop. Each instance owns at most one timer.
         */
        private Timer timer = null;

        /**
         * Runs on the UI thread. Its stop() cancels the timer after the first refresh, so the 3000
         * ms period given in start2 does not repeat it.
         */
        private final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshVoicemailList();
                stop();
            }
        };

        private void postRefresh() {
            activity.runOnUiThread(refreshRunnable);
        }

        /**
         * Each call creates a new Timer thread. Callers build a new VoicemailRefreshTimer each
         * time, so overlapping refreshes each own their own timer.
         */
        public void start2() {
            timer = new Timer();
            timer.schedule(new RefreshTimerTask(), 3000, 3000);
        }

        /**
         * cancel ends the timer thread and purge drops cancelled tasks. Clearing the field makes a
         * second call do nothing.
         */
        public void stop() {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }

        class RefreshTimerTask extends TimerTask {

            @Override
            public void run() {
                postRefresh();
            }
        }
    }

    /**
     * Two-button banner in syncErrorView. It differs from showErrorBanner only in the fifth
     * argument passed to ErrorModals: true here, false there. It takes focus and logs GA_TAG
     * unless the tag is null or tag_dont_track.
     */
    public void showDismissableErrorBanner(int textId, boolean withDismissButton, final String GA_TAG, int okTextId,
                                           int cancelTextId,
                                           View.OnClickListener okListener, View.OnClickListener cancelListener) {
        ErrorModals.showStatusWithTwoButtons(activity, syncErrorView, textId, withDismissButton, true, okTextId, cancelTextId, okListener,
                cancelListener);

        // Focus moves to the banner so it is the next element reached.
        syncErrorView.requestFocus();

        if (GA_TAG != null && !GA_TAG.equals("tag_dont_track")) {
            OrangeVoicemailApplication.getEventBus().logEventWithOptionalParam(activity, GA_TAG, "");
        }
    }

    /**
     * Two-button banner in syncErrorView, used by the battery, data saver, notification and
     * autostart prompts, all tagged tag_dont_track.
     */
    public void showErrorBanner(int textId, boolean withDismissButton, final String GA_TAG, int okTextId, int cancelTextId, View.OnClickListener okListener,
                                View.OnClickListener cancelListener) {
        ErrorModals.showStatusWithTwoButtons(activity, syncErrorView, textId, withDismissButton, false, okTextId, cancelTextId, okListener,
                cancelListener);

        syncErrorView.requestFocus();

        if (GA_TAG != null && !GA_TAG.equals("tag_dont_track")) {
            OrangeVoicemailApplication.getEventBus().logEventWithOptionalParam(activity, GA_TAG, "");
        }
    }

    /* Callbacks from VoicemailAdapter */
    @Override
    public void onVoicemailAction(View target, Voicemail voicemail, Contact contactInfo) {

        // Adapter row callback. In selection mode it toggles the row. Otherwise the play button
        // pauses when it belongs to the voicemail already playing, and any other tap opens that
        // voicemail's details, starting playback only from the play button.
        boolean openDetails = true;

        boolean startPlaying = (target.getId() == R.id.play_button);
        if (voicemail == null) {
            return;
        }
        // During selection, taps change only the selection and never open details.
        if (actionMode != null) {
            // Add the selected voicemail to the list of selected voicemails
            toggleSelection(voicemailsRecyclerView.getChildLayoutPosition(target));
        } else {
            // Only a play-button tap on the playing voicemail pauses. A tap elsewhere on that row
            // re-shows its details.
            if (startPlaying && player.isPlaying() && activeVoicemail != null && activeVoicemail.getId() == voicemail.getId()) {
                player.pause();
            } else {
                showVoicemailDetails(voicemail, contactInfo, openDetails, startPlaying);
            }
        }
    }

    @Override
    public void showEmptyState() {
        // Adapter callback that unticks select-all when the list becomes empty.
        selectAllCheckBox.setChecked(false);
    }

    /**
     * Opens the given voicemail shortly after the view has been created.
     */
    private class OpenVoicemailRunnable implements Runnable {

        /**
         * The voicemail to open, taken from the fragment arguments in onCreateView.
         */
        private final Voicemail voicemail;

        OpenVoicemailRunnable(Voicemail voicemail) {
            this.voicemail = voicemail;
        }

        @Override
        public void run() {

            try {
                // Waits 300 ms on a background thread, then plays on the UI thread. An interrupt
                // only cuts the wait short.
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playVoicemail(voicemail);
                }
            });
        }
    }
}
