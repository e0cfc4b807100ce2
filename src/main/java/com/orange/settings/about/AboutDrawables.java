/*
 * Holds two fixed drawable ids, named drawableFirst and drawableSecond.
 */
package com.orange.settings.about;

public final class AboutDrawables {

    public static final int drawableSecond = 2131230810;
    public static final int drawableFirst = 2131230813;
}
