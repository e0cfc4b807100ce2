package com.orange.essentials.otb.event

/**
 * Receives the trust badge's analytics events (e.g. "trustbadge_element_toggled").
 */
fun interface EventTagger {
    fun tagEvent(event: String)
}
