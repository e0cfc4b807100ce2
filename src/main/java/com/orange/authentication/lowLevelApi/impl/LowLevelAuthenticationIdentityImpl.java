/*
 * Carries the result of one authentication: who the user is, how they signed in, the session and
 * cookie data to send back, and the raw fields received. Package code fills it through the
 * protected setters, and callers read it through the public getters. Origin, identity type and
 * hierarchical level are kept as AuthMode, ConnectionType and IdentityScope objects, and the
 * getters and is-checks ask those objects. Most of those methods dereference the object without a
 * null check, so the matching setter must run before they are called. The class is Serializable,
 * so every field type must serialize too.
 */
package com.orange.authentication.lowLevelApi.impl;

import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationIdentity;
import com.orange.authentication.lowLevelApi.api.LowLevelFilterType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class LowLevelAuthenticationIdentityImpl implements LowLevelAuthenticationIdentity, Serializable {
	private boolean cookieSecure;
	private boolean loggedIn;
	private boolean storable;
	private long startTimer;

	/**
	 * Boxed so that null can mean absent or unparsable; getFilterType relies on this.
	 */
	private Integer mss;
	private AuthMode origin = null;
	private ConnectionType identityType = null;
	private IdentityScope hierarchicalLevel = null;
	
	private IntHolder rawLevel;
	
	private String serviceType;
	
	private String cookieValue = null;
	private String cookieDomain = null;
	private String cookieExpiryDate = null;
	private String cookieName = null;
	private String cookiePath = null;
		
	private String displayName = null;
	private String email;
	private String msisdn = null;
	private String userGivenLogin = null;
	
	
	private String commercialSegment = null;
	private String sessionId;
	private String sessionToken;
	private String userId = null;
	private String ussoLogin;
	private String ussoPassword;
	private String ussoUri = null;
	
	private HashMap rawWassupFields;
	
	/**
	 * Only the USSO URI is fixed at construction; every other value comes from the protected
	 * setters.
	 */
	public LowLevelAuthenticationIdentityImpl(String ussoUri) {
		this.ussoUri = ussoUri;
		this.cookieValue = null;
	}

	protected void setOrigin(String origin) {
		this.origin = new AuthMode(origin);
	}
	
	protected void setHierarchicalLevel(String hierarchicalLevel) {
		this.hierarchicalLevel = new IdentityScope(hierarchicalLevel);
	}
	
	protected void setUserId(String userId) {
		this.userId = userId;
	}
	
	protected void setCommercialSegment(String commercialSegment) {
		this.commercialSegment = commercialSegment;
	}
	
	protected void setEmail(String email) {
		this.email = email;
	}
	
	protected void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	protected void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	
	protected void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
	
	protected void setUssoLogin(String ssoLogin) {
		this.ussoLogin = ssoLogin;
	}
	
	protected void setUssoPassword(String ssoPassword) {
		this.ussoPassword = ssoPassword;
	}
	
	/**
	 * Any parse failure, such as null, "abc" or a number too large for int, leaves mss null
	 * instead of throwing. For example, "2" stores 2.
	 */
	protected void setMss(String mss) {
		try{
			this.mss = Integer.parseInt(mss);
		}
		catch(Exception e){
			this.mss = null;
		}
	}
	
	protected String getSessionId() {
		return this.sessionId;
	}
		
	protected void setIdentityType(int identityType) {
		this.identityType = new ConnectionType(identityType);
	}
	
	protected void setUserGivenLogin(String login) {
		this.userGivenLogin = login;
	}
	
	/**
	 * The map is created on the first call even when the field is null. Null field names are
	 * dropped, null values are stored, and a repeated field overwrites the earlier value.
	 */
	protected void addRawWassupField(String field, String value) {
		if(this.rawWassupFields == null) {
			this.rawWassupFields = new HashMap();
		}
		if(field != null) {
			this.rawWassupFields.put(field, value);
		}		
	}
	
	/**
	 * Formats the instant in GMT as a 14-digit string, year down to second, regardless of the
	 * server's time zone. A null date clears the stored value. A new formatter is built on every
	 * call.
	 */
	protected void setCookieExpiryDate(Date date) {
		String datestr = null;
		if(date != null) {
			SimpleDateFormat sdf =  new SimpleDateFormat("yyyyMMddHHmmss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			datestr = sdf.format(date);							
		}
		this.cookieExpiryDate = datestr;
	}
	
	public String[] getAvailableHierarchicalLevel() {
		return IdentityScope.getScopeValues();
	}
	
	public String[] getAvailableOrigins() {
		return AuthMode.getModeValues();
	}
	
	public String[] getAvailableTypes() {
		return ConnectionType.getNetworkValues();
	}
	
	public String getCommercialSegment() {
		return this.commercialSegment;
	}
	
	public String getCookieDomain() {
		return this.cookieDomain;
	}

	public String getCookieExpiryDate() {
		return this.cookieExpiryDate;
	}

	public String getCookieName() {
		return this.cookieName;
	}

	public String getCookiePath() {
		return this.cookiePath;
	}

	public String getCookieValue() {
		return this.cookieValue;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	/**
	 * An mss of 1, 2 or 3 means business and wins over the connection type: mss 2 with a mobile
	 * type gives business, while mss 4 with a mobile type gives mobile. Otherwise the checks run
	 * in the order mobile, internet, merged, nsru, and the first match wins. If nothing matches,
	 * the result is null. If identityType was never set and mss is not 1–3, the call throws
	 * NullPointerException.
	 */
	public LowLevelFilterType getFilterType() {
		if(mss != null && mss.intValue() > 0 && mss.intValue() < 4) {
			return LowLevelFilterType.business;
		}
		if(this.identityType.isMobile())
			return LowLevelFilterType.mobile;
		if(this.identityType.isInternet())
			return LowLevelFilterType.internet;
		if(this.identityType.isMerged())
			return LowLevelFilterType.merged;
		if(this.identityType.isNsru())
			return LowLevelFilterType.nsru;
		return null;
	}
	
	/**
	 * Throws NullPointerException if setHierarchicalLevel was never called; getIntType, getOrigin
	 * and getType need their setters in the same way.
	 */
	public String getHierarchicalLevel() {
		return hierarchicalLevel.getScope();
	}
	
	public int getIntType() {
		return this.identityType.getCode();
	}
	
	public String getMsisdn() {
		return this.msisdn;
	}
	
	public Integer getMss() {
		return this.mss;
	}
	
	public String getOrigin() {
		return this.origin.getMode();
	}
	
	public HashMap getRawWassupFields() {
		return this.rawWassupFields;
	}
	
	/**
	 * Returns null when no field was ever added, when the key is missing, or when null was stored
	 * under it. Values go in through addRawWassupField as Strings, so the cast holds.
	 */
	public String getRawWassupValue(String key) {
		if(this.rawWassupFields != null && this.rawWassupFields.containsKey(key)) {
			return (String) this.rawWassupFields.get(key);
		}
		return null;
	}
	
	public long getStartTimer() {
		return this.startTimer;
	}
	
	public String getType() {
		return this.identityType.getNetwork();
	}
	
	public String getUserGivenLogin() {
		return this.userGivenLogin;
	}
	
	public String getUserId(){
		return this.userId;
	}
	
	public String getUssoUri() {
		return this.ussoUri;
	}

	protected void setCookieSecure(boolean isCookieSecure) {
		this.cookieSecure =  isCookieSecure;
	}
	
	protected String getServiceType() {
		return this.serviceType;
	}
	
	public boolean isCollectiveImplicitAuthenticationOrigin() {
		return this.origin.isCollectiveImplicit();
	}
	
	public boolean isCookieSecure() {
		return this.cookieSecure;
	}
	
	public boolean isLoginPasswordAuthenticationOrigin() {
		return this.origin.isLoginPassword();
	}
	
	public boolean isMobileImplicitAuthenticationOrigin() {
		return this.origin.isMobileImplicit();
	}
	
	/**
	 * Unlike the other type getters, this one checks for null and returns false. A merged identity
	 * counts as mobile only when the user gave no login.
	 */
	public boolean isMobileType() {
		return this.identityType != null && (this.identityType.isMobile() || (this.identityType.isMerged() && userGivenLogin == null));
	}
	
	public boolean isMonobalImplicitAuthenticationOrigin() {
		return this.origin.isMonobalImplicit();
	}
	
	public boolean isStorable() {
		return this.storable;
	}
	
	protected void setRawLevel(int level) {
		this.rawLevel = new IntHolder(level);
	}
	
	protected void setDisplayName(String name) {
		this.displayName = name;
	}
	
	protected void setStorable(boolean isStorable) {
		this.storable = isStorable;
	}
	
	
	protected void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	
	protected void setLoggedIn(boolean isLoggedIn) {
		this.loggedIn = isLoggedIn;
	}
	
	/**
	 * Also dereferences identityType; true when the type reports that it covers all networks.
	 */
	protected boolean isIdentityTypeInvalid() {
		return this.identityType.isAll();
	}
	
	protected String getUssoLogin() {
		return this.ussoLogin;
	}
	/**
	 * Records the wall-clock time in milliseconds at the moment of the call; getStartTimer returns
	 * 0 until this runs.
	 */
	public void setStartTimer() {
		this.startTimer = System.currentTimeMillis();
	}
	
	protected void setCookieValue(String value) {
		this.cookieValue = value;
	}
	
	protected String getUssoPassword() {
		return this.ussoPassword;
	}

	protected void setCookieName(String name) {
		this.cookieName = name;
	}

	protected void setCookieDomain(String domain) {
		this.cookieDomain = domain;
	}

	protected void setCookiePath(String path) {
		this.cookiePath = path;
	}
	
	/**
	 * Stores the string as given, with no GMT formatting, unlike the Date overload above.
	 */
	protected void setCookieExpiryDate(String date) {
		this.cookieExpiryDate = date;
	}
}
