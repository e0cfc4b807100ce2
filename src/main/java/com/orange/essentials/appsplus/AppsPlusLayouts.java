/*
 * Fixed layout ids; the app list adapter inflates layoutSession for section headers and layoutApp
 * for app rows.
 */
package com.orange.essentials.appsplus;

public final class AppsPlusLayouts {

    public static final int layoutSession = 2131558451;
    public static final int layoutApp = 2131558454;
    public static final int layoutAppExtra = 2131558455;
}
