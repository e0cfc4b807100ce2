/*
 * Looks up this SDK's string resources for a chosen language without changing the app's own
 * locale. It keeps a Resources instance built from the base assets and display metrics, with a
 * copied Configuration whose locale comes from the language code. getLocalizedString rebuilds that
 * instance only when it is asked for a language other than the stored one.
 */
package io.didomi.sdk.ui.helpers;

import android.content.res.Configuration;
import android.content.res.Resources;

import io.didomi.sdk.ContextHelper;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class LocalizedResources {
    private final Resources baseResources;
    private final ContextHelper contextHelper;
    private String language;
    private final String packageName;
    private Resources resources;

    public LocalizedResources(Resources baseResources, ContextHelper contextHelper, String language) {
        Intrinsics.checkNotNullParameter(baseResources, "baseResources");
        Intrinsics.checkNotNullParameter(contextHelper, "contextHelper");
        this.baseResources = baseResources;
        this.contextHelper = contextHelper;
        this.packageName = contextHelper.getPackageName();
        applyLocale(language);
    }

    private final void applyLocale(String str) {
        // Copying the configuration leaves baseResources untouched. A null or empty code falls
        // back to the device's default locale.
        Configuration conf = new Configuration(this.baseResources.getConfiguration());
        if (str == null || str.length() == 0) {
            conf.locale = Locale.getDefault();
        } else {
            conf.locale = new Locale(str);
        }
        this.resources = new Resources(this.baseResources.getAssets(), this.baseResources.getDisplayMetrics(), conf);
        Locale locale = conf.locale;
        Intrinsics.checkNotNullExpressionValue(locale, "conf.locale");
        // The language is read back from the locale, and this is the value that each later request
        // is compared against.
        this.language = locale.getLanguage();
    }

    public final String getLocalizedString(String str, String language) {
        String s;
        if (!Intrinsics.areEqual(language, this.language)) {
            applyLocale(language);
        }
        // Keys are looked up with a didomi_ prefix under the app's package; for example, "save"
        // becomes didomi_save.
        String format = String.format("didomi_%s", Arrays.copyOf(new Object[]{str}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        Resources it = this.resources;
        if (it == null) {
            Intrinsics.throwUninitializedPropertyAccessException("resources");
        }
        int identifier = it.getIdentifier(format, "string", this.packageName);
        // getIdentifier returns 0 when no such string exists, and in that case null is returned
        // rather than an exception thrown.
        if (identifier != 0) {
            Resources it2 = this.resources;
            if (it2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("resources");
            }
            s = it2.getString(identifier);
        } else {
            s = null;
        }
        return s;
    }
}
