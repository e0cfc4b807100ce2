package io.didomi.sdk.ui.helpers;

/**
 * String utility methods
 */
public final class StringUtils {

    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {
    }

    /**
     * Removes opening and closing anchor tags
     */
    public static final String stripHtmlTags(String html) {
        kotlin.y.d.l.e(html, "html");
        // The pattern matches both opening and closing anchor tags with any attributes. The text
        // between the tags is kept.
        return new kotlin.d0.e_2("</?a[^>]*>").b(html, "");
    }

    /**
     * Checks the string with the shared validator, a null string is checked as an empty one
     */
    public static final boolean isBlankOrMatches(String str) {
        // A null string is passed on as an empty string, so the validator never receives null.
        return LanguageCodeValidator.Companion.getInstance().matches(str == null ? "" : str);
    }

    public static final CharSequence trimText(CharSequence text) {
        kotlin.y.d.l.e(text, "text");
        return kotlin.d0.f_2.V(text);
    }

}
