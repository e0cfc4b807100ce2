/*
 * A radio-button variant of the checkable list item that supplies its own layout and wires clicks
 * both ways between the row and its radio button. A click on the row is forwarded to the radio
 * button. A click on the radio button is re-emitted as a click on the row, with the forwarding
 * listener removed for that call, and a fresh forwarding listener is installed afterwards.
 */
package com.orange.ob1.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import design.ob1.core.R

class Ob1RadioButtonList(context: Context, attrs: AttributeSet) : Ob1CheckableItemList<RadioButton>(context, attrs) {

    override fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ob1_radio_button_list, this)
        // The bound views are handed to the base-class setters rather than stored here.
        setTvTitle(findViewById(R.id.ob1_radiolist_title) as TextView?)
        setTvDescription(findViewById(R.id.ob1_radiolist_description) as TextView?)
        setCheckable(findViewById(R.id.ob1_radiolist_radiobutton))
        setVSeparator(findViewById(R.id.ob1_radiolist_separator))
        setInternalOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                getCheckable()?.performClick()
            }
        })
        // While the item's own click is performed, the internal listener is detached so the radio button is not clicked again
        getCheckable()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setInternalOnClickListener(null)
                performClick()
                setInternalOnClickListener(object : OnClickListener {
                    override fun onClick(view: View?) {
                        getCheckable()?.performClick()
                    }
                })
            }
        })
    }
}
