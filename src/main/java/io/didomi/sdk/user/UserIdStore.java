/*
 * Holds a persistent user identifier backed by SharedPreferences. The constructor reuses the value
 * stored under "Didomi_User_Id" or, when none exists, generates a random UUID and stores it.
 * renewUserId replaces both the stored and the in-memory value, and the reported type stays
 * "uuid".
 */
package io.didomi.sdk.user;

import android.content.SharedPreferences;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class UserIdStore {
    private final SharedPreferences preferences;
    private String userId;
    private String userIdType;

    public UserIdStore(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        this.userIdType = "uuid";
        this.preferences = sharedPreferences;
        // Runs after preferences is assigned because loadUserId reads, and may write, through it.
        this.userId = loadUserId();
    }

    private final String loadUserId() {
        String userId = this.preferences.getString("Didomi_User_Id", null);
        return userId == null ? createUserId() : userId;
    }

    private final String createUserId() {
        String uuid = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(uuid, "UUID.randomUUID().toString()");
        this.preferences.edit().putString("Didomi_User_Id", uuid).apply();
        return uuid;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getUserIdType() {
        return this.userIdType;
    }

    public final String renewUserId() {
        String newUserId = createUserId();
        this.userId = newUserId;
        return newUserId;
    }
}
