/*
 * A pick-list form field built on an AutoCompleteTextView that starts out non-focusable. A click
 * makes the field focusable, focuses it and opens the dropdown. Losing focus makes it
 * non-focusable again, so each later interaction goes back through the click listener. The choices
 * come from setItems, which installs a new ArrayAdapter. Selections reach callers through either
 * setOnItemClickListener overload, and the current value is read through text.
 */
package com.orange.ob1.ui

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView

import com.orange.ob1.R

class Ob1Dropdown(private val mContext: Context, pAttrs: AttributeSet) : Ob1FormElement(mContext, pAttrs) {

    /**
     * The view from the layout that initLayout inflates; text and every method here act on it.
     */
    val autoCompleteTextView: AutoCompleteTextView = findViewById(R.id.ob1_dropdown_text_input_layout_autocomplete)
    val text: Editable
        get() = autoCompleteTextView.text

    init {
        // The field stays non-focusable until a click; the focus listener below takes focus away
        // again when it leaves.
        autoCompleteTextView.setFocusable(false)
        autoCompleteTextView.setFocusableInTouchMode(false)
        resetError()
        setText(textAttribute)
        // The watcher is added after the initial setText, so filling in the starting value does
        // not notify it.
        autoCompleteTextView.addTextChangedListener(textWatcher)
        autoCompleteTextView.setOnClickListener(object : View.OnClickListener { // a click shows the dropdown list
            override fun onClick(v: View?) {
                autoCompleteTextView.setFocusable(true)
                autoCompleteTextView.setFocusableInTouchMode(true)
                autoCompleteTextView.requestFocus()
                autoCompleteTextView.showDropDown()
            }
        })
        autoCompleteTextView.setOnFocusChangeListener(object : View.OnFocusChangeListener { // losing focus makes the field non-focusable again
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    autoCompleteTextView.setFocusable(false)
                    autoCompleteTextView.setFocusableInTouchMode(false)
                }
            }
        })

        // Installs an empty adapter so the field has one even if setItems is never called.
        setItems(arrayOf<String>())
    }

    override fun initLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ob1_form_dropdown, this, true)
    }

    fun setItems(items: Array<String>) {
        // Each call replaces the previous adapter with a new one, and rows use the ob1_list_item
        // layout.
        val adapter = ArrayAdapter(mContext, R.layout.ob1_list_item, items)
        autoCompleteTextView.setThreshold(1)
        autoCompleteTextView.setAdapter(adapter)
    }

    fun setOnItemClickListener(l: AdapterView.OnItemClickListener) {
        autoCompleteTextView.setOnItemClickListener(l)
    }

    override fun setText(sequence: CharSequence?) {
        // Passing false stops the new text from filtering the adapter or popping up the list.
        autoCompleteTextView.setText(sequence, false)
    }

    /**
     * This overload takes a Kotlin lambda, which is converted to AdapterView.OnItemClickListener;
     * it receives the parent, the clicked row view, its position and its row id.
     */
    fun setOnItemClickListener(l: (AdapterView<*>, View, Int, Long) -> Unit) {
        autoCompleteTextView.setOnItemClickListener(l)
    }

}
