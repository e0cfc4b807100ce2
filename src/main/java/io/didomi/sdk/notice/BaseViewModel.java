/*
 * Each label getter reads the notice content from the cached config and asks LanguagesHelper for
 * the custom text in the selected language, falling back to an SDK translation key. dispatchEvent
 * passes events straight to the event bus.
 */
package io.didomi.sdk.notice;

import androidx.lifecycle.ViewModel;

import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.config.ConfigLoader;
import io.didomi.sdk.config.DidomiConfig;
import io.didomi.sdk.event.Event;
import io.didomi.sdk.event.EventBus;

/**
 * View model of the consent notice: its texts (the config's notice content, else the SDK's own
 * texts) and its events.
 */
public class BaseViewModel extends ViewModel {
    protected final ConfigLoader configurationRepository;
    protected final EventBus eventsRepository;
    protected final LanguagesHelper languagesHelper;

    public BaseViewModel(ConfigLoader configurationRepository, EventBus eventsRepository, LanguagesHelper languagesHelper) {
        this.configurationRepository = configurationRepository;
        this.eventsRepository = eventsRepository;
        this.languagesHelper = languagesHelper;
    }

    public void dispatchEvent(Event event) {
        eventsRepository.dispatch(event);
    }

    /**
     * The content is read on every call rather than kept, so the config must already be loaded
     * when a label is requested.
     */
    private DidomiConfig.NoticeConfig.NoticeContent getContent() {
        return configurationRepository.getCachedConfig().getNotice().getContent();
    }

    public String getNoticeText() {
        // If the notice map has no entry for the selected or default language, or that entry is
        // empty, this returns the text for "notice_text", or the key itself when nothing
        // translates it.
        return languagesHelper.getTranslationOrDefault(getContent().getNotice(), "notice_text");
    }

    public String getAgreeButtonLabel() {
        return languagesHelper.getTranslationOrDefault(getContent().getDismiss(), "agree_close");
    }

    public String getDisagreeButtonLabel() {
        return languagesHelper.getTranslationOrDefault(getContent().getDeny(), "disagree_close");
    }

    public String getLearnMoreButtonLabel() {
        return languagesHelper.getTranslationOrDefault(getContent().getLearnMore(), "learn_more");
    }
}
