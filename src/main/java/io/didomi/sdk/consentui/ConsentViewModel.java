/*
 * Holds the working state of a consent preferences screen: two purpose sets for consent choices
 * (read by getDefaultConsentPurposes and getLegitimatePurposes), two sets for legitimate interest
 * choices, and four vendor sets kept in a VendorSelection. The constructor seeds these sets from
 * the repository and the stored user choices. UI handlers then move purposes between the sets
 * using action codes 0 (disagree), 1 (reset) and 2 (agree), and dispatch matching events. The
 * save, agree-all and disagree-all flows turn the purpose sets into vendor sets, pass all eight
 * sets to Didomi.setUserStatus, and then hide the notice and the preferences. Two snapshots allow
 * the purpose sets to be rolled back, LiveData fields publish selection and state codes, and the
 * remaining methods build list rows, spannable text, translated labels and cached theme colors.
 */
package io.didomi.sdk.consentui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.didomi.sdk.AppConfig;
import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.Didomi;
import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.VendorRepository;
import io.didomi.sdk.adapters.PurposeListItems;
import io.didomi.sdk.adapters.PurposeListItems.ListItem;
import io.didomi.sdk.config.ConfigLoader;
import io.didomi.sdk.config.DidomiConfig;
import io.didomi.sdk.event.Event;
import io.didomi.sdk.event.EventBus;
import io.didomi.sdk.event.PreferencesClickAgreeToAllEvent;
import io.didomi.sdk.event.PreferencesClickAgreeToAllPurposesEvent;
import io.didomi.sdk.event.PreferencesClickCategoryAgreeEvent;
import io.didomi.sdk.event.PreferencesClickCategoryDisagreeEvent;
import io.didomi.sdk.event.PreferencesClickDisagreeToAllEvent;
import io.didomi.sdk.event.PreferencesClickDisagreeToAllPurposesEvent;
import io.didomi.sdk.event.PreferencesClickPurposeAgreeEvent;
import io.didomi.sdk.event.PreferencesClickPurposeDisagreeEvent;
import io.didomi.sdk.event.PreferencesClickResetAllPurposesEvent;
import io.didomi.sdk.event.PreferencesClickSaveChoicesEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.ui.helpers.AppNameViewHelper;
import io.didomi.sdk.legaltype.VendorSelection;
import io.didomi.sdk.model.ConsentItem;
import io.didomi.sdk.ui.ColorParser;
import io.didomi.sdk.ui.ConfigurationChecks;
import io.didomi.sdk.ui.DrawableStyles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * View model of the purposes preferences screen. Tracks the selected category and purpose and the
 * user's purpose and vendor choices, sends those choices to the SDK and exposes the texts and
 * theme colors used by the screen.
 */
public class ConsentViewModel extends ViewModel {
    // Event dispatcher for SDK notices and selection interactions.
    private EventBus eventDispatcher;
    // Loaded configuration and UI text/color providers used by adapters and fragments.
    protected ConfigLoader consentContext;
    /**
     * Config captured once at construction. The constructor and disagreeToAllAndClose read it,
     * while most other methods call consentContext.getCachedConfig() again on each use.
     */
    private DidomiConfig consentModel;
    protected LanguagesHelper textProvider;
    private AppConfig appConfig;
    // Helper used to resolve category icons.
    private ContextHelper permissionChecker;
    // Appearance settings derived from the theme config and reused in drawables.
    private DidomiConfig.ThemeConfig themeConfig;
    /**
     * Each color below is computed once by loadThemeConfig in the constructor, and the getters
     * return these cached ints.
     */
    private int primaryColor;
    private int secondaryColor;
    private int textColor;
    private int linkColor;
    private int iconColor;
    private int headerColor;
    private boolean isDarkTheme;
    // Core data sets (purposes, categories, vendors) reused across UI computations.
    protected Set<Purpose> allPurposes;
    protected List<PurposeCategory> allCategories;
    // Selection and loading flags controlling visibility and processing state.
    protected MutableLiveData<Purpose> selectedPurpose = new MutableLiveData<>();
    protected MutableLiveData<PurposeCategory> selectedCategory = new MutableLiveData<>();
    /**
     * Set by checkCategoryPermission when a category icon resolves to a drawable.
     * getSortedPurposes resets it to false before each pass over the categories.
     */
    private boolean hasMissingPermissions = false;
    /**
     * Read only by canShowSaveButton and written through setProcessing.
     */
    private boolean isProcessing = false;
    /**
     * Copied from the preferences config once, in the constructor.
     */
    private boolean isConsentVisible = false;
    // Vendor selection snapshots used to build the final consent payload.
    protected VendorRepository consentState;
    /**
     * Holds four vendor sets: consent vendors (returned by getSelectedVendors), legint vendors
     * (getEnabledVendors), additional vendors (getObjectedVendors) and required vendors
     * (getDisabledVendors). It is obtained from VendorSelection.Companion.getInstance() rather
     * than created here.
     */
    private VendorSelection consentSelection = VendorSelection.Companion.getInstance();
    /**
     * IAB vendors when IAB v2 is enabled, otherwise all repository vendors. The set arithmetic in
     * acceptVendorsSelection and revokeVendorsFromSelection works over this set.
     */
    private Set<Vendor> vendorsToConsider;
    /**
     * Assigned only in the constructor's IAB v2 branch. Otherwise it stays null, and the loops in
     * addSavedVendorsToEnabled and applyObjections are skipped.
     */
    private Set<Vendor> savedVendors;
    // Snapshot and working copies of purpose selections for comparison and rollback.
    private InitialPurposesHolder savedSnapshot;
    /**
     * An independent second snapshot, written by saveDefaultSnapshot and read by
     * restoreDefaultSnapshot. savedSnapshot has its own pair of methods.
     */
    private InitialPurposesHolder pendingSnapshot;
    /**
     * In IAB v2 this holds the repository's consent purposes; otherwise it stays empty. It is the
     * expected total in areAllPurposesSelected and the "not listed" test in hasSelectionChanges
     * and isCategoryFullyEnabled.
     */
    private Set<Purpose> initialEnabledPurposes = new HashSet<>();
    /**
     * In IAB v2 this holds the repository's legitimate interest purposes; otherwise it stays
     * empty. When empty, wasInitiallyConsented is always false, so objectToPurpose and
     * consentToPurpose do nothing.
     */
    private Set<Purpose> initialConsentPurposes = new HashSet<>();
    /**
     * Legitimate interest purposes currently accepted. Every method here fills it only from
     * initialConsentPurposes, so it stays a subset of that set.
     */
    private Set<Purpose> consentedPurposes = new HashSet<>();
    /**
     * Legitimate interest purposes currently objected to. objectToPurpose and consentToPurpose
     * move a purpose between this set and consentedPurposes, so a purpose never sits in both.
     */
    private Set<Purpose> objectedPurposes = new HashSet<>();
    // Active selection buckets used by the UI switches.
    private Set<Purpose> defaultConsentPurposes;
    /**
     * The set above holds agreed purposes (state 2 in getPurposeState) and is passed first to
     * setUserStatus. This set holds refused purposes (state 0) and is passed second.
     * markPurposeEnabled and disablePurposeConsent move a purpose between the two.
     */
    private Set<Purpose> defaultLegitPurposes;
    // UI-facing live data consumed by adapters and fragments.
    private MutableLiveData<Integer> consentStateLiveData = new MutableLiveData<>();
    /**
     * Legitimate interest code of the selected purpose, as updateSelectionState writes it: 0 when
     * objected, 2 otherwise. clearLiveData resets it to null.
     */
    private MutableLiveData<Integer> legitStateLiveData = new MutableLiveData<>();
    /**
     * Receives getCategoryVendorCount values through updateCategoryVendorCount. clearLiveData
     * leaves it untouched.
     */
    private MutableLiveData<Integer> vendorCountLiveData = new MutableLiveData<>();

    /**
     * Wire dependencies and capture current consent state so the UI reflects the latest choices.
     */
    public ConsentViewModel(ConfigLoader configLoader, EventBus eventBus,
                            VendorRepository consentState, LanguagesHelper languagesHelper,
                            AppConfig appConfig, ContextHelper permissionChecker) {

        this.consentContext = configLoader;
        this.eventDispatcher = eventBus;
        this.consentState = consentState;
        this.textProvider = languagesHelper;
        this.appConfig = appConfig;
        this.consentModel = configLoader.getCachedConfig();
        this.permissionChecker = permissionChecker;

        // allPurposes must be set before the two filterConfiguredPurposes calls below, which keep
        // only purposes found in it. If it were still null, both calls would return empty sets.
        allPurposes = consentState.getPurposes();
        allCategories = getCategories();

        // Chooses which vendors the vendor-set operations cover.
        vendorsToConsider = configLoader.isIabV2Enabled() ? consentState.getIabVendors() : consentState.getVendors();

        // Stored enabled and disabled choices seed the agreed and refused sets. Any stored purpose
        // not in allPurposes is dropped.
        defaultConsentPurposes = filterConfiguredPurposes(appConfig.getUserChoices().getEnabledPurposes().values());
        defaultLegitPurposes = filterConfiguredPurposes(appConfig.getUserChoices().getDisabledPurposes().values());

        isConsentVisible = consentModel.getPreferences().isConsentVisible();

        consentState.initPurposes();
        consentState.initVendors();

        if (configLoader.isIabV2Enabled()) {
            // Only this branch fills the initial sets, the legitimate interest sets and
            // savedVendors. Without IAB v2 the initial sets stay empty and savedVendors stays
            // null.
            initialEnabledPurposes = consentState.getConsentPurposes();
            initialConsentPurposes = consentState.getLegitimateInterestPurposes();

            // resetDataProcessingSets reads initialConsentPurposes, so it must run after that set
            // is assigned above.
            resetDataProcessingSets();

            savedVendors = consentState.getLegitimateInterestVendors();

            // Stored additional and required vendors are copied into new sets, so later adds from
            // applyObjections and addSavedVendorsToEnabled go into these copies.
            consentSelection.setAdditionalVendors(new HashSet<>(appConfig.getUserChoices().getAdditionalVendors().values()));
            consentSelection.setRequiredVendors(new HashSet<>(appConfig.getUserChoices().getRequiredVendors().values()));
        }

        // Colors are computed here once; later theme changes in the config do not reach the cached
        // fields.
        loadThemeConfig(configLoader.getCachedConfig().getTheme());
    }

    /**
     * Returns null for a null purpose. getCategoryItems passes findPurposeForItem results, which
     * are null for non-purpose children, and drops those nulls. The icon comes from the category
     * that applyCategoryPermission attached, or an empty string if none is attached.
     */
    private PurposeListItems.ListItem toPurposeItem(Purpose purpose) {
        if (purpose == null) {
            return null;
        }

        final String name = purpose.getCategory() != null ? purpose.getCategory().getIcon() : "";
        // The fourth argument is the 0/1/2 status from getPurposeStatus; the last is the essential
        // flag.
        return new PurposeListItems.ListItem(
                purpose.getId(),
                name,
                getPurposeName(purpose),
                getPurposeStatus(purpose),
                PurposeListItems.ItemType.Purpose,
                purpose.isEssential()
        );
    }

    /**
     * For a category row, the status slot gets getCategoryVendorCount, which is the shared status
     * of the category's non-essential purposes, or 1 when they differ. The last slot is true only
     * when every child purpose is essential.
     */
    private PurposeListItems.ListItem toCategoryItem(PurposeCategory category) {
        if (category == null) {
            return null;
        }

        final String icon = category.getIcon() != null ? category.getIcon() : "";
        return new PurposeListItems.ListItem(
                category.getId(),
                icon,
                getCategoryName(category),
                getCategoryVendorCount(category),
                PurposeListItems.ItemType.Category,
                hasEnabledPurposes(category)
        );
    }

    /**
     * Orders items by translated label using String.compareTo, which compares UTF-16 code units
     * and is case-sensitive. buildAdditionalProcessingText builds the label map from the same set
     * it sorts, so every item has an entry.
     */
    private static int comparePurposeNames(final Map<ConsentItem, String> purposeLabels, final ConsentItem purposeA, final ConsentItem purposeB) {
        final String nameA = purposeLabels.get(purposeA);
        final String nameB = purposeLabels.get(purposeB);
        return nameA.compareTo(nameB);
    }

    /**
     * Appends each label after the text already in summaryBuilder, joined by ", ". Each label's
     * start and end are stored in a Point (x = start, y = end). Example: "Intro " (6 chars)
     * followed by labels "A" and "BC" gives "Intro A, BC" with ranges 6..7 and 9..11. The builder
     * itself is mutated, so callers can read its final length afterwards.
     */
    private Spannable buildPurposeLinks(StringBuilder summaryBuilder, List<ConsentItem> sortedPurposes, final Map<ConsentItem, String> purposeLabels, @Nullable final PurposeClickListener clickListener) {
        final Map<ClickableSpan, Point> spans = new HashMap<>();
        boolean isFirst = true;
        for (final ConsentItem purpose : sortedPurposes) {
            if (isFirst) {
                isFirst = false;
            } else {
                // Separates purposes with comas
                summaryBuilder.append(", ");
            }
            final String name = purposeLabels.get(purpose);
            final int start = summaryBuilder.length();
            summaryBuilder.append(name);
            // With no listener, no spans are recorded and the result is plain text.
            if (clickListener != null) {
                spans.put(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Each span reports the ConsentItem captured for its own label.
                        clickListener.onPurposeClicked(purpose);
                    }
                }, new Point(start, summaryBuilder.length()));
            }
        }

        // Spans are attached only after all text is appended, because the SpannableString is made
        // from the finished builder contents.
        final Spannable spannable = new SpannableString(summaryBuilder.toString());
        for (final Map.Entry<ClickableSpan, Point> interval : spans.entrySet()) {
            spannable.setSpan(interval.getKey(), interval.getValue().x, interval.getValue().y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Clears the first selection set and puts every purpose into the second one.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void resetEnabledFromSdk() {
        defaultConsentPurposes = new HashSet<>();
        // In IAB v2 the base set is the repository's consent purposes; otherwise it is every
        // purpose. The result is a new HashSet, so later moves do not touch the source collection.
        defaultLegitPurposes = consentContext.isIabV2Enabled() ? new HashSet<>(consentState.getConsentPurposes()) : new HashSet<>(allPurposes);
    }

    public String getPreferencesMessage() {
        return textProvider.getTranslationOrDefault(
                consentContext.getCachedConfig().getPreferences().getContent().getText(),
                "preferences_message"
        );
    }

    /**
     * Puts every purpose into the first selection set and clears the second one.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void resetPurposesForConsent() {
        defaultConsentPurposes = consentContext.isIabV2Enabled() ? new HashSet<>(consentState.getConsentPurposes()) : new HashSet<>(allPurposes);
        defaultLegitPurposes = new HashSet<>();
    }

    /**
     * Passes the two consent purpose sets, the two legitimate interest sets and the four vendor
     * sets, in that order, followed by true. The declared DidomiNotReadyException propagates to
     * callers, and each caller here catches and prints it.
     */
    @VisibleForTesting
    public void sendConsentToDidomi() throws DidomiNotReadyException {
        Didomi.getInstance().setUserStatus(
                getDefaultConsentPurposes(),
                getLegitimatePurposes(),
                getConsentedPurposes(),
                getObjectedPurposes(),
                getSelectedVendors(),
                getEnabledVendors(),
                getObjectedVendors(),
                getDisabledVendors(),
                true
        );
    }

    /**
     * Clears the first selection set and puts every purpose kept by the app config filter into
     * the second one.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void resetPurposesWithRestrictions() {
        defaultConsentPurposes = new HashSet<>();
        defaultLegitPurposes = consentContext.isIabV2Enabled() ? new HashSet<>(consentState.getConsentPurposes()) : new HashSet<>(allPurposes);
        // The copy goes through appConfig.filterPurposes, so only purposes the app config keeps
        // end up refused.
        defaultLegitPurposes = appConfig.filterPurposes(new HashSet<>(defaultLegitPurposes));
    }

    /**
     * Puts every purpose kept by the app config filter into the first selection set and clears
     * the second one.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void resetAllToConsentSet() {
        defaultConsentPurposes = consentContext.isIabV2Enabled() ? new HashSet<>(consentState.getConsentPurposes()) : new HashSet<>(allPurposes);
        // Same filtering as resetPurposesWithRestrictions, but the kept purposes end up in the
        // agreed set.
        defaultConsentPurposes = appConfig.filterPurposes(new HashSet<>(defaultConsentPurposes));
        defaultLegitPurposes = new HashSet<>();
    }

    public GradientDrawable getSecondaryButtonBackground() {
        return DrawableStyles.createHighlightDrawableWithColor(this.themeConfig, this.secondaryColor);
    }

    public void setProcessing(boolean isProcessing) {
        this.isProcessing = isProcessing;
    }

    /**
     * Objects to every initial legitimate interest purpose when IAB v2 is enabled; otherwise
     * clears both legitimate interest sets.
     */
    public void resetLegitimateSelections() {
        if (consentContext.isIabV2Enabled()) {
            consentedPurposes = new HashSet<>();
            objectedPurposes = new HashSet<>(initialConsentPurposes);
        } else {
            consentedPurposes = new HashSet<>();
            objectedPurposes = new HashSet<>();
        }
    }

    public int getLinkColor() {
        return linkColor;
    }

    public void selectCategory(PurposeCategory category) {
        selectedCategory.setValue(category);
    }

    /**
     * Adds the saved vendors to the required vendors unless they are already additional vendors.
     */
    @VisibleForTesting
    public void addSavedVendorsToEnabled() {

        // A saved vendor already in the additional set is not added to required, so a saved vendor
        // lands in at most one of the two sets.
        if (savedVendors != null) {

            for (Vendor vendor : savedVendors) {
                if (!consentSelection.getAdditionalVendors().contains(vendor)) {
                    consentSelection.getRequiredVendors().add(vendor);
                }
            }
        }
    }

    public String getDisabledSaveDescription() {
        return textProvider.getTranslation("disabled_save_button_description");
    }

    public void setVendorCount(Integer vendorCount) {
        vendorCountLiveData.setValue(vendorCount);
    }

    @VisibleForTesting
    public void acceptVendorsSelection() {
        // Every considered vendor not already in the consent vendors joins the legint vendors.
        // Example: considered {A, B, C} and consent {A} adds B and C to legint. Nothing is removed
        // from any set.
        final Set<Vendor> vendorsNotConsented = new HashSet<>(vendorsToConsider);
        vendorsNotConsented.removeAll(consentSelection.getConsentVendors());

        consentSelection.getLegintVendors().addAll(vendorsNotConsented);
    }

    public String getSaveButtonText() {
        return textProvider.getTranslationOrDefault(
                consentContext.getCachedConfig().getPreferences().getContent().getSave(),
                "save_11a80ec3"
        );
    }

    public void selectPurpose(Purpose purpose) {
        selectedPurpose.setValue(purpose);
    }

    /**
     * Moves a purpose from the consented to the objected set when IAB v2 is enabled and the
     * purpose is one of the initial legitimate interest purposes.
     */
    public void objectToPurpose(Purpose purpose) {
        // Only purposes that started with legitimate interest can move, which keeps both sets
        // subsets of initialConsentPurposes.
        if (consentContext.isIabV2Enabled() && wasInitiallyConsented(purpose)) {
            consentedPurposes.remove(purpose);
            objectedPurposes.add(purpose);
        }
    }

    public String getDisableButtonsText() {
        return textProvider.getTranslation("disable_buttons_until_scroll_indicator").toUpperCase();
    }

    public void setConsentState(Integer consentState) {
        consentStateLiveData.setValue(consentState);
    }

    /**
     * The purpose is removed before being added, so this call never leaves it in both sets; it
     * ends in state 0.
     */
    public void disablePurposeConsent(Purpose purpose) {
        defaultConsentPurposes.remove(purpose);
        defaultLegitPurposes.add(purpose);
    }

    public MutableLiveData<PurposeCategory> getSelectedCategoryLiveData() {
        return selectedCategory;
    }

    public void setLegitimateState(Integer legitimateState) {
        this.legitStateLiveData.setValue(legitimateState);
    }

    /**
     * In IAB v2, a purpose that uses both consent and legitimate interest gets both steps. Without
     * IAB v2, only the first step can run, because isLegitEnabledFor is then false.
     */
    protected void updatePurposeSelection(Purpose purpose) {
        if (isConsentEnabledFor(purpose)) {
            disablePurposeConsent(purpose);
        }

        if (isLegitEnabledFor(purpose)) {
            objectToPurpose(purpose);
        }
    }

    public MutableLiveData<Integer> getVendorCountLiveData() {
        return vendorCountLiveData;
    }

    /**
     * True only when the notice shows while consent is missing and cannot be closed in that case.
     */
    public boolean isLegitimateSupported() {
        DidomiConfig.PreferencesConfig preferences = consentContext.getCachedConfig().getPreferences();
        return preferences.getShowWhenConsentIsMissing() && !preferences.getCanCloseWhenConsentIsMissing();
    }

    public void addVendorToDisabled(Vendor vendor) {
        consentSelection.getLegintVendors().add(vendor);
    }

    public LiveData<Purpose> getSelectedPurposeLiveData() {
        return selectedPurpose;
    }

    /**
     * Both checks pass only when IAB v2 is on and the purpose uses both consent and legitimate
     * interest.
     */
    public boolean isPurposeAllowed(Purpose purpose) {
        return isConsentEnabledFor(purpose) && isLegitEnabledFor(purpose);
    }

    public MutableLiveData<Integer> getConsentStateLiveData() {
        return consentStateLiveData;
    }

    /**
     * Without IAB v2 every purpose counts as consent-based; with it, only purposes whose
     * usesConsent is true.
     */
    public boolean isConsentEnabledFor(Purpose purpose) {
        return !isConsentFlowEnabled() || purpose.usesConsent();
    }

    public MutableLiveData<Integer> getLegitStateLiveData() {
        return legitStateLiveData;
    }

    /**
     * Always false without IAB v2.
     */
    public boolean isLegitEnabledFor(Purpose purpose) {
        return isConsentFlowEnabled() && purpose.usesLegitimateInterest();
    }

    /**
     * Accepts legitimate interest for every initial legitimate interest purpose when IAB v2 is
     * enabled; otherwise clears both legitimate interest sets.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void resetConsentSelections() {
        if (consentContext.isIabV2Enabled()) {
            consentedPurposes = new HashSet<>(initialConsentPurposes);
            objectedPurposes = new HashSet<>();
        } else {
            consentedPurposes = new HashSet<>();
            objectedPurposes = new HashSet<>();
        }
    }

    public boolean hasMissingPermissions() {
        return hasMissingPermissions;
    }

    /**
     * True whenever the app requires user consent. Otherwise it is true only when the caller says
     * the purpose has legitimate interest and the notice shows while consent is missing.
     */
    public boolean isLegitimateInterestEnabled(boolean purposeHasLegitimateInterest) {
        DidomiConfig config = consentContext.getCachedConfig();
        return config.getApp().getRequireUserConsent() || (purposeHasLegitimateInterest && config.getPreferences().getShowWhenConsentIsMissing());
    }

    /**
     * Mirror of addSavedVendorsToEnabled: saved vendors not already required become additional
     * vendors. Whichever of the two runs first claims a vendor, since each skips vendors held by
     * the other set.
     */
    @VisibleForTesting
    public void applyObjections() {
        if (savedVendors != null) {
            for (Vendor vendor : savedVendors) {
                if (!consentSelection.getRequiredVendors().contains(vendor)) {
                    consentSelection.getAdditionalVendors().add(vendor);
                }
            }
        }
    }

    public Set<Purpose> getLegitimatePurposes() {
        return defaultLegitPurposes;
    }

    public boolean isNoticeRequired() {
        return consentContext.getCachedConfig().getPreferences().getShowWhenConsentIsMissing();
    }

    /**
     * True only in IAB v2 with at least one additional data processing item.
     */
    public boolean hasPurposesToShow() {
        return consentContext.isIabV2Enabled() && consentState.getAdditionalDataProcessing().size() > 0;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void revokeVendorsFromSelection() {
        // Inverse of acceptVendorsSelection: considered vendors not in the legint set join the
        // consent set. Example: considered {A, B, C} and legint {B} adds A and C to consent.
        final Set<Vendor> vendorsConsented = new HashSet<>(vendorsToConsider);
        vendorsConsented.removeAll(consentSelection.getLegintVendors());

        consentSelection.getConsentVendors().addAll(vendorsConsented);
    }

    /**
     * Copies the set into a list and sorts it by translated label.
     */
    protected List<ConsentItem> sortPurposes(Set<ConsentItem> purposes, final Map<ConsentItem, String> purposeLabels) {
        final List<ConsentItem> sortedPurposes = new ArrayList<>(purposes);
        Collections.sort(sortedPurposes, (a, b) -> comparePurposeNames(purposeLabels, a, b));
        return sortedPurposes;
    }

    public boolean hasPurposeLabel() {
        // Calls getSelectedPurposeName, so a purpose must be selected.
        return !TextUtils.isEmpty(getSelectedPurposeName());
    }

    public void consentToPurpose(Purpose purpose) {
        // Same guard as objectToPurpose, moving in the opposite direction.
        if (consentContext.isIabV2Enabled() && wasInitiallyConsented(purpose)) {
            consentedPurposes.add(purpose);
            objectedPurposes.remove(purpose);
        }
    }

    public int getIconColor() {
        return iconColor;
    }

    public boolean isAllowedForLegitimate(boolean forLegitimateInterest) {
        return ConfigurationChecks.isNoticeRequired(consentContext, forLegitimateInterest);
    }

    public void markPurposeEnabled(Purpose purpose) {
        // The purpose ends only in the agreed set (state 2).
        defaultConsentPurposes.add(purpose);
        defaultLegitPurposes.remove(purpose);
    }

    public String getPurposeDescription() {
        return AppNameViewHelper.getAppName(consentContext, textProvider);
    }

    /**
     * Four conditions must all hold: the dialog flag from config is set, no save is in progress,
     * areAllPurposesSelected is false, and isNothingSelected is true.
     */
    public Boolean canShowSaveButton() {
        return isConsentDialogVisible()
                && !isProcessing
                && !areAllPurposesSelected()
                && isNothingSelected();
    }

    protected void markPurposeDisabled(Purpose purpose) {
        // When the purpose uses consent, it is added to the agreed set; when legitimate interest
        // applies, that interest is accepted. disablePurposeAndSend pairs this with an agree
        // event.
        if (isConsentEnabledFor(purpose)) {
            markPurposeEnabled(purpose);
        }

        if (isLegitEnabledFor(purpose)) {
            consentToPurpose(purpose);
        }
    }

    public String getViewPartnersText() {
        return textProvider.getTranslation("view_our_partners").toUpperCase();
    }

    public boolean isConsentFlowEnabled() {
        return consentContext.isIabV2Enabled();
    }

    public void addVendorToEnabled(Vendor vendor) {
        consentSelection.getConsentVendors().add(vendor);
    }

    /**
     * Publishes the combined 0/1/2 status from countVendorsForCategory.
     */
    public void updateCategoryVendorCount(PurposeCategory category) {
        setVendorCount(getCategoryVendorCount(category));
    }

    /**
     * Compares set sizes, not contents. Each purpose counts once only while it sits in one set of
     * each pair, and the move methods here keep that true. Example in IAB v2: initial consent
     * purposes {P1, P2} with P1 agreed and P2 refused gives 1 + 1 == 2 for that pair.
     */
    public boolean areAllPurposesSelected() {
        if (consentContext.isIabV2Enabled()) {
            return getDefaultConsentPurposes().size() + getLegitimatePurposes().size() == initialEnabledPurposes.size()
                    && getConsentedPurposes().size() + getObjectedPurposes().size() == initialConsentPurposes.size();
        } else {
            // Without IAB v2, the excluded purposes are added to the chosen count before comparing
            // with the total number of purposes.
            return getDefaultConsentPurposes().size() + getLegitimatePurposes().size() + appConfig.getExcludedPurposes().size() == allPurposes.size();
        }
    }

    public void updateSelectionState(Purpose purpose) {
        // The legitimate interest state is 0 when the purpose is objected and 2 otherwise,
        // including when the purpose has no legitimate interest at all.
        setLegitimateState(objectedPurposes.contains(purpose) ? 0 : 2);
        setConsentState(getPurposeState(purpose));
    }

    public void dispatchEvent(Event event) {
        eventDispatcher.dispatch(event);
    }

    public Spannable buildAdditionalProcessingText(@Nullable final PurposeClickListener clickListener) {

        final StringBuilder otherPurposesBuilder = new StringBuilder(textProvider.getTranslation("list_of_additional_data_processing_on_purposes"));
        otherPurposesBuilder.append(" ");
        // The bold span starts after the translated intro and its trailing space, so it covers
        // every label and separator.
        final int boldStart = otherPurposesBuilder.length();

        final Set<ConsentItem> purposes = consentState.getAdditionalDataProcessing();
        final Map<ConsentItem, String> purposeLabels = buildPurposeLabels(purposes);
        final List<ConsentItem> sortedPurposes = sortPurposes(purposes, purposeLabels);
        final Spannable spannable = buildPurposeLinks(otherPurposesBuilder, sortedPurposes, purposeLabels, clickListener);
        // otherPurposesBuilder.length() is read after buildPurposeLinks has appended to it, so the
        // bold span reaches the end of the text.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), boldStart, otherPurposesBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public boolean hasChanges() {
        // True when any purpose is agreed or any legitimate interest accepted; refusals alone do
        // not count.
        return defaultConsentPurposes.size() != 0 || consentedPurposes.size() != 0;
    }

    public void clearPurposeSelection(Purpose purpose) {
        // A purpose in neither set reads as state 1 in getPurposeState.
        defaultConsentPurposes.remove(purpose);
        defaultLegitPurposes.remove(purpose);
    }

    public String getAgreeToAllText() {
        return textProvider.getTranslationOrDefault(
                consentContext.getCachedConfig().getPreferences().getContent().getAgreeToAll(),
                "agree_to_all_5b7ca45d"
        );
    }

    /**
     * Returns true only when the category has at least one child purpose and every child purpose
     * is essential. The first non-essential purpose returns false at once, and non-purpose
     * children and unknown ids are skipped. Example: {essential, essential} gives true,
     * {essential, optional} gives false, and no purpose children gives false.
     */
    public boolean hasEnabledPurposes(PurposeCategory category) {
        if (category == null) {
            return false;
        }

        boolean hasPurpose = false;

        for (PurposeCategory child : category.getChildren()) {
            Purpose purpose = findPurposeForItem(child);
            if (purpose == null) {
                continue;
            }

            if (!purpose.isEssential()) {
                return false;
            }

            hasPurpose = true;
        }

        return hasPurpose;
    }

    public void saveSelection() {
        // Exceptions are only printed, never rethrown. saveChoicesAndClose therefore still
        // dispatches its event and closes the screens when this step fails.
        try {
            // areAllSelected means everything is refused and every initial legitimate interest is
            // objected; in that case, considered vendors outside consent go to legint. Otherwise,
            // if anything is agreed or accepted, vendors outside legint go to consent. When
            // neither holds, the vendor sets are left as they are.
            if (areAllSelected()) {
                acceptVendorsSelection();
            } else if (hasChanges()) {
                revokeVendorsFromSelection();
            }

            // Runs in every case, before the choices are sent.
            applyObjections();

            sendConsentToDidomi();

        } catch (DidomiNotReadyException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }

    public String getBulkActionText() {
        return textProvider.getTranslation("bulk_action_on_purposes_mobile");
    }

    public boolean wasInitiallyConsented(Purpose purpose) {
        return initialConsentPurposes.contains(purpose);
    }

    /**
     * A linear search over the top-level categories only; child entries are not searched. Returns
     * null when no id matches.
     */
    public PurposeCategory findCategoryById(String categoryId) {
        for (PurposeCategory category : allCategories) {
            if (category.getId().equals(categoryId)) {
                return category;
            }
        }

        return null;
    }

    public boolean isPurposeConsented(Purpose purpose) {
        return consentedPurposes.contains(purpose);
    }

    public String getCategoryDescription(PurposeCategory category) {
        return textProvider.translate(category.getDescription());
    }

    /**
     * True for a selected purpose that is agreed, refused, or absent from initialEnabledPurposes,
     * and false when nothing is selected. Without IAB v2 that initial set is empty, so any
     * selected purpose counts.
     */
    public boolean hasSelectionChanges() {
        final Purpose purpose = getSelectedPurposeLiveData().getValue();

        return purpose != null &&
                (getDefaultConsentPurposes().contains(purpose) || getLegitimatePurposes().contains(purpose) || !initialEnabledPurposes.contains(purpose));
    }

    public String getCategoryName(PurposeCategory category) {
        return textProvider.translate(category.getName());
    }

    public boolean isSelectedPurposeEnabled() {
        final Purpose purpose = getSelectedPurposeLiveData().getValue();

        return purpose != null && purpose.isEssential();
    }

    /**
     * Returns a status code, not a count: see countVendorsForCategory.
     */
    public int getCategoryVendorCount(PurposeCategory category) {
        return countVendorsForCategory(category.getId());
    }

    public boolean isSelectedPurposeOptIn() {
        // True only when a purpose is selected and it is opt-in; getConsentOrOptInLabel switches
        // on this.
        return selectedPurpose != null &&
                selectedPurpose.getValue() != null &&
                selectedPurpose.getValue().isOptIn();
    }

    /**
     * Collects the distinct status codes of the category's non-essential purposes. If exactly one
     * code is found it is returned; otherwise the result is 1. Examples: statuses {2, 2} give 2,
     * {0, 2} give 1, and an unknown id or no non-essential purposes gives 1.
     */
    public int countVendorsForCategory(String categoryId) {
        final PurposeCategory category = findCategoryById(categoryId);
        if (category == null) {
            return 1;
        }

        final Set<Integer> vendorStates = new HashSet<>();
        for (PurposeCategory item : category.getChildren()) {
            final Purpose purpose = findPurposeForItem(item);
            if (purpose == null || purpose.isEssential()) {
                continue;
            }

            vendorStates.add(getPurposeStatus(purpose));
        }

        // The single element is unboxed from the Integer set.
        return vendorStates.size() == 1 ? (int) vendorStates.toArray()[0] : 1;
    }

    public String getConsentOrOptInLabel() {
        final String consentLabel = textProvider.getTranslation("consent");
        final String optInLabel = textProvider.getTranslation("opt_in");

        return isSelectedPurposeOptIn() ? optInLabel : consentLabel;
    }

    public void loadVendorSelections() {
        // Queries the SDK for each considered vendor: true adds the vendor to consent vendors,
        // false to legint vendors. A null status, or a not-ready SDK whose exception is printed,
        // leaves the vendor out of both. Sets are only added to, so earlier entries persist.
        for (Vendor vendor : vendorsToConsider) {
            Boolean isSelected = null;

            try {
                isSelected = Didomi.getInstance().getUserConsentStatusForVendor(vendor.getId());
            } catch (DidomiNotReadyException e) {
                e.printStackTrace();
            }

            if (isSelected != null) {
                if (isSelected) {
                    addVendorToEnabled(vendor);
                } else {
                    addVendorToDisabled(vendor);
                }
            }
        }
    }

    public ContextHelper getPermissionChecker() {
        return permissionChecker;
    }

    /**
     * Keys are the items themselves, so the map relies on ConsentItem equality. Labels are
     * translated from each item's name key.
     */
    protected Map<ConsentItem, String> buildPurposeLabels(Collection<ConsentItem> purposes) {
        final Map<ConsentItem, String> purposeNameMap = new HashMap<>();
        for (ConsentItem item : purposes) {
            purposeNameMap.put(item, textProvider.getTranslation(item.getNameKey()));
        }
        return purposeNameMap;
    }

    /**
     * In IAB v2 this is true when no purpose is agreed, refused or objected, and the accepted
     * legitimate interests are either none or the full initial count. Example: initial {L1, L2},
     * both accepted as the constructor leaves them when there are no stored choices, gives 2 == 2,
     * so that clause passes.
     */
    public boolean isNothingSelected() {
        if (consentContext.isIabV2Enabled()) {
            return getDefaultConsentPurposes().size() == 0
                    && getLegitimatePurposes().size() == 0
                    && (getConsentedPurposes().size() == 0 || getConsentedPurposes().size() == initialConsentPurposes.size())
                    && getObjectedPurposes().size() == 0;
        } else {
            return getDefaultConsentPurposes().size() == 0
                    && getLegitimatePurposes().size() == 0;
        }
    }

    /**
     * All steps share one try block. If sendConsentToDidomi throws, the agree event, hideNotice
     * and hidePreferences are skipped.
     */
    public void agreeToAllAndClose() {
        try {
            revokeVendorsFromSelection();
            applyObjections();
            resetPurposesForConsent();
            // Every initial legitimate interest purpose is accepted, and the purpose sets put
            // everything in the agreed set.
            resetConsentSelections();

            sendConsentToDidomi();

            dispatchEvent(new PreferencesClickAgreeToAllEvent());
            // commitConsent and syncConsentToSdk each catch and print their own not-ready
            // exception.
            commitConsent();
            syncConsentToSdk();

        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public boolean isConsentDialogVisible() {
        return isConsentVisible;
    }

    public Set<Purpose> getObjectedPurposes() {
        return objectedPurposes;
    }

    /**
     * Dispatches the event for 0 (disagree), 2 (agree) or 1 (reset) before changing state. Any
     * other value dispatches nothing, and applyBulkAction ignores it as well.
     */
    public void applyBulkActionEvent(int action) {

        if (action == 0) {
            dispatchEvent(new PreferencesClickDisagreeToAllPurposesEvent());
        } else if (action == 2) {
            dispatchEvent(new PreferencesClickAgreeToAllPurposesEvent());
        } else if (action == 1) {
            dispatchEvent(new PreferencesClickResetAllPurposesEvent());
        }

        applyBulkAction(action);
    }

    /**
     * Without a prior saveSnapshot the sets stay as they are, but the selection LiveData is
     * cleared either way.
     */
    public void restoreSavedSnapshot() {
        if (savedSnapshot != null) {
            defaultConsentPurposes = savedSnapshot.getEnabledPurposes();
            defaultLegitPurposes = savedSnapshot.getDisabledPurposes();

            consentedPurposes = savedSnapshot.getEnabledLegitimatePurposes();
            objectedPurposes = savedSnapshot.getDisabledLegitimatePurposes();
        }

        clearLiveData();
    }

    public Set<Vendor> getEnabledVendors() {
        return consentSelection.getLegintVendors();
    }

    /**
     * Each set is copied, so later moves in the working sets leave the snapshot as it was taken.
     */
    public void saveSnapshot() {
        savedSnapshot = new InitialPurposesHolder(
                new HashSet<>(defaultConsentPurposes),
                new HashSet<>(defaultLegitPurposes),
                new HashSet<>(consentedPurposes),
                new HashSet<>(objectedPurposes)
        );
    }

    public Set<Vendor> getDisabledVendors() {
        return consentSelection.getRequiredVendors();
    }

    /**
     * Applies the disagree-to-all choice, sends it to the SDK and dispatches the matching event.
     */
    public void disagreeToAllAndClose() {
        try {
            acceptVendorsSelection();
            resetEnabledFromSdk();

            // When denial covers legitimate interest, every initial legitimate interest purpose is
            // objected and saved vendors go to required. Otherwise, legitimate interest purposes
            // are all accepted and saved vendors go to additional.
            if (consentModel.getPreferences().getDenyAppliesToLI()) {
                resetLegitimateSelections();
                addSavedVendorsToEnabled();
            } else {
                resetConsentSelections();
                applyObjections();
            }

            // A failure here skips the disagree event and both hide calls.
            sendConsentToDidomi();

            dispatchEvent(new PreferencesClickDisagreeToAllEvent());
            commitConsent();
            syncConsentToSdk();

        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Category events exist only for 0 and 2, so action 1 dispatches none at category level. Each
     * non-essential child purpose then goes through applyPurposeSelectionWithEvent, which
     * dispatches its own per-purpose event and a purpose-changed notification.
     */
    public void applyCategoryAction(PurposeCategory category, int action) {

        switch (action) {
            case 0:
                dispatchEvent(new PreferencesClickCategoryDisagreeEvent(category.getId()));
                break;
            case 2:
                dispatchEvent(new PreferencesClickCategoryAgreeEvent(category.getId()));
                break;
        }

        for (PurposeCategory purposeCategory : category.getChildren()) {
            final Purpose purpose = findPurposeForItem(purposeCategory);
            if (purpose == null || purpose.isEssential()) {
                continue;
            }

            applyPurposeSelectionWithEvent(purpose, action);
        }
    }

    /**
     * A purpose counts when it is agreed, refused, essential, or absent from
     * initialEnabledPurposes. The result is true when every purpose counts, including for a
     * category with no purposes (0 == 0).
     */
    public boolean isCategoryFullyEnabled(PurposeCategory category) {
        if (category == null) {
            return false;
        }

        final Set<String> purposeIds = getCategoryPurposeIds(category);

        int enabledPurposes = 0;

        for (String purposeId : purposeIds) {
            // The ids come from getCategoryPurposeIds, which keeps only purposes that were found,
            // so this lookup returns a purpose.
            Purpose purpose = findPurposeById(purposeId);

            if (getDefaultConsentPurposes().contains(purpose) || getLegitimatePurposes().contains(purpose) || purpose.isEssential() || !initialEnabledPurposes.contains(purpose)) {
                enabledPurposes++;
            }
        }

        return enabledPurposes == purposeIds.size();
    }

    public String getDisagreeAllText() {
        return textProvider.getTranslationOrDefault(
                consentContext.getCachedConfig().getPreferences().getContent().getDisagreeToAll(),
                "disagree_to_all_c0355616"
        );
    }

    /**
     * Applies the refusing side through updatePurposeSelection and dispatches a purpose disagree
     * event. applyPurposeSelectionWithEvent uses it for action 0.
     */
    protected void consentToPurposeAndSend(Purpose purpose) {
        updatePurposeSelection(purpose);
        dispatchEvent(new PreferencesClickPurposeDisagreeEvent(purpose.getId()));
    }

    public boolean hasAllPurposesEnabled() {
        // Compares the filtered purpose count with the agreed set's size. Example: 5 filtered
        // purposes and 5 agreed gives true.
        return appConfig.filterPurposes(new HashSet<>(allPurposes)).size() == defaultConsentPurposes.size();
    }

    public Set<Purpose> getDefaultConsentPurposes() {
        return defaultConsentPurposes;
    }

    public void retryConsentSync() {
        syncConsentToSdk();
    }

    /**
     * True when the refused set is as large as all purposes and every initial legitimate interest
     * purpose is objected. Example: 4 purposes with 4 refused and 2 of 2 objected gives true.
     * Without IAB v2 the second clause is 0 == 0.
     */
    public boolean areAllSelected() {
        return allPurposes.size() == defaultLegitPurposes.size() && initialConsentPurposes.size() == objectedPurposes.size();
    }

    public Set<Purpose> getConsentedPurposes() {
        return consentedPurposes;
    }

    public Set<Vendor> getSelectedVendors() {
        return consentSelection.getConsentVendors();
    }

    /**
     * Applies the agreeing side through markPurposeDisabled and dispatches a purpose agree event;
     * used for action 2.
     */
    protected void disablePurposeAndSend(Purpose purpose) {
        markPurposeDisabled(purpose);
        dispatchEvent(new PreferencesClickPurposeAgreeEvent(purpose.getId()));
    }

    /**
     * Same test as areAllSelected, but against the app-filtered purpose count.
     */
    public boolean isEverythingSelected() {
        return appConfig.filterPurposes(new HashSet<>(allPurposes)).size() == defaultLegitPurposes.size()
                && initialConsentPurposes.size() == objectedPurposes.size();
    }

    /**
     * Hides the notice. A not-ready SDK is printed and ignored, so the closing sequence continues.
     */
    private void commitConsent() {
        try {
            Didomi.getInstance().hideNotice();

        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public Set<Vendor> getObjectedVendors() {
        return consentSelection.getAdditionalVendors();
    }

    public void retrySync() {
        syncConsentToSdk();
    }

    public void applyPurposeSelection(Purpose purpose, int action) {

        // 0 refuses, 1 removes the purpose from both sets, and 2 agrees; other values change
        // nothing. The legitimate interest sets are left untouched.
        switch (action) {
            case 0:
                disablePurposeConsent(purpose);
                break;
            case 1:
                clearPurposeSelection(purpose);
                break;
            case 2:
                markPurposeEnabled(purpose);
                break;
        }
    }

    public String getEssentialLabel() {
        return textProvider.getTranslation("essential_purpose_label").toUpperCase();
    }

    public void setPurposeConsentAndNotify(Purpose purpose, int action) {
        applyPurposeSelection(purpose, action);

        // Action 1 dispatches no click event but still publishes its state and triggers the
        // purpose-changed event.
        if (action == 2) {
            dispatchEvent(new PreferencesClickPurposeAgreeEvent(purpose.getId()));
        } else if (action == 0) {
            dispatchEvent(new PreferencesClickPurposeDisagreeEvent(purpose.getId()));
        }

        // The action value doubles as the consent state, matching the getPurposeState codes for 0,
        // 1 and 2.
        setConsentState(action);

        try {
            Didomi.getInstance().getEventsRepository().triggerUIActionPurposeChangedEvent();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public GradientDrawable getPrimaryButtonBackground() {
        return DrawableStyles.createDrawableWithColor(this.themeConfig, this.primaryColor);
    }

    public void setPurposeStateAndNotify(Purpose purpose, int state) {
        // applyPurposeState dispatches its own click events; the same value is then published as
        // the legitimate interest state.
        applyPurposeState(purpose, state);
        setLegitimateState(state);

        try {
            Didomi.getInstance().getEventsRepository().triggerUIActionPurposeChangedEvent();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * A not-ready SDK is printed and ignored.
     */
    protected void notifyPurposeChanged() {
        try {
            Didomi.getInstance().getEventsRepository().triggerUIActionPurposeChangedEvent();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the selections saved by saveDefaultSnapshot, refreshes the consent state of the
     * selected purpose and clears the selection.
     */
    public void restoreDefaultSnapshot() {
        if (pendingSnapshot != null) {
            defaultConsentPurposes = pendingSnapshot.getEnabledPurposes();
            defaultLegitPurposes = pendingSnapshot.getDisabledPurposes();

            consentedPurposes = pendingSnapshot.getEnabledLegitimatePurposes();
            objectedPurposes = pendingSnapshot.getDisabledLegitimatePurposes();
        }

        // The consent state is recomputed for the selected purpose before clearLiveData resets the
        // selection and both state values to null.
        final Purpose purpose = getSelectedPurposeLiveData().getValue();
        if (purpose != null) {
            setConsentState(getPurposeState(purpose));
        }

        clearLiveData();
    }

    public boolean isDarkTheme() {
        return isDarkTheme;
    }

    /**
     * Copies each set, as saveSnapshot does, into the separate pending snapshot.
     */
    public void saveDefaultSnapshot() {
        pendingSnapshot = new InitialPurposesHolder(
                new HashSet<>(defaultConsentPurposes),
                new HashSet<>(defaultLegitPurposes),
                new HashSet<>(consentedPurposes),
                new HashSet<>(objectedPurposes)
        );
    }

    public String getPurposeName(Purpose purpose) {
        return textProvider.getTranslation(purpose.getName());
    }

    public String getLegitimateInterestLabel() {
        return textProvider.getTranslation("legitimate_interest");
    }

    public String getPurposeLabel(Purpose purpose) {
        return textProvider.getTranslation(purpose.getDescription());
    }

    /**
     * Only 0 and 2 act. The move needs IAB v2 and an initial legitimate interest purpose, but the
     * event is dispatched whether or not the move happened.
     */
    public void applyPurposeState(Purpose purpose, int action) {
        if (action == 0) {
            objectToPurpose(purpose);
            dispatchEvent(new PreferencesClickPurposeDisagreeEvent(purpose.getId()));
        } else if (action == 2) {
            consentToPurpose(purpose);
            dispatchEvent(new PreferencesClickPurposeAgreeEvent(purpose.getId()));
        }
    }

    public int getHeaderColor() {
        return headerColor;
    }

    /**
     * Unlike agreeToAllAndClose, the event and hide calls sit outside any try, because
     * saveSelection handles its own SDK errors.
     */
    public void saveChoicesAndClose() {
        saveSelection();
        dispatchEvent(new PreferencesClickSaveChoicesEvent());
        commitConsent();
        syncConsentToSdk();
    }

    public void applyPurposeSelectionWithEvent(Purpose purpose, int action) {
        switch (action) {
            case 0:
                consentToPurposeAndSend(purpose);
                break;
            case 1:
                applyPurposeChange(purpose);
                break;
            case 2:
                disablePurposeAndSend(purpose);
                break;
        }

        // Runs for every action, including values that changed nothing.
        notifyPurposeChanged();
    }

    /**
     * 0 refuses every filtered purpose and objects all initial legitimate interests. 1 clears both
     * consent sets and accepts all initial legitimate interests. 2 agrees to every filtered
     * purpose and accepts all initial legitimate interests.
     */
    private void applyBulkAction(int action) {
        switch (action) {
            case 0:
                resetPurposesWithRestrictions();
                resetLegitimateSelections();
                break;
            case 1:
                resetAllPurposes();
                resetConsentSelections();
                break;
            case 2:
                resetAllToConsentSet();
                resetConsentSelections();
                break;
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void resetAllPurposes() {
        defaultConsentPurposes = new HashSet<>();
        defaultLegitPurposes = new HashSet<>();
    }

    /**
     * Reset path for action 1: a consent-based purpose leaves both sets, and its legitimate
     * interest is accepted rather than cleared.
     */
    private void applyPurposeChange(Purpose purpose) {
        if (isConsentEnabledFor(purpose)) {
            clearPurposeSelection(purpose);
        }

        if (isLegitEnabledFor(purpose)) {
            consentToPurpose(purpose);
        }
    }

    private void applyCategoryPermission(Purpose purpose, PurposeCategory category, Context context, ContextHelper contextHelper) {
        // Acts only when the purpose has a non-empty id equal to the category's purpose id. equals
        // is called on the purpose id, so a null category purpose id never matches.
        if (purpose.getId() == null || purpose.getId().isEmpty() || !purpose.getId().equals(category.getPurposeId())) {
            return;
        }

        // toPurposeItem reads its icon from the category attached here.
        purpose.setCategory(category);

        checkCategoryPermission(category, context, contextHelper);
    }

    private void loadThemeConfig(DidomiConfig.ThemeConfig themeConfig) {
        this.themeConfig = themeConfig;

        iconColor = DrawableStyles.getHintColor(themeConfig);
        primaryColor = parseButtonColor(themeConfig);
        secondaryColor = DrawableStyles.getHighlightBackgroundColor(themeConfig);
        textColor = parseLinkColor(themeConfig);
        linkColor = DrawableStyles.getHighlightTextColor(themeConfig);
        headerColor = DrawableStyles.getFallbackColor(themeConfig);
        isDarkTheme = DrawableStyles.hasHighlightText(themeConfig);
    }

    private void checkCategoryPermission(PurposeCategory category, Context context, ContextHelper contextHelper) {
        // Set when getDrawableId returns a non-zero id for the icon. Once true, later checks skip
        // the lookup.
        if (!hasMissingPermissions && contextHelper.getDrawableId(context, category.getIcon()) != 0) {
            hasMissingPermissions = true;
        }
    }

    /**
     * The refused set is checked first, so 0 wins if a purpose is in both; neither set gives 1.
     * Unlike getPurposeStatus, this ignores legitimate interest.
     */
    private int getPurposeState(Purpose purpose) {
        if (defaultLegitPurposes.contains(purpose)) {
            return 0;
        } else if (defaultConsentPurposes.contains(purpose)) {
            return 2;
        }

        return 1;
    }

    private List<ListItem> getCategoryItems(PurposeCategory category) {
        List<ListItem> out = new ArrayList<>();
        if (category == null) {
            return out;
        }

        // Only purpose-type children yield rows. Duplicates are skipped through List.contains,
        // which relies on ListItem equality.
        for (PurposeCategory item : category.getChildren()) {
            final ListItem listItem = toPurposeItem(findPurposeForItem(item));
            if (listItem != null && !out.contains(listItem)) {
                out.add(listItem);
            }
        }

        return out;
    }

    public int parseButtonColor(DidomiConfig.ThemeConfig themeConfig) {
        final String colorHex = themeConfig.getButtons().getHighlightButtons().getBackgroundColor();
        // Color.alpha(1) is the top byte of 1, which is 0, so a missing background color yields
        // the color int 0 (fully transparent).
        return colorHex != null ? ColorParser.parseColor(colorHex) : Color.alpha(1);
    }

    private void syncConsentToSdk() {
        try {
            // Hides the preferences; a not-ready SDK is printed and ignored.
            Didomi.getInstance().hidePreferences();

        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for non-purpose entries and for purpose ids not in allPurposes.
     */
    private Purpose findPurposeForItem(PurposeCategory item) {
        if (item.getType() == PurposeCategory.ItemType.Purpose) {
            return findPurposeById(item.getPurposeId());
        }

        return null;
    }

    private List<PurposeCategory> getCategories() {
        // Read from the cached config on each call, while allCategories keeps the list captured at
        // construction.
        return consentContext.getCachedConfig().getPreferences().getCategories();
    }

    public Purpose findPurposeById(String purposeId) {
        for (Purpose purpose : allPurposes) {
            // Calls equals on each purpose's id, so every purpose needs a non-null id.
            if (purpose.getId().equals(purposeId)) {
                return purpose;
            }
        }

        return null;
    }

    public int parseLinkColor(DidomiConfig.ThemeConfig themeConfig) {
        final DidomiConfig.ThemeConfig.ButtonsConfig.ButtonStyle buttonStyle = themeConfig.getButtons().getHighlightButtons();
        // A missing text color falls back to the black hex literal.
        final String textColor = buttonStyle.getTextColor() != null ? buttonStyle.getTextColor() : "#000000";
        return ColorParser.parseColor(textColor);
    }

    /**
     * Rows follow the configured category order. Purpose entries become purpose rows, and group
     * entries become category rows only when they hold at least one known purpose. Every purpose
     * id placed this way is recorded, and the remaining purposes are appended in name order.
     * Example: categories [P1, group{P2, P3}] with purposes P1 to P4 give the rows P1, group, P4.
     */
    public List<ListItem> buildItemsList(Context context) {
        final List<ListItem> items = new ArrayList<>();
        final List<PurposeCategory> categories = getCategories();
        final Set<String> usedPurposeIds = new HashSet<>();

        for (PurposeCategory category : categories) {
            ListItem item = null;

            if (category.getType() == PurposeCategory.ItemType.Purpose) {
                final Purpose purpose = findPurposeById(category.getPurposeId());
                if (purpose != null) {
                    item = toPurposeItem(purpose);
                    usedPurposeIds.add(category.getPurposeId());
                }
            } else {
                final Set<String> purposeIds = getCategoryPurposeIds(category);
                if (!purposeIds.isEmpty()) {
                    usedPurposeIds.addAll(purposeIds);
                    item = toCategoryItem(category);
                }
            }

            if (item != null) {
                items.add(item);
            }
        }
        // This call also reattaches categories to purposes and recomputes hasMissingPermissions.
        final List<Purpose> purposes = getSortedPurposes(context);

        for (Purpose purpose : purposes) {
            if (!usedPurposeIds.contains(purpose.getId())) {
                items.add(toPurposeItem(purpose));
            }
        }

        return items;
    }

    /**
     * Skips unknown ids and non-purpose entries; because the result is a set, repeated ids count
     * once.
     */
    private Set<String> getCategoryPurposeIds(PurposeCategory category) {
        final Set<String> purposeIds = new HashSet<>();
        for (PurposeCategory item : category.getChildren()) {
            Purpose purpose = findPurposeForItem(item);
            if (purpose == null) {
                continue;
            }

            purposeIds.add(purpose.getId());
        }

        return purposeIds;
    }

    public String getSelectedPurposeName() {
        // Requires a selected purpose: with none, getValue() returns null and getDetails cannot be
        // called on it.
        return textProvider.getTranslation(getSelectedPurposeLiveData().getValue().getDetails());
    }

    public List<ListItem> getCategoryItemsFor(PurposeCategory category) {
        return getCategoryItems(category);
    }

    /**
     * Empty hook that subclasses can override. It receives the sorted mutable list and the
     * categories before the permission pass.
     */
    protected void onPurposesLoaded(List<Purpose> out, List<PurposeCategory> categories) {
    }

    /**
     * Sorts a copy of allPurposes with NameComparator. When categories exist, the flag is reset
     * and every purpose is matched against every top-level category, attaching matches and
     * checking icons; that is purposes × categories iterations. Without categories, the flag keeps
     * its previous value.
     */
    public List<Purpose> getSortedPurposes(Context context) {
        final List<Purpose> out = new ArrayList<>(allPurposes);
        final List<PurposeCategory> categories = getCategories();

        Collections.sort(out, new NameComparator(textProvider));

        if (categories != null && categories.size() != 0) {
            onPurposesLoaded(out, categories);

            hasMissingPermissions = false;

            for (Purpose purpose : out) {
                for (int i = 0; i < categories.size(); i++) {
                    PurposeCategory category = categories.get(i);
                    applyCategoryPermission(purpose, category, context, permissionChecker);
                }
            }
        }

        return out;
    }

    // Returns 2 when the purpose is fully selected, 0 when fully deselected and 1 otherwise.
    public int getPurposeStatus(Purpose purpose) {
        if (consentContext.isIabV2Enabled()) {
            // In IAB v2 each side counts as met when the purpose does not use it. Example: a
            // purpose using both, agreed with its interest accepted, gives 2; agreed but objected
            // gives 1; a purpose using neither gives 2.
            if ((defaultConsentPurposes.contains(purpose) || !isConsentEnabledFor(purpose)) && (consentedPurposes.contains(purpose) || !isLegitEnabledFor(purpose))) {
                return 2;
            } else if ((defaultLegitPurposes.contains(purpose) || !isConsentEnabledFor(purpose)) && (objectedPurposes.contains(purpose) || !isLegitEnabledFor(purpose))) {
                return 0;
            } else {
                return 1;
            }
        } else {
            // Without IAB v2 the agreed set is checked before the refused set, the reverse of
            // getPurposeState.
            if (defaultConsentPurposes.contains(purpose)) {
                return 2;
            } else if (defaultLegitPurposes.contains(purpose)) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    public List<Purpose> updatePurposes(Context context, Set<Purpose> purposeSet) {
        // allPurposes is replaced first because filterConfiguredPurposes keeps only purposes found
        // in it. The initial sets and legitimate interest sets are not recomputed here.
        this.allPurposes = purposeSet;
        defaultConsentPurposes = filterConfiguredPurposes(appConfig.getUserChoices().getEnabledPurposes().values());
        defaultLegitPurposes = filterConfiguredPurposes(appConfig.getUserChoices().getDisabledPurposes().values());
        return getSortedPurposes(context);
    }

    public int getPurposeStatusById(String purposeId) {
        Purpose purpose = findPurposeById(purposeId);
        if (purpose == null) {
            // An unknown id reads as state 1.
            return 1;
        }

        return getPurposeStatus(purpose);
    }

    private Set<Purpose> filterConfiguredPurposes(Collection<Purpose> purposes) {
        final Set<Purpose> filtered = new HashSet<>();

        for (Purpose purpose : purposes) {
            // Returns an empty set when allPurposes is null.
            if (allPurposes != null && allPurposes.contains(purpose)) {
                filtered.add(purpose);
            }
        }

        return filtered;
    }

    /**
     * Splits the initial legitimate interest purposes into consented and objected ones, using the
     * objections stored in the user choices.
     */
    private void resetDataProcessingSets() {
        // With no stored user choices, every initial legitimate interest purpose starts accepted.
        // Example: initial {L1, L2} with stored objections {L2} gives consented {L1} and objected
        // {L2}.
        if (appConfig.getUserChoices().isEmpty()) {
            consentedPurposes = new HashSet<>(initialConsentPurposes);
            objectedPurposes = new HashSet<>();
        } else {
            consentedPurposes = new HashSet<>();
            objectedPurposes = new HashSet<>();
            final Set<Purpose> storedObjections = new HashSet<>(appConfig.getUserChoices().getObjectedPurposes().values());
            for (Purpose purpose : initialConsentPurposes) {
                if (storedObjections.contains(purpose)) {
                    objectedPurposes.add(purpose);
                    continue;
                }
                consentedPurposes.add(purpose);
            }
        }
    }

    /**
     * vendorCountLiveData is not reset here.
     */
    public void clearLiveData() {
        selectedPurpose.setValue(null);
        consentStateLiveData.setValue(null);
        legitStateLiveData.setValue(null);
    }

    /**
     * Click target for spans built by buildPurposeLinks; passing null builds the text without
     * spans.
     */
    public interface PurposeClickListener {

        /**
         * Called when an additional data processing item is clicked.
         *
         * @param purpose the clicked item
         */
        void onPurposeClicked(ConsentItem purpose);
    }
}
