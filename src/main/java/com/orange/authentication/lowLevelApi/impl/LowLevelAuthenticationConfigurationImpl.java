/*
 * Holds the settings for a low-level authentication client: the target platform, service id,
 * mobile country operator code, the long-term cookie flag, the filter types and a list of extra
 * authentication parameter names. Fields start with defaults (platform PROD_FR, service id SDKAPI,
 * operator OFR, long-term cookie allowed), so a caller needs to set only what differs. The
 * platform setter maps any input onto one of the fixed platform names. The extra-parameter list is
 * created on first add and dropped again by the remove-all call.
 */
package com.orange.authentication.lowLevelApi.impl;

import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationConfiguration;
import com.orange.authentication.lowLevelApi.api.LowLevelFilterType;

import java.util.ArrayList;

public class LowLevelAuthenticationConfigurationImpl implements LowLevelAuthenticationConfiguration {
	
	/**
	 * Fixed set of platform names, which matches the names setAuthenticationPlatform can store.
	 */
	private final static String[] availablePlatforms = {"PROD_FREE_ROAMING", "PROD_FR", "PROD_COM", "PREPROD_FR", 
		"PREPROD_COM", "INTEG_FR", "INTEG_COM", "PROD_FREE_NATIONAL_COM", "PROD_FREE_NATIONAL_FR"};
	
	private LowLevelFilterType[] filterTypes;
	private String serviceId = "SDKAPI";
	private String mobileCountryOperator ="OFR" ;
	private boolean allowLongTermCookie = true;
	private String authenticationPlatform = "PROD_FR";
	/**
	 * Raw list of names, null until the first add and again after
	 * removeAllExtraAuthenticationParameter.
	 */
	private ArrayList extraAuthenticationParameters = null;
	
	/**
	 * The list is created even when the name is then rejected, so after one rejected call the
	 * getter returns an empty list rather than null. A name is skipped if it is already listed or
	 * is one of LowLevelAuthRequest's own field names, so duplicates never accumulate.
	 */
	public void addExtraAuthenticationParameter(String identificationIndentifier) {
		if (this.extraAuthenticationParameters == null) {
			this.extraAuthenticationParameters = new ArrayList();
		}
		if (!this.extraAuthenticationParameters.contains(identificationIndentifier) && !LowLevelAuthRequest.getFieldNames().contains(identificationIndentifier)) {
			this.extraAuthenticationParameters.add(identificationIndentifier);
		}
	}

	public String getAuthenticationPlatform() {
		return this.authenticationPlatform;
	}

	/**
	 * Returns the shared static array itself, so any change to its elements shows in every
	 * instance.
	 */
	public String[] getAvailablePlatforms() {
		return availablePlatforms;
	}

	public ArrayList getExtraAuthenticationParameters() {
		return this.extraAuthenticationParameters;
	}

	public LowLevelFilterType[] getFilterTypes() {
		return this.filterTypes;
	}

	public String getLowLevelApiVersion() {
		return "Master" + "5.20.3-2";
	}

	public String getMobileCountryOperator() {
		return mobileCountryOperator;
	}

	public String getServiceId() {
		return this.serviceId;
	}

	public boolean hasAllowLongTermCookie() {
		return this.allowLongTermCookie;
	}

	/**
	 * Clearing before nulling also empties any list a caller got earlier from
	 * getExtraAuthenticationParameters; afterwards the getter returns null until the next add.
	 */
	public void removeAllExtraAuthenticationParameter() {
		if (this.extraAuthenticationParameters != null) {
			this.extraAuthenticationParameters.clear();
		}
		this.extraAuthenticationParameters = null;
	}

	public void setAllowLongTermCookie(boolean AllowLongTermCookie) {
		this.allowLongTermCookie = AllowLongTermCookie;
	}

	/**
	 * Matching ignores case, so "preprod_com" stores "PREPROD_COM". A null platform throws
	 * NullPointerException at the first equalsIgnoreCase.
	 */
	public void setAuthenticationPlatform(String platform) {
		// unknown platform names fall back to PROD_FR
		this.authenticationPlatform = "PROD_FR";
		if (platform.equalsIgnoreCase("PROD_FR")) {
			this.authenticationPlatform = "PROD_FR";
		}
		if (platform.equalsIgnoreCase("PROD_FREE_ROAMING")) {
			this.authenticationPlatform = "PROD_FREE_ROAMING";
		}
		if (platform.equalsIgnoreCase("PROD_COM")) {
			this.authenticationPlatform = "PROD_COM";
		}
		if (platform.equalsIgnoreCase("PROD_FREE_NATIONAL_COM")) {
			this.authenticationPlatform = "PROD_FREE_NATIONAL_COM";
		}
		
		if (platform.equalsIgnoreCase("PROD_FREE_NATIONAL_FR")) {
			this.authenticationPlatform = "PROD_FREE_NATIONAL_FR";
		}
		
		if (platform.equalsIgnoreCase("PREPROD_FR")) {
			this.authenticationPlatform = "PREPROD_FR";
		}
		if (platform.equalsIgnoreCase("PREPROD_COM")) {
			this.authenticationPlatform = "PREPROD_COM";
		}
		if (platform.equalsIgnoreCase("INTEG_FR")) {
			this.authenticationPlatform = "INTEG_FR";
		}
		if (platform.equalsIgnoreCase("INTEG_COM")) {
			this.authenticationPlatform = "INTEG_COM";
		}
	}

	public void setFilteredTypes(LowLevelFilterType[] filterTypes) {
		this.filterTypes = filterTypes;
	}

	public void setMobileCountryOperator(String mobileCountryOperator) {
		this.mobileCountryOperator = mobileCountryOperator;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
}
