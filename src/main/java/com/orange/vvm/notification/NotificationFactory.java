package com.orange.vvm.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.orange.vvm.R;
import com.orange.vvm.activities.VoicemailsActivity;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.util.VoicemailUtils;

/**
 * Builds the app's notifications: one channel (id R.string.service_id), the tap intents, the call
 * and SMS actions that NotificationIntentReceiver handles (also on a wearable), the lock-screen
 * version, and the intents to the operator's dialer apps.
 */
public final class NotificationFactory {

    private static final String ACTION_CALL = "com.orange.vvm.wearable.action.CALL";
    private static final String ACTION_SEND_SMS = "com.orange.vvm.wearable.action.SEND_SMS";
    private static final String EXTRA_PHONE_NUMBER = "com.orange.vvm.wearable.notifications.PHONE_NUMBER";
    private static final String EXTRA_REPLY = "com.orange.vvm.wearable.notifications.REPLY";

    private NotificationFactory() {
    }

    private static int immutable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private static PendingIntent activityIntent(Context context, int requestCode, Intent intent) {
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutable());
    }

    /** The broadcast to the app's own receiver; the SMS one stays mutable for the typed reply. */
    private static PendingIntent actionIntent(Context context, String action, String number) {
        Intent intent = new Intent(action)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_PHONE_NUMBER, number);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (ACTION_CALL.equals(action)) {
            flags |= immutable();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, (action + number).hashCode(), intent, flags);
    }

    private static NotificationCompat.Action callAction(Context context, String number) {
        return new NotificationCompat.Action.Builder(android.R.drawable.sym_action_call,
                context.getString(R.string.notif_action_call), actionIntent(context, ACTION_CALL, number))
                .build();
    }

    private static NotificationCompat.Action smsAction(Context context, String number) {
        RemoteInput reply = new RemoteInput.Builder(EXTRA_REPLY)
                .setLabel(context.getString(R.string.notif_action_sms_reply))
                .build();
        return new NotificationCompat.Action.Builder(android.R.drawable.sym_action_chat,
                context.getString(R.string.notif_action_sms), actionIntent(context, ACTION_SEND_SMS, number))
                .addRemoteInput(reply)
                .build();
    }

    /**
     * A builder on the app's channel (created on first use from Android 8 on), dismissed on tap.
     */
    public static NotificationCompat.Builder createBuilder(Context context, int smallIcon) {
        String channelId = context.getString(R.string.service_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        context.getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_HIGH));
            }
        }
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setColor(ContextCompat.getColor(context, R.color.main_orange))
                .setAutoCancel(true);
    }

    /**
     * A notification that opens the voicemail list; text may be null (the caller sets it).
     */
    public static NotificationCompat.Builder buildNotification(Context context, int icon, String title, String text, String ticker) {
        NotificationCompat.Builder builder = createBuilder(context, icon)
                .setContentTitle(title)
                .setTicker(ticker);
        if (text != null) {
            builder.setContentText(text).setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }
        setContentIntentToVoicemails(builder, context);
        return builder;
    }

    /** The app's name over the given message. */
    public static Notification buildAppNotification(Context context, int stringRes) {
        String appName = context.getString(R.string.app_name);
        return buildNotification(context, R.drawable.ic_notification, appName, context.getString(stringRes), appName)
                .build();
    }

    public static PendingIntent createActivityIntent(Context context, Intent intent) {
        return activityIntent(context, 0, intent);
    }

    /** Opens a system settings page, e.g. Settings.ACTION_AIRPLANE_MODE_SETTINGS. */
    public static PendingIntent createActionIntent(Context context, String settingsAction) {
        Intent intent = new Intent(settingsAction).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return activityIntent(context, settingsAction.hashCode(), intent);
    }

    /** A tap opens the voicemail list on that voicemail. */
    public static void setOpenVoicemailIntent(NotificationCompat.Builder builder, Context context, String voicemailId) {
        Intent intent = new Intent(context, VoicemailsActivity.class).putExtra("open_voicemail", voicemailId);
        builder.setContentIntent(activityIntent(context, voicemailId == null ? 0 : voicemailId.hashCode(), intent));
    }

    public static void setContentIntentToVoicemails(NotificationCompat.Builder builder, Context context) {
        builder.setContentIntent(createActivityIntent(context, new Intent(context, VoicemailsActivity.class)));
    }

    /** "Call back" starts the call through NotificationIntentReceiver; nothing without a number. */
    public static void addCallBackAction(NotificationCompat.Builder builder, Context context, String number) {
        if (!TextUtils.isEmpty(number)) {
            builder.addAction(callAction(context, number));
        }
    }

    /** "Send SMS" takes the typed reply and sends it through NotificationIntentReceiver. */
    public static void addSmsAction(NotificationCompat.Builder builder, Context context, String number) {
        if (!TextUtils.isEmpty(number)) {
            builder.addAction(smsAction(context, number));
        }
    }

    /** The same two actions on a wearable, where the reply can be dictated. */
    public static void extendWearable(NotificationCompat.Builder builder, Context context, String number) {
        if (!TextUtils.isEmpty(number)) {
            builder.extend(new NotificationCompat.WearableExtender()
                    .addAction(callAction(context, number))
                    .addAction(smsAction(context, number)));
        }
    }

    /** What the lock screen shows instead of the caller. */
    public static void applyPublicVersion(NotificationCompat.Builder builder, Context context, int icon, String title, String text, String ticker) {
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setPublicVersion(createBuilder(context, icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .build());
    }

    /** Makes the builder the summary of the group under that key. */
    public static void groupNotifications(NotificationCompat.Builder builder, String key) {
        builder.setGroup(key).setGroupSummary(true);
    }

    /**
     * The sound the user picked in the settings (none stored = the default sound), and the
     * default vibration. From Android 8 on the channel decides.
     */
    public static void applySoundAndVibration(NotificationCompat.Builder builder) {
        String sound = DependencyResolver.getInstance().getNetworkClient().getNotifSoundUri();
        if (sound == null) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setSound(Uri.parse(sound));
        }
    }

    /** Tells the operator's dialer apps (VoicemailUtils.dialerPackages), e.g. of a new voicemail. */
    public static void sendIntentToOrangeApps(Context context, String action) {
        for (String dialerPackage : VoicemailUtils.dialerPackages) {
            context.sendBroadcast(new Intent(action).setPackage(dialerPackage));
        }
    }
}
