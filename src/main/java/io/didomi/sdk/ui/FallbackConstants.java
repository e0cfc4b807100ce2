/*
 * Holds a single public static String that is not final, so any caller can reassign it.
 */
package io.didomi.sdk.ui;

public final class FallbackConstants {

    public static String fallbackId = "Didomi_Fallback_Id";
}
