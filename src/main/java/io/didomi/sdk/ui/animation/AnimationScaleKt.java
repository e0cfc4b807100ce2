/*
 * Reads the system animator duration scale so animation lengths can follow the device setting.
 */
package io.didomi.sdk.ui.animation;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class AnimationScaleKt {
    /**
     * Returns the current global animation duration scale
     */
    public static final float getAnimatorDurationScale(Context receiver) {
        // Below API 17 Settings.Global is unavailable, so 1 (no scaling) is returned; 1 is also
        // the default for a missing setting.
        return Build.VERSION.SDK_INT >= 17
                ? Settings.Global.getFloat(receiver.getContentResolver(), "animator_duration_scale", 1f)
                : 1f;
    }
}
