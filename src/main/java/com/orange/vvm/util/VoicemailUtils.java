/*
 * Static helpers for a voicemail app: menu item styling, custom-layout alert dialogs, store links,
 * XML escaping, dialer detection, wake locks, a beep, and saving or deleting voicemail audio in
 * shared storage. Each dialog helper inflates a layout, fills or hides its title and content
 * views, and ends in buildAndShowSimpleAlertDialog, which binds the layout's own positive and
 * negative buttons so that they also dismiss the dialog. applyConfigurationChanges puts the
 * mailbox manager and preference store from DependencyResolver into static fields and saves the
 * new sync mode. It then lets notifyModeChange import, export or resync voicemails, depending on
 * the mode transition. The file helpers branch on API level: below Q they read, write and delete
 * plain File paths, and from Q on they look up or insert MediaStore audio rows and delete through
 * the ContentResolver or system confirmation requests started on the given Activity.
 */
package com.orange.vvm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.voicemail.settings.ActivationMode;
import app.voicemail.control.VoicemailStore;

import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.vvm.R;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.settings.SourceSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static members, so the fields below are shared by every caller in the process and
 * keep their values between calls.
 */
public class VoicemailUtils {

    /**
     * Searched in this order by getDialerInfo, so the first installed package listed here wins.
     */
    public static final String[] dialerPackages = {
            "com.orange.phone",
            "com.orange.labs.dialler"
    };

    private static final Logger2 LOG = Logger2.forClass(VoicemailUtils.class);

    /**
     * Filled by applyConfigurationChanges before notifyModeChange reads them; calling
     * notifyModeChange first would see null or stale instances.
     */
    private static VoicemailSourceRegistry sync;
    private static VoicemailStore store;
    private static VoicemailFileUtils mediaHelper;
    /**
     * Passed as the request code to every startIntentSenderForResult call in deleteMediaUris, so
     * the calling activity's result callback sees this value for both the batch request and the
     * per-uri requests.
     */
    public static int requestCode = 0;


    /**
     * Wraps the title in a SpannableString so the black color span sets the title color instead of
     * the theme. The icon gets the same color through tintMenuIcon, which leaves items without an
     * icon untouched.
     */
    public static void enableMenuItem(MenuItem item) {
        item.setEnabled(true);
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
        item.setTitle(s);
        VoicemailUtils.tintMenuIcon(item, Color.BLACK);
    }

    /**
     * setEnabled(false) is what stops clicks. The gray title span and icon tint only give the
     * disabled look, and enableMenuItem sets both back to black, so the two helpers must change
     * the same parts.
     */
    public static void disableMenuItem(MenuItem item) {
        item.setEnabled(false);
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);
        item.setTitle(s);
        VoicemailUtils.tintMenuIcon(item, Color.GRAY);
    }

    /**
     * The checkbox in this layout stores its inverse into the settings, so the archive alert is
     * switched off by ticking the box.
     */
    public static void showArchiveMessageInfoDialog(Activity activity, final SourceSettings settings, int buttonText, View.OnClickListener onPositiveClicked, View.OnClickListener onNegativeClicked) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.alert_dialog_archive_message_info, null);

        AppCompatCheckBox checkBox = view.findViewById(R.id.check);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking stores false and unticking stores true again; each change is written at
                // once, even if the dialog is later cancelled.
                settings.setShowArchivedMessageAlert(!isChecked);
            }
        });

        // Only the positive button stays visible. The -1 below tells buildAndShowSimpleAlertDialog
        // to leave the hidden button's text unchanged.
        View negativeButton = view.findViewById(R.id.negative_button);
        negativeButton.setVisibility(View.GONE);
        showCancelableDialog(activity, view, -1, buttonText, onPositiveClicked, onNegativeClicked);
    }

    /**
     * A resource id greater than 0 sets the text, and 0 or a negative id hides that view. For
     * example titleRes 0 and contentRes 5 shows a dialog with content only.
     */
    public static void showSimpleDialogWithResIds(Activity activity, int titleRes, int contentRes, int negativeRes, int positiveRes, View.OnClickListener onPositiveClicked, View.OnClickListener onNegativeClicked) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.alert_dialog_material_simple, null);
        if (titleRes > 0) ((TextView) view.findViewById(R.id.title)).setText(titleRes);
        else view.findViewById(R.id.title).setVisibility(View.GONE);
        if (contentRes > 0) ((TextView) view.findViewById(R.id.content)).setText(contentRes);
        else view.findViewById(R.id.content).setVisibility(View.GONE);
        showCancelableDialog(activity, view, negativeRes, positiveRes, onPositiveClicked, onNegativeClicked);
    }

    /**
     * Unlike the resource-id variant, only null hides a view, so an empty string still shows an
     * empty title or content line. The negative button stays visible and, with a null callback,
     * only dismisses the dialog.
     */
    public static void showSimpleDialogWithText(Activity activity, String titleText, String contentText, int negativeRes, int positiveRes, View.OnClickListener onPositiveClicked) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.alert_dialog_material_simple, null);
        if (titleText != null) ((TextView) view.findViewById(R.id.title)).setText(titleText);
        else view.findViewById(R.id.title).setVisibility(View.GONE);
        if (contentText != null) ((TextView) view.findViewById(R.id.content)).setText(contentText);
        else view.findViewById(R.id.content).setVisibility(View.GONE);
        showCancelableDialog(activity, view, negativeRes, positiveRes, onPositiveClicked, null);
    }

    /**
     * The only helper that lets the caller choose cancelable. With false, back presses and outside
     * touches leave the dialog open, so the positive button is the only way to close it.
     */
    public static void showDialogWithoutNegativeButton(Activity activity, String titleText, String contentText, int positiveRes, boolean cancelable, View.OnClickListener onPositiveClicked) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.alert_dialog_material_simple, null);
        if (titleText != null) ((TextView) view.findViewById(R.id.title)).setText(titleText);
        else view.findViewById(R.id.title).setVisibility(View.GONE);
        if (contentText != null) ((TextView) view.findViewById(R.id.content)).setText(contentText);
        else view.findViewById(R.id.content).setVisibility(View.GONE);

        View negativeButton = view.findViewById(R.id.negative_button);
        negativeButton.setVisibility(View.GONE);
        buildAndShowSimpleAlertDialog(activity, view, -1, positiveRes, cancelable, onPositiveClicked, null);
    }

    /**
     * Returns the same EditText that lives inside the dialog, so the positive callback can read
     * what the user typed after show returns.
     */
    public static EditText showEditTextDialog(Activity activity, String previousContent, int negativeRes, int positiveRes, View.OnClickListener onPositiveClicked, View.OnClickListener onNegativeClicked) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.alert_dialog_archive_message, null);
        final EditText editText = ((EditText) view.findViewById(R.id.content));
        // A null previousContent hides the field while still returning it; an empty string shows
        // an empty field.
        if (previousContent != null) editText.setText(previousContent);
        else view.findViewById(R.id.content).setVisibility(View.GONE);
        showCancelableDialog(activity, view, negativeRes, positiveRes, onPositiveClicked, onNegativeClicked);
        return editText;
    }

    /**
     * DrawableCompat.wrap gives a drawable that accepts tints on older API levels too. The wrapped
     * drawable is set back on the item, because only the item's icon is drawn.
     */
    public static void tintMenuIcon(MenuItem item, int color) {
        final Drawable mDrawable = item.getIcon();
        if (item.getIcon() == null) {
            return;
        }
        final Drawable wrapDrawable = DrawableCompat.wrap(mDrawable);
        DrawableCompat.setTint(wrapDrawable, color);
        item.setIcon(wrapDrawable);
    }

    /**
     * A proximity-screen-off lock turns the screen off while something covers the proximity
     * sensor, such as the phone held to the ear. acquire() without a timeout holds the lock until
     * releaseWakeLock is called, so the caller owns the returned lock and must release it.
     */
    public static PowerManager.WakeLock acquireWakeLock(Context ctx) {
        PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "vvm:MyWakeLock");
        wakeLock.acquire();
        return wakeLock;
    }

    /**
     * Only three transitions do work; any other pair, including an unchanged mode, falls through
     * and returns true. The result is false when an IOException is thrown or when no local
     * receiver took the refresh broadcast.
     */
    private static boolean notifyModeChange(Context context, ActivationMode newMode, ActivationMode previousMode) {
        boolean change_done = true;
        // LocalBroadcastManager only reaches receivers in this process whose filter has both this
        // action and this category.
        Intent intentOmtpCallLogRefresh = new Intent();
        intentOmtpCallLogRefresh.addCategory("com.orange.labs.uk.omtp.vvm.CATEGORY_LOCAL_BROADCASTER");
        intentOmtpCallLogRefresh.setAction("com.orange.labs.uk.omtp.vvm.ACTION_REFRESH_CALL_LOG_VIEW");

        // Moving to local-only storage imports the native voicemails first, so they are already
        // local before the registry is unregistered.
        if ((previousMode == ActivationMode.NATIVE_AND_LOCAL) && (newMode == ActivationMode.LOCAL_ONLY)) {
            try {
                store.importNativeVoicemails();
                // sendBroadcast returns true only if a local receiver got the refresh; unregister
                // is skipped otherwise, so the registry stays as it was.
                if (LocalBroadcastManager.getInstance(context).sendBroadcast(intentOmtpCallLogRefresh)) {
                    sync.unregister();
                } else {
                    Logger2.newInstance().info("updateVoicemailContentBaseOnSelectedManagementMode() : failed broadcasting ACTION_VOICEMAIL_DATABASE_CHANGE");
                    change_done = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                change_done = false;
            }
        } else if ((previousMode == ActivationMode.LOCAL_ONLY) && (newMode == ActivationMode.NATIVE_AND_LOCAL)) {
            try {
                // configured runs before the local voicemails are exported and before the
                // call log is told to refresh.
                sync.configured();
                store.exportLocalVoicemails();
                // Here a missing receiver only marks the change as not done. The re-registration
                // and export have already run and stay in place.
                if (!LocalBroadcastManager.getInstance(context).sendBroadcast(intentOmtpCallLogRefresh)) {
                    Logger2.newInstance().info("updateVoicemailContentBaseOnSelectedManagementMode() : failed broadcasting ACTION_VOICEMAIL_DATABASE_CHANGE");
                    change_done = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                change_done = false;
            }
        } else if ((previousMode == ActivationMode.UNKNOWN) && (newMode == ActivationMode.LOCAL_ONLY || newMode == ActivationMode.NATIVE_AND_LOCAL)) {
            // activation from unknown state
            store.triggerFullSync();
        }
        return change_done;
    }

    /**
     * Pads the code to at least three digits: 9 becomes "&#009;", 47 becomes "&#047;", and 100 or
     * more is written as is.
     */
    private static void appendNumericEntity(Integer i, StringBuilder sb) {
        String s;
        if(i <=9)
            s=(new StringBuilder()).append("00").append(i.toString()).toString();
        else if(i<=99)
            s=(new StringBuilder()).append("0").append(i.toString()).toString();
        else
            s=i.toString();

        sb.append("&#");
        sb.append(s);
        sb.append(";");
    }


    /*
     * call when settings have changed to inform the core of these changes
     */
    public static void applyConfigurationChanges(Context context, ActivationMode previousMode, ActivationMode newMode) {
        // Both static fields are refreshed on every call, so notifyModeChange always works with
        // the resolver's current instances.
        DependencyResolver resolver = DependencyResolver.getInstance();
        sync = resolver.getMailboxManager();
        store = resolver.getPreferenceStore();

        Logger2.newInstance().info("applyConfigurationChanges() : previous = " + previousMode.getLabel() + ", selected = " + newMode.getLabel());

        // The mode is saved before the transition work runs and stays saved whatever
        // notifyModeChange reports, because its boolean result is not used here.
        store.setSyncMode(newMode);

        notifyModeChange(context, newMode, previousMode);
    }

    /**
     * Fixes cancelable to true, so back presses and outside touches close these dialogs without
     * calling either callback.
     */
    private static void showCancelableDialog(Activity activity, View view, int negativeTextRes, int positiveTextRes, View.OnClickListener onPositiveClicked, View.OnClickListener onNegativeClicked) {
        boolean cancelable = true;
        buildAndShowSimpleAlertDialog(activity, view, negativeTextRes, positiveTextRes, cancelable, onPositiveClicked, onNegativeClicked);
    }

    /**
     * The view must contain negative_button and positive_button, because both are dereferenced
     * without a null check.
     */
    private static void buildAndShowSimpleAlertDialog(Activity activity, View view, int negativeTextRes, int positiveTextRes, boolean cancelable, View.OnClickListener onPositiveClicked, View.OnClickListener onNegativeClicked) {
        // A finishing activity is about to lose its window, so nothing is shown, and neither
        // callback will ever run for this call.
        if (activity != null && activity.isFinishing()) {
            LOG.info("buildAndShowSimpleAlertDialog() : activity is finishing... cancel showing alert dialog");
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.Dialog);

        Button negativeButton = view.findViewById(R.id.negative_button);
        // -1 keeps whatever text the layout gives the negative button; any other value must be a
        // string resource id.
        if (negativeTextRes != -1) {
            negativeButton.setText(negativeTextRes);
        }
        // The dialog is created before the click listeners are set so both handlers can capture it
        // and dismiss it after their callback runs.
        Dialog alertDialog = alertDialogBuilder.setView(view).create();
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (onNegativeClicked != null)
                    onNegativeClicked.onClick(view);
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });
        Button positiveButton = view.findViewById(R.id.positive_button);
        // There is no -1 check for the positive text, so positiveTextRes must always be a real
        // string resource.
        positiveButton.setText(positiveTextRes);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // onPositiveClicked is called without a null check, so every caller must supply
                // one; the callback runs before the dismiss.
                onPositiveClicked.onClick(view);
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });

        // The same flag controls both the back button and touches outside the dialog.
        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);
        // A transparent window background lets the inflated layout draw its own background in
        // place of the theme's dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Images are cached in memory and on disk, and the default contact drawable shows while
     * loading. When rounded is set, RoundedBitmapDisplayer is given a corner radius of 1000
     * pixels.
     */
    public static DisplayImageOptions createContactImageOptions(boolean rounded) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_default_contact1);
        if (rounded) {
            builder.displayer(new RoundedBitmapDisplayer(1000));
        }
        return builder.build();
    }

    /**
     * applyDimension scales by the screen density and returns a float that the cast truncates. For
     * example 10 dp at density 2.75 gives 27.5 and returns 27.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Does nothing below Q or when activity or its content resolver is null. On R and later all
     * uris go into one createDeleteRequest, so the system asks the user once for the whole batch,
     * and the answer comes back to the activity with requestCode.
     */
    private static void deleteMediaUris(Activity activity, Uri[] uris) {
        if (activity == null) return;
        ContentResolver contentResolver = activity.getContentResolver();
        if (contentResolver == null) {
            LOG.info("delete() : no content resolver");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // >= Android R
            LOG.info("delete() : SDK >= Android R");
            List<Uri> uriList = new ArrayList<>();
            Collections.addAll(uriList, uris);
            PendingIntent pi = MediaStore.createDeleteRequest(contentResolver, uriList);
            try {
                activity.startIntentSenderForResult(pi.getIntentSender(), requestCode, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // Android Q
            LOG.info("delete() : SDK == Android Q");
            for (Uri uri : uris) {
                try {
                    contentResolver.delete(uri, null, null);
                } catch (RecoverableSecurityException e) {
                    LOG.info("delete() : " + e.getMessage());
                    IntentSender newIntentSender = e.getUserAction().getActionIntent().getIntentSender();
                    try {
                        activity.startIntentSenderForResult(newIntentSender, requestCode, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException intentSenderException) {
                        intentSenderException.printStackTrace();
                    }
                }
            }
        }
    }


    public static void deleteVoicemailFile(Activity activity, Context context, Voicemail voicemail, String filename) {
        if (context == null || voicemail == null) {
            LOG.error("deleteFile() : missing context");
            return;
        }

        LOG.info("deleteFile() : filename = " + filename);
        if (voicemail.getUri() != null) {
            LOG.info("deleteFile() : uri = " + voicemail.getUri());
            LOG.info("deleteFile() : uri scheme = " + voicemail.getUri().getScheme());
            LOG.info("deleteFile() : uri auth = " + voicemail.getUri().getAuthority());
            LOG.info("deleteFile() : uri host = " + voicemail.getUri().getHost());
            LOG.info("deleteFile() : uri path = " + voicemail.getUri().getPath());
        }
        File file = null;
        Uri uri = null;
        if (voicemail.getUri() != null) {
            // A non-null uri must carry a scheme, because the scheme is compared without a null
            // check.
            if (voicemail.getUri().getScheme().equalsIgnoreCase("file")) {
                filename = voicemail.getUri().getPath();
            }
        }

        if (filename != null) {
            file = new File(filename);
        } else {
            LOG.info("deleteFile() : no file to delete");
        }

        if (file != null && file.exists()) {
            LOG.info("deleteFile() : filename " + filename + " exists");
            // Below Q the file is deleted at once. From Q on only its MediaStore uri is looked up
            // here, and the deletion is left to deleteMediaUris.
            if (VoicemailUtils.isAndroidQOrLater()) {
                uri = queryAudioUri(context, file.getAbsolutePath());
            } else {
                LOG.info("deleteFile() : Android build < Q ");
                file.delete();
            }
        } else {
            LOG.info("deleteFile() : file does not exist " + filename);
        }

        // uri is only set on Q or later when a MediaStore row has exactly this absolute path, so
        // below Q or without a matching row this block is skipped.
        if (uri != null) {
            if (VoicemailUtils.isAndroidQOrLater()) {
                LOG.info("deleteFile() : Android build >= Q ");
                LOG.info("deleteFile() : uri to delete = " + uri);
                try {
                    LOG.info("deleteFile() : deleting uri = " + uri + " ...");
                    // activity may be null here; deleteMediaUris then returns without deleting
                    // anything.
                    deleteMediaUris(activity, new Uri[]{uri});
                } catch (Exception e) {
                    LOG.info("deleteFile() : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Below Q the files are already deleted inside getUrisToDelete, so the list it returns is
     * empty and nothing more happens here.
     */
    public static void deleteVoicemailFiles(Activity activity, Context context, List<Voicemail> voicemails) {
        if (context == null || voicemails == null) {
            LOG.error("deleteFiles() : missing context");
            return;
        }
        // Files are found through each voicemail's destination path, not its uri as in
        // deleteVoicemailFile.
        List<Uri> uris = getUrisToDelete(context, voicemails);
        if (uris != null && uris.size() > 0) {
            if (VoicemailUtils.isAndroidQOrLater()) {
                LOG.info("deleteFiles() : Android build >= Q. Delete from uri");
                try {
                    // All uris go in one call, so on R and later the user sees a single
                    // confirmation for the whole list.
                    deleteMediaUris(activity, uris.toArray(new Uri[uris.size()]));
                } catch (Exception e) {
                    LOG.info("deleteFiles() : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The market scheme is tried first. If no app handles it, ActivityNotFoundException sends the
     * same listing to the https store page instead. If that also has no handler, the second
     * exception reaches the caller.
     */
    public static void openDialerOnPlayStore(Context appContext) {
        try {
            openUrl(appContext, "market://details?id=com.orange.phone&referrer=utm_source%3Dorange%26utm_medium%3Dmvv%26utm_campaign%3Dasset1");
        } catch (ActivityNotFoundException anfe) {
            openUrl(appContext, "https://play.google.com/store/apps/details?id=com.orange.phone&referrer=utm_source%3Dorange%26utm_medium%3Dmvv%26utm_campaign%3Dasset1");
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because callers pass application contexts, and starting an
     * activity from a non-activity context requires a new task.
     */
    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Escapes <, > and " as named entities and tab, '/', ':' and '\' as three-digit numeric
     * entities; for example "a/b" becomes "a&#047;b". An empty string returns an empty string,
     * because current() then returns DONE.
     */
    public static String escapeXml(String str) {
        StringBuilder sb = new StringBuilder();
        // A null str throws from the StringCharacterIterator constructor, so callers must pass a
        // string.
        StringCharacterIterator stringcharacteriterator = new StringCharacterIterator(str);
        char character = stringcharacteriterator.current();
        // current() gives the first char, and the loop ends when next() passes the end and returns
        // CharacterIterator.DONE, which is this value. A U+FFFF char inside the input would also
        // end the loop at that point.
        while (character != '\uFFFF') {
            if (character == '<')
                sb.append("&lt;");
            else if (character == '>')
                sb.append("&gt;");
            else if (character == '"')
                sb.append("&quot;");
            else if (character == 9)
                appendNumericEntity(9, sb);
            else if (character == 47)
                appendNumericEntity(47, sb);
            else if (character == 58)
                appendNumericEntity(58, sb);
            else if (character == 92)
                appendNumericEntity(92, sb);
            else
                sb.append(character);
            character = stringcharacteriterator.next();
        }
        return sb.toString();
    }

    /**
     * Returns the PackageInfo of the first installed package in dialerPackages order, or null when
     * none is found.
     */
    public static PackageInfo getDialerInfo(Context context) {
        PackageInfo dialerInfo = null;
        for (String dialerPackageName : dialerPackages) {
            if ((dialerInfo = getPackageInfo2(context, dialerPackageName)) != null) {
                Logger2.newInstance().info("getDialerInfo() : " + dialerInfo.packageName);
                break;
            }
        }
        Logger2.newInstance().info("getDialerInfo() = " + dialerInfo);
        return dialerInfo;
    }

    /**
     * Flag 0 asks for no optional fields. A package that is not installed gives null instead of an
     * exception.
     */
    public static PackageInfo getPackageInfo2(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Has a side effect below Q: each existing file is deleted right here and no uri is collected.
     * Returns null for null inputs, skips null list entries, and from Q on collects only files
     * that exist on disk and have a MediaStore row with the same path. For example three
     * voicemails, one with no path, one whose file is gone and one found in MediaStore, give a
     * list of one uri.
     */
    public static List<Uri> getUrisToDelete(Context context, List<Voicemail> voicemails) {
        if (context == null || voicemails == null) {
            LOG.error("getUrisToDelete() : missing context");
            return null;
        }

        List<Uri> uris = new ArrayList<>();
        for (Voicemail voicemail : voicemails) {
            if (voicemail != null) {
                LOG.info("getUrisToDelete() : destination path = " + voicemail.getDestinationPath());
                if (voicemail.getUri() != null) {
                    LOG.info("getUrisToDelete() : uri = " + voicemail.getUri());
                    LOG.info("getUrisToDelete() : uri scheme = " + voicemail.getUri().getScheme());
                    LOG.info("getUrisToDelete() : uri auth = " + voicemail.getUri().getAuthority());
                    LOG.info("getUrisToDelete() : uri host = " + voicemail.getUri().getHost());
                    LOG.info("getUrisToDelete() : uri path = " + voicemail.getUri().getPath());
                }
                File file = null;
                Uri uri = null;
                if (voicemail.getDestinationPath() != null) {
                    file = new File(voicemail.getDestinationPath());
                } else {
                    LOG.info("getUrisToDelete() : no file to delete");
                }
                if (file != null && file.exists()) {
                    LOG.info("getUrisToDelete() : filename " + voicemail.getDestinationPath() + " exists");
                    if (VoicemailUtils.isAndroidQOrLater()) {
                        LOG.info("getUrisToDelete() : Android build >= Q. Delete from uri");
                        uri = queryAudioUri(context, file.getAbsolutePath());
                        if (uri != null)
                            uris.add(uri);
                    } else {
                        LOG.info("getUrisToDelete() : Android build < Q. Direct delete ");
                        file.delete();
                    }
                } else {
                    LOG.info("getUrisToDelete() : could not get uri for file " + voicemail.getDestinationPath());
                }
            }
        }
        return uris;
    }

    /**
     * Q is API level 29, so this is true for API 29 and above.
     */
    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Relies on getDialerInfo, so it is true as soon as any package listed in dialerPackages is
     * installed.
     */
    public static boolean isDialerInstalled(Context context) {
        return getDialerInfo(context) != null;
    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction that shows the new
     * one, so at most one fragment with that tag is kept. The transaction goes on the back stack,
     * so popping it undoes the removal and the show together.
     */
    public static void showDialogFragment(FragmentActivity activity, DialogFragment dialogFragment, Bundle arguments) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment previousFragment = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (previousFragment != null) {
            ft.remove(previousFragment);
        }
        ft.addToBackStack(null);
        // Arguments are attached before show adds the fragment and commits the transaction.
        dialogFragment.setArguments(arguments);
        dialogFragment.show(ft, "dialog");
    }

    /**
     * Created on the first playBeep call and reused afterwards; nothing in this class releases it.
     */
    private static ToneGenerator toneGenerator;

    /**
     * The tone plays on the alarm stream at volume 70 on ToneGenerator's 0 to 100 scale. startTone
     * returns at once while the tone plays.
     */
    public static void playBeep() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 70);
        }
        toneGenerator.startTone(96);
    }

    /**
     * Returns the content uri of the audio row whose DATA column equals filename, or null when no
     * row matches. With a null filename every audio row on the external volume is queried and
     * logged, and null is returned.
     */
    private static Uri queryAudioUri(Context context, String filename) {
        Uri uri;
        if (VoicemailUtils.isAndroidQOrLater()) {
            // From Q on the external volume is named explicitly; older releases use the fixed
            // external content uri.
            uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        LOG.info("queryAudioFiles() : filename = " + filename);

        Uri uriAudio = null;
        final String[] proetction = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE
        };
        String selection = null;
        String[] selectionArgs = null;
        if (filename != null) {
            selection = MediaStore.Audio.Media.DATA + "=?";
            selectionArgs = new String[]{filename};
        }
        String sortOrder = null;
        ContentResolver resolver = context.getContentResolver();

        // try-with-resources closes the cursor even if reading a column throws.
        try (Cursor c = resolver.query(uri, proetction, selection, selectionArgs, sortOrder)) {
            // Cache column
            int idColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int nameColumn =
                    c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
            int dataColumn =
                    c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int durationColumn =
                    c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int sizeColumn =
                    c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

            // If several rows share the same path, each overwrites uriAudio, so the last row read
            // is returned.
            while (c.moveToNext()) {
                // Get values
                long id = c.getLong(idColumn);
                String name = c.getString(nameColumn);
                String data = c.getString(dataColumn);
                int duration = c.getInt(durationColumn);
                int size = c.getInt(sizeColumn);
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                LOG.info("queryAudioFiles() : - uri = " + contentUri
                        + ", id = " + id + ", name = " + name + ", data = " + data + ", duration = " + duration + ", size = " + size);


                uriAudio = contentUri;
            }
        }
        if (filename != null) {
            return uriAudio;
        } else {
            return null;
        }
    }

    public static void openVoicemailOnPlayStore(Activity activity) {
        try {
            openUrl(activity.getApplicationContext(), "market://details?id=com.orange.vvm");
        } catch (ActivityNotFoundException anfe) {
            openUrl(activity.getApplicationContext(), "https://play.google.com/store/apps/details?id=com.orange.vvm");
        }
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        wakeLock.release();
    }

    /**
     * Saves the audio into a subfolder of Music on Q and later, while saveFileToMusicRoot saves
     * into Music directly. Below Q both write to destinationPath.
     */
    public static File saveFile(Context context, Uri uri, String destinationPath, String filename) {
        return saveFileFromUri(context, uri, destinationPath, filename, false);
    }

    /**
     * context must be non-null or null is returned, and uri must be non-null because its path is
     * logged before the copy starts. The returned File always points at destinationPath, even when
     * the copy failed.
     */
    private static File saveFileFromUri(Context context, Uri uri, String destinationPath, String filename, boolean bMusicRoot) {
        final String TAG = "saveFileFromUri() : ";

        if (context == null) {
            LOG.info(TAG + "context = " + context);
            return null;
        }

        OutputStream outputStream = null;

        // Only logs every audio row on the external volume; the returned uri is discarded.
        queryAudioUri(context, null);
        File file = new File(destinationPath);

        // An existing file is returned as is and nothing is copied, so a second call with the same
        // path does nothing.
        if (file.exists()) {
            LOG.info(TAG + destinationPath + " already exists in filesystem");
            return file;
        }

        mediaHelper = VoicemailFileUtils.getInstance(context);

        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            LOG.info(TAG + "uri = " + uri.getPath());
            LOG.info(TAG + "destination = " + destinationPath);
            LOG.info(TAG + "name = " + filename);
            bufferedInputStream = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            // From Q on, destinationPath itself is not written. A MediaStore row with this display
            // name and relative path is inserted, and the bytes go to the stream opened on that
            // row.
            if (isAndroidQOrLater()) {
                LOG.info(TAG + "Android build >= Q ");
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, filename);
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/amr"); // mimeType
                values.put(MediaStore.Audio.Media.RELATIVE_PATH,
                        bMusicRoot
                                ? Environment.DIRECTORY_MUSIC
                                : Environment.DIRECTORY_MUSIC + File.separator + context.getResources().getString(R.string.old_voicemail_directory));
                // A constraint failure from this insert is caught below and logged, and the method
                // still returns the File for destinationPath.
                Uri uriFile = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                outputStream = context.getContentResolver().openOutputStream(uriFile);
                bufferedOutputStream = new BufferedOutputStream(outputStream);
            } else {
                LOG.info(TAG + "Android build < Q ");
                outputStream = new FileOutputStream(destinationPath, false);
                bufferedOutputStream = new BufferedOutputStream(outputStream);
            }

            // Copies in 1024-byte chunks until read returns -1 at the end of the input.
            byte dataBuffer[] = new byte[1024];
            int bytesRead;
            while ((bytesRead = bufferedInputStream.read(dataBuffer)) != -1) {
                bufferedOutputStream.write(dataBuffer, 0, bytesRead);
            }

        } catch (SQLiteConstraintException e) {
            LOG.error(TAG + "unable to insert file " + destinationPath);
            e.printStackTrace();
        } catch (IOException e) {
            LOG.error(TAG + "unable to save file " + destinationPath);
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally so they are released on failure too. Closing the
            // buffered output stream flushes its last buffered bytes to the target. If closing the
            // input throws, the output close and the media scan below are skipped.
            try {
                if (bufferedInputStream != null)
                    bufferedInputStream.close();
                if (bufferedOutputStream != null)
                    bufferedOutputStream.close();

                // The scan of destinationPath runs after success and after a caught copy failure
                // alike, and its callback only logs.
                MediaScannerConnection.scanFile(context, new String[]{destinationPath},
                        null,
                        (f, uri1) -> LOG.info(TAG + "media scanner " + f + " completed")
                );
            } catch (IOException e) {
                LOG.info(TAG + "Exception " + e.getMessage());
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Same as saveFile except that on Q and later the row's relative path is Music itself, with no
     * subfolder.
     */
    public static File saveFileToMusicRoot(Context context, Uri uri, String destinationPath, String filename) {
        return saveFileFromUri(context, uri, destinationPath, filename, true);
    }

}
