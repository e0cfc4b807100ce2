package io.didomi.sdk;

import io.didomi.sdk.config.DidomiConfig;
import io.didomi.sdk.ui.helpers.LocalizedResources;

import java.util.Locale;
import java.util.Map;

/**
 * Texts of the consent screens in the selected language: the device language when the config
 * enables it (or enables no list), else the config's default language. A key is looked up in the
 * config's "texts", then in the string resources "didomi_<key>"; an unknown key is its own text.
 */
public class LanguagesHelper {
    private final DidomiConfig config;
    private final LocalizedResources localizedResources;
    private final String selectedLanguage;

    public LanguagesHelper(DidomiConfig config, LocalizedResources localizedResources, String languageCode) {
        this.config = config;
        this.localizedResources = localizedResources;
        String language = languageCode != null ? languageCode : Locale.getDefault().getLanguage();
        DidomiConfig.LanguagesConfig languages = config.getLanguages();
        if (!languages.getEnabledLanguages().isEmpty() && !languages.getEnabledLanguages().contains(language)) {
            language = languages.getDefaultLanguage();
        }
        this.selectedLanguage = language;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public String getTranslation(String key) {
        if (key == null) {
            return "";
        }
        String text = translate(config.getTexts().get(key));
        if (text == null) {
            text = localizedResources.getLocalizedString(key, selectedLanguage);
        }
        return text != null ? text : key;
    }

    /**
     * The text of the key with each macro (e.g. "{url}") replaced by its value.
     */
    public String getTranslation(String key, Map<String, String> macros) {
        String text = getTranslation(key);
        if (macros != null) {
            for (Map.Entry<String, String> macro : macros.entrySet()) {
                text = text.replace(macro.getKey(), macro.getValue() != null ? macro.getValue() : "");
            }
        }
        return text;
    }

    /**
     * The text the config gives for this place, else the text of the key.
     */
    public String getTranslationOrDefault(Map<String, String> customTexts, String key) {
        String text = translate(customTexts);
        return text != null && !text.isEmpty() ? text : getTranslation(key);
    }

    /**
     * The text of a per-language map in the selected language, else in the default language; null
     * when the map has neither.
     */
    public String translate(Map<String, String> texts) {
        if (texts == null) {
            return null;
        }
        String text = texts.get(selectedLanguage);
        if (text == null) {
            text = texts.get(config.getLanguages().getDefaultLanguage());
        }
        return text;
    }
}
