package com.orange.essentials.otb.model.type

/**
 * The section of the trust badge screen an element belongs to.
 */
enum class GroupType {
    /** What the app may use on the device (Android permissions). */
    PERMISSION,

    /** What the app does with the user's data (statistics). */
    APP_DATA
}
