/*
 * Two string getters, implemented by the connected-TV and mobile identities.
 */
package io.didomi.sdk.platform;

public interface SdkIdentity {
    String getSdkName();
    String getName();
}
