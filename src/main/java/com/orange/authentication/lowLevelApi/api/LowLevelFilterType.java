package com.orange.authentication.lowLevelApi.api;

/**
 * Kinds of identity a filter rule lets through.
 */
public enum LowLevelFilterType {
    business, mobile, internet, merged, nsru
}
