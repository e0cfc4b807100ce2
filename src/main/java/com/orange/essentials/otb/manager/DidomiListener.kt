package com.orange.essentials.otb.manager

import androidx.appcompat.app.AppCompatActivity

/**
 * Told of the consent SDK's events. The activity is the one the consent screens were launched on
 * (null when it is gone).
 */
interface DidomiListener {
    /** The consent SDK loaded its configuration: consent statuses can be read. */
    fun ready()

    fun error(message: String)

    fun showNotice(appCompatActivity: AppCompatActivity?)

    fun hideNotice(appCompatActivity: AppCompatActivity?)

    fun consentChanged(appCompatActivity: AppCompatActivity?)

    fun preferencesClickAgreeToAll(appCompatActivity: AppCompatActivity?)

    fun preferencesClickDisagreeToAll(appCompatActivity: AppCompatActivity?)

    fun preferencesClickSaveChoices(appCompatActivity: AppCompatActivity?)

    fun preferencesClickViewVendors(appCompatActivity: AppCompatActivity?)
}
