/*
 * Holds a shared pattern for checking language codes that accepts exactly two ASCII letters in
 * either case, such as "en" or "FR". Inputs like "eng" or "e1" fail.
 */
package io.didomi.sdk.ui.helpers;

import kotlin.text.Regex;

public final class LanguageCodeValidator {
    public static final LanguageCodeValidator instance = new LanguageCodeValidator();
    private static final Regex languageCodeRegex = new Regex("^[A-Za-z]{2}$");

    private LanguageCodeValidator() {
    }

    public final Regex getLanguageCodeRegex() {
        return languageCodeRegex;
    }
}
