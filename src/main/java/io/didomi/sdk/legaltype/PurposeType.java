package io.didomi.sdk.legaltype;

/**
 * Defines the available purpose types
 */
public enum PurposeType {
    /**
     * The declaration order fixes ordinal() and compareTo results, so reordering the constants
     * changes both.
     */
    CONSENT,
    LEGINT,
    ADDITIONAL,
    REQUIRED
}
