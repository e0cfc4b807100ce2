/*
 * Gson target for the user object of a sync response, wrapping the returned ResponseToken. Callers
 * read consent data back through the chain SyncResponse, user, token, consents, and any link in it
 * may be null.
 */
package io.didomi.sdk.sync.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseUser {

    @SerializedName("token")
    private ResponseToken token;

    public final ResponseToken getToken() {
        return this.token;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            return (other instanceof ResponseUser) && Intrinsics.areEqual(this.token, ((ResponseUser) other).token);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null token yields 0, which is the same hash as a token whose consents are null.
        ResponseToken responseToken = this.token;
        if (responseToken != null) {
            return responseToken.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "ResponseUser(token=" + this.token + ")";
    }
}
