package com.orange.vvm.util;

import android.content.Context;
import android.content.Intent;

/**
 * Intents towards other apps: whether one can handle an intent, and going back to the assistant
 * that asked for the activation.
 */
public final class AssistantUtils {

    private AssistantUtils() {
    }

    /** True when at least one installed activity handles the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Opens the device's assistant (Intent.ACTION_ASSIST), telling it whether visual voicemail is
     * now activated. Nothing happens when the device has no assistant.
     */
    public static void launchAssistant(Context context, boolean activated) {
        Intent intent = new Intent(Intent.ACTION_ASSIST)
                .putExtra("vvm_activated", activated)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (canHandleIntent(context, intent)) {
            context.startActivity(intent);
        }
    }
}
