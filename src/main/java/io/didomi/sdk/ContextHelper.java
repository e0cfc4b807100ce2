package io.didomi.sdk;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * What the SDK needs from the app's context: its package and resources, whether it runs on a TV,
 * and the addresses of the consent server (none when the SDK runs on its bundled files only).
 */
public class ContextHelper {
    // The bundled copy of the SDK carries no release number of its own.
    private static final String SDK_VERSION = "1.0.0";
    private final Application application;
    private final String apiBaseUrl;

    /**
     * @param apiBaseUrl base address of the consent server, ending with "/"; null when the SDK
     *                   reads its bundled files only
     */
    public ContextHelper(Application application, String apiBaseUrl) {
        this.application = application;
        this.apiBaseUrl = apiBaseUrl;
    }

    /**
     * Address of the remote app config; null without a server.
     */
    public String buildConfigUrl(String apiKey, String language) {
        return apiBaseUrl == null ? null : apiBaseUrl + "config?apiKey=" + apiKey + "&lang=" + language;
    }

    /**
     * Address of the IAB vendor list of the given version path ("v1" or "v2"); null without a server.
     */
    public String buildUrl(String path) {
        return apiBaseUrl == null ? null : apiBaseUrl + "tcf/" + path + "/vendor-list.json";
    }

    public String getPackageName() {
        return application.getPackageName();
    }

    /**
     * The drawable resource of the given name, 0 when there is none.
     */
    public int getDrawableId(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public boolean isTvDevice() {
        UiModeManager uiModeManager = (UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE);
        return (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
