/*
 * Applies one of two color schemes from the app's color resources to an RMSwitch. The alternate
 * scheme sets distinct backgrounds for the checked and unchecked states, while the primary scheme
 * uses one background for both. In both schemes the toggle has the same color whether checked or
 * not. Colors are resolved against the switch's own context, so theme-dependent values follow that
 * view.
 */
package io.didomi.sdk.ui.helpers;

import androidx.core.content.ContextCompat;

import com.orange.vvm.R;
import io.didomi.sdk.switchlibrary.RMSwitch;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SwitchColorHelper {
    /**
     * Single shared companion that holds the two methods.
     */
    public static final SwitchColorHelperCompanion companion = new SwitchColorHelperCompanion(null);

    public static final class SwitchColorHelperCompanion {
        private SwitchColorHelperCompanion() {
        }

        public final void applyAlternateColors(RMSwitch switchView) {
            Intrinsics.checkNotNullParameter(switchView, "switch");
            // Each setter takes a resolved color int rather than a resource id, which is why every
            // value first passes through ContextCompat.getColor.
            switchView.setSwitchToggleCheckedColor(ContextCompat.getColor(switchView.getContext(), R.color.didomi_alternate_switch_toggle));
            switchView.setSwitchToggleNotCheckedColor(ContextCompat.getColor(switchView.getContext(), R.color.didomi_alternate_switch_toggle));
            switchView.setSwitchBkgNotCheckedColor(ContextCompat.getColor(switchView.getContext(), R.color.didomi_alternate_switch_background_unchecked));
            switchView.setSwitchBkgCheckedColor(ContextCompat.getColor(switchView.getContext(), R.color.didomi_alternate_switch_background_checked));
        }

        public final void applyPrimaryColors(RMSwitch switchView) {
            Intrinsics.checkNotNullParameter(switchView, "switch");
            // Both methods set all four colors, so calling this after applyAlternateColors fully
            // overwrites the alternate scheme, and the reverse holds too.
            switchView.setSwitchToggleCheckedColor(ContextCompat.getColor(switchView.getContext(), R.color.didomi_primary_switch_toggle));
            switchView.setSwitchToggleNotCheckedColor(ContextCompat.getColor(switchView.getContext(), R.color.didomi_primary_switch_toggle));
            switchView.setSwitchBkgNotCheckedColor(ContextCompat.getColor(switchView.getContext(), R.color.didomi_primary_switch_background));
            switchView.setSwitchBkgCheckedColor(ContextCompat.getColor(switchView.getContext(), R.color.didomi_primary_switch_background));
        }

        public /* synthetic */ SwitchColorHelperCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
