package io.didomi.sdk.restrictions

import com.iabtcf.v2.RestrictionType

/**
 * A publisher restriction on one IAB purpose: the vendors it targets and those whose declarations
 * it changes.
 */
internal class Restriction(
    val purposeId: String,
    val purposeIabId: Int,
    val isSpecialFeature: Boolean,
    val restrictionType: RestrictionType
) {
    /** The IAB id of the restricted purpose (or special feature). */
    val id: Int
        get() = purposeIabId

    /** Whether this is an 'allow' restriction ('allow' and 'disallow' share the NOT_ALLOWED type); false until set. */
    var isAllowed: Boolean = false

    var vendorIds: Set<Int>? = null

    var restrictedVendorIds: Set<Int> = setOf()
}
