/*
 * Holds the drawable id that app rows show as the default and error icon.
 */
package com.orange.essentials.appsplus;

public final class AppsPlusDrawables {
    public static final int appIcon = 2131230821;
}
