/*
 * Holds one fixed integer constant, attrValue, for other code to read.
 */
package com.orange.essentials.appsplus;

public final class AppsPlusAttributes {
    public static final int attrValue = 2130968775;
}
