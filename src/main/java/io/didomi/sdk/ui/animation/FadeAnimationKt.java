package io.didomi.sdk.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.orange.vvm.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Helpers for fade-in and fade-out animations
 */
public final class FadeAnimationKt  {
    /**
     * Helper function for animating a view to the "fade-in" state. The given animation duration
     * is multiplied by the global animation duration scale.
     *
     * @param view view to be animated
     * @param duration duration of the animation (before applying the global animation duration scale)
     * @param onEndCallback optional callback that is called after the animation ends
     */
    public static final void fadeIn(final View view, long duration, final Function0<Unit> onEndCallback) {
        // Cancels any running fade first, so a fade-out cannot hide the view after this call.
        view.clearAnimation();
        // An already visible view returns early, and onEndCallback is not invoked in that case.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }

        final Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.didomi_fade_in);

        Context context = view.getContext();
        float animationScale = AnimationScaleKt.getAnimatorDurationScale(context);
        // The scale applies to the given duration: 300 ms at scale 0.5 becomes 150 ms. With
        // animations turned off (scale 0) the duration is 0.
        anim.setDuration((long) (duration * animationScale));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view becomes visible only when the animation starts, not when fadeIn is
                // called.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onEndCallback != null) {
                    onEndCallback.invoke();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    // Applies the default callback (none) when bit 2 of the mask is set
    public static void fadeIn$default(View view, long duration, Function0<Unit> onEndCallback, int mask, Object marker) {
        // The marker argument is not used.
        fadeIn(view, duration, (mask & 2) != 0 ? null : onEndCallback);
    }

    /**
     * Helper function for animating a view to the "fade-out" state. The given animation duration
     * is multiplied by the global animation duration scale.
     *
     * @param view view to be animated
     * @param duration duration of the animation (before applying the global animation duration scale)
     * @param newVisibility visibility set on the view once the animation ends
     * @param onEndCallback optional callback that is called after the animation ends
     */
    public static final void fadeOut(final View view, long duration, final int newVisibility, final Function0<Unit> onEndCallback) {
        view.clearAnimation();
        // A view that is not visible returns early without changing visibility or calling
        // onEndCallback.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        final Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.didomi_fade_out);

        Context context = view.getContext();
        float animationScale = AnimationScaleKt.getAnimatorDurationScale(context);
        // The duration is scaled the same way as in fadeIn, for example 300 ms at scale 2 becomes
        // 600 ms.
        anim.setDuration((long) (duration * animationScale));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view keeps its visibility for the whole fade and takes newVisibility only at
                // the end, before the callback runs.
                view.setVisibility(newVisibility);
                if (onEndCallback != null) {
                    onEndCallback.invoke();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    // Applies the default visibility (gone) when bit 2 of the mask is set and no callback when bit 4 is set
    public static void fadeOut$default(View view, long duration, int newVisibility, Function0<Unit> onEndCallback, int mask, Object marker) {
        // Bits 2 and 4 map to the third and fourth parameters. The marker argument is not used.
        fadeOut(view, duration, (mask & 2) != 0 ? View.GONE : newVisibility, (mask & 4) != 0 ? null : onEndCallback);
    }
}
