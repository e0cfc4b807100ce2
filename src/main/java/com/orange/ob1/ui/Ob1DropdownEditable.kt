/*
 * A variant of Ob1Dropdown whose AutoCompleteTextView is focusable from the start, so the user can
 * type as well as pick. There is no focus listener that takes focusability away. A click still
 * focuses the field and opens the full list. Items come from setItems, and the typed or picked
 * value is read through text.
 */
package com.orange.ob1.ui

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView

import com.orange.ob1.R

class Ob1DropdownEditable(private val mContext: Context, pAttrs: AttributeSet) : Ob1FormElement(mContext, pAttrs) {

    val autoCompleteTextView: AutoCompleteTextView = findViewById(R.id.ob1_dropdown_text_input_layout_autocomplete)

    init {
        // Unlike Ob1Dropdown, nothing later makes the field non-focusable, so it keeps accepting
        // typed input.
        autoCompleteTextView.setFocusable(true)
        autoCompleteTextView.setFocusableInTouchMode(true)
        resetError()
        setText(textAttribute)
        // The watcher is registered after the initial setText, so the starting value does not
        // trigger it.
        autoCompleteTextView.addTextChangedListener(textWatcher)
        autoCompleteTextView.setOnClickListener(object : View.OnClickListener { // a click shows the dropdown list
            override fun onClick(v: View?) {
                autoCompleteTextView.setFocusable(true)
                autoCompleteTextView.setFocusableInTouchMode(true)
                autoCompleteTextView.requestFocus()
                autoCompleteTextView.showDropDown()
            }
        })
    }

    override fun initLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ob1_form_dropdown_editable, this, true)
    }

    val text: Editable
        get() = autoCompleteTextView.text

    fun setItems(items: Array<String>) {
        val adapter = ArrayAdapter(mContext, R.layout.ob1_list_item, items)
        // With a threshold of 1, typing a single character is enough to filter the list against
        // the adapter.
        autoCompleteTextView.setThreshold(1)
        autoCompleteTextView.setAdapter(adapter)
    }

    override fun setText(sequence: CharSequence?) {
        // Setting the text with filter false does not open or filter the dropdown.
        autoCompleteTextView.setText(sequence, false)
    }
}
