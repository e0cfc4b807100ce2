/*
 * Decides what to show as the app's name in the consent UI and fills the matching views.
 * getAppName reads the cached configuration and prefers the translated preferences title, falling
 * back to the configured app name. applyLogoOrName then shows either a logo resource or that text,
 * in a layout that contains both an appLogo and an appName view. A Didomi instance and a loaded
 * cached configuration must exist before either method is called, because both are used without a
 * fallback.
 */
package io.didomi.sdk.ui.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.LanguagesHelper;
import com.orange.vvm.R;
import io.didomi.sdk.config.ConfigLoader;
import io.didomi.sdk.config.DidomiConfig;

import kotlin.jvm.internal.Intrinsics;

public final class AppNameViewHelper {
    /**
     * Singleton holder only; both methods are static, so callers do not need this instance.
     */
    public static final AppNameViewHelper instance = new AppNameViewHelper();

    private AppNameViewHelper() {
    }

    public static final void applyLogoOrName(View view, String appName) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(appName, "appName");
        ImageView logoView = view.findViewById(R.id.appLogo);
        TextView appNameView = view.findViewById(R.id.appName);
        Didomi didomi = Didomi.getInstance();
        Intrinsics.checkNotNullExpressionValue(didomi, "Didomi.getInstance()");
        int logoResId = didomi.getLogoResourceId();
        // A resource id of 0 means no logo is set. In that case the image is hidden with GONE (8)
        // and the name text is shown in its place.
        if (logoResId == 0) {
            Intrinsics.checkNotNullExpressionValue(logoView, "logoView");
            logoView.setVisibility(8);
            Intrinsics.checkNotNullExpressionValue(appNameView, "appNameView");
            appNameView.setText(appName);
            return;
        }
        // When a logo is set, the text view is hidden so that only one of the two views is ever
        // visible.
        logoView.setImageResource(logoResId);
        Intrinsics.checkNotNullExpressionValue(appNameView, "appNameView");
        appNameView.setVisibility(8);
    }

    public static final String getAppName(ConfigLoader configurationRepository, LanguagesHelper languagesHelper) {
        Intrinsics.checkNotNullParameter(configurationRepository, "configurationRepository");
        Intrinsics.checkNotNullParameter(languagesHelper, "languagesHelper");
        DidomiConfig appConfiguration = configurationRepository.getCachedConfig();
        Intrinsics.checkNotNullExpressionValue(appConfiguration, "configurationRepository.appConfiguration");
        DidomiConfig.AppConfig app = appConfiguration.getApp();
        Intrinsics.checkNotNullExpressionValue(app, "configurationRepository.appConfiguration.app");
        String appName = app.getName();
        DidomiConfig appConfiguration2 = configurationRepository.getCachedConfig();
        Intrinsics.checkNotNullExpressionValue(appConfiguration2, "configurationRepository.appConfiguration");
        DidomiConfig.PreferencesConfig preferences = appConfiguration2.getPreferences();
        Intrinsics.checkNotNullExpressionValue(preferences, "configurationRepository.…Configuration.preferences");
        DidomiConfig.PreferencesConfig.PreferencesContent content = preferences.getContent();
        Intrinsics.checkNotNullExpressionValue(content, "configurationRepository.…ation.preferences.content");
        // The title is translated for the current language. If the translation is null or empty
        // the raw config name is returned; for example, an empty title with the name "Demo" yields
        // "Demo".
        String title = languagesHelper.translate(content.getTitle());
        boolean isEmpty = true;
        if (title != null && title.length() != 0) {
            isEmpty = false;
        }
        if (isEmpty) {
            Intrinsics.checkNotNullExpressionValue(appName, "appName");
            return appName;
        }
        return title;
    }
}
