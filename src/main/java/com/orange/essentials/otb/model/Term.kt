package com.orange.essentials.otb.model

import com.orange.essentials.otb.model.type.TermType
import java.io.Serializable

/**
 * @param termType : technical purpose (which consent)
 * @param titleId : Id of the term title (= Consent Type) ! The text used to display the term in the list (UI)
 * @param contentId : Id of the term content(= Explain to user what is consent)
 */
data class Term(
    var termType: TermType,
    var titleId: Int,
    var contentId: Int,
) : Serializable
