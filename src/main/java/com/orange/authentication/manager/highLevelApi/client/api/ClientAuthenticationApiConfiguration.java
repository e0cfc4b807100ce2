package com.orange.authentication.manager.highLevelApi.client.api;

import android.content.Context;

import java.util.ArrayList;

/**
 * ClientAuthenticationApiConfiguration interface. gives configurations options to manage
 * authentication identity with LoginActivity
 */
public interface ClientAuthenticationApiConfiguration {

    /**
     * authentication with mail or msisdn.
     */
    public static final int EMAIL_AND_PHONE_NUMBER = 0;

    /**
     * authentication with only mail
     */
    public static final int EMAIL_ONLY = 1;

    /**
     * authentication with only phone number
     */
    public static final int PHONE_NUMBER_ONLY = 2;


    /**
     * Returns the help message.
     *
     * @param ctx the ctx
     * @return help message string
     */
    String getHelpMessage(Context ctx);

    /**
     * Returns the message displayed in the login dialog above the edit text
     *
     * @return message message
     * @deprecated this value is no more exploited by the SDK
     */
    @Deprecated
    String getMessage();

    /**
     * Returns the title of the authentication dialog.
     *
     * @return title title
     * @deprecated this value is no more exploited by the SDK
     */
    @Deprecated
    String getTitle();

    /**
     * Returns the current used account type.
     *
     * @return account type account type
     */
    String getAccountType();

    /**
     * Returns the current identity used on the authentication process.
     *
     * @return current login login
     */
    String getLogin();

    /**
     * Gets the current authentication platform.
     *
     * @return authentication's platform
     */
    String getAuthenticationPlatform();

    /**
     * Gets the service id.
     *
     * @return the service id
     */
    String getServiceId();

    /**
     * @return an array of the names of the filter rule used to filter identity
     * thanks to the rules
     */
    String[] getFilterRuleNames();


    /**
     * @return an array of available platform
     */
    String[] getAvailablePlatforms();

    /**
     * See getLoginType @deprecated.
     *
     * @return true if welcome screen is activated
     */
    @Deprecated
    boolean hasWelcomeScreen();

    /**
     * This value is no more exploited in SDK
     *
     * @return true if login type is equal to 1
     */
    @Deprecated
    boolean hasEmailLoginOnly();

    /**
     * This method is no more used in SDK the configuration of implicit is done
     * thanks to the 'implicit token' scope
     *
     * @return true if implicit authentication rule is activated
     */
    @Deprecated
    boolean hasImplicitAuthentication();

    /**
     * Returns the value of "stay signed in" check box.
     *
     * @return default stay signed opt in
     */
    boolean hasDefaultStaySignedOptIn();

    /**
     * has PhoneNumberLoginOnly is true when only phoneNumber authentication has
     * to be done.
     *
     * @return the boolean
     */
    boolean hasPhoneNumberLoginOnly();


    /**
     * Returns image footer.
     *
     * @return image footer image footer
     */
    String getImageFooter();

    /**
     * If the authentication uses the branded design or not
     *
     * @return true if the authentication uses the branded design
     */
    boolean hasOrangeDesign();

    /**
     * @return the extra authentication parameters
     */
    ArrayList getExtraAuthenticationParameters();

    /**
     * @return the extra process object
     */
    ClientAuthenticationApiExtraProcess getExtraProcess();

    /**
     * Sets front image footer on the Authentication Dialog
     *
     * @param imageName path of the image
     */
    void setImageFooter(String imageName);

    /**
     * Adds an extra parameters for authentication to activate the webView's
     * notice.<br>
     * <br>
     * <p>For example, the library can send :
     * <code>&lt;service name="serviceName"/&gt;</code> or <code>&lt;service name="serviceName" >nsru&lt;/service&gt;</code>
     * </p>
     *
     * @param parameter the parameter
     */
    void addExtraAuthenticationParameter(String parameter);

    /**
     * Removes the all extra authentication parameters.
     */
    void removeAllExtraAuthenticationParameter();

    /**
     * Sets the message displayed in the login dialog above the edit text
     *
     * @param message the new message
     * @deprecated this value is no more exploited by the SDK
     */
    @Deprecated
    void setMessage(String message);

    /**
     * Sets the title of the authentication dialog.
     *
     * @param title the new title
     * @deprecated this value is no more exploited by the SDK
     */
    @Deprecated
    void setTitle(String title);

    /**
     * Sets the help message displayed when needed.
     *
     * @param helpMessage the new help message
     */
    @Deprecated
    void setHelpMessage(String helpMessage);

    /**
     * Sets the service id.
     *
     * @param serviceId the new service id
     */
    void setServiceId(String serviceId);

    /**
     * Sets the current used identity.
     *
     * @param identity the new login
     */
    void setLogin(String identity);

    /**
     * Sets the authentication platform (PROD, PREPROD or INTEG)
     *
     * @param authenticationPlatform the new authentication platform
     */
    void setAuthenticationPlatform(String authenticationPlatform);

    /**
     * @param rule the new filter rule
     */
    void setFilterRule(ClientAuthenticationApiFilterRule rule);

    /**
     * @return the filter rule
     */
    ClientAuthenticationApiFilterRule getFilterRule();

    /**
     * @param welcomeScreen See setLoginType
     */
    @Deprecated
    void setWelcomeScreen(boolean welcomeScreen);

    /**
     * Sets value of "stay signed in" check box.
     *
     * @param optIn default opt-in value
     */
    void setDefaultStaySignedOptIn(boolean optIn);

    /**
     * Boolean value linked to the implicit authentication.
     * This method is no more used to active or not the implicit authentication,
     * now the activation is done thanks to the activation of the scope : forTokenBase
     * If it is true, you use the scope : forTokenBase.
     *
     * @param value the new implicit authentication
     * @deprecated
     */
    @Deprecated
    void setImplicitAuthentication(boolean value);

    /**
     * Boolean linked to the presence of the branded design
     *
     * @param value the new branded design value
     */
    void setOrangeDesign(boolean value);

    /**
     * The configuration offers the possibility to configure a forgotten URL.
     *
     * @return the forgotten url
     */
    String getForgottenUrl();

    /**
     * Sets the forgotten url.
     *
     * @param forgottenUrl the forgotten url
     */
    void setForgottenUrl(String forgottenUrl);

    /**
     * Gets a list of the forgotten url corresponding to each platform.
     *
     * @return the string [ ]
     */
    String[] getAvailableForgottenUrls();

    /**
     * Sets the extra process object
     *
     * @param extraProcess the new extra process
     */
    void setExtraProcess(ClientAuthenticationApiExtraProcess extraProcess);

    /**
     * Set the country header.
     *
     * @param countryHeaderCode the country header code
     */
    void setCountryHeader(String countryHeaderCode);

    /**
     * Gets the country header
     *
     * @return the country header
     */
    String getCountryHeader();

    /**
     * @return The version which supports Low Level API
     */
    String getLowLevelApiVersion();

    /**
     * @deprecated the login type is no more used by SDK
     */
    @Deprecated
    void setLoginType(int type);

    /**
     * @deprecated the login type is no more used by SDK
     */
    @Deprecated
    int getLoginType();

    /**
     * @return the nsru configuration
     */
    ClientAuthenticationApiNsruConfiguration getNsruConfiguration();

    /**
     * @param configuration the new nsru configuration
     */
    void setNsruConfiguration(ClientAuthenticationApiNsruConfiguration configuration);
}
