/*
 * Chooses the notice display for the current device: a TV device gets the activity-based TV
 * display, and any other device gets the fragment-based mobile display built with the app
 * configuration.
 */
package io.didomi.sdk.notice;

import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.config.DidomiConfig;

import kotlin.jvm.internal.Intrinsics;

public final class NoticeDisplayFactory {
    private final ContextHelper contextHelper;

    private final DidomiConfig appConfiguration;

    public NoticeDisplayFactory(ContextHelper contextHelper, DidomiConfig appConfiguration){
        Intrinsics.checkNotNullParameter(contextHelper, "contextHelper");
        Intrinsics.checkNotNullParameter(appConfiguration, "appConfiguration");

        this.contextHelper = contextHelper;
        this.appConfiguration = appConfiguration;
    }

    /**
     * Each call builds a new display with fresh visibility flows, and instances share no state.
     * Callers that need one visibility state must keep a single instance.
     */
    public final NoticeDisplay createNoticeDisplay() {
        if (contextHelper.isTvDevice()){
            return new TvNoticeDisplay();
        }

        return new MobileNoticeDisplay(appConfiguration);
    }
}
