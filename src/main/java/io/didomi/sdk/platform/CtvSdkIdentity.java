/*
 * SdkIdentity that SdkIdentityFactory returns for connected TV; both getters return fixed strings.
 */
package io.didomi.sdk.platform;

public final class CtvSdkIdentity implements SdkIdentity {
    private final String name = "ctv";
    private final String sdkName = "sdk-ctv";

    @Override
    public String getSdkName() {
        return sdkName;
    }

    @Override
    public String getName() {
        return name;
    }
}
