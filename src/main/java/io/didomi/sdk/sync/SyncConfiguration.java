/*
 * Holds sync settings mapped by Gson from the JSON keys enabled, timeout and frequency. The fields
 * stay boxed, so a missing key stays null. The getters turn null into defaults, while equals,
 * hashCode and toString work on the raw values.
 */
package io.didomi.sdk.sync;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class SyncConfiguration {

    @SerializedName("enabled")
    private final Boolean enabled;

    @SerializedName("timeout")
    private final Integer timeout;

    @SerializedName("frequency")
    private final Integer frequency;

    public SyncConfiguration(
            Boolean enabled,
            Integer timeout,
            Integer frequency
    ) {
        this.enabled = enabled;
        this.timeout = timeout;
        this.frequency = frequency;
    }

    /**
     * A missing enabled value means sync is off.
     */
    public final boolean getEnabled() {
        return enabled != null ? enabled : false;
    }

    public final int getFrequency() {
        // A null frequency falls back to 86400.
        return frequency != null ? frequency : 86400;
    }

    /**
     * A null timeout falls back to 3000; an explicit 0 is kept as 0, not replaced.
     */
    public final int getTimeout() {
        return timeout != null ? timeout : 3000;
    }


    /**
     * Compares the raw boxed fields, so a null timeout and an explicit 3000 count as different
     * here, even though getTimeout returns 3000 for both.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SyncConfiguration)) return false;
        SyncConfiguration syncConfiguration = (SyncConfiguration) other;
        return Intrinsics.areEqual(enabled, syncConfiguration.enabled) &&
                Intrinsics.areEqual(timeout, syncConfiguration.timeout) &&
                Intrinsics.areEqual(frequency, syncConfiguration.frequency);
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, which matches equals treating two nulls as equal.
        int result = enabled != null ? enabled.hashCode() : 0;
        result = 31 * result + (timeout != null ? timeout.hashCode() : 0);
        result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SyncConfiguration(" +
                "_enabled=" + enabled + ", " +
                "_timeout=" + timeout + ", " +
                "_frequency=" + frequency + ")";
    }
}
