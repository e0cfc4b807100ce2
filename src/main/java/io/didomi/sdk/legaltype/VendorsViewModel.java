/*
 * Backs a vendor preferences screen. It sorts the repository's vendors by name and reads theme
 * colors and the IAB flag from the cached config. It also turns vendor data into translated
 * labels, storage texts and names with icons. User choices are stored as vendor membership in four
 * sets held by the VendorSelection object from getInstance(). The mark, clear and setAll methods
 * move vendors between these sets, and the state and all-vendors queries read them back as 0, 1 or
 * 2. The focused vendor and its states reach observers through LiveData, while storage disclosure
 * loading runs on a background executor and reports back through vendorAllowed.
 */
package io.didomi.sdk.legaltype;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.didomi.sdk.BackgroundExecutor;
import io.didomi.sdk.DateHelper;
import io.didomi.sdk.Didomi;
import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.Purpose;
import com.orange.vvm.R;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.VendorRepository;
import io.didomi.sdk.config.ConfigLoader;
import io.didomi.sdk.config.DidomiConfig;
import io.didomi.sdk.event.Event;
import io.didomi.sdk.event.EventBus;
import io.didomi.sdk.event.PreferencesClickAgreeToAllVendorsEvent;
import io.didomi.sdk.event.PreferencesClickDisagreeToAllVendorsEvent;
import io.didomi.sdk.event.PreferencesClickVendorAgreeEvent;
import io.didomi.sdk.event.PreferencesClickVendorDisagreeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.ui.helpers.AppNameViewHelper;
import io.didomi.sdk.ui.helpers.ListFormatter;
import io.didomi.sdk.model.ConsentItem;
import io.didomi.sdk.model.DeviceStorageDisclosures;
import io.didomi.sdk.model.VendorFeature;
import io.didomi.sdk.ui.DrawableStyles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VendorsViewModel extends ViewModel {
    /**
     * Null until getAnyVendorWithDataProcessing first runs; after that, the first computed answer
     * is returned for the life of this view model.
     */
    private Boolean vendorProcessingCache;
    protected VendorRepository vendorRepository;
    protected ConfigLoader config;
    protected LanguagesHelper textProvider;
    /**
     * The consent, legint, additional and required sets live in the object returned by
     * getInstance(), not in this view model, so every mark, clear and setAll call below mutates
     * that object.
     */
    protected VendorSelection vendorStates = VendorSelection.Companion.getInstance();
    private List<Vendor> vendors;
    private EventBus eventBus;
    private boolean iabTcfEnabled;
    private boolean darkMode;
    private int toggleColor;
    private int buttonTextColor;
    private int textColor;

    private GradientDrawable background;
    protected MutableLiveData<Vendor> selectedVendor = new MutableLiveData<>();
    /**
     * True only while syncVendorStates is pushing values, so observers can tell those updates from
     * user input through isUpdatingSelection().
     */
    private boolean updatingSelection = false;
    private MutableLiveData<Integer> consentState = new MutableLiveData<>();
    private MutableLiveData<Integer> legitimateInterestState = new MutableLiveData<>();
    private MutableLiveData<Boolean> vendorAllowed = new MutableLiveData<>();

    public VendorsViewModel(ConfigLoader configLoader,
                            EventBus eventBus,
                            VendorRepository vendorRepository,
                            LanguagesHelper textHelper) {
        this.config = configLoader;
        this.vendorRepository = vendorRepository;
        this.eventBus = eventBus;
        this.textProvider = textHelper;
        // The sort works on this view model's own ArrayList rather than on the list the repository
        // returned; every loop and the partner count below use this sorted copy.
        this.vendors = new ArrayList<>(this.vendorRepository.getVendors());
        Collections.sort(this.vendors, (v1, v2) -> compareVendorNames(v1, v2));
        // Theme colors and the IAB flag are read once here, so later changes to the cached config
        // do not reach these fields.
        applyTheme(configLoader.getCachedConfig().getTheme());
        this.iabTcfEnabled = configLoader.getCachedConfig().getApp().getVendors().getIab().isEnabled();
    }

    private void applyTheme(DidomiConfig.ThemeConfig themeConfig) {
        this.toggleColor = DrawableStyles.getHintColor(themeConfig);
        this.background = DrawableStyles.createDefaultDrawable(themeConfig);
        this.textColor = DrawableStyles.getSecondaryTextColor(themeConfig);
        this.buttonTextColor = DrawableStyles.getFallbackColor(themeConfig);
        this.darkMode = DrawableStyles.hasHighlightText(themeConfig);
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public int getToggleColor() {
        return toggleColor;
    }

    public GradientDrawable getBackground() {
        return background;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean getDarkMode() {
        return darkMode;
    }

    public void dispatchEvent(Event event) {
        eventBus.dispatch(event);
    }

    public boolean isLegitimateInterestEnabled() {
        // Reads the cached config on each call; hasConsentPurposes and hasLegitimatePurposes both
        // depend on it, so it decides which sets a vendor takes part in.
        return config.getCachedConfig().getApp().getVendors().getIab().hasVersion(2);
    }

    public Spanned getStorageNoticeHtml() {
        // The configured storage text is translated first and the result is parsed as HTML for
        // display.
        return Html.fromHtml(textProvider.translate(config.getCachedConfig().getPreferences().getContent().getStorageText()));
    }

    public Spanned getDataProcessingNoticeHtml() {
        return Html.fromHtml(textProvider.translate(config.getCachedConfig().getPreferences().getContent().getDataProcessingText()));
    }

    public boolean isVendorAllowed() {
        // Before any vendor is selected the LiveData holds null, which counts as not allowed.
        Boolean allowed = vendorAllowed.getValue();
        return allowed != null && allowed;
    }

    public MutableLiveData<Vendor> getSelectedVendorLiveData() {
        return selectedVendor;
    }

    public MutableLiveData<Integer> getConsentStateLiveData() {
        return consentState;
    }

    public MutableLiveData<Integer> getLegitimateInterestStateLiveData() {
        return legitimateInterestState;
    }

    public MutableLiveData<Boolean> getVendorAllowedLiveData() {
        return vendorAllowed;
    }

    /**
     * State 0 moves the vendor from the consent set into the legint set and dispatches a disagree
     * event. State 2 does the reverse with an agree event. State 1 removes it from both sets
     * without an event, and any other value is ignored.
     */
    public void applyConsentStateChange(Vendor vendor, int state) {
        switch (state) {
            case 0:
                markConsent(vendor);
                dispatchEvent(new PreferencesClickVendorDisagreeEvent(vendor.getId()));
                break;
            case 1:
                clearVendorState(vendor);
                break;
            case 2:
                markDenied(vendor);
                dispatchEvent(new PreferencesClickVendorAgreeEvent(vendor.getId()));
                break;
            default:
                break;
        }
    }

    /**
     * Only 0 and 2 change anything, so the legitimate-interest side has no mixed value; 0 moves
     * the vendor into the required set and 2 into the additional set.
     */
    public void applyLegitimateInterestStateChange(Vendor vendor, int state) {
        if (state == 0) {
            markLegitimateInterest(vendor);
            dispatchEvent(new PreferencesClickVendorDisagreeEvent(vendor.getId()));
        } else if (state == 2) {
            markObjected(vendor);
            dispatchEvent(new PreferencesClickVendorAgreeEvent(vendor.getId()));
        }
    }

    /**
     * Applies one state to both kinds of sets, touching only the kinds for which the vendor has
     * purposes, so a vendor with one kind never gains an entry in the other kind's sets.
     */
    public void applyVendorStateChange(Vendor vendor, int vendorState) {
        switch (vendorState) {
            case 0:
                if (hasConsentPurposes(vendor)) {
                    markConsent(vendor);
                }
                if (hasLegitimatePurposes(vendor)) {
                    markLegitimateInterest(vendor);
                }
                dispatchEvent(new PreferencesClickVendorDisagreeEvent(vendor.getId()));
                break;
            case 1:
                // Example: a vendor with only legitimate-interest purposes is objected and gets an
                // agree event, while a vendor with both kinds has its consent entry cleared and is
                // objected with no event at all.
                boolean hasDfsUsage = hasConsentPurposes(vendor);
                if (hasDfsUsage) {
                    clearVendorState(vendor);
                }
                if (hasLegitimatePurposes(vendor)) {
                    markObjected(vendor);
                    if (!hasDfsUsage) {
                        dispatchEvent(new PreferencesClickVendorAgreeEvent(vendor.getId()));
                    }
                }
                break;
            case 2:
                if (hasConsentPurposes(vendor)) {
                    markDenied(vendor);
                }
                if (hasLegitimatePurposes(vendor)) {
                    markObjected(vendor);
                }
                dispatchEvent(new PreferencesClickVendorAgreeEvent(vendor.getId()));
                break;
            default:
                break;
        }
    }

    public void setAllVendorStates(int vendorState) {
        // All four sets are emptied first, so no earlier per-vendor choice survives a bulk change.
        vendorStates.getConsentVendors().clear();
        vendorStates.getLegintVendors().clear();
        vendorStates.getAdditionalVendors().clear();
        vendorStates.getRequiredVendors().clear();
        // Consent vendors go to the legint set for 0, to the consent set for 2, and to neither for
        // 1. Legitimate-interest vendors go to the required set for 0 and to the additional set
        // for any other value.
        for (Vendor vendor : vendors) {
            if (hasConsentPurposes(vendor)) {
                if (vendorState == 0) {
                    vendorStates.getLegintVendors().add(vendor);
                } else if (vendorState == 2) {
                    vendorStates.getConsentVendors().add(vendor);
                }
            }
            if (hasLegitimatePurposes(vendor)) {
                if (vendorState == 0) {
                    vendorStates.getRequiredVendors().add(vendor);
                } else {
                    vendorStates.getAdditionalVendors().add(vendor);
                }
            }
        }
    }

    /**
     * Only sends the bulk event and the change notification; the sets themselves are changed by
     * setAllVendorStates.
     */
    public void applyBulkConsent(int consentState) {
        if (consentState == 0) {
            dispatchEvent(new PreferencesClickDisagreeToAllVendorsEvent());
        } else if (consentState == 2) {
            dispatchEvent(new PreferencesClickAgreeToAllVendorsEvent());
        }

        notifyVendorChanged();
    }

    public void notifyVendorChanged() {
        try {
            // If Didomi is not ready, the exception is printed and the change notification is
            // skipped, and the caller carries on.
            Didomi.getInstance().getEventsRepository().triggerUIActionVendorChangedEvent();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public boolean getAnyVendorWithDataProcessing() {
        // When legitimate interest is disabled every vendor has consent purposes, so this is true
        // for any non-empty list; it is false for an empty one.
        if (vendorProcessingCache == null) {
            vendorProcessingCache = hasAnyVendorWithDataProcessing();
        }
        return vendorProcessingCache;
    }

    public List<Vendor> getVendors() {
        return vendors;
    }

    // 0 and 2 are the two uniform states, 1 is a mixed state
    public int getVendorConsentState(Vendor vendor) {
        // A vendor with only consent purposes returns 0 when it is in the legint set, 2 when it is
        // in the consent set, and 1 when it is in neither. For a vendor with both kinds, legint
        // plus required gives 0, consent without required gives 2, and legint without required
        // gives 1.
        if ((!vendorStates.getConsentVendors().contains(vendor) && hasConsentPurposes(vendor))
                || (vendorStates.getRequiredVendors().contains(vendor) && hasLegitimatePurposes(vendor))) {
            if ((!vendorStates.getLegintVendors().contains(vendor) && hasConsentPurposes(vendor))
                    || (!vendorStates.getRequiredVendors().contains(vendor) && hasLegitimatePurposes(vendor))) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    public void selectVendor(Vendor vendor) {
        // setValue must run on the main thread. vendorAllowed starts from whether the vendor's
        // disclosures are already loaded, and saveVendorInBackground can later turn it true.
        selectedVendor.setValue(vendor);
        vendorAllowed.setValue(vendor.isDeviceStorageDisclosureLoaded());
    }

    public void setConsentState(Integer state) {
        consentState.setValue(state);
    }

    public void setLegitimateInterestState(Integer state) {
        legitimateInterestState.setValue(state);
    }

    public void markConsent(Vendor vendor) {
        // Consent-side moves keep a vendor in at most one of the consent and legint sets, which
        // syncVendorStates and getVendorConsentState rely on.
        vendorStates.getConsentVendors().remove(vendor);
        vendorStates.getLegintVendors().add(vendor);
    }

    public void markDenied(Vendor vendor) {
        vendorStates.getConsentVendors().add(vendor);
        vendorStates.getLegintVendors().remove(vendor);
    }

    public void markLegitimateInterest(Vendor vendor) {
        // Legitimate-interest moves keep a vendor in at most one of the required and additional
        // sets.
        vendorStates.getAdditionalVendors().remove(vendor);
        vendorStates.getRequiredVendors().add(vendor);
    }

    public void markObjected(Vendor vendor) {
        vendorStates.getRequiredVendors().remove(vendor);
        vendorStates.getAdditionalVendors().add(vendor);
    }

    public void clearVendorState(Vendor vendor) {
        vendorStates.getConsentVendors().remove(vendor);
        vendorStates.getLegintVendors().remove(vendor);
    }

    /**
     * A vendor fails when it has consent purposes but is not in the legint set, or has
     * legitimate-interest purposes but is not in the required set. An empty vendor list returns
     * true.
     */
    public boolean allVendorsConsented() {
        for (Vendor vendor : vendors) {
            if ((hasConsentPurposes(vendor) && !vendorStates.getLegintVendors().contains(vendor))
                    || (hasLegitimatePurposes(vendor) && !vendorStates.getRequiredVendors().contains(vendor))) {
                return false;
            }
        }

        return true;
    }

    /**
     * A vendor fails when it has consent purposes but is not in the consent set, or has
     * legitimate-interest purposes and is still in the required set. Like allVendorsConsented,
     * this returns true for an empty list.
     */
    public boolean allVendorsRejected() {
        for (Vendor vendor : vendors) {
            if ((hasConsentPurposes(vendor) && !vendorStates.getConsentVendors().contains(vendor))
                    || (hasLegitimatePurposes(vendor) && vendorStates.getRequiredVendors().contains(vendor))) {
                return false;
            }
        }

        return true;
    }

    private boolean hasAnyVendorWithDataProcessing() {
        for (Vendor vendor : vendors) {
            if (hasAnyPurpose(vendor)) {
                return true;
            }
        }
        return false;
    }

    public void syncVendorStates(Vendor vendor) {
        updatingSelection = true;
        // The legitimate-interest state is only 0 or 2: 0 when the vendor is in the required set,
        // otherwise 2.
        final int legitimateInterestVendorState = vendorStates
                .getRequiredVendors()
                .contains(vendor) ? 0 : 2;
        setLegitimateInterestState(legitimateInterestVendorState);

        int consentVendorState;
        // The legint set is checked before the consent set, and a vendor in neither maps to the
        // mixed value 1, matching applyConsentStateChange.
        if (vendorStates.getLegintVendors().contains(vendor)) {
            consentVendorState = 0;
        } else if (vendorStates.getConsentVendors().contains(vendor)) {
            consentVendorState = 2;
        } else {
            consentVendorState = 1;
        }
        setConsentState(consentVendorState);

        // Reset only after both setValue calls, because LiveData delivers them to active observers
        // synchronously while the flag is still true.
        updatingSelection = false;
    }

    public boolean isUpdatingSelection() {
        return updatingSelection;
    }

    public void saveVendorInBackground(Vendor vendor) {
        // persistVendor runs on the executor's thread, so the result comes back to observers
        // through postValue rather than setValue.
        BackgroundExecutor
                .getInstance()
                .execute(() -> persistVendor(vendor));
    }

    private static int compareVendorNames(Vendor v1, Vendor v2) {
        // Case-insensitive order, so names differing only in letter case compare equal and keep no
        // defined relative order beyond what Collections.sort gives for ties.
        return v1.getName().compareToIgnoreCase(v2.getName());
    }

    public String getDeviceStorageLabel() {
        return textProvider.getTranslation("device_storage");
    }

    public String getSelectPartnersLabel() {
        return textProvider.getTranslation("select_partners");
    }

    public String getAllPartnersLabel() {
        // Example: with 12 vendors this returns the translated label followed by " (12)".
        return textProvider.getTranslation("all_partners") + " (" + vendors.size() + ")";
    }

    public String getRequiredDataProcessingLabel() {
        return textProvider.getTranslation("required_data_processing");
    }

    public String getAdditionalDataProcessingLabel() {
        return textProvider.getTranslation("additional_data_processing");
    }

    public String getConsentLabel() {
        return textProvider.getTranslation("data_processing_based_consent");
    }

    public String getLegitimateInterestLabel() {
        return textProvider.getTranslation("data_processing_based_legitimate_interest");
    }

    public boolean hasStorageDisclosure(Vendor vendor) {
        // A vendor counts as disclosing storage when a cookie max age is set, including zero, or
        // when it uses non-cookie access.
        return vendor.getCookieMaxAgeSeconds() != null || vendor.getUsesNonCookieAccess();
    }

    protected List<Purpose> getConsentPurposes(Vendor vendor) {
        List<Purpose> purposes = new ArrayList<>();
        // Purpose IDs that the repository cannot resolve are dropped, so the list can be shorter
        // than the vendor's ID list.
        for (String purposeId : vendor.getPurposeIds()) {
            Purpose purpose = findPurpose(purposeId);
            if (purpose != null) {
                purposes.add(purpose);
            }
        }
        return purposes;
    }

    protected List<Purpose> getLegitimatePurposes(Vendor vendor) {
        List<Purpose> purposes = new ArrayList<>();
        for (String purposeId : vendor.getLegIntPurposeIds()) {
            Purpose purpose = findPurpose(purposeId);
            if (purpose != null) {
                purposes.add(purpose);
            }
        }
        return purposes;
    }

    protected Purpose findPurpose(String purposeId) {
        return vendorRepository.getPurpose(purposeId);
    }

    public boolean hasConsentPurposes(Vendor vendor) {
        // With legitimate interest disabled, every vendor counts as having consent purposes even
        // when its ID list is empty; with it enabled, only a non-empty ID list counts.
        return !isLegitimateInterestEnabled() || !vendor.getPurposeIds().isEmpty();
    }

    public boolean hasLegitimatePurposes(Vendor vendor) {
        // Always false while legitimate interest is disabled, so those vendors never enter the
        // required or additional sets.
        return isLegitimateInterestEnabled() && !vendor.getLegIntPurposeIds().isEmpty();
    }

    public boolean hasAnyPurpose(Vendor vendor) {
        return hasConsentPurposes(vendor) || hasLegitimatePurposes(vendor);
    }

    public boolean hasDataCategories(Vendor vendor) {
        DeviceStorageDisclosures disclosures = vendor.getDeviceStorageDisclosures();
        return disclosures != null
                && disclosures.getDisclosures() != null
                && !disclosures.getDisclosures().isEmpty();
    }

    public boolean showPurposesSection(Vendor vendor) {
        // Shown only when the config allows vendor purposes and the repository reports at least
        // one consent item for this vendor.
        return config.shouldShowVendorPurposes()
                && vendorRepository.getConsentItems(vendor).size() > 0;
    }

    public boolean hasDescription(Vendor vendor) {
        return !vendor.getDescription().isEmpty();
    }

    public String[] getConsentDetails(Vendor vendor) {
        List<Purpose> consentPurposes = getConsentPurposes(vendor);
        // Returns null instead of an empty array when no purpose resolves; otherwise index 0 holds
        // the title and index 1 the formatted purpose names.
        if (consentPurposes.size() == 0) return null;

        String title = getConsentLabel();
        String[] details = new String[2];
        details[0] = title;
        details[1] = ListFormatter.formatDataProcessingNames(textProvider, consentPurposes);
        return details;
    }

    public String[] getLegitimateInterestDetails(Vendor vendor) {
        List<Purpose> legPurposes = getLegitimatePurposes(vendor);
        // Same contract as getConsentDetails: null when no legitimate-interest purpose resolves,
        // otherwise the title and the name list.
        if (legPurposes.size() == 0) return null;

        String title = getLegitimateInterestLabel();
        String[] details = new String[2];
        details[0] = title;
        details[1] = ListFormatter.formatDataProcessingNames(textProvider, legPurposes);
        return details;
    }

    public String getPurposesDescription(Vendor vendor) {
        Set<ConsentItem> purposes = vendorRepository.getConsentItems(vendor);
        return ListFormatter.formatDataProcessingNames(textProvider, purposes);
    }

    public CharSequence buildVendorNameWithIcons(
            Context context,
            Vendor vendor,
            Bitmap cookieBitmap,
            Bitmap iabBitmap) {
        String vendorName = vendor.getName();

        // Non-IAB vendors, and all vendors when the IAB framework is disabled, get the plain name
        // with no spans.
        if (!vendor.isIabVendor() || !iabTcfEnabled) {
            return vendorName;
        }

        String cookieToken = vendorName + " " + context.getResources().getString(R.string.didomi_vendor_icons_placeholder);
        SpannableString spannableString = new SpannableString(cookieToken);
        // For a name of length n, the first icon replaces the space at index n and the second
        // covers index n+1 to the end, which holds the placeholder resource text.
        spannableString.setSpan(new ImageSpan(context, cookieBitmap),
                vendorName.length(),
                vendorName.length() + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ImageSpan(context, iabBitmap),
                vendorName.length() + 1,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public String getStorageDescription(Vendor vendor) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("{vendorName}", vendor.getName());

        Long storageDuration = vendor.getCookieMaxAgeSeconds();
        String additionalInformation = null;
        if (vendor.getUsesNonCookieAccess()) {
            additionalInformation = textProvider.getTranslation("other_means_of_storage");
        }

        // Without a cookie max age the result is only the non-cookie text, which is null when the
        // vendor uses no other storage.
        if (storageDuration == null) {
            return additionalInformation;
        } else {
            String durationString;
            // A positive duration is humanized and followed by a period. Zero or a negative value
            // uses the browsing-session text, and its placeholders then hold only the vendor name.
            if (storageDuration > 0L) {
                placeholders.put("{humanizedStorageDuration}", DateHelper.humanizeDuration(textProvider, storageDuration));

                durationString = textProvider.getTranslation("vendor_storage_duration", placeholders) + ".";
            } else {
                durationString = textProvider.getTranslation("browsing_session_storage_duration", placeholders);
            }

            // Example: 3600 seconds with non-cookie access gives the duration sentence, a space,
            // then the other-means text.
            if (additionalInformation != null) {
                return String.format("%s %s", durationString, additionalInformation);
            } else {
                return durationString;
            }
        }
    }

    public String getFeaturesDescription(Vendor vendor) {
        Set<VendorFeature> features = vendorRepository.getFeatures(vendor);
        return ListFormatter.formatDataProcessingNames(textProvider, features);
    }

    public String getVendorsSummary() {
        return AppNameViewHelper.getAppName(config, textProvider);
    }

    public String getSaveLabel() {
        return textProvider.getTranslation("save_11a80ec3");
    }

    private void persistVendor(Vendor vendor) {
        // vendorAllowed is posted true once loadDeviceStorage returns; a failure that throws skips
        // the post.
        config.loadDeviceStorage(vendor);
        vendorAllowed.postValue(true);
    }

    public boolean isVendorSupportEnabled() {
        return config.getCachedConfig().getApp().isVendorSupportEnabled();
    }

    public String getVendorDisclaimer(Vendor vendor) {
        boolean iabTcfVendor = vendor.isIabVendor() && iabTcfEnabled;
        // The IAB disclaimer and its extra policy placeholder apply only when the vendor is an IAB
        // vendor and the IAB framework is enabled, the same test buildVendorNameWithIcons uses.
        String disclaimerKey = iabTcfVendor ? "iab_vendor_disclaimer" : "non_iab_vendor_disclaimer";
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("{name}", vendor.getName());
        placeholders.put("{policyUrl}", vendor.getPrivacyPolicyUrl());
        if (iabTcfVendor) {
            placeholders.put("{IABPolicyUrl}", "https://iabeurope.eu/transparency-consent-framework/");
        }
        return textProvider.getTranslation(disclaimerKey, placeholders);
    }
}
