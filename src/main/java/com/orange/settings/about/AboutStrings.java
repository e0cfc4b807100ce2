/*
 * Holds one fixed integer id named aboutTitle.
 */
package com.orange.settings.about;

public final class AboutStrings {

    public static final int aboutTitle = 2131951622;
}
