/*
 * Holds the consent SDK configuration as read from JSON through Gson's @SerializedName field
 * mapping, split into nested sections for the app, vendors, languages, notice, preferences, user
 * and theme. A key absent from the JSON leaves its field null, so most getters fill in a default
 * on first call and store it back into the field, and later reads then see that default rather
 * than null. Some getters do more than default: duration strings are parsed to seconds and cached,
 * essential purposes are pruned against the custom purposes, custom vendor ids are prefixed once,
 * and preference categories are deduplicated in place each time they are read. Getters therefore
 * change state, and the first call fixes what later calls return.
 */
package io.didomi.sdk.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.CustomPurpose;
import io.didomi.sdk.DateHelper;
import io.didomi.sdk.Log;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.sync.SyncConfiguration;
import io.didomi.sdk.consentui.PurposeCategory;
import io.didomi.sdk.model.GoogleConfig;
import io.didomi.sdk.ui.ColorParser;
import io.didomi.sdk.ui.helpers.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Root of the configuration tree; each section getter creates an empty section when the JSON
 * lacked it, so callers can chain calls such as getApp().getVendors().getIab() without null
 * checks.
 */
public class DidomiConfig {

    @SerializedName("languages")
    private LanguagesConfig languages;

    @SerializedName("user")
    private UserConfig user;

    @SerializedName("app")
    private AppConfig app;

    @SerializedName("notice")
    private NoticeConfig notice;

    @SerializedName("preferences")
    private PreferencesConfig preferences;

    @SerializedName("theme")
    private ThemeConfig theme;

    @SerializedName("texts")
    private HashMap<String, Map<String, String>> texts;

    @SerializedName("sync")
    private SyncConfiguration sync;

    public AppConfig getApp() {
        if (app == null) {
            app = new AppConfig();
        }

        return app;
    }

    public LanguagesConfig getLanguages() {
        if (languages == null) {
            languages = new LanguagesConfig();
        }

        return languages;
    }

    public NoticeConfig getNotice() {
        if (notice == null) {
            notice = new NoticeConfig();
        }

        return notice;
    }

    public PreferencesConfig getPreferences() {
        if (preferences == null) {
            preferences = new PreferencesConfig();
        }

        return preferences;
    }

    public SyncConfiguration getSync() {
        if (sync == null) {
            // When the section is missing, a SyncConfiguration is built with all three arguments
            // null, and that instance is stored and reused on later calls.
            sync = new SyncConfiguration(null, null, null);
        }

        return sync;
    }

    public Map<String, Map<String, String>> getTexts() {
        if (texts == null) {
            texts = new HashMap<>();
        }

        return texts;
    }

    public ThemeConfig getTheme() {
        if (theme == null) {
            theme = new ThemeConfig();
        }

        return theme;
    }

    public UserConfig getUser() {
        if (user == null) {
            user = new UserConfig();
        }

        return user;
    }

    /**
     * App-level settings: name, URLs, GDPR scope flags, custom and essential purposes, vendor
     * lists and the two consent durations.
     */
    public static class AppConfig {

        @SerializedName("name")
        private String name;

        @SerializedName("privacyPolicyURL")
        private String privacyPolicyUrl;

        @SerializedName("vendors")
        private VendorsConfig vendors;

        @SerializedName("gdprAppliesGlobally")
        private Boolean gdprAppliesGlobally;

        @SerializedName("gdprAppliesWhenUnknown")
        private Boolean gdprAppliesWhenUnknown;

        @SerializedName("customPurposes")
        private List<CustomPurpose> customPurposes;

        @SerializedName("essentialPurposes")
        private List<String> essentialPurposes;

        /**
         * Raw duration text from the JSON; only its leading digits are used, and
         * getConsentDurationSeconds treats the result as seconds.
         */
        @SerializedName("consentDuration")
        private String consentDuration;

        @SerializedName("deniedConsentDuration")
        private String deniedConsentDuration;

        @SerializedName("logoUrl")
        private String logoUrl;

        @SerializedName("shouldHideDidomiLogo")
        private Boolean shouldHideDidomiLogo;

        @SerializedName("country")
        private String country;

        @SerializedName("deploymentId")
        private String deploymentId;

        @SerializedName("baseUrl")
        private String baseUrl;

        @SerializedName("requireUserConsent")
        private Boolean requireUserConsent;

        @SerializedName("vendorSupport")
        private Boolean vendorSupport;

        /**
         * Parsed durations are cached here; transient keeps Gson from reading or writing them, so
         * they start null and are filled on the first getter call.
         */
        private transient Long consentDurationSeconds = null;
        private transient Long deniedConsentDurationSeconds = null;

        /**
         * Parses once and caches the result. A missing, unparsable, zero or negative value becomes
         * 366 days, that is 366 × 86,400 = 31,622,400 seconds, and that default is cached too.
         * Example: "15552000" gives 15,552,000.
         */
        public long getConsentDurationSeconds() {
            if ((consentDurationSeconds == null) && (consentDuration != null)) {
                consentDurationSeconds = parseDuration(consentDuration);
            }

            // parseDuration returns -1 on failure, so this one check covers both the missing case
            // and the invalid case.
            if ((consentDurationSeconds == null) || (consentDurationSeconds <= 0)) {
                // Set default value to 366 days
                consentDurationSeconds = 366L * 24 * 60 * 60;
            }

            return consentDurationSeconds;
        }

        /**
         * Follows the same parse-and-cache path as the consent duration, but anything missing or
         * not positive is stored as -1, so callers must read -1 as no separate duration for denied
         * consent.
         */
        public long getDeniedConsentDurationSeconds() {
            if ((deniedConsentDurationSeconds == null) && (deniedConsentDuration != null)) {
                deniedConsentDurationSeconds = parseDuration(deniedConsentDuration);
            }

            if ((deniedConsentDurationSeconds == null) || (deniedConsentDurationSeconds <= 0)) {
                // Set default value to -1 = unset
                deniedConsentDurationSeconds = -1L;
            }

            return deniedConsentDurationSeconds;
        }

        /**
         * Reads the run of digits at the very start of the string and ignores the rest, so
         * "3600abc" yields 3600, while " 3600" or "abc" yield -1 with a warning. A digit run too
         * long for a long throws NumberFormatException, which falls through to the same warning
         * and -1.
         */
        private long parseDuration(@NonNull String duration) {
            Pattern r = Pattern.compile("^(\\d+).*");
            Matcher m = r.matcher(duration);
            if (m.find()) {
                try {
                    return Long.parseLong(m.group(1));
                } catch (NumberFormatException ignored) {
                    // Just delegate to the next block
                }
            }

            Log.warn("Invalid consent duration: " + duration);
            return -1;
        }

        public String getName() {
            if (name == null) {
                // The app name is not mandatory in the configuration
                // When it's not set, set it to an empty string to avoid null pointer exceptions
                name = "";
            }

            return name;
        }

        /**
         * Falls back to "AA" when the country is null or StringUtils.isBlankOrMatches rejects it,
         * and stores that fallback. Upper-casing happens on every call and is not written back, so
         * a stored "fr" is returned as "FR".
         */
        public String getCountry() {
            if (this.country == null || !StringUtils.isBlankOrMatches(this.country)) {
                this.country = "AA";
            }

            return this.country.toUpperCase();
        }

        public String getLogoUrl() {
            if (logoUrl == null) {
                // The logo URL is not mandatory in the configuration
                // When it's not set, set it to an empty string to avoid null pointer exceptions
                logoUrl = "";
            }

            return logoUrl;
        }

        public String getPrivacyPolicyUrl() {
            if (privacyPolicyUrl == null) {
                // The privacy policy URL is not mandatory in the configuration
                // When it's not set, set it to an empty string to avoid null pointer exceptions
                privacyPolicyUrl = "";
            }

            return privacyPolicyUrl;
        }

        public boolean isGdprAppliesGlobally() {
            if (gdprAppliesGlobally == null) {
                // We assume that the default value is true
                gdprAppliesGlobally = true;
            }

            return gdprAppliesGlobally;
        }

        public boolean isGdprAppliesWhenUnknown() {
            if (gdprAppliesWhenUnknown == null) {
                // We assume that the default value is true
                gdprAppliesWhenUnknown = true;
            }

            return gdprAppliesWhenUnknown;
        }

        public List<CustomPurpose> getCustomPurposes() {
            if (customPurposes == null) {
                // The custom purposes may not be defined in our configuration, so we don't assume
                // that it's @NonNull
                customPurposes = new ArrayList<>();
            }

            return customPurposes;
        }

        /**
         * Prunes on every call. Each id with no custom purpose of the same id is removed from the
         * stored list itself, so the removal is permanent. Example: essential ["a","b"] with a
         * single custom purpose "a" returns ["a"]; with no custom purposes, every id is dropped.
         */
        public List<String> getEssentialPurposes() {
            if (essentialPurposes == null) {
                // The essential purposes may not be defined in our configuration, so we don't assume
                // that it's @NonNull
                essentialPurposes = new ArrayList<>();
            }

            // Keep the list only for existing purposes
            Iterator<String> it = essentialPurposes.iterator();
            // Iterator.remove is used because removing through the list while a for-each loop
            // walks it would throw ConcurrentModificationException.
            while (it.hasNext()) {
                if (!hasCustomPurpose(it.next())) {
                    it.remove();
                }
            }

            return essentialPurposes;
        }

        public VendorsConfig getVendors() {
            if (vendors == null) {
                // The vendors configuration may not be defined in our configuration,
                // so we don't assume that it's @NonNull
                vendors = new VendorsConfig();
            }

            return vendors;
        }

        public Boolean getShouldHideDidomiLogo() {
            if (shouldHideDidomiLogo == null) {
                shouldHideDidomiLogo = false;
            }

            return shouldHideDidomiLogo;
        }

        @Nullable
        public String getDeploymentId() { return deploymentId; }

        /**
         * Address of the consent server; null when the config names none.
         */
        @Nullable
        public String getBaseUrl() {
            return baseUrl;
        }

        /**
         * Whether legitimate interest must always be asked like consent; false unless configured.
         */
        public boolean getRequireUserConsent() {
            return requireUserConsent != null && requireUserConsent;
        }

        /**
         * Whether the vendors (partners) are shown to the user; true unless configured off.
         */
        public boolean isVendorSupportEnabled() {
            return vendorSupport == null || vendorSupport;
        }

        /**
         * Linear scan over getCustomPurposes, which also creates the empty list when it is absent.
         * The pruning cost therefore grows with the number of essential ids times the number of
         * custom purposes.
         */
        private boolean hasCustomPurpose(final String purposeId) {
            for (CustomPurpose customPurpose : getCustomPurposes()) {
                if (customPurpose.getId().equals(purposeId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Vendor selection: IAB vendors, ids listed under "didomi", custom vendors, and an
         * optional Google section that is returned as is, so it is null when absent.
         */
        public static class VendorsConfig {

            @SerializedName("iab")
            private IabConfig iab;

            @SerializedName("didomi")
            private Set<String> didomiIds;

            @SerializedName("custom")
            private Set<Vendor> customVendors;

            @SerializedName("google")
            private GoogleConfig google;

            /**
             * Guards prepareCustomVendors so that the id rewrite runs at most once per instance;
             * transient keeps the flag out of Gson.
             */
            private transient boolean customIdsPrepared = false;

            /**
             * Always goes through prepareCustomVendors first, so callers only see rewritten ids
             * and a non-null set.
             */
            public Set<Vendor> getCustomVendors() {
                prepareCustomVendors();
                return customVendors;
            }

            public Set<String> getDidomiIds() {
                if (didomiIds == null) {
                    // The vendors configuration may not be defined in our configuration,
                    // so we don't assume that it's @NonNull
                    didomiIds = new HashSet<>();
                }

                return didomiIds;
            }

            @Nullable
            public GoogleConfig getGoogle() {
                return google;
            }

            public IabConfig getIab() {
                // The fallback selects all IAB vendors, does not require an updated GVL, leaves
                // timeout and version null, uses empty include and exclude sets, and is enabled.
                if (iab == null) {
                    // The vendors configuration may not be defined in our configuration,
                    // so we don't assume that it's @NonNull
                    iab = new IabConfig(true, false, null, new HashSet<>(), new HashSet<>(), null, true);
                }

                return iab;
            }

            /**
             * On the first call, replaces a null set with an empty one and rewrites each vendor:
             * id "42" becomes "c:42" and its type becomes "custom". Running it twice would give
             * "c:c:42", which the flag prevents.
             */
            private void prepareCustomVendors() {
                if (!customIdsPrepared) {
                    if (customVendors == null) {
                        customVendors = new HashSet<>();
                    }

                    for (Vendor vendor : customVendors) {
                        vendor.setId("c:" + vendor.getId());
                        vendor.setType("custom");
                    }
                    customIdsPrepared = true;
                }
            }

            /**
             * IAB vendor settings. The constructor is used by getIab to build the fallback;
             * otherwise Gson fills the fields from JSON.
             */
            public static class IabConfig {

                public IabConfig(final Boolean all, final Boolean isRequireUpdatedGvl, final Integer updateGvlTimeout, final Set<String> include,
                                 final Set<String> exclude, final Integer version, final Boolean enabled) {
                    this.all = all;
                    this.requireUpdatedGvl = isRequireUpdatedGvl;
                    this.updateGvlTimeout = updateGvlTimeout;
                    this.include = include;
                    this.exclude = exclude;
                    this.version = version;
                    this.enabled = enabled;
                }

                /**
                 * One restriction entry: a type, an optional purpose id, its own id and an
                 * optional vendor selector. An absent type reads as "unknown".
                 */
                public static class Restriction {

                    @SerializedName("restrictionType")
                    private String restrictionType;

                    @SerializedName("purposeId")
                    private String purposeId;

                    @SerializedName("id")
                    private String id;

                    @SerializedName("vendors")
                    private RestrictionVendors vendors;

                    public String getId() {
                        return id;
                    }

                    @Nullable
                    public String getPurposeId() {
                        return purposeId;
                    }

                    public String getRestrictionType() {
                        if (restrictionType == null) {
                            restrictionType = "unknown";
                        }

                        return restrictionType;
                    }

                    @Nullable
                    public RestrictionVendors getVendors() {
                        return vendors;
                    }

                    /**
                     * Vendor selector of a restriction: a type string that defaults to "unknown"
                     * and a set of ids that defaults to empty.
                     */
                    public static class RestrictionVendors {

                        @SerializedName("type")
                        private String type;

                        @SerializedName("ids")
                        private Set<String> ids;

                        public Set<String> getIds() {
                            if (ids == null) {
                                ids = new HashSet<>();
                            }

                            return ids;
                        }

                        public String getType() {
                            if (type == null) {
                                type = "unknown";
                            }

                            return type;
                        }
                    }
                }

                @SerializedName("all")
                private Boolean all;

                @SerializedName("requireUpdatedGVL")
                private Boolean requireUpdatedGvl;

                @SerializedName("updateGVLTimeout")
                private Integer updateGvlTimeout;

                @SerializedName("include")
                private Set<String> include;

                @SerializedName("exclude")
                private Set<String> exclude;

                @SerializedName("restrictions")
                private List<Restriction> restrictions;

                @SerializedName("enabled")
                private Boolean enabled;

                @SerializedName("version")
                private Integer version;

                /**
                 * Runtime switch that is not read from JSON (transient). isEnabled requires it as
                 * well as the configured flag, so other code can turn IAB off without changing the
                 * configuration.
                 */
                public transient boolean active = true;

                public boolean isAll() {
                    if (all == null) {
                        all = true;
                    }

                    return all;
                }

                public Set<String> getExclude() {
                    if (exclude == null) {
                        exclude = new HashSet<>();
                    }

                    return exclude;
                }

                public Set<String> getInclude() {
                    if (include == null) {
                        include = new HashSet<>();
                    }

                    return include;
                }

                /**
                 * A missing requireUpdatedGVL in the JSON reads as true here, while the getIab
                 * fallback passes false explicitly.
                 */
                public boolean isRequireUpdatedGvl() {
                    if (requireUpdatedGvl == null) {
                        requireUpdatedGvl = true;
                    }

                    return requireUpdatedGvl;
                }

                public List<Restriction> getRestrictions() {
                    if (restrictions == null) {
                        restrictions = new ArrayList<>();
                    }

                    return restrictions;
                }

                /**
                 * A missing timeout becomes 0 and is stored.
                 */
                public int getUpdateGvlTimeout() {
                    if (updateGvlTimeout == null) {
                        updateGvlTimeout = 0;
                    }

                    return updateGvlTimeout;
                }

                /**
                 * Outcomes: enabled null gives active; enabled true gives active; enabled false
                 * gives false, whatever active is.
                 */
                public boolean isEnabled() {
                    if (enabled == null) {
                        return active;
                    } else {
                        return enabled && active;
                    }
                }

                /**
                 * A missing version never matches. With version 2, hasVersion(2) is true and
                 * hasVersion(1) is false. The null check comes first so that unboxing the Integer
                 * cannot throw.
                 */
                public boolean hasVersion(int number) {
                    return (version != null) && (version == number);
                }
            }
        }
    }

    /**
     * A missing default language reads as "en", and a missing enabled list reads as an empty set,
     * which is stored.
     */
    public static class LanguagesConfig {
        @SerializedName("enabled")
        private Set<String> enabledLanguages;

        @SerializedName("default")
        private String defaultLanguage;

        public String getDefaultLanguage() {
            if (defaultLanguage == null) {
                defaultLanguage = "en";
            }

            return defaultLanguage;
        }

        public Set<String> getEnabledLanguages() {
            if (enabledLanguages == null) {
                enabledLanguages = new HashSet<>();
            }

            return enabledLanguages;
        }
    }

    /**
     * Notice settings. Its booleans default to false, except enable, which defaults to true.
     */
    public static class NoticeConfig {

        @SerializedName("enable")
        private Boolean enable;

        @SerializedName("position")
        private String position;

        @SerializedName("type")
        private String type;

        @SerializedName("denyAppliesToLI")
        private Boolean denyAppliesToLI;

        @SerializedName("denyAsPrimary")
        private Boolean denyAsPrimary;

        @SerializedName("denyAsLink")
        private Boolean denyAsLink;

        @SerializedName("content")
        private NoticeContent content;

        @SerializedName("daysBeforeShowingAgain")
        private Integer daysBeforeShowingAgain;

        public NoticeContent getContent() {
            if (content == null) {
                content = new NoticeContent();
            }

            return content;
        }

        /**
         * A missing value is stored as 0, so the returned Integer is never null.
         */
        public Integer getDaysBeforeShowingAgain() {
            if (daysBeforeShowingAgain == null) {
                daysBeforeShowingAgain = 0;
            }

            return daysBeforeShowingAgain;
        }

        /**
         * A missing value defaults to false here, unlike the preferences flag of the same name,
         * which defaults to true.
         */
        public boolean getDenyAppliesToLI() {
            if (denyAppliesToLI == null) {
                denyAppliesToLI = false;
            }

            return denyAppliesToLI;
        }

        /**
         * Normalises the position to one of two values: "bottom" is kept, and anything else, null
         * included, is replaced by "popup" and stored.
         */
        public String getPosition() {
            if (!"bottom".equals(position)) {
                position = "popup";
            }

            return position;
        }

        public boolean getDenyAsLink() {
            if (denyAsLink == null) {
                denyAsLink = false;
            }

            return denyAsLink;
        }

        public boolean getDenyAsPrimary() {
            if (denyAsPrimary == null) {
                denyAsPrimary = false;
            }

            return denyAsPrimary;
        }

        public boolean getEnable() {
            if (enable == null) {
                // Default value should be to show the notice
                enable = true;
            }

            return enable;
        }

        /**
         * Only the exact, case-sensitive string "optin" counts; null or any other type is not
         * opt-in. The result is recomputed on each call.
         */
        public boolean isOptIn() {
            return "optin".equals(type);
        }

        /**
         * Texts of the notice, each held as a string-to-string map; every getter replaces a
         * missing map with an empty one and stores it.
         */
        public static class NoticeContent {

            @SerializedName("notice")
            private Map<String, String> notice;

            @SerializedName("dismiss")
            private Map<String, String> dismiss;

            @SerializedName("learnMore")
            private Map<String, String> learnMore;

            @SerializedName("deny")
            private Map<String, String> deny;

            @SerializedName("viewOurPartners")
            private Map<String, String> viewOurPartners;

            @SerializedName("privacyPolicy")
            private Map<String, String> privacyPolicy;

            public Map<String, String> getDismiss() {
                if (dismiss == null) {
                    dismiss = new HashMap<>();
                }

                return dismiss;
            }

            public Map<String, String> getDeny() {
                if (deny == null) {
                    deny = new HashMap<>();
                }

                return deny;
            }

            public Map<String, String> getLearnMore() {
                if (learnMore == null) {
                    learnMore = new HashMap<>();
                }

                return learnMore;
            }

            public Map<String, String> getNotice() {
                if (notice == null) {
                    notice = new HashMap<>();
                }

                return notice;
            }

            public Map<String, String> getViewOurPartners() {
                if (viewOurPartners == null) {
                    viewOurPartners = new HashMap<>();
                }

                return viewOurPartners;
            }

            public Map<String, String> getPrivacyPolicy() {
                if (privacyPolicy == null) {
                    privacyPolicy = new HashMap<>();
                }
                return privacyPolicy;
            }
        }
    }

    /**
     * Preferences screen settings: behaviour flags, texts and the purpose category tree.
     */
    public static class PreferencesConfig {

        @SerializedName("denyAppliesToLI")
        private Boolean denyAppliesToLI;

        @SerializedName("disableButtonsUntilScroll")
        private Boolean disableButtonsUntilScroll;

        @SerializedName("canCloseWhenConsentIsMissing")
        private Boolean canCloseWhenConsentIsMissing;

        @SerializedName("showWhenConsentIsMissing")
        private Boolean showWhenConsentIsMissing;

        @SerializedName("consentVisible")
        private Boolean consentVisible;

        @SerializedName("content")
        private PreferencesContent content;

        /**
         * Public for tests. Read directly, it gives whatever the list currently holds, which is
         * unfiltered until getCategories has run.
         */
        @SerializedName("categories")
        @VisibleForTesting
        public List<PurposeCategory> categories;

        /**
         * Unlike NoticeContent, these getters return the raw field, so each may be null when its
         * key is absent, and callers must check.
         */
        public static class PreferencesContent {

            @SerializedName("title")
            private Map<String, String> title;

            @SerializedName("text")
            private Map<String, String> text;

            @SerializedName("agreeToAll")
            private Map<String, String> agreeToAll;

            @SerializedName("disagreeToAll")
            private Map<String, String> disagreeToAll;

            @SerializedName("save")
            private Map<String, String> save;

            @SerializedName("textVendors")
            private Map<String, String> textVendors;

            @SerializedName("subTextVendors")
            private Map<String, String> subTextVendors;

            @SerializedName("viewAllPurposes")
            private Map<String, String> viewAllPurposes;

            @SerializedName("bulkActionOnPurposes")
            private Map<String, String> bulkActionOnPurposes;

            @SerializedName("viewOurPartners")
            private Map<String, String> viewOurPartners;

            @SerializedName("bulkActionOnVendors")
            private Map<String, String> bulkActionOnVendors;

            @SerializedName("storageText")
            private Map<String, String> storageText;

            @SerializedName("dataProcessingText")
            private Map<String, String> dataProcessingText;

            public Map<String, String> getStorageText() {
                return storageText;
            }

            public Map<String, String> getDataProcessingText() {
                return dataProcessingText;
            }

            public Map<String, String> getAgreeToAll() {
                return agreeToAll;
            }

            public Map<String, String> getBulkActionOnPurposes() {
                return bulkActionOnPurposes;
            }

            public Map<String, String> getBulkActionOnVendors() {
                return bulkActionOnVendors;
            }

            public Map<String, String> getDisagreeToAll() {
                return disagreeToAll;
            }

            public Map<String, String> getViewOurPartners() {
                return viewOurPartners;
            }

            public Map<String, String> getViewAllPurposes() {
                return viewAllPurposes;
            }

            public Map<String, String> getSave() {
                return save;
            }

            public Map<String, String> getSubTextVendors() {
                return subTextVendors;
            }

            public Map<String, String> getText() {
                return text;
            }

            public Map<String, String> getTextVendors() {
                return textVendors;
            }

            public Map<String, String> getTitle() {
                return title;
            }
        }

        /**
         * Filter the categories in order to eventually remove the purposes that have already been declared
         * and hierarchically not distributed
         */
        @VisibleForTesting
        public void filterCategories(List<PurposeCategory> categories) {
            // purposeIds is shared by the top level and all children, so a purpose id survives
            // only once in the whole tree, and its first occurrence in list order wins.
            Set<String> purposeIds = new HashSet<>();
            Set<String> categoryIds = new HashSet<>();
            // Removals are collected and applied after the loop, because removing from categories
            // while iterating over it would throw ConcurrentModificationException.
            List<PurposeCategory> elementsToBeRemoved = new ArrayList<>();

            // Example: [Purpose p1, Category c1 {p1, p2}, Category c2 {p2}] keeps p1 at the top
            // level. It drops p1 from c1, so c1 keeps only p2. It then drops p2 from c2, leaving
            // c2 empty, so c2 itself is removed.
            for (PurposeCategory purposeCategory : categories) {

                final PurposeCategory.ItemType purposeCategoryType = purposeCategory.getType();

                // Filter the given element
                if (isRemovable(purposeCategory, categoryIds, purposeIds)) {
                    elementsToBeRemoved.add(purposeCategory);
                    continue;
                }
                // Keep an identifier track of the purpose or category entities
                if (purposeCategoryType == PurposeCategory.ItemType.Purpose) {
                    // Because of the continue above, a removed item's ids are never recorded, so a
                    // rejected duplicate cannot block anything that comes later.
                    purposeIds.add(purposeCategory.getPurposeId());
                } else if (purposeCategoryType == PurposeCategory.ItemType.Category) {
                    categoryIds.add(purposeCategory.getId());
                }

                // Filter children by either removing repetitive elements or purpose elements having no identifiers
                List<PurposeCategory> elementsToBeRemovedInChildren = new ArrayList<>();
                Collection<PurposeCategory> children = purposeCategory.getChildren();
                for (PurposeCategory child : children) {
                    // A true result from isRetained marks the child for removal. Kept children
                    // record their purpose id, so later siblings and later categories with the
                    // same id are dropped.
                    if (isRetained(child, purposeIds)) {
                        elementsToBeRemovedInChildren.add(child);
                        continue;
                    }
                    purposeIds.add(child.getPurposeId());

                }
                // Remove in batch
                children.removeAll(elementsToBeRemovedInChildren);

                // Add the element to be removed in case no children exist
                if (children.size() == 0 && purposeCategoryType != PurposeCategory.ItemType.Purpose) {
                    elementsToBeRemoved.add(purposeCategory);
                }
            }

            // The caller's list is changed in place; nothing new is returned.
            categories.removeAll(elementsToBeRemoved);
        }

        /**
         * Check whether the given category have to be removed based on its type and
         * emptiness of properties
         *
         * @param purposeCategory the category to check removal for
         * @param categoryIds a set of repetitive category identifiers to check against
         * @param purposeIds a set of repetitive purpose identifiers to check against
         *
         * @return {@code true} if the element has to be removed, {@code false} otherwise
         */
        private boolean isRemovable( PurposeCategory purposeCategory, final Set<String> categoryIds, final Set<String> purposeIds) {
            // Keeps an item only when it is well formed and new. A Purpose needs an empty id and a
            // non-empty purpose id not seen before. A Category needs a non-empty id, an empty
            // purpose id and an id not seen before. Unknown is always removed.
            final PurposeCategory.ItemType purposeCategoryType = purposeCategory.getType();

            return ((purposeCategoryType == PurposeCategory.ItemType.Purpose && !purposeCategory.getId().isEmpty()) ||
                    (purposeCategoryType == PurposeCategory.ItemType.Purpose && purposeCategory.getPurposeId().isEmpty()) ||
                    (purposeCategoryType == PurposeCategory.ItemType.Category && !purposeCategory.getPurposeId().isEmpty()) ||
                    (purposeCategoryType == PurposeCategory.ItemType.Category && purposeCategory.getId().isEmpty()) ||
                    (purposeCategoryType == PurposeCategory.ItemType.Purpose && purposeIds.contains(purposeCategory.getPurposeId())) ||
                    (purposeCategoryType == PurposeCategory.ItemType.Category && categoryIds.contains(purposeCategory.getId())) ||
                    (purposeCategoryType == PurposeCategory.ItemType.Unknown));
        }

        /**
         * Check whether the given child has to be removed based on its type and
         * the emptiness of its related properties
         *
         * @param purposeCategory the child to check removal for
         * @param purposeIds a set of already declared purpose identifiers to check against
         *
         * @return {@code true} if the child has to be removed, {@code false} otherwise
         */
        private boolean isRetained( PurposeCategory purposeCategory, final Set<String> purposeIds) {
            // Children follow the purpose rules of isRemovable, and any Category or Unknown child
            // is always dropped, so only one level of nesting can remain.
            final PurposeCategory.ItemType purposeCategoryType = purposeCategory.getType();
            return  ((purposeCategoryType == PurposeCategory.ItemType.Purpose && !purposeCategory.getId().isEmpty()) ||
                    (purposeCategoryType == PurposeCategory.ItemType.Purpose && purposeCategory.getPurposeId().isEmpty()) ||
                    (purposeCategoryType == PurposeCategory.ItemType.Purpose && purposeIds.contains(purposeCategory.getPurposeId())) ||
                    (purposeCategoryType == PurposeCategory.ItemType.Category) ||
                    (purposeCategoryType == PurposeCategory.ItemType.Unknown));
        }

        /**
         * Filters the stored list in place on every call, not only the first. The filter's id sets
         * are rebuilt on each call, and a list that has already been filtered passes through
         * unchanged.
         */
        public List<PurposeCategory> getCategories() {
            if (categories == null) {
                // The preferences configuration may not be defined in our configuration,
                // so we don't assume that it's @NonNull
                categories = new ArrayList<>();
            } else {
                filterCategories((categories));
            }

            return categories;
        }

        public PreferencesContent getContent() {
            if (content == null) {
                // The preferences configuration may not be defined in our configuration,
                // so we don't assume that it's @NonNull
                content = new PreferencesContent();
            }

            return content;
        }

        public boolean getDenyAppliesToLI() {
            if (denyAppliesToLI == null) {
                // We assume that with the default behavior the deny button
                // for the preferences must apply to LI
                denyAppliesToLI = true;
            }

            return denyAppliesToLI;
        }

        public boolean getDisableButtonsUntilScroll() {
            if (disableButtonsUntilScroll == null) {
                // We assume by default that the buttons must not be disabled until the user scroll
                disableButtonsUntilScroll = false;
            }

            return disableButtonsUntilScroll;
        }

        public boolean getCanCloseWhenConsentIsMissing() {
            if (canCloseWhenConsentIsMissing == null) {
                // We assume by default that the preferences can be closed even though the consent
                // choice for vendors and purposes is not complete
                canCloseWhenConsentIsMissing = true;
            }

            return canCloseWhenConsentIsMissing;
        }

        /**
         * Whether the consent choices are shown on the preferences screen; false unless configured.
         */
        public boolean isConsentVisible() {
            return consentVisible != null && consentVisible;
        }

        public boolean getShowWhenConsentIsMissing() {
            if (showWhenConsentIsMissing == null) {
                // By default the preferences are not shown when the consent is missing
                showWhenConsentIsMissing = false;
            }

            return showWhenConsentIsMissing;
        }
    }

    /**
     * User settings, holding only the text of a cutoff date.
     */
    public static class UserConfig {

        @SerializedName("ignoreConsentBefore")
        private String ignoreConsentBefore;

        /**
         * The date is parsed again on each call rather than cached. Null or empty text, a null
         * result from DateHelper.parseDate, or a date that DateHelper.isValidDate rejects all give
         * null.
         */
        @Nullable
        public Date getIgnoreConsentBefore() {
            Date ignoreBefore = null;

            if ((ignoreConsentBefore != null) && (ignoreConsentBefore.length() > 0)) {
                ignoreBefore = DateHelper.parseDate(ignoreConsentBefore);

                if ((ignoreBefore != null) && (!DateHelper.isValidDate(ignoreBefore))) {
                    ignoreBefore = null;
                }
            }

            return ignoreBefore;
        }
    }

    /**
     * Theme colours and button styles; the main colour and the link colour both fall back to
     * "#05687b".
     */
    public static class ThemeConfig {
        @SerializedName("color")
        private String color;

        @SerializedName("linkColor")
        private String linkColor;

        @SerializedName("buttons")
        private ButtonsConfig buttons;

        /**
         * Cached contrast colour; transient, so Gson neither reads nor writes it.
         */
        private transient String contrastColor;

        public static class ButtonsConfig {

            /**
             * Colours stay null when absent, so callers choose their own fallback. Border width
             * and radius are kept as strings and default to "0".
             */
            public static class ButtonStyle {

                @SerializedName("backgroundColor")
                private String backgroundColor;

                @SerializedName("textColor")
                private String textColor;

                @SerializedName("borderColor")
                private String borderColor;

                @SerializedName("borderWidth")
                private String borderWidth;

                @SerializedName("borderRadius")
                private String borderRadius;

                public String getBackgroundColor() {
                    return backgroundColor;
                }

                public String getBorderColor() {
                    return borderColor;
                }

                public String getBorderRadius() {
                    if (borderRadius == null) {
                        borderRadius = "0";
                    }

                    return borderRadius;
                }

                public String getBorderWidth() {
                    if (borderWidth == null) {
                        borderWidth = "0";
                    }

                    return borderWidth;
                }

                public String getTextColor() {
                    return textColor;
                }
            }

            @SerializedName("regularButtons")
            private ButtonStyle regularButtons;

            /**
             * Highlight and regular styles are each replaced by an empty ButtonStyle when missing,
             * whose getters then give null colours and "0" sizes.
             */
            public ButtonStyle getHighlightButtons() {
                if (highlightButtons == null) {
                    highlightButtons = new ButtonStyle();
                }

                return highlightButtons;
            }

            @SerializedName("highlightButtons")
            private ButtonStyle highlightButtons;

            public ButtonStyle getRegularButtons() {
                if (regularButtons == null) {
                    regularButtons = new ButtonStyle();
                }

                return regularButtons;
            }
        }

        public ButtonsConfig getButtons() {
            if (buttons == null) {
                buttons = new ButtonsConfig();
            }

            return buttons;
        }

        public String getColor() {
            if (color == null) {
                color = "#05687b";
            }

            return color;
        }

        public String getLinkColor() {
            if (linkColor == null) {
                linkColor = "#05687b";
            }

            return linkColor;
        }

        /**
         * The contrast color is computed once from the theme color and then cached.
         *
         * @return the contrast color for the theme color
         */
        public String getContrastColor() {
            // Derived from getColor on the first call, so a missing theme colour yields the
            // contrast of "#05687b", and that first result is what every later call returns.
            if (contrastColor == null) {
                contrastColor = ColorParser.getContrastColor(getColor());
            }
            return contrastColor;
        }
    }
}
