/*
 * Collects, once at construction, everything a single authentication request needs: a service URL
 * chosen from the configured platform name, a user-agent string built from app and device data,
 * the service id, operator code, credentials, an optional cookie, conversion flags, extra field
 * names and an optional SDK token. The fields are never reassigned after the constructor, so an
 * instance is a fixed snapshot of one attempt. The getters feed the request builder, which reads
 * them to assemble the query, its signature and the headers. getCookieDomain derives a cookie
 * domain from the stored service URL.
 */
package com.orange.authentication.lowLevelApi.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationConfiguration;

import java.util.ArrayList;

public class AuthRequestParams {
   
    private String serviceUrl;
    private String userAgent;
    private String serviceId;
    private String mobileCountryOperator;
    private String email;
    private String password;
    private String msisdn;
    private String cookie;
    private boolean skipConversion;
    private boolean conversionAllowed;
    private ArrayList extraParameters;
    private AuthMode platform;
    private String tokenSdk;

    /**
     * The service URL and user agent are computed here from the configuration, the mode and the
     * context, so a later configuration change does not affect an instance already built.
     */
    public AuthRequestParams(Context ctx, LowLevelAuthenticationConfiguration configuration, AuthMode platform, boolean skipConversion, boolean conversionAllowed, String msisdn, String email, String password, String cookie,String tokenSdk){
        this.serviceUrl = buildServiceUrl(platform, configuration);
        this.userAgent = buildUserAgent(ctx);
        this.serviceId = configuration.getServiceId();
        this.mobileCountryOperator = configuration.getMobileCountryOperator();
        this.skipConversion = skipConversion;
        this.msisdn = msisdn;
        this.email = email;
        this.password = password;
        this.conversionAllowed = conversionAllowed;
        this.platform = platform;
        this.cookie = cookie;
        this.extraParameters = configuration.getExtraAuthenticationParameters();
        this.tokenSdk = tokenSdk;
    }

    /**
     * Builds an underscore-separated agent string: label, the word Android,
     * versionName-versionCode, manufacturer, model, SDK level, then the LL- tag, plus an HL- tag
     * when the analytics class is present. Underscores inside the label, version, manufacturer and
     * model are turned into hyphens so they can't be confused with the separators; for example a
     * label "My_App" becomes "My-App".
     */
    private static String buildUserAgent(Context ctx)
    {
        // set user agent with application name
        //app
        String appName = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
        appName = appName.replaceAll("_", "-");
        //version app name
        String appVersion = "noversion";
        // Any failure to read package info is swallowed, and the version part then stays
        // "noversion".
        try {
        	PackageManager pManager = ctx.getPackageManager();
        	PackageInfo pInfo = pManager.getPackageInfo(ctx.getPackageName(), 0);
        	appVersion = pInfo.versionName + "-" + pInfo.versionCode;
        } catch (Exception e) {            
        }
        appVersion = appVersion.replaceAll("_", "-");
        
        //manufacturer
        String os = android.os.Build.MANUFACTURER;
        os = os.replaceAll("_", "-");
        //model
        String version = android.os.Build.MODEL;
        version = version.replaceAll("_", "-");
        //SDK level
        String platform = new Integer(android.os.Build.VERSION.SDK_INT).toString();
        platform.replaceAll("_", "-");
        //Lowlevel
        String lowlevel = "Master5.20.3-2";
        lowlevel.replaceAll("_", "-");   
        //Analytics
        String analytics = "Sprint8.19.2-11";
        analytics.replaceAll("_", "-");
        String userAgent = appName + "_Android_" + appVersion + "_" + os + "_" + version + "_" + platform + "_LL-" + lowlevel ;
        if(hasAnalyticsModule()){
            userAgent += "_HL-" + analytics;
        }
        return userAgent;
    }
    
    /**
     * Chooses a base address by exact comparison of the configured platform name, then appends the
     * path WT/userinfo/sdk. An unmatched name keeps the default base, and a null name throws
     * NullPointerException at the first equals call.
     */
    private static String buildServiceUrl(AuthMode platform, LowLevelAuthenticationConfiguration configuration){
       
    	// True whenever the mode is not mobile implicit; in the three paired branches it selects
    	// the first base of each pair.
    	boolean isImplicit = !(platform.isMobileImplicit());  	    	
    	String serviceUrl = "https://sso.orange.fr/";
    	if(configuration.getAuthenticationPlatform().equals("PROD_COM")){
    		serviceUrl = isImplicit?"https://sso.orange.com/":"http://sso.orange.com/";
    	}else if(configuration.getAuthenticationPlatform().equals("PROD_FR")){
    		serviceUrl = isImplicit?"https://sso.orange.fr/":"http://sso.orange.fr/";
    	}else if(configuration.getAuthenticationPlatform().equals("PROD_FREE_ROAMING")){
    		serviceUrl = isImplicit?"https://sso-f.orange.fr/":"http://sso-f.orange.fr/";
    	}else if(configuration.getAuthenticationPlatform().equals("PREPROD_COM") || configuration.getAuthenticationPlatform().equals("PREPROD_FR") || configuration.getAuthenticationPlatform().equals("INTEG_COM") || configuration.getAuthenticationPlatform().equals("INTEG_FR")){
    		// These pre-production and integration names get a placeholder text rather than a real
    		// host, so no request URL for them has a usable host.
    		serviceUrl = "not_available_in_release_mode";
    	}else if(configuration.getAuthenticationPlatform().equals("PROD_FREE_NATIONAL_COM")){
    		serviceUrl = "https://sso.n.orange.com/";   
    	}else if(configuration.getAuthenticationPlatform().equals("PROD_FREE_NATIONAL_FR")){
    		serviceUrl = "https://sso.n.orange.fr/";   
    	}
    	
        Uri parsed = Uri.parse(serviceUrl);
        parsed = parsed.buildUpon().appendEncodedPath("WT/userinfo/sdk").build();   //NOCONV
        return parsed.toString();
    }
    
    /**
     * Detects the optional analytics module by loading a class by name; any exception, including
     * ClassNotFoundException, counts as absent.
     */
    private static boolean hasAnalyticsModule(){
        try {
            Class.forName("com.orange.authentication.manager.ui.AnalyticsRule"); //NOCONV
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Protected so the request builder in the same package can read the token without it being
     * public.
     */
    protected String getTokenSdk() {
		return tokenSdk;
	}

	public ArrayList getExtraParameters() {
		return extraParameters;
	}

	public String getCookie() {
        return cookie;
    }
    
    /**
     * Keeps only the last two labels of the service host and prefixes a dot: a host "a.b.c" gives
     * ".b.c", and a two-label host "b.c" also gives ".b.c". A URL with no host makes split throw
     * NullPointerException.
     */
    public String getCookieDomain() {
        Uri uri = Uri.parse(getServiceUrl());
        String domain = uri.getHost();
        String[] tmp = domain.split("\\.");
        if(tmp.length <= 2){
            domain = uri.getHost();
        }else{
            domain = tmp[tmp.length-2]+"."+tmp[tmp.length-1];
        }
        domain = "."+ domain;
        return domain;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getMobileCountryOperator() {
        return mobileCountryOperator;
    }

    public String getEmail() {
        return email;
    }

	public String getPassword() {
		return password;
	}

	public String getMsisdn() {
		return msisdn;
	}

    public boolean isSkipConversion() {
        return skipConversion;
    }

    public boolean isConversionAllowed() {
        return conversionAllowed;
    }

    public AuthMode getPlatform() {
        return platform;
    }

}
