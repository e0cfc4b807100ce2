/*
 * Holds one vendor's device-storage disclosures plus a cursor over them, and turns each disclosure
 * into translated, display-ready text and theme colours. The constructor reads the theme from the
 * cached configuration once, so colours and the background drawable are fixed for the life of the
 * instance. setVendor must run before anything that reads the disclosures or the vendor name;
 * until then those accessors throw an uninitialized-property exception. Navigation goes through
 * setCurrentIndex, which showNext and showPrevious call, and the selected disclosure follows the
 * index through getDisclosureAt. Labels are looked up by translation key through LanguagesHelper.
 */
package io.didomi.sdk.legaltype;

import android.graphics.drawable.GradientDrawable;

import androidx.lifecycle.ViewModel;

import io.didomi.sdk.DateHelper;
import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.Purpose;
import io.didomi.sdk.VendorRepository;
import io.didomi.sdk.config.ConfigLoader;
import io.didomi.sdk.config.DidomiConfig;
import io.didomi.sdk.model.DeviceStorageDisclosure;
import io.didomi.sdk.model.DeviceStorageDisclosures;
import io.didomi.sdk.ui.DrawableStyles;
import io.didomi.sdk.ui.helpers.AppNameViewHelper;
import io.didomi.sdk.ui.helpers.ListFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public class DisclosureViewModel extends ViewModel {

    /**
     * Theme hint colour, set by applyTheme during construction.
     */
    private int primaryColor = 0;
    private int accentColor = 0;
    /**
     * Highlight drawable built from the theme in applyTheme; the same instance is returned to
     * every caller.
     */
    private GradientDrawable backgroundDrawable;
    /**
     * Null until setCurrentIndex runs, and null again whenever the index falls outside the list;
     * hasSelectedDisclosure reports this.
     */
    private DeviceStorageDisclosure selectedDisclosure;
    /**
     * Null until setVendor; getVendorName throws if it is read before then.
     */
    public String vendorName;
    /**
     * Null until setVendor; getDisclosureCount, getDisclosures and getDisclosureAt throw while it
     * is unset.
     */
    private DeviceStorageDisclosures disclosures;
    /**
     * Starts at 0, but no disclosure is loaded for it until setCurrentIndex is called.
     */
    private int currentIndex;
    private final ConfigLoader configurationRepository;
    private final VendorRepository vendorRepository;
    private final LanguagesHelper languagesHelper;

    /**
     * Rejects null dependencies, then applies the theme once; a configuration reloaded later does
     * not change these colours.
     */
    public DisclosureViewModel(ConfigLoader configurationRepository, VendorRepository vendorRepository, LanguagesHelper languagesHelper) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(configurationRepository, "configurationRepository");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vendorRepository, "vendorRepository");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(languagesHelper, "languagesHelper");
        this.configurationRepository = configurationRepository;
        this.vendorRepository = vendorRepository;
        this.languagesHelper = languagesHelper;
        // The cached configuration must already be present; a null value makes the check below
        // throw and the instance is never built.
        DidomiConfig appConfig = configurationRepository.getCachedConfig();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(appConfig, "configurationRepository.appConfiguration");
        DidomiConfig.ThemeConfig theme = appConfig.getTheme();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(theme, "configurationRepository.appConfiguration.theme");
        applyTheme(theme);
    }

    private final void applyTheme(DidomiConfig.ThemeConfig themeConfig) {
        this.primaryColor = DrawableStyles.getHintColor(themeConfig);
        this.backgroundDrawable = DrawableStyles.createHighlightDrawable(themeConfig);
        this.accentColor = DrawableStyles.getHighlightTextColor(themeConfig);
    }


    /**
     * No bound check: with 3 disclosures at index 2, this moves to index 3 and the selection
     * becomes null.
     */
    public final void showNext() {
        setCurrentIndex(this.currentIndex + 1);
    }

    /**
     * From index 0 this moves to -1; getOrNull returns null for a negative index, so the selection
     * is cleared.
     */
    public final void showPrevious() {
        setCurrentIndex(this.currentIndex - 1);
    }

    /**
     * The lookup runs first, so if setVendor was never called it throws before currentIndex
     * changes.
     */
    public final void setCurrentIndex(int i) {
        this.selectedDisclosure = getDisclosureAt(i);
        this.currentIndex = i;
    }

    /**
     * Neither currentIndex nor the selection is reset here; the previously selected disclosure
     * stays until setCurrentIndex is called again.
     */
    public final void setVendor(String vendorName, DeviceStorageDisclosures deviceStorageDisclosures) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vendorName, "vendorName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceStorageDisclosures, "disclosures");
        this.vendorName = vendorName;
        this.disclosures = deviceStorageDisclosures;
    }

    public final boolean hasSelectedDisclosure() {
        return this.selectedDisclosure != null;
    }


    /**
     * Delegates to AppNameViewHelper with the config loader and languages helper; vendor and
     * disclosure state play no part.
     */
    public final String getDescription() {
        return AppNameViewHelper.getAppName(this.configurationRepository, this.languagesHelper);
    }

    /**
     * Joins the non-empty domain and the humanized positive max age with ", ". For domain
     * "example.com" and 86400 seconds the result is the domain, a comma and the humanized
     * duration. With neither present the result is an empty string, not null.
     */
    public String getDisclosureDetails(DeviceStorageDisclosure deviceStorageDisclosure) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceStorageDisclosure, "disclosure");
        List arrayList = new ArrayList();
        CharSequence domain = deviceStorageDisclosure.getDomain();
        if (domain != null && domain.length() > 0) {
            arrayList.add(domain);
        }
        Number number = deviceStorageDisclosure.getMaxAgeSeconds();
        // Only a positive duration is shown
        if (number != null && number.longValue() > 0L) {
            long longValue = number.longValue();
            String durationLabel = DateHelper.humanizeDuration(this.languagesHelper, longValue);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(durationLabel, "DateHelper.getDurationLa\u2026languagesHelper, seconds)");
            arrayList.add(durationLabel);
        }
        // A limit of -1 means no truncation, so every collected part is kept and the "..." marker
        // is never added.
        return kotlin.collections.CollectionsKt.joinToString(arrayList, ", ", "", "", -1, "...", null);
    }

    /**
     * Substitutes the vendor name for the {vendorName} macro; this throws through getVendorName if
     * setVendor has not been called.
     */
    public final String getDataStorageDescription() {
        Map macros = MapsKt.mapOf(TuplesKt.to("{vendorName}", getVendorName()));
        String translatedText = this.languagesHelper.getTranslation("vendors_data_storage", macros);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(translatedText, "languagesHelper.getTrans\u2026rs_data_storage\", macros)");
        return translatedText;
    }

    /**
     * Returns 0 when the wrapper holds a null list, so an empty and an absent list look the same
     * here.
     */
    public final int getDisclosureCount() {
        DeviceStorageDisclosures deviceStorageDisclosures = this.disclosures;
        if (deviceStorageDisclosures == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("disclosures");
        }
        List<DeviceStorageDisclosure> disclosures = deviceStorageDisclosures.getDisclosures();
        return disclosures != null ? disclosures.size() : 0;
    }

    /**
     * May return null when the wrapper has no list, unlike getDisclosureCount, which maps that
     * case to 0.
     */
    public final List<DeviceStorageDisclosure> getDisclosures() {
        DeviceStorageDisclosures deviceStorageDisclosures = this.disclosures;
        if (deviceStorageDisclosures == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("disclosures");
        }
        return deviceStorageDisclosures.getDisclosures();
    }

    public final String getDisclosureIdentifier(DeviceStorageDisclosure deviceStorageDisclosure) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceStorageDisclosure, "disclosure");
        return deviceStorageDisclosure.getIdentifier();
    }

    public final String getDomainLabel() {
        String translatedText = this.languagesHelper.getTranslation("domain");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(translatedText, "languagesHelper.getTranslation(\"domain\")");
        return translatedText;
    }

    /**
     * Returns null for a missing, zero or negative max age. For 3600 the humanized duration
     * replaces {humanizedStorageDuration} in the "period_after_data_is_stored" text. Unlike
     * getDisclosureDetails, the translation result is not checked for null.
     */
    public final String getStorageDurationText(DeviceStorageDisclosure deviceStorageDisclosure) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceStorageDisclosure, "disclosure");
        String str = null;
        Long maxAge = deviceStorageDisclosure.getMaxAgeSeconds();
        if (maxAge != null) {
            // Clearing maxAge here lets the next check treat non-positive values exactly like a
            // missing one.
            if (maxAge <= 0) {
                maxAge = null;
            }
            if (maxAge != null) {
                Map macros = MapsKt.mapOf(TuplesKt.to("{humanizedStorageDuration}", DateHelper.humanizeDuration(this.languagesHelper, maxAge)));
                str = this.languagesHelper.getTranslation("period_after_data_is_stored", macros);
            }
        }

        return str;
    }

    public final String getExpirationLabel() {
        String translatedText = this.languagesHelper.getTranslation("expiration");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(translatedText, "languagesHelper.getTranslation(\"expiration\")");
        return translatedText;
    }

    /**
     * getOrNull returns null for any index below 0 or at or past the size, and a null list also
     * gives null, so navigation never throws for a bad index.
     */
    public final DeviceStorageDisclosure getDisclosureAt(int i) {
        DeviceStorageDisclosure deviceStorageDisclosure;
        DeviceStorageDisclosures deviceStorageDisclosures = this.disclosures;
        if (deviceStorageDisclosures == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("disclosures");
        }
        List<DeviceStorageDisclosure> disclosures = deviceStorageDisclosures.getDisclosures();
        if (disclosures != null) {
            deviceStorageDisclosure = kotlin.collections.CollectionsKt.getOrNull(disclosures, i);
        } else {
            deviceStorageDisclosure = null;
        }
        return deviceStorageDisclosure;
    }

    /**
     * Returns the identifier, the same value getDisclosureIdentifier gives.
     */
    public final String getDisclosureDescription(DeviceStorageDisclosure deviceStorageDisclosure) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceStorageDisclosure, "disclosure");
        String description = deviceStorageDisclosure.getIdentifier();
        return description;
    }

    public final String getNameLabel() {
        String translatedText = this.languagesHelper.getTranslation("name");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(translatedText, "languagesHelper.getTranslation(\"name\")");
        return translatedText;
    }

    public final String getNextStorageLabel() {
        String translatedText = this.languagesHelper.getTranslation("next_storage");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(translatedText, "languagesHelper.getTranslation(\"next_storage\")");
        return translatedText;
    }

    public final String getPreviousStorageLabel() {
        String translatedText = this.languagesHelper.getTranslation("previous_storage");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(translatedText, "languagesHelper.getTrans\u2026dText(\"previous_storage\")");
        return translatedText;
    }

    /**
     * Resolves each purpose id through the vendor repository and formats the names found. A null
     * purpose list gives null; an empty list, or one whose ids are all unknown, still passes an
     * empty collection to the formatter.
     */
    public String getPurposesText(DeviceStorageDisclosure deviceStorageDisclosure) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceStorageDisclosure, "disclosure");
        Iterable<String> purposes = deviceStorageDisclosure.getPurposes();
        String formatDataProcessingNames = null;
        if (purposes != null) {
            Collection collection = new ArrayList();
            for (String purposeId : purposes) {
                // Ids the repository cannot resolve are dropped without notice, so the text can
                // list fewer purposes than the disclosure declares.
                Purpose purpose = vendorRepository.getPurpose(purposeId);
                if (purpose != null) {
                    collection.add(purpose);
                }
            }

            formatDataProcessingNames = ListFormatter.formatDataProcessingNames(languagesHelper, collection);
        }
        return formatDataProcessingNames;
    }

    public final String getUsedForPurposesLabel() {
        String translatedText = this.languagesHelper.getTranslation("used_for_purposes");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(translatedText, "languagesHelper.getTrans\u2026Text(\"used_for_purposes\")");
        return translatedText;
    }

    public final GradientDrawable getBackgroundDrawable() {
        return this.backgroundDrawable;
    }


    public final int getAccentColor() {
        return this.accentColor;
    }

    public final DeviceStorageDisclosure getSelectedDisclosure() {
        return this.selectedDisclosure;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    public final int getPrimaryColor() {
        return this.primaryColor;
    }

    /**
     * Maps the storage type "cookie", "app" or "web" to its translation key; any other value,
     * including null, gives null. Each hash comparison is confirmed with equals, so only an exact,
     * case-sensitive match is accepted.
     */
    public final String getStorageTypeLabel(DeviceStorageDisclosure deviceStorageDisclosure) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceStorageDisclosure, "disclosure");
        String str = null;
        String type = deviceStorageDisclosure.getType();
        if (type != null) {
            int hashCode = type.hashCode();
            if (hashCode != -1354757532) {
                if (hashCode != 96801) {
                    if (hashCode == 117588 && type.equals("web")) {
                        str = "web_storage";
                    }
                } else if (type.equals("app")) {
                    str = "app_storage";
                }
            } else if (type.equals("cookie")) {
                str = "cookie_storage";
            }
        }
        // The translation is returned without a null check, unlike the fixed-label getters.
        if (str != null) {
            return this.languagesHelper.getTranslation(str);
        }
        return null;
    }

    public final String getTypeLabel() {
        String translatedText = this.languagesHelper.getTranslation("type");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(translatedText, "languagesHelper.getTranslation(\"type\")");
        return translatedText;
    }

    /**
     * Throws an uninitialized-property exception when setVendor has not run yet, which also makes
     * getDataStorageDescription fail.
     */
    public final String getVendorName() {
        String str = this.vendorName;
        if (str == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("vendorName");
        }
        return str;
    }
}
