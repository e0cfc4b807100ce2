package com.orange.essentials.otb.manager

import androidx.appcompat.app.AppCompatActivity
import com.orange.essentials.otb.model.TrustBadgeElement
import com.orange.essentials.otb.model.type.DidomiType

/**
 * Told of the user's changes: an element switched on the trust badge screen, a consent purpose
 * changed.
 */
interface BadgeListener {
    fun onBadgeChange(trustBadgeElement: TrustBadgeElement, value: Boolean, appCompatActivity: AppCompatActivity?)

    /** A consent status shared by another app of the publisher (consent mutualization); this app has no such source. */
    fun onDidomiMutualizationReceived(purposeId: String, value: Boolean)

    /** A consent purpose the app knows (DidomiType) changed and was saved. */
    fun onDidomiPreferenceChange(didomiType: DidomiType, value: Boolean, appCompatActivity: AppCompatActivity?)

    /** A consent purpose changed on the preferences screen, not yet saved. */
    fun onDidomiPreferenceChangeTemporary(didomiType: DidomiType, value: Boolean, appCompatActivity: AppCompatActivity?)
}
