package com.orange.essentials.otb.model.type

/**
 * How a term is shown on the trust badge screen: TEXT shows its title and its text.
 */
enum class TermType {
    TEXT
}
