/*
 * Picks the SDK identity from one flag fixed at construction: true gives CtvSdkIdentity and false
 * gives MobileSdkIdentity. Each call returns a new instance.
 */
package io.didomi.sdk.platform;

public final class SdkIdentityFactory {
    private final boolean isConnectedTv;

    public SdkIdentityFactory(boolean isConnectedTv) {
        this.isConnectedTv = isConnectedTv;
    }

    public final SdkIdentity getIdentity() {
        if (isConnectedTv) {
            return new CtvSdkIdentity();
        } else {
            return new MobileSdkIdentity();
        }
    }
}
