/*
 * Top-level Gson target for a sync response, holding a synced flag and the user data that carries
 * the server's consent state. Either field stays null when it is absent from the JSON. synced is
 * therefore a Boolean rather than a boolean, and callers have to treat null as neither true nor
 * false.
 */
package io.didomi.sdk.sync.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class SyncResponse {

    @SerializedName("synced")
    private Boolean synced;

    @SerializedName("user")
    private ResponseUser user;

    public final Boolean getSynced() {
        return this.synced;
    }

    public final ResponseUser getUser() {
        return this.user;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SyncResponse) {
                SyncResponse syncResponse = (SyncResponse) other;
                if (Intrinsics.areEqual(this.synced, syncResponse.synced) && Intrinsics.areEqual(this.user, syncResponse.user)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Boolean synced = this.synced;
        // Boolean.hashCode gives 1231 for true and 1237 for false, and a null flag counts as 0
        // before the multiplication by 31.
        int hashCode = (synced != null ? synced.hashCode() : 0) * 31;
        ResponseUser responseUser = this.user;
        return hashCode + (responseUser != null ? responseUser.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SyncResponse(synced=" + this.synced + ", user=" + this.user + ")";
    }
}
