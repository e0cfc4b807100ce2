package com.orange.essentials.appsplus.tracking;

/**
 * The tracking environment definition.
 */
public enum TrackingEnvironment {
    /**
     * Only two values exist, so a switch over this enum needs just these cases.
     */
    PRODUCTION,
    STAGING
}
