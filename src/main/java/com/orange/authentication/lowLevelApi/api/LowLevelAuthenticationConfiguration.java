/*
 * Declares the settings that low-level sign-in requests read: the platform, chosen among
 * getAvailablePlatforms, the service id, the identity filter types, and a list of extra
 * parameters. Extra parameters are added one at a time and cleared all together.
 */
package com.orange.authentication.lowLevelApi.api;

import java.util.ArrayList;

/**
 * Settings of the low-level sign-in requests, implemented by LowLevelAuthenticationConfigurationImpl.
 */
public interface LowLevelAuthenticationConfiguration {
    void addExtraAuthenticationParameter(String identificationIndentifier);

    String getAuthenticationPlatform();

    String[] getAvailablePlatforms();

    ArrayList getExtraAuthenticationParameters();

    LowLevelFilterType[] getFilterTypes();

    String getLowLevelApiVersion();

    String getMobileCountryOperator();

    String getServiceId();

    void removeAllExtraAuthenticationParameter();

    void setAuthenticationPlatform(String platform);

    void setFilteredTypes(LowLevelFilterType[] filterTypes);

    void setServiceId(String serviceId);
}
