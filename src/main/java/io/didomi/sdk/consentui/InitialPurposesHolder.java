/*
 * Holds four sets of purposes, split into enabled and disabled consent and enabled and disabled
 * legitimate interest, in final fields. The constructor rejects null sets and keeps the caller's
 * set references as given, so later changes the caller makes to those sets show through the
 * getters. Equality, hash code and text form are all built from the four sets in the same fixed
 * order, so two holders with equal sets compare equal.
 */
package io.didomi.sdk.consentui;

import io.didomi.sdk.Purpose;

import java.util.Set;

public final class InitialPurposesHolder {
    private final Set<Purpose> enabledPurposes;
    private final Set<Purpose> disabledPurposes;
    private final Set<Purpose> enabledLegitimatePurposes;
    private final Set<Purpose> disabledLegitimatePurposes;

    public InitialPurposesHolder(Set<? extends Purpose> enabledPurposes,
                                        Set<? extends Purpose> disabledPurposes,
                                        Set<? extends Purpose> enabledLegitimatePurposes,
                                        Set<? extends Purpose> disabledLegitimatePurposes) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(enabledPurposes, "enabledPurposes");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(disabledPurposes, "disabledPurposes");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(enabledLegitimatePurposes, "enabledLegitimatePurposes");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(disabledLegitimatePurposes, "disabledLegitimatePurposes");
        // The wildcard sets are cast to Set<Purpose> without copying, and the getters hand out
        // these same references. Mutating a returned set therefore changes this holder's equality
        // and hash code.
        this.enabledPurposes = (Set<Purpose>) enabledPurposes;
        this.disabledPurposes = (Set<Purpose>) disabledPurposes;
        this.enabledLegitimatePurposes = (Set<Purpose>) enabledLegitimatePurposes;
        this.disabledLegitimatePurposes = (Set<Purpose>) disabledLegitimatePurposes;
    }

    public final Set<Purpose> getEnabledPurposes() {
        return this.enabledPurposes;
    }

    public final Set<Purpose> getDisabledPurposes() {
        return this.disabledPurposes;
    }

    public final Set<Purpose> getEnabledLegitimatePurposes() {
        return this.enabledLegitimatePurposes;
    }

    public final Set<Purpose> getDisabledLegitimatePurposes() {
        return this.disabledLegitimatePurposes;
    }

    @Override
    public String toString() {
        return "InitialPurposesHolder(enabledPurposes=" + enabledPurposes + ", disabledPurposes=" + disabledPurposes + ", enabledLegitimatePurposes=" + enabledLegitimatePurposes + ", disabledLegitimatePurposes=" + disabledLegitimatePurposes + ")";
    }

    @Override
    public boolean equals(Object o) {
        // A holder is equal to itself. Otherwise the other object must be an InitialPurposesHolder
        // whose four sets are each equal to the matching set here. areEqual compares without
        // failing on null.
        if (this != o) {
            if (o instanceof InitialPurposesHolder) {
                InitialPurposesHolder other = (InitialPurposesHolder)o;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.enabledPurposes, other.enabledPurposes) && kotlin.jvm.internal.Intrinsics.areEqual(this.disabledPurposes, other.disabledPurposes) && kotlin.jvm.internal.Intrinsics.areEqual(this.enabledLegitimatePurposes, other.enabledLegitimatePurposes) && kotlin.jvm.internal.Intrinsics.areEqual(this.disabledLegitimatePurposes, other.disabledLegitimatePurposes)) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // This is the usual 31-multiplier hash over the four sets in declaration order; a null set
        // would add 0, though the constructor already rejects null. Each int local holds the
        // running total so far, not the hash of the set it is named after. With set hashes a, b, c
        // and d the result is ((a*31 + b)*31 + c)*31 + d.
        Set<Purpose> purposes = this.enabledPurposes;
        int enabledHashcode = (purposes != null ? purposes.hashCode() : 0) * 31;
        Set<Purpose> disabledHashcode = this.disabledPurposes;
        int enableLegitimateHashcode = ((enabledHashcode + (disabledHashcode != null ? disabledHashcode.hashCode() : 0)) * 31);
        Set<Purpose> enabledLegitimate = this.enabledLegitimatePurposes;

        int disableLegitimateHashcode = (enableLegitimateHashcode + (enabledLegitimate != null ? enabledLegitimate.hashCode() : 0)) * 31;
        Set<Purpose> disabledLegitimate = this.disabledLegitimatePurposes;

        return disableLegitimateHashcode + (disabledLegitimate != null ? disabledLegitimate.hashCode() : 0);
    }
}
