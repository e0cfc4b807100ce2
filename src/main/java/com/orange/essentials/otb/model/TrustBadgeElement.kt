package com.orange.essentials.otb.model

import com.orange.essentials.otb.model.type.ElementType
import com.orange.essentials.otb.model.type.GroupType
import java.io.Serializable

/**
 * One line of the trust badge screen.
 *
 * @param nameKey string resource of the element's name
 * @param descriptionKey string resource that tells why the app needs it
 * @param enabled whether the permission is granted / the data use is on, as last read
 * @param toggable whether the user can switch it from the trust badge screen
 */
data class TrustBadgeElement(
    val elementType: ElementType,
    val groupType: GroupType,
    val nameKey: Int,
    val descriptionKey: Int,
    var enabled: Boolean,
    val toggable: Boolean
) : Serializable
