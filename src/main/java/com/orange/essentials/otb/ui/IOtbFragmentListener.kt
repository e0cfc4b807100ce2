/*
 * Declares one callback that receives the position of a clicked card.
 */
package com.orange.essentials.otb.ui

interface IOtbFragmentListener {

    fun onCardClick(position: Int)

}
