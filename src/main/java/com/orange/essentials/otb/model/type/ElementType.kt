package com.orange.essentials.otb.model.type

/**
 * The kinds of trust badge elements, each with the Android permissions it stands for (none for
 * the app data elements).
 */
enum class ElementType(val permissions: List<String>) {
    PHONE(listOf("android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS", "android.permission.CALL_PHONE")),
    CONTACTS(listOf("android.permission.READ_CONTACTS")),
    SMS(listOf("android.permission.SEND_SMS", "android.permission.RECEIVE_SMS")),
    MICROPHONE(listOf("android.permission.RECORD_AUDIO")),
    STORAGE(listOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")),
    NOTIFICATIONS(listOf("android.permission.POST_NOTIFICATIONS")),

    /** The usage statistics the app collects when the user agrees (consent purpose "statistics"). */
    IMPROVEMENT_PROGRAM(listOf())
}
