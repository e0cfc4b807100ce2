/*
 * Value object that identifies the caller of a sync request by domain, key, version and type. Gson
 * writes these under the same four names, and SyncRequest holds the object under source. Equality
 * and hashing cover all four fields, so two sources built from the same strings compare equal and
 * hash alike.
 */
package io.didomi.sdk.sync.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class RequestSource {

    @SerializedName("domain")
    private final String domain;

    @SerializedName("key")
    private final String key;

    @SerializedName("version")
    private final String version;

    @SerializedName("type")
    private final String type;

    public RequestSource(String domain, String key, String version, String type) {
        Intrinsics.checkNotNullParameter(domain, "domain");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(type, "type");
        this.domain = domain;
        this.key = key;
        this.version = version;
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        // An identical reference returns true at once. Otherwise the other object must be a
        // RequestSource whose four fields all match by Intrinsics.areEqual, which also treats two
        // nulls as equal.
        if (this != other) {
            if (other instanceof RequestSource) {
                RequestSource requestSource = (RequestSource) other;
                if (Intrinsics.areEqual(this.domain, requestSource.domain) && Intrinsics.areEqual(this.key, requestSource.key) && Intrinsics.areEqual(this.version, requestSource.version) && Intrinsics.areEqual(this.type, requestSource.type)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String domain = this.domain;
        int typeHash = 0;
        // Folds the four field hashes as ((domain*31 + key)*31 + version)*31 + type, with a null
        // counting as 0. For example, all-null fields give 0, and any int overflow simply wraps.
        int hashCode = (domain != null ? domain.hashCode() : 0) * 31;
        String key = this.key;
        int hashCode2 = (hashCode + (key != null ? key.hashCode() : 0)) * 31;
        String version = this.version;
        int hashCode3 = (hashCode2 + (version != null ? version.hashCode() : 0)) * 31;
        String type = this.type;
        if (type != null) {
            typeHash = type.hashCode();
        }
        return hashCode3 + typeHash;
    }

    @Override
    public String toString() {
        return "RequestSource(domain=" + this.domain + ", key=" + this.key + ", version=" + this.version + ", type=" + this.type + ")";
    }
}
