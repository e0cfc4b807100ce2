/*
 * Turns theme configuration strings into Android colors and into rounded, stroked GradientDrawable
 * button backgrounds. Most methods read one of the theme's two button styles, take a value from it
 * or fall back to a theme-wide or fixed color, and convert color strings with
 * ColorParser.parseColor. The "default" and secondary helpers read the highlight button style,
 * while the "highlight" helpers read the regular button style. All drawables here are built by
 * createDrawable.
 */
package io.didomi.sdk.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import io.didomi.sdk.config.DidomiConfig;

public class DrawableStyles {

    /**
     * The style's radius and width strings go through Integer.parseInt, so a non-integer value
     * throws NumberFormatException; the numbers are raw pixels, e.g. borderRadius "8" gives 8px
     * corners.
     */
    public static GradientDrawable createDrawable(DidomiConfig.ThemeConfig.ButtonsConfig.ButtonStyle buttonStyle, int defaultColor) {
        GradientDrawable drawable = new GradientDrawable();

        String borderRadius = buttonStyle.getBorderRadius();
        String borderColor = buttonStyle.getBorderColor();
        String borderWidth = buttonStyle.getBorderWidth();

        if (borderRadius != null) {
            final int radius = Integer.parseInt(borderRadius);
            drawable.setCornerRadius(radius);
        } else {
            drawable.setCornerRadius(0);
        }

        // A border is drawn only when both width and color are present; width "2" with no color
        // still gives setStroke(0, 0), which leaves no visible border.
        if (borderWidth != null && borderColor != null) {
            drawable.setStroke(Integer.parseInt(borderWidth), ColorParser.parseColor(borderColor));
        } else {
            drawable.setStroke(0, 0);
        }

        // The fill always comes from the caller's color, never from the style's own background
        // color.
        drawable.setColor(defaultColor);

        return drawable;
    }

    public static GradientDrawable createDefaultDrawable(DidomiConfig.ThemeConfig themeConfigContent) {
        return createDrawableWithColor(themeConfigContent, getDefaultBackgroundColor(themeConfigContent));
    }

    public static GradientDrawable createDrawableWithColor(DidomiConfig.ThemeConfig themeConfigContent, int backgroundColor) {
        DidomiConfig.ThemeConfig.ButtonsConfig.ButtonStyle buttonStyle = themeConfigContent.getButtons().getHighlightButtons();

        return DrawableStyles.createDrawable(buttonStyle, backgroundColor);
    }

    public static int getDefaultBackgroundColor(DidomiConfig.ThemeConfig themeConfigContent) {
        DidomiConfig.ThemeConfig.ButtonsConfig.ButtonStyle buttonStyle = themeConfigContent.getButtons().getHighlightButtons();

        // The highlight button's background wins; when it is null the theme's main color is used
        // instead.
        return ColorParser.parseColor(buttonStyle.getBackgroundColor() != null ?
                buttonStyle.getBackgroundColor() : themeConfigContent.getColor());
    }

    public static int getSecondaryTextColor(DidomiConfig.ThemeConfig themeConfigContent) {
        DidomiConfig.ThemeConfig.ButtonsConfig.ButtonStyle buttonStyle = themeConfigContent.getButtons().getHighlightButtons();

        // The highlight button's text color wins; when it is null the theme's contrast color is
        // used.
        return ColorParser.parseColor(buttonStyle.getTextColor() != null ?
                buttonStyle.getTextColor() : themeConfigContent.getContrastColor());
    }

    public static int getFallbackColor(DidomiConfig.ThemeConfig themeConfigContent) {
        return ColorParser.parseColor(themeConfigContent.getLinkColor());
    }

    public static GradientDrawable createHighlightDrawable(DidomiConfig.ThemeConfig themeConfigContent) {
        int textColor = getHighlightBackgroundColor(themeConfigContent);
        GradientDrawable drawable = createHighlightDrawableWithColor(themeConfigContent, textColor);

        DidomiConfig.ThemeConfig.ButtonsConfig.ButtonStyle buttonStyle = themeConfigContent.getButtons().getRegularButtons();

        // The returned drawable uses the regular button style, filled with that style's background
        // color or the transparent fallback below.
        return DrawableStyles.createDrawable(buttonStyle, getHighlightBackgroundColor(themeConfigContent));
    }

    public static GradientDrawable createHighlightDrawableWithColor(DidomiConfig.ThemeConfig themeConfigContent, int color) {
        DidomiConfig.ThemeConfig.ButtonsConfig.ButtonStyle buttonStyle = themeConfigContent.getButtons().getRegularButtons();

        return DrawableStyles.createDrawable(buttonStyle, color);
    }

    public static int getHighlightBackgroundColor(DidomiConfig.ThemeConfig themeConfigContent) {
        String backgroundColor = themeConfigContent.getButtons().getRegularButtons().getBackgroundColor();

        // Color.alpha(1) evaluates to 0, so a missing regular background gives a fully transparent
        // fill.
        return backgroundColor != null ? ColorParser.parseColor(backgroundColor) : Color.alpha(1);
    }

    public static int getHighlightTextColor(DidomiConfig.ThemeConfig themeConfigContent) {
        DidomiConfig.ThemeConfig.ButtonsConfig.ButtonStyle buttonStyle = themeConfigContent.getButtons().getRegularButtons();

        // A missing regular text color defaults to black.
        String textColor = buttonStyle.getTextColor() != null ? buttonStyle.getTextColor() : "#000000";

        return ColorParser.parseColor(textColor);
    }

    public static int getHintColor(DidomiConfig.ThemeConfig themeConfigContent) {
        // TextUtils.isEmpty treats null and "" alike, so both give the grey #999999.
        final String color = TextUtils.isEmpty(themeConfigContent.getColor()) ? "#999999" : themeConfigContent.getColor();

        return ColorParser.parseColor(color);
    }

    public static boolean hasHighlightText(DidomiConfig.ThemeConfig themeConfigContent) {
        // True exactly when a link color is set; the value is not parsed here.
        return themeConfigContent.getLinkColor() != null;
    }
}
