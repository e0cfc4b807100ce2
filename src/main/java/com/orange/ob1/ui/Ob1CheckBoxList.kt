package com.orange.ob1.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import com.orange.ob1.R

/**
 *
 * CheckBoxList
 *
 * A list item component used to show an item with a checkbox
 *
 */
class Ob1CheckBoxList : Ob1CheckableItemList<CheckBox> {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.list_item_checkbox, this)

        setTvTitle(findViewById(R.id.tv_checkbox_list_title))
        setTvDescription(findViewById(R.id.tv_checkbox_list_description))
        setCheckable(findViewById(R.id.cb_checkbox_list))
        setVSeparator(findViewById(R.id.v_checkbox_list_separator))

        // A click on the row is forwarded to the checkbox, which toggles it.
        setInternalOnClickListener(View.OnClickListener { getCheckable()?.performClick()})
        getCheckable()?.setOnClickListener {
            // When user clicks on checkbox, we replace our OnClickListener by null to avoid receiving checkable click event when view click is done
            setInternalOnClickListener(null)
            performClick()
            // The listener is restored so later row clicks toggle the checkbox again. This must
            // stay paired with the null assignment above.
            setInternalOnClickListener(View.OnClickListener { getCheckable()?.performClick()})
        }
    }
}
