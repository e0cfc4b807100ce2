package com.orange.essentials.otb.manager

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.orange.essentials.otb.model.TrustBadgeElement
import com.orange.essentials.otb.model.type.DidomiType
import com.orange.essentials.otb.model.type.ElementType
import com.orange.essentials.otb.model.type.GroupType
import com.orange.vvm.R

/**
 * The trust badge elements an app usually shows: one per group of Android permissions its
 * manifest asks for, and its data uses.
 */
object TrustBadgeElementFactory {

    private val permissionElements = listOf(
        Triple(ElementType.PHONE, R.string.otb_phone_name, R.string.otb_phone_description),
        Triple(ElementType.CONTACTS, R.string.otb_contacts_name, R.string.otb_contacts_description),
        Triple(ElementType.SMS, R.string.otb_sms_name, R.string.otb_sms_description),
        Triple(ElementType.MICROPHONE, R.string.otb_microphone_name, R.string.otb_microphone_description),
        Triple(ElementType.STORAGE, R.string.otb_storage_name, R.string.otb_storage_description),
        Triple(ElementType.NOTIFICATIONS, R.string.otb_notifications_name, R.string.otb_notifications_description)
    )

    /**
     * An element for each permission group of which the manifest asks at least one permission,
     * enabled when one of them is granted (for notifications: when notifications are allowed).
     */
    @JvmStatic
    fun getDefaultPermissionElements(context: Context): List<TrustBadgeElement> {
        val requested = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions?.toSet() ?: emptySet()
        return permissionElements.filter { (type, _, _) -> type.permissions.any { it in requested } }
            .map { (type, name, description) ->
                TrustBadgeElement(type, GroupType.PERMISSION, name, description, isGranted(context, type), false)
            }
    }

    /**
     * The usage statistics, which the user switches on the trust badge screen; enabled when the
     * user consented to the statistics purpose.
     */
    @JvmStatic
    fun getDefaultAppDataElements(context: Context): List<TrustBadgeElement> {
        return listOf(
            TrustBadgeElement(
                ElementType.IMPROVEMENT_PROGRAM, GroupType.APP_DATA, R.string.otb_usage_statistics_name,
                R.string.otb_usage_statistics_description, TrustBadgeManager.getPurposeStatus(DidomiType.STATISTICS), true
            )
        )
    }

    /**
     * Whether the element's permissions are granted now.
     */
    @JvmStatic
    fun isGranted(context: Context, type: ElementType): Boolean {
        if (type == ElementType.NOTIFICATIONS) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
        return type.permissions.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }
}
