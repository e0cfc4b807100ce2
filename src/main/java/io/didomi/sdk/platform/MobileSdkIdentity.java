/*
 * SdkIdentity that SdkIdentityFactory returns when not on connected TV; both getters return fixed
 * strings.
 */
package io.didomi.sdk.platform;

public final class MobileSdkIdentity implements SdkIdentity {
    private final String name = "app";
    private final String sdkName = "sdk-mobile";

    @Override
    public String getSdkName() {
        return sdkName;
    }

    @Override
    public String getName() {
        return name;
    }
}
