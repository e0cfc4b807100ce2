/*
 * A text input form element built on the base class's TextInputLayout. The init block reads XML
 * attributes for maximum length, long-click, password mode, input type, IME options and a
 * character counter, then applies them. It also tints the password toggle icon and switches that
 * tint on focus changes. setEnabled and resetError move the hint style and text colour between the
 * active and disabled theme colours. Instance state is saved into a Bundle keyed by the view id,
 * holding the parent state, the current text and the password flag; onRestoreInstanceState replays
 * them in that order.
 */
package com.orange.ob1.ui

import android.content.Context
import android.content.res.TypedArray
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.textfield.TextInputEditText

import com.orange.ob1.R
import com.orange.ob1.utils.Ob1

open class Ob1FormEditText(mContext: Context, pAttrs: AttributeSet) : Ob1FormElement(mContext, pAttrs) {
    /**
     * This is the edit text inside textInputLayout. It must be a TextInputEditText, or the cast in
     * init throws.
     */
    protected val textInputEditText: TextInputEditText
    /**
     * Set from XML in init and saved with the instance state. setPasswordEditText changes only
     * this flag, not the toggle or the input type.
     */
    private var passwordEnabled = false
    override fun initLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ob1_form_edittext, this, true)
    }

    /**
     * After the base reset, the active hint style is restored, compound drawables are cleared on
     * all four sides and the text colour is set. A disabled field is skipped, so the disabled
     * colour from setEnabled stays.
     */
    override fun resetError() {
        super.resetError()
        if (textInputEditText.isEnabled) {
            textInputLayout.setHintTextAppearance(R.style.Ob1TextInputLayout_Active)
            textInputEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            textInputEditText.setTextColor(Ob1.getColorFromAttribute(getContext(), R.attr.color_form_text))
        }
    }

    fun addTextWatcher(textWatcher: TextWatcher) {
        textInputEditText.addTextChangedListener(textWatcher)
    }

    fun setInputType(inputType: Int) {
        textInputEditText.setInputType(inputType)
    }

    fun setPasswordEditText(passwordEnabled: Boolean) {
        this.passwordEnabled = passwordEnabled
    }

    override fun setText(pText: CharSequence?) {
        textInputEditText.setText(pText)
    }

    /**
     * Returns null when the editable is null; otherwise it returns the text as a String.
     */
    val text: String?
        get() = textInputEditText.getText()?.toString()

    /**
     * Keys are the view id plus a suffix; for example, id 42 reads "42_superState",
     * "42_isPassword" and "42_editText". Any state that is not a Bundle is ignored, including the
     * parent state.
     */
    override fun onRestoreInstanceState(savedState: Parcelable?) {
        if (savedState is Bundle) {
            val superState = savedState.getParcelable<Parcelable>(this.id.toString() + "_superState")
            val isPassword = savedState.getBoolean(this.id.toString() + "_isPassword")
            if (isPassword) {
                textInputLayout.setPasswordVisibilityToggleEnabled(false)
                textInputLayout.setPasswordVisibilityToggleEnabled(isPassword)
            }
            // The parent restores first and the saved text is written last, so the text held in
            // this Bundle is what ends up shown.
            super.onRestoreInstanceState(superState)
            val editTextValue = savedState.getString(this.id.toString() + "_editText")
            textInputEditText.setText(editTextValue)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable(this.id.toString() + "_superState", super.onSaveInstanceState())
        // A null editable is stored as an empty string.
        bundle.putString(this.id.toString() + "_editText", (textInputEditText.getText() ?: "").toString())
        bundle.putBoolean(this.id.toString() + "_isPassword", passwordEnabled)
        return bundle
    }

    fun setPasswordVisible(b: Boolean) {

    }

    /**
     * Disabling changes only the text colour and leaves the hint appearance as it was. Enabling
     * restores both the active hint style and the normal text colour.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        textInputEditText.setEnabled(enabled)
        if (enabled) {
            textInputLayout.setHintTextAppearance(R.style.Ob1TextInputLayout_Active)
            textInputEditText.setTextColor(Ob1.getColorFromAttribute(getContext(), R.attr.color_form_text))
        } else {
            textInputEditText.setTextColor(Ob1.getColorFromAttribute(getContext(), R.attr.color_form_text_disabled))
        }
    }

    fun setText(@StringRes textId: Int) {
        textInputEditText.setText(textId)
    }

    fun setText(text: String?) {
        textInputEditText.setText(text)
    }

    init {
        val mainLayout = getChildAt(0) as RelativeLayout
        textInputEditText = textInputLayout.getEditText() as TextInputEditText
        val a = mContext.obtainStyledAttributes(pAttrs, R.styleable.Ob1FormEditText, 0, 0)
        val longClickable = a.getBoolean(R.styleable.Ob1FormEditText_ob1_fe_longClickable, true)
        // -1 means no limit. For example, 10 installs LengthFilter(10), which truncates input
        // longer than ten characters; setFilters replaces any filters already set.
        val maxLength = a.getInt(R.styleable.Ob1FormEditText_ob1_fe_maxLength, -1)
        if (maxLength != -1) {
            textInputEditText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength)))
        }
        textInputEditText.setLongClickable(longClickable)

        val defaultValue: Int
        val xa: TypedArray
        // A second TypedArray over the same styleable supplies the input type, IME and counter
        // attributes. Both arrays are recycled below.
        xa = context.obtainStyledAttributes(pAttrs, R.styleable.Ob1FormEditText)
        passwordEnabled = a.getBoolean(R.styleable.Ob1FormEditText_ob1_isPassword, false)
        textInputLayout.setPasswordVisibilityToggleEnabled(passwordEnabled)
        // The toggle icon is eye_selector, first tinted with color_form_input; the focus listener
        // below changes the tint later.
        textInputLayout.setPasswordVisibilityToggleDrawable(ResourcesCompat.getDrawable(resources, R.drawable.eye_selector, null))
        val drawable = textInputLayout.getPasswordVisibilityToggleDrawable()
        if (drawable != null) {
            DrawableCompat.setTint(drawable, Ob1.getColorFromAttribute(getContext(), R.attr.color_form_input))
        }
        // Password mode adds the password variation to plain text. An inputType set in XML
        // replaces this value completely, even when isPassword is true.
        val inputType = if (passwordEnabled) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_TEXT
        defaultValue = 1
        val inputType1 = if (xa.hasValue(R.styleable.Ob1FormEditText_inputType)) xa.getInt(R.styleable.Ob1FormEditText_inputType, inputType) else inputType
        val imeOptions = if (xa.hasValue(R.styleable.Ob1FormEditText_imeOptions)) xa.getInt(R.styleable.Ob1FormEditText_imeOptions, defaultValue.toInt()) else defaultValue
        // The counter stays off, with a maximum of 0, unless the XML sets these attributes.
        val counterValue = if (xa.hasValue(R.styleable.Ob1FormEditText_counterEnabled)) xa.getBoolean(R.styleable.Ob1FormEditText_counterEnabled, false) else false
        val lengthValue = if (xa.hasValue(R.styleable.Ob1FormEditText_counterMaxLength)) xa.getInt(R.styleable.Ob1FormEditText_counterMaxLength, 0) else 0
        textInputLayout.setCounterEnabled(counterValue)
        textInputLayout.setCounterMaxLength(lengthValue)
        textInputEditText.setInputType(inputType1)
        textInputEditText.setImeOptions(imeOptions)
        xa.recycle()
        a.recycle()
        resetError()
        // The cast selects the CharSequence override of setText rather than the String or
        // resource-id overload.
        setText(textAttribute as CharSequence?)
        // The watcher is added after the initial text is set, so the starting value does not
        // notify it.
        textInputEditText.addTextChangedListener(textWatcher)
        textInputEditText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // The toggle icon uses color_form_text while the field has focus and
                // color_form_input otherwise.
                val color = if (hasFocus) Ob1.getColorFromAttribute(getContext(), R.attr.color_form_text) else Ob1.getColorFromAttribute(getContext(), R.attr.color_form_input)
                val drawable = textInputLayout.getPasswordVisibilityToggleDrawable()
                if (drawable != null) {
                    DrawableCompat.setTint(drawable, color)
                }
            }
        })
    }
}
