/*
 * Holds the settings of the client authentication screen, split between this object's own fields
 * and a low-level configuration object created in the constructor. Service id, extra
 * authentication parameters, available platforms, API version and filter types live in that
 * low-level object and are reached through delegating calls. Title, message, login,
 * forgotten-password URL, design flags and account type are kept here. The selected filter rule is
 * never stored as such: setFilterRule writes down its filter types, and getFilterRule,
 * getFilterRuleText, getHelpMessage and hasPhoneNumberLoginOnly recover it by comparing arrays.
 * Texts that depend on the rule are read from Android string resources on each call, so they need
 * a Context and follow later changes of the rule or the design flag.
 */
package com.orange.authentication.manager.highLevelApi.client.impl;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.orange.vvm.R;

import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationConfiguration;
import com.orange.authentication.lowLevelApi.impl.LowLevelAuthenticationConfigurationImpl;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiConfiguration;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiExtraProcess;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiFilterRule;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiNsruConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of the client authentication API configuration
 */

public class ClientAuthenticationApiConfigImpl implements ClientAuthenticationApiConfiguration {

    private String login;
    private int loginType;
    private String title;
    /**
     * Null, so a fresh configuration has no prefilled login until setLogin is called.
     */
    private final static String defaultLogin = null;
    private String forgottenUrl;
    /**
     * The only values setForgottenUrl will keep; the first entry is also the default, used by the
     * constructor and as the fallback in setForgottenUrl.
     */
    private final static String[] availableForgottenUrls = {"https://r.redirect.example/r/Oid_lostsdk_android?", "https://r.redirect.example/r/Oid_lost_tb2sdk_android?", "https://mdp.rec.password.example/#!/etape1?webViewMode=1.0"};
    private boolean defaultStaySignedOptIn;
    private String message;
    /**
     * Overwritten on every getFilterRuleText call and read nowhere else in this class, so it acts
     * as a cache of the last computed text, not as a setting.
     */
    private String filterRuleText;
    /**
     * Used as the format argument of the account-dependent resource strings; only the constructor
     * and setOrangeDesign assign it.
     */
    private String accountType;
    private boolean welcomeScreen = true;
    private boolean orangeDesign = true;
    private boolean implicitAuthentication = true;
    private String countryHeader = "33";
    /**
     * Taken from the low-level configuration once, at construction; setAuthenticationPlatform
     * changes only this field, not the low-level object.
     */
    private String authenticationPlatform;
    /**
     * Like filterRuleText, rewritten by each getHelpMessage call; the deprecated setHelpMessage
     * leaves it untouched.
     */
    private String helpMessage;
    private String imageFooter;

    private ClientAuthenticationApiExtraProcess extraProcess;
    private final static ClientAuthenticationApiExtraProcess defaultExtraProcess = null;

    private LowLevelAuthenticationConfiguration lowLevelConfiguration;

    private ClientAuthenticationApiNsruConfiguration nsruConfiguration;

    /**
     * The Context is used only to read the default title and message here and is not kept, so the
     * rule-dependent getters take their own Context.
     */
    public ClientAuthenticationApiConfigImpl(Context context) {
        this.lowLevelConfiguration = new LowLevelAuthenticationConfigurationImpl();
        this.authenticationPlatform = this.lowLevelConfiguration.getAuthenticationPlatform();
        this.title = context.getResources().getString(R.string.default_title);
        this.login = defaultLogin;
        this.loginType = 0;
        this.forgottenUrl = "https://r.redirect.example/r/Oid_lostsdk_android?";
        this.defaultStaySignedOptIn = true;
        this.extraProcess = defaultExtraProcess;
        // Must be assigned before the message below, because that message is formatted with the
        // account type; swapping the two lines would format it with null.
        this.accountType = "Acme";
        this.message = context.getResources().getString(R.string.default_message, this.accountType);
        // Can later be replaced through setNsruConfiguration, which stores the given object as is.
        this.nsruConfiguration = new NsruConfigurationImpl();
    }


    public LowLevelAuthenticationConfiguration getLowLevelConfiguration() {
        return this.lowLevelConfiguration;
    }

    @Override
    public void addExtraAuthenticationParameter(String parameter) {
        this.lowLevelConfiguration.addExtraAuthenticationParameter(parameter);
    }

    /**
     * Starts from the no-rule text, then compares the low-level filter types with each rule's
     * types in a fixed order; the first equal array picks the text. Any array matching none of the
     * listed rules keeps the no-rule text.
     */
    public String getFilterRuleText(Context context) {
        this.filterRuleText = context.getResources().getString(R.string.filter_rule_no_rule);
        if (Arrays.equals(ClientAuthenticationApiFilterRule.BUSINESS.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.filterRuleText = context.getResources().getString(R.string.filter_rule_business);
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.INTERNET_OR_MERGED.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.filterRuleText = context.getResources().getString(R.string.filter_rule_internet_or_merged);
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.INTERNET_OR_MERGED_NSRU.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.filterRuleText = context.getResources().getString(R.string.filter_rule_internet_or_merged_nsru);
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.MOBILE_OR_INTERNET_OR_MERGED.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.filterRuleText = context.getResources().getString(R.string.filter_rule_mobile_or_internet_or_merged);
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.MOBILE_OR_INTERNET_OR_MERGED_NSRU.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.filterRuleText = context.getResources().getString(R.string.filter_rule_mobile_or_internet_or_merged_nsru);
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.MOBILE_OR_MERGED.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            // Only this branch formats its text with the account type, so calling setOrangeDesign
            // changes the text returned here.
            this.filterRuleText = context.getResources().getString(R.string.filter_rule_mobile_or_merged,this.getAccountType());
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.NO_RULE.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.filterRuleText = context.getResources().getString(R.string.filter_rule_no_rule);
        }
        return this.filterRuleText;
    }

    @Override
    public String getAccountType() {
        return this.accountType;
    }

    @Override
    public String getAuthenticationPlatform() {
        return this.authenticationPlatform;
    }

    @Override
    public String[] getAvailableForgottenUrls() {
        return this.availableForgottenUrls;
    }

    @Override
    public String[] getAvailablePlatforms() {
        return this.lowLevelConfiguration.getAvailablePlatforms();
    }

    @Override
    public String getCountryHeader() {
        return this.countryHeader;
    }

    @Override
    public ArrayList getExtraAuthenticationParameters() {
        return this.lowLevelConfiguration.getExtraAuthenticationParameters();
    }

    @Override
    public ClientAuthenticationApiExtraProcess getExtraProcess() {
        return this.extraProcess;
    }

    /**
     * Scans the enum constants in declaration order and returns the first whose filter types equal
     * the low-level ones, falling back to NO_RULE. For example, after setFilterRule(BUSINESS) the
     * low-level object holds BUSINESS's array, so the scan returns BUSINESS unless an earlier
     * constant has an equal array.
     */
    @Override
    public ClientAuthenticationApiFilterRule getFilterRule() {
        ClientAuthenticationApiFilterRule filterRule = ClientAuthenticationApiFilterRule.NO_RULE;

        List<ClientAuthenticationApiFilterRule> filterRules = Arrays.asList(ClientAuthenticationApiFilterRule.values());

        for (ClientAuthenticationApiFilterRule rule: filterRules) {
            // Arrays.equals compares length and elements position by position, so the same types
            // in another order do not match, while two null arrays count as equal.
            if (Arrays.equals(rule.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())) {
                filterRule = rule;
                break;
            }
        }

        return filterRule;
    }

    /**
     * Names come in enum declaration order, so each one can be turned back into its constant with
     * valueOf.
     */
    @Override
    public String[] getFilterRuleNames(){
        List<String> filterRuleNames =  new ArrayList<>();

        ClientAuthenticationApiFilterRule[] filterRules = ClientAuthenticationApiFilterRule.values();

        for (ClientAuthenticationApiFilterRule rule: filterRules) {
            filterRuleNames.add(rule.name());
        }

        return filterRuleNames.toArray(new String[filterRuleNames.size()]);
    }

    @Override
    public String getForgottenUrl() {
        return this.forgottenUrl;
    }

    /**
     * Follows the same comparison chain as getFilterRuleText, but here both the
     * MOBILE_OR_INTERNET_OR_MERGED and MOBILE_OR_MERGED texts are formatted with the account type.
     */
    @Override
    public String getHelpMessage(Context context) {
        this.helpMessage = context.getResources().getString(R.string.help_no_rule);
        if (Arrays.equals(ClientAuthenticationApiFilterRule.BUSINESS.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.helpMessage = context.getResources().getString(R.string.help_business);
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.INTERNET_OR_MERGED.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.helpMessage = context.getResources().getString(R.string.help_internet_or_merged);
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.INTERNET_OR_MERGED_NSRU.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.helpMessage = context.getResources().getString(R.string.help_internet_or_merged_nsru);
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.MOBILE_OR_INTERNET_OR_MERGED.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.helpMessage = context.getResources().getString(R.string.help_mobile_or_internet_or_merged,this.getAccountType());
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.MOBILE_OR_INTERNET_OR_MERGED_NSRU.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.helpMessage = context.getResources().getString(R.string.help_mobile_or_internet_or_merged_nsru);
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.MOBILE_OR_MERGED.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.helpMessage = context.getResources().getString(R.string.help_mobile_or_merged, this.getAccountType());
        } else if (Arrays.equals(ClientAuthenticationApiFilterRule.NO_RULE.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes())){
            this.helpMessage = context.getResources().getString(R.string.help_no_rule);
        }
        return this.helpMessage;
    }

    @Override
    public String getImageFooter() {
        return this.imageFooter;
    }

    @Override
    public String getLogin() {
        return this.login;
    }

    @Override
    @Deprecated
    public int getLoginType() {
        return this.loginType;
    }

    @Override
    public String getLowLevelApiVersion() {
        return this.lowLevelConfiguration.getLowLevelApiVersion();
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public ClientAuthenticationApiNsruConfiguration getNsruConfiguration() {
        return this.nsruConfiguration;
    }

    @Override
    public String getServiceId() {
        return this.lowLevelConfiguration.getServiceId();
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean hasDefaultStaySignedOptIn() {
        return this.defaultStaySignedOptIn;
    }

    @Override
    @Deprecated
    public boolean hasEmailLoginOnly() {
        return false;
    }

    @Override
    public boolean hasImplicitAuthentication() {
        return this.implicitAuthentication;
    }

    @Override
    public boolean hasOrangeDesign() {
        return this.orangeDesign;
    }

    @Override
    public boolean hasPhoneNumberLoginOnly() {
        // True only while the low-level filter types equal those of BUSINESS; it is derived from
        // the filter rule and has no setter of its own.
        return Arrays.equals(ClientAuthenticationApiFilterRule.BUSINESS.getFilterTypes(),this.lowLevelConfiguration.getFilterTypes());
    }

    @Override
    public boolean hasWelcomeScreen() {
        return this.welcomeScreen;
    }

    @Override
    public void removeAllExtraAuthenticationParameter() {
        this.lowLevelConfiguration.removeAllExtraAuthenticationParameter();
    }

    /**
     * Not forwarded to the low-level configuration, whose own platform keeps the value it had.
     */
    @Override
    public void setAuthenticationPlatform(String platform) {
        this.authenticationPlatform = platform;
    }

    @Override
    public void setCountryHeader(String countryHeader) {
        this.countryHeader = countryHeader;
    }

    @Override
    public void setDefaultStaySignedOptIn(boolean staySignedOptIn) {
        this.defaultStaySignedOptIn = staySignedOptIn;
    }

    @Override
    public void setExtraProcess(ClientAuthenticationApiExtraProcess extraProcess) {
        this.extraProcess = extraProcess;
    }

    @Override
    public void setFilterRule(ClientAuthenticationApiFilterRule fitlerRule) {
         // A null rule throws NullPointerException here; only the rule's types array is kept, and
         // the rule is later found again from that array.
         this.lowLevelConfiguration.setFilteredTypes(fitlerRule.getFilterTypes());

    }

    @Override
    public void setForgottenUrl(String forgottenUrl) {
        // Only a known URL from availableForgottenUrls is accepted; anything else falls back to the default
        this.forgottenUrl = "https://r.redirect.example/r/Oid_lostsdk_android?";
        // The argument must not be null, since equalsIgnoreCase is called on it. Matching ignores
        // case, but the stored value is the entry as spelled in the array; an upper-cased form of
        // the second entry, for example, stores the second entry unchanged.
        for (String availableUrl : availableForgottenUrls) {
            if (forgottenUrl.equalsIgnoreCase(availableUrl)) {
                this.forgottenUrl = availableUrl;
            }
        }
    }

    @Override
    @Deprecated
    public void setHelpMessage(String helpMessage) {
    }

    @Override
    public void setImageFooter(String imageFooter) {
        this.imageFooter = imageFooter;
    }

    @Override
    public void setImplicitAuthentication(boolean implicitAuthentication) {
        this.implicitAuthentication = implicitAuthentication;
    }

    @Override
    public void setLogin(String login) {
        this.login = login;
    }

    @Override
    @Deprecated
    public void setLoginType(int loginType) {
        this.loginType = 0;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setNsruConfiguration(@NonNull ClientAuthenticationApiNsruConfiguration nsruConfiguration) {
        this.nsruConfiguration = nsruConfiguration;
    }

    @Override
    public void setOrangeDesign(boolean orangeDesign) {
        this.orangeDesign = orangeDesign;
        // Switching the design also switches the account type between its two strings, which
        // affects the account-dependent filter and help texts; the message formatted in the
        // constructor is not recomputed.
        this.accountType = orangeDesign ? "Acme" : "Budget";
    }

    @Override
    public void setServiceId(String serviceId) {
        this.lowLevelConfiguration.setServiceId(serviceId);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setWelcomeScreen(boolean welcomeScreen) {
        this.welcomeScreen = welcomeScreen;
    }

}
