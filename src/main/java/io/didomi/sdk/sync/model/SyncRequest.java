/*
 * Top-level body of a sync request, pairing the RequestSource that identifies the caller with the
 * SyncUser whose consent state is sent. Gson writes them under source and user, and the
 * constructor requires both.
 */
package io.didomi.sdk.sync.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class SyncRequest {

    @SerializedName("source")
    private final RequestSource source;

    @SerializedName("user")
    private final SyncUser user;

    public SyncRequest(RequestSource source, SyncUser user) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(user, "user");
        this.source = source;
        this.user = user;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SyncRequest) {
                SyncRequest syncRequest = (SyncRequest) other;
                // user is compared with SyncUser.equals, which is Object identity because SyncUser
                // does not override it.
                if (Intrinsics.areEqual(this.source, syncRequest.source) && Intrinsics.areEqual(this.user, syncRequest.user)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        RequestSource requestSource = this.source;
        // The hash is source*31 + user. Because SyncUser has no hashCode of its own, the user part
        // is its identity hash.
        int hashCode = (requestSource != null ? requestSource.hashCode() : 0) * 31;
        SyncUser syncUser = this.user;
        return hashCode + (syncUser != null ? syncUser.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SyncRequest(source=" + this.source + ", user=" + this.user + ")";
    }
}
