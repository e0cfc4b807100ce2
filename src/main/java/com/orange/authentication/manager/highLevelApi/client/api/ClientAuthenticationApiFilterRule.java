package com.orange.authentication.manager.highLevelApi.client.api;

import com.orange.authentication.lowLevelApi.api.LowLevelFilterType;

/**
 * Predefined filter rules usable to filter LowLevelAuthenticationIdentifier
 * list
 */
public enum ClientAuthenticationApiFilterRule {

    /**
     * No filter.
     */
    NO_RULE(new LowLevelFilterType[]{}),


    /**
     * Mobile or merged.
     */
    MOBILE_OR_MERGED(new LowLevelFilterType[]{LowLevelFilterType.mobile,
            LowLevelFilterType.merged}),

    /**
     * Internet or merged.
     */
    INTERNET_OR_MERGED(new LowLevelFilterType[]{LowLevelFilterType.internet,
            LowLevelFilterType.merged}),

    /**
     * Mobile or internet or merged.
     */
    MOBILE_OR_INTERNET_OR_MERGED(new LowLevelFilterType[]{
            LowLevelFilterType.mobile, LowLevelFilterType.internet,
            LowLevelFilterType.merged}),

    /**
     * Mobile or internet or merged or nsru.
     */
    MOBILE_OR_INTERNET_OR_MERGED_NSRU(new LowLevelFilterType[]{
            LowLevelFilterType.mobile, LowLevelFilterType.internet,
            LowLevelFilterType.merged, LowLevelFilterType.nsru}),

    /**
     * Internet or merged or nsru.
     */
    INTERNET_OR_MERGED_NSRU(new LowLevelFilterType[]{
            LowLevelFilterType.internet, LowLevelFilterType.merged,
            LowLevelFilterType.nsru}),
    /**
     * Only rule that selects business identities. No other rule includes that type, and this rule
     * includes nothing else.
     */
    BUSINESS(new LowLevelFilterType[]{LowLevelFilterType.business});

    private LowLevelFilterType[] _filterTypes;

    private ClientAuthenticationApiFilterRule(
            LowLevelFilterType[] filterTypes) {
        _filterTypes = filterTypes;
    }

    /**
     * Gets the filters types available for a ClientFilterRule
     *
     * @return the filter types
     */
    public LowLevelFilterType[] getFilterTypes() {
        // Returns the array held by the constant itself, not a copy, so writing into it changes
        // the rule for every user of the enum.
        return _filterTypes;
    }

}
