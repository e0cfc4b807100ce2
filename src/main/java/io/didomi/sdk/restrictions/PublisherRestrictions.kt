/*
 * Turns publisher restriction entries from the app configuration into checked Restriction objects,
 * then rewrites the legal bases of the required vendors to honor them. Construction does all the
 * parsing. Each config entry goes through parseRestriction, which checks the purpose, the
 * restriction type and the vendor section, builds a Restriction and fills its vendor id sets. An
 * entry is dropped, with a log message, at the first check it fails. applyRestrictions is the
 * later step: it walks the parsed restrictions and mutates the matching Vendor objects in
 * requiredVendors in place.
 */
package io.didomi.sdk.restrictions;

import androidx.annotation.VisibleForTesting;

import com.iabtcf.v2.RestrictionType;

import io.didomi.sdk.Log;
import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.config.DidomiConfig;
import io.didomi.sdk.config.IabVendorList;
import io.didomi.sdk.ui.helpers.VendorFinder;

/**
 * requiredVendors serves two roles: it is the pool that restriction vendor ids are resolved
 * against, and it is the set whose vendors applyRestrictions modifies.
 */
internal class PublisherRestrictions(
  configRestrictions: List<DidomiConfig.AppConfig.VendorsConfig.IabConfig.Restriction>?,
  private val iabConfiguration: IabVendorList,
  availablePurposes: Map<String, Purpose>,
  private val requiredVendors: Set<Vendor>,
) {
    private val availablePurposes = availablePurposes
    /**
     * Computed once at construction and kept in config order. A null config list gives an empty
     * list, and entries that fail parsing are skipped, so the list can be shorter than the config.
     */
    val restrictions: List<Restriction> = configRestrictions?.let { configRestrictions ->
        mutableListOf<Restriction>().also { restrictions ->
            configRestrictions.forEach { configRestriction ->
                Companion.parseRestriction(
                    maxVendorId = this.iabConfiguration.maxVendorId,
                    availablePurposes = this.availablePurposes,
                    requiredVendors = this.requiredVendors,
                    configPublisherRestriction = configRestriction
                )?.let { restrictions.add(it) }
            }
        }
    } ?: listOf()

    /**
     * The helpers take every input as a parameter and read no instance state.
     */
    companion object {

        /**
         * Checks the restriction type and if valid, parse and return it
         * @return The parsed [Restriction] or null if invalid
         */
        private fun parseRestriction(
          maxVendorId: Int,
          availablePurposes: Map<String, Purpose>,
          requiredVendors: Set<Vendor>,
          configPublisherRestriction: DidomiConfig.AppConfig.VendorsConfig.IabConfig.Restriction
        ): Restriction? {
            // Checks run in a fixed order, and the first failure logs and returns null. The order
            // is: missing purpose id, unknown purpose, purpose without a numeric TCF id, invalid
            // type, missing vendor section, then the vendor checks in applyVendorRestrictions.
            val purposeId = configPublisherRestriction.purposeId

            if (purposeId == null) {
                Log.e("No purpose id specified for publisher restriction ${configPublisherRestriction.id}")
                return null
            }

            val purpose = availablePurposes[purposeId]
            if (purpose == null) {
                Log.e("Purpose id $purposeId specified in publisher restrictions is not an existing purpose")
                return null
            }

            // A purpose without a usable TCF id ends parsing here; getPurposeIabId has already
            // logged the reason.
            val purposeIabId = getPurposeIabId(purpose) ?: return null

            val typeString = configPublisherRestriction.restrictionType

            if (!isValidRestrictionType(purpose, typeString))
                return null

            val restrictionVendors = configPublisherRestriction.vendors

            if (restrictionVendors == null) {
                Log.e("No Vendor information for publisher restriction ${configPublisherRestriction.id}")
                return null
            }

            // Only the literal "allow" sets this flag. It decides how a "list" vendor section is
            // read below.
            val allowed = configPublisherRestriction.restrictionType == "allow"
            val isSpecialFeature = purpose.isSpecialFeature

            // Passes the config purpose id and its numeric TCF id separately, so the Restriction
            // carries both forms.
            val restriction = buildRestriction(purposeId, purposeIabId, isSpecialFeature, configPublisherRestriction.restrictionType)
              ?: return null

            return applyVendorRestrictions(restriction, requiredVendors, maxVendorId, configPublisherRestriction.id, allowed, purpose, restrictionVendors)
        }

        // Fills the restriction's vendorIds and restrictedVendorIds. Rejects the restriction when
        // no vendor id remains in vendorIds.
        private fun applyVendorRestrictions(
          restriction: Restriction,
          requiredVendors: Set<Vendor>,
          maxVendorId: Int,
          configRestrictionId: String,
          allowed: Boolean,
          purpose: Purpose,
          restrictionVendors: DidomiConfig.AppConfig.VendorsConfig.IabConfig.Restriction.RestrictionVendors?
        ): Restriction? {
            if (restrictionVendors == null) {
                Log.e("No Vendor information for publisher restriction $configRestrictionId")
                return null
            }

            val vendorsType = restrictionVendors.type

            // An "allow" over every vendor leaves no vendor outside the allowance, so the entry is
            // dropped instead of built.
            if (allowed && vendorsType == "all") {
                Log.i("Ignored restriction of type 'allow' with vendors type 'all' for purpose ${purpose.name}")
                return null
            }

            // Together with isValidRestrictionType, this means a special-feature restriction that
            // survives parsing is always a "disallow" over vendors type "all".
            if (purpose.isSpecialFeature && vendorsType != "all") {
                Log.e("Invalid restriction vendors type $vendorsType for purpose ${purpose.name} : Only vendor restriction 'all' is valid for special features")
                return null
            }

            // Example with maxVendorId 5 and type "all": vendorIds is the numeric IAB id of every
            // IAB vendor in requiredVendors, and restrictedVendorIds is {1,2,3,4,5}.
            when (vendorsType) {
                "all" -> {
                    restriction.vendorIds = collectVendorIds(requiredVendors, null)
                    restriction.restrictedVendorIds = allVendorIds(maxVendorId)
                }
                "list" -> {
                    // For "allow", the listed vendors are the exceptions. With maxVendorId 5 and
                    // ids ["2","x"], "x" is logged and skipped, and restrictedVendorIds becomes
                    // {1,3,4,5}. vendorIds holds every required IAB vendor whose id string is
                    // neither "2" nor "x".
                    if (allowed) {
                        restriction.vendorIds = collectVendorIds(requiredVendors, restrictionVendors.ids)
                        val restrictedVendorIds = mutableListOf<Int>()
                        restrictionVendors.ids.forEach { restrictionVendorId ->
                            val vendorId = try {
                                restrictionVendorId.toInt()
                            } catch (e: NumberFormatException) {
                                Log.e("Invalid vendor id $restrictionVendorId in publisher restriction for purpose ${purpose.name}")
                                null
                            }
                            vendorId?.let { restrictedVendorIds.add(it) }
                        }
                        restriction.restrictedVendorIds = vendorIdsExcept(maxVendorId, restrictedVendorIds)
                    } else {
                        // For the other types, the listed vendors are the targets, resolved
                        // against requiredVendors by applyVendorIds.
                        applyVendorIds(restriction, requiredVendors, restrictionVendors.ids)
                    }
                }
                else -> {
                    Log.e("Invalid restriction vendors type : ${restrictionVendors.type}")
                    return null
                }
            }

            // Reached for both vendor types, so an "all" or "list" section that resolves to no
            // required IAB vendor also discards the restriction.
            if (restriction.vendorIds.isNullOrEmpty()) {
                Log.e("No valid vendor information for publisher restriction $configRestrictionId")
                return null
            }

            return restriction
        }

        /**
         * Map the [configPurposeType] string to a [RestrictionType]. Return null if
         * it's not a valid config string
         */
        private fun buildRestriction(purposeId: String, purposeId2: Int, isSpecialFeature: Boolean, configPurposeType: String): Restriction? {
            // "allow" maps to NOT_ALLOWED just like "disallow". The allow flag from
            // parseRestriction only changes how the vendor section is read.
            val purposeTypeEnum = when (configPurposeType) {
                "disallow", "allow" -> RestrictionType.NOT_ALLOWED
                "req-consent" -> RestrictionType.REQUIRE_CONSENT
                "req-li" -> RestrictionType.REQUIRE_LEGITIMATE_INTEREST
                else -> null
            }

            // An unknown type string yields null here as well, although isValidRestrictionType has
            // already rejected such strings earlier in parseRestriction.
            return if (purposeTypeEnum == null) null else Restriction(
                purposeId,
                purposeId2,
                isSpecialFeature,
                purposeTypeEnum
            )
        }

        /**
         * Get the TCF purpose iabId of the [purpose]
         */
        private fun getPurposeIabId(purpose: Purpose): Int? {
            // The IAB id is stored as a string and must parse as an integer. For example, "7"
            // gives 7, while "7a" logs and returns null.
            val purposeId = purpose.iabId

            if (purposeId == null) {
                Log.e("Purpose ${purpose.name} specified in publisher restrictions is not a TCF purpose")
                return null
            }

            try {
                return purposeId.toInt()
            } catch (e: NumberFormatException) {
                Log.e("Error : Purpose iabId $purposeId is not an integer")
                return null
            }
        }

        /**
         * Get the TCF vendor iabId of the [vendor]
         */
        private fun getVendorIabId(vendor: Vendor, ignoredVendorIds: Set<String>?): Int? {

            // If this vendor is not an IAB vendor, we exclude it
            if (!vendor.isIabVendor) return null

            // Falls back to the vendor's own id when no separate IAB id is set. The exclusion test
            // compares these strings directly with the configured ids, before any integer parsing.
            val vendorId = vendor.iabId ?: vendor.id

            // A null exclusion set excludes nothing, which is how the "all" case keeps every IAB
            // vendor.
            if (vendorId in (ignoredVendorIds ?: setOf<String>())) {
                return null
            }
            try {
                return vendorId.toInt()
            } catch (e: NumberFormatException) {
                Log.e("Vendor IAB id $vendorId is not integer, this should not be happening")
                return null
            }
        }

        // A maxVendorId of 0 or less gives an empty set.
        private fun allVendorIds(maxVendorId: Int): Set<Int> {
            return (1..maxVendorId).toSet()
        }

        // Does a linear contains per id, so cost grows with maxVendorId times the excluded count.
        // Excluded ids outside 1..maxVendorId have no effect.
        private fun vendorIdsExcept(maxVendorId: Int, vendorIdsToExclude: List<Int>): Set<Int> {
            return (1..maxVendorId).filter {
                !vendorIdsToExclude.contains(it)
            }.toSet()
        }

        // Drops non-IAB vendors, excluded ids and non-numeric ids; duplicate ids collapse in the
        // set.
        private fun collectVendorIds(requiredVendors: Set<Vendor>, excludedVendorIds: Set<String>?): Set<Int> {
            return requiredVendors.mapNotNull { vendor ->
                getVendorIabId(vendor, excludedVendorIds)
            }.toSet()
        }

        // vendorIds gets each listed id that VendorFinder resolves to an IAB vendor in
        // requiredVendors. restrictedVendorIds gets only the subset for which
        // isRestrictionSatisfied returns true. LinkedHashSet keeps the config order.
        private fun applyVendorIds(restriction: Restriction, requiredVendors: Set<Vendor>, restrictedVendorIds: Set<String>) {
            val allowedVendorIds = LinkedHashSet<Int>()
            val disabledVendorIds = LinkedHashSet<Int>()
            restrictedVendorIds.forEach { restrictedVendorId ->
                VendorFinder.findVendorInSet(requiredVendors, restrictedVendorId)?.let { vendor ->
                    parseVendorId(vendor, restrictedVendorId)?.let { vendorId ->
                        allowedVendorIds.add(vendorId)
                        if (isRestrictionSatisfied(vendor, restriction)) {
                            disabledVendorIds.add(vendorId)
                        }
                    }
                }
            }
            restriction.vendorIds = allowedVendorIds
            restriction.restrictedVendorIds = disabledVendorIds
        }

        // Parses the configured id string, not the vendor's stored id, so the number placed in the
        // restriction is exactly what the config listed.
        private fun parseVendorId(vendor: Vendor?, id: String): Int? {
            vendor ?: run {
                Log.e("Vendor $id specified in publisher restrictions is not present.")
                return null
            }

            if (!vendor.isIabVendor) {
                Log.e("Vendor $id specified in publisher restrictions is not an IAB vendor.")
                return null
            }

            try {
                return id.toInt()
            } catch (e: NumberFormatException) {
                Log.e("Vendor ids for publisher restrictions should be numerical values. Invalid value : $id")
            }

            return null
        }

        // The special-feature and cookies rules are checked before the general list of four types.
        // So "req-li" on a special feature logs the special-feature message instead of the generic
        // one.
        private fun isValidRestrictionType(purpose: Purpose, type: String): Boolean {
            if (purpose.isSpecialFeature && type != "disallow") {
                Log.e("Invalid restriction type $type for purpose ${purpose.name} : Only 'disallow' type is valid for special features")
                return false
            }

            if (purpose.name == "cookies" && type != "allow" && type != "disallow") {
                Log.e("Invalid restriction type $type for purpose cookies : Only 'allow' and 'disallow' type are valid for Cookies purpose")
                return false
            }

            if (!listOf(
                "allow",
                "disallow",
                "req-consent",
                "req-li"
            ).contains(type)) {
                Log.e("Invalid restriction type : $type")
                return false
            }

            return true
        }

        // Tells whether a vendor is affected by a restriction, based on the legal bases the vendor
        // declares for the purpose. Any restriction type not matched below returns false.
        @VisibleForTesting
        fun isRestrictionSatisfied(vendor: Vendor, purposeRestriction: Restriction): Boolean {
            val purposeId = purposeRestriction.purposeId
            when (purposeRestriction.restrictionType) {
                RestrictionType.NOT_ALLOWED -> {
                    // Outside of special features, the restriction applies to vendors
                    // declaring the purpose on consent or on legitimate interest.
                    if (!purposeRestriction.isAllowed && (vendor.purposeIds.contains(purposeId) || vendor.legIntPurposeIds.contains(purposeId))) {
                        return true
                    }
                }
                RestrictionType.REQUIRE_CONSENT -> {
                    // The restriction applies to vendors declaring the purpose on
                    // legitimate interest with a flexible legal basis.
                    if (vendor.legIntPurposeIds.contains(purposeRestriction.purposeId) &&
                        vendor.flexiblePurposeIds.contains(purposeRestriction.purposeId)
                    ) {
                        return true
                    }
                }
                RestrictionType.REQUIRE_LEGITIMATE_INTEREST -> {
                    // The restriction applies to vendors declaring the purpose on
                    // consent with a flexible legal basis.
                    if (vendor.purposeIds.contains(purposeRestriction.purposeId) &&
                        vendor.flexiblePurposeIds.contains(purposeRestriction.purposeId)
                    ) {
                        return true
                    }
                }
                else -> {}
            }
            return false
        }

        // Dispatches on the restriction type to one of the helpers below. Each helper replaces a
        // list property on the vendor with a filtered or extended copy.
        @VisibleForTesting
        fun applyRestriction(vendor: Vendor, restriction: Restriction) {
            when (restriction.restrictionType) {
                RestrictionType.NOT_ALLOWED -> {
                    // When isAllowed is set, the restriction's id is removed from the vendor's
                    // special features instead of a purpose.
                    if (restriction.isAllowed) {
                        removeSpecialFeature(vendor, restriction.id.toString())
                    } else {
                        removePurposeFromVendor(vendor, restriction.purposeId)
                    }
                }
                RestrictionType.REQUIRE_CONSENT -> {
                    restrictLegitimateInterest(vendor, restriction.purposeId)
                }
                RestrictionType.REQUIRE_LEGITIMATE_INTEREST -> {
                    restrictPurpose(vendor, restriction.purposeId)
                }
                else -> {}
            }
        }

        private fun removeSpecialFeature(vendor: Vendor, specialFeatureId: String) {
            vendor.specialFeatureIds = vendor.specialFeatureIds.filter { it != specialFeatureId }
        }

        // Removes the purpose from both legal bases, so the vendor is left with neither basis for
        // it.
        private fun removePurposeFromVendor(vendor: Vendor, purposeId: String) {
            if (vendor.purposeIds.contains(purposeId)) {
                vendor.purposeIds = vendor.purposeIds.filter { it != purposeId }
            }
            if (vendor.legIntPurposeIds.contains(purposeId)) {
                vendor.legIntPurposeIds = vendor.legIntPurposeIds.filter { it != purposeId }
            }
        }

        // Example: purposeIds ["1","3"], flexiblePurposeIds ["3"], legIntPurposeIds ["2"] and
        // purpose "3" give purposeIds ["1"] and legIntPurposeIds ["3","2"]. If "3" were not
        // flexible, it would simply be dropped.
        private fun restrictPurpose(vendor: Vendor, purposeId: String) {
            if (vendor.purposeIds.contains(purposeId)) {
                vendor.purposeIds = vendor.purposeIds.filter { it != purposeId }
                // If the restricted purpose is flexible, add it to legitimate interest to
                // keep it allowed.
                if (vendor.flexiblePurposeIds.contains(purposeId) && !vendor.legIntPurposeIds.contains(purposeId)) {
                    vendor.legIntPurposeIds = listOf(purposeId).plus(vendor.legIntPurposeIds)
                }
            }
        }

        // Mirror of restrictPurpose: the purpose leaves legitimate interest and, if it is flexible
        // and not already there, is put first in purposeIds.
        private fun restrictLegitimateInterest(vendor: Vendor, purposeId: String) {
            if (vendor.legIntPurposeIds.contains(purposeId)) {
                vendor.legIntPurposeIds = vendor.legIntPurposeIds.filter { it != purposeId }
                // If the restricted purpose is flexible, add it to purposes to
                // keep it allowed.
                if (vendor.flexiblePurposeIds.contains(purposeId) && !vendor.purposeIds.contains(purposeId)) {
                    vendor.purposeIds = listOf(purposeId).plus(vendor.purposeIds)
                }
            }
        }
    }

    /**
     * Apply the restrictions on the required vendors
     */
    fun applyRestrictions() {
        // Restrictions are applied in list order, and each one mutates the vendors the next one
        // sees, so restrictions on the same purpose act cumulatively. Vendor ids are turned back
        // into strings to look vendors up in requiredVendors. Ids with no match, and restrictions
        // with null vendorIds, are skipped.
        restrictions.forEach { restriction ->
            restriction.vendorIds?.forEach { vendorId ->
                VendorFinder.findVendorInSet(requiredVendors, vendorId.toString())?.let { vendor ->
                    Companion.applyRestriction(vendor, restriction)
                }
            }
        }
    }
}
