/*
 * Gson target for the token object of a sync response. It only wraps the consents, which stay null
 * when that key is missing. Equality and hashing delegate to that single field, so a token with no
 * consents hashes to 0.
 */
package io.didomi.sdk.sync.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseToken {

    @SerializedName("consents")
    private ResponseConsents consents;

    public final ResponseConsents getConsents() {
        return this.consents;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            // Two different objects are equal only when both are ResponseToken and their consents
            // match, with two nulls counting as a match.
            return (other instanceof ResponseToken) && Intrinsics.areEqual(this.consents, ((ResponseToken) other).consents);
        }
        return true;
    }

    @Override
    public int hashCode() {
        ResponseConsents responseConsents = this.consents;
        if (responseConsents != null) {
            return responseConsents.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "ResponseToken(consents=" + this.consents + ")";
    }
}
