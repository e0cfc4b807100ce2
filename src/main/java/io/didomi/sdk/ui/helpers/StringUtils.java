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
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(html, "html");
        // The pattern matches both opening and closing anchor tags with any attributes. The text
        // between the tags is kept.
        return new kotlin.text.Regex("</?a[^>]*>").replace(html, "");
    }

    /**
     * Checks the string with the shared validator, a null string is checked as an empty one
     */
    public static final boolean isBlankOrMatches(String str) {
        // A null string is passed on as an empty string, so the validator never receives null.
        return LanguageCodeValidator.instance.getLanguageCodeRegex().matches(str == null ? "" : str);
    }

    public static final CharSequence trimText(CharSequence text) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        return kotlin.text.StringsKt.trim(text);
    }

}
