package io.didomi.sdk.ui;

import android.graphics.Color;

/**
 * Colours of the consent theme, given as "#rrggbb" strings.
 */
public final class ColorParser {
    private ColorParser() {
    }

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * Black or white, whichever reads better on the given colour (perceived brightness, YIQ).
     */
    public static String getContrastColor(String color) {
        int parsed = parseColor(color);
        int yiq = (Color.red(parsed) * 299 + Color.green(parsed) * 587 + Color.blue(parsed) * 114) / 1000;
        return yiq >= 128 ? "#000000" : "#ffffff";
    }
}
