/*
 * Base class for form fields built from a subclass layout whose first child holds a
 * TextInputLayout, a helper TextView and an error TextView, in that order. The init block picks up
 * those three views and applies the hint, the helper and android:text from XML. The `valid` flag
 * links showError, resetError and textWatcher: while an error is shown, the watcher leaves the
 * alert hint style in place. Clicks reach the listener stored by setOnClickListener only through
 * onClick, which passes on the clicked view's parent.
 */
package com.orange.ob1.ui

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.StringRes

import com.google.android.material.textfield.TextInputLayout

/**
 * initLayout is called from init, and init runs before any subclass property initializer, so an
 * override must not rely on its own class's fields.
 */
@Suppress("LeakingThis")
abstract class Ob1FormElement(mContext: Context, pAttrs: AttributeSet) : RelativeLayout(mContext, pAttrs),
    View.OnClickListener {

    /**
     * Kept here rather than handed to View, so the element's own click handling never calls it;
     * only onClick does.
     */
    private var clickListener: OnClickListener? = null
    private val context: Context = mContext

    /**
     * Attributes
     */
    private var valid = true
    /**
     * Null until the first showError. The `?:` there keeps the first saved colour, so a second
     * error never saves the red as the original.
     */
    private var savedHintColor: ColorStateList? = null

    val textInputLayout: TextInputLayout
    protected val helperTextView: TextView
    protected val errorTextView: TextView
    protected val textAttribute: String?

    init {
        // Must come first, because the lookups below expect the inflated layout to already be
        // child 0 of this view.
        initLayout(mContext)

        // The inflated layout holds the input, the helper text and the error text
        val layout = this.getChildAt(0) as RelativeLayout
        // Child indexes 0, 1 and 2 are fixed: the subclass layout must keep this order, or the
        // casts fail.
        textInputLayout = layout.getChildAt(0) as TextInputLayout
        helperTextView = layout.getChildAt(1) as TextView
        errorTextView = layout.getChildAt(2) as TextView

        // Récupération des attributs
        val typedArray = mContext.obtainStyledAttributes(pAttrs, R.styleable.Ob1FormElement, 0, 0)
        val hint = typedArray.getString(R.styleable.Ob1FormElement_ob1_form_hint)
        val helper = typedArray.getString(R.styleable.Ob1FormElement_ob1_helper)

        textInputLayout.hint = hint

        // Read only here; applying it is up to subclasses, for example through setText.
        textAttribute = typedArray.getString(R.styleable.Ob1FormElement_android_text)

        // A missing helper attribute gives null, which hides the helper view.
        setHelper(helper)

        // Libération ressources
        typedArray.recycle()
    }

    /**
     * Construction d'un TextWatcher
     * pour changer la couleur du hint
     * en fonction du contenu
     */
    protected val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        // While the field is invalid the alert hint style stays. Otherwise empty text selects Hint
        // and any text, for example "a", selects HintSelected.
        override fun afterTextChanged(s: Editable?) {
            if (isValid() && s != null) {
                textInputLayout.setHintTextAppearance(if (s.toString().isEmpty()) R.style.Ob1TextInputLayout_Hint else R.style.Ob1TextInputLayout_HintSelected)
            }
        }
    }

    /**
     * Getting isValid
     *
     * @return isValid boolean
     */
    protected fun isValid(): Boolean {
        return valid
    }

    /**
     * Show error on text view
     *
     * @param errorMessage
     * @param pFocus
     */
    fun showError(errorMessage: String, pFocus: Boolean?) {
        // The helper is hidden while an error shows; resetError brings it back only if it has
        // text.
        helperTextView.visibility = GONE
        savedHintColor = savedHintColor ?: textInputLayout.defaultHintTextColor
        textInputLayout.defaultHintTextColor = ColorStateList.valueOf(-0x10000)//Color Red
        textInputLayout.setHintTextAppearance(R.style.Ob1TextInputLayout_HintAlert)
        if (pFocus == true) {
            textInputLayout.requestFocus()
        }
        errorTextView.visibility = VISIBLE
        errorTextView.text = errorMessage
        // From here the textWatcher stops changing the hint until resetError or setValid(true).
        valid = false
    }

    /**
     * Reset error on view
     */
    open fun resetError() {
        helperTextView.visibility = if (helperTextView.text.isNullOrEmpty()) GONE else VISIBLE
        errorTextView.visibility = GONE
        // If showError never ran, the saved colour is null and the hint colour is left as it is.
        savedHintColor?.let { textInputLayout.defaultHintTextColor = it }
        // Picks the same style the watcher would have chosen, since the watcher skipped every
        // change while invalid.
        textInputLayout.setHintTextAppearance(if (textInputLayout.editText?.text.isNullOrEmpty()) R.style.Ob1TextInputLayout_Hint else R.style.Ob1TextInputLayout_HintSelected)
        textInputLayout.isErrorEnabled = false
        valid = true
    }

    /**
     * Passes on the parent of the clicked view, so a child that uses this element as its listener
     * reports its container.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            clickListener?.let {
                it.onClick(v.parent as View)
            }
        }
    }

    abstract fun initLayout(mContext: Context?)

    abstract fun setText(pText: CharSequence)

    /**
     * Only switches the hint text appearance between the normal and disabled styles.
     */
    override fun setEnabled(pEnabled: Boolean) {
        if (pEnabled) {
            textInputLayout.setHintTextAppearance(R.style.Ob1TextInputLayout_Hint)
        } else {
            textInputLayout.setHintTextAppearance(R.style.Ob1TextInputLayout_Hint_Disabled)
        }
    }

    /**
     * Set error message and focus the field
     *
     * @param errorMessage The message error description
     */
    fun setErrorDesign(errorMessage: String) {
        // This variant always asks for focus.
        showError(errorMessage, true)
    }

    /**
     * Set the helper description and general css
     *
     * @param pValue
     */
    fun setHelper(pValue: String?) {
        // An empty but non-null string still shows the helper view; resetError later hides it
        // because it checks isNullOrEmpty.
        pValue?.let {
            helperTextView.visibility = VISIBLE
            helperTextView.text = it
        } ?: run {
            helperTextView.text = null
            helperTextView.visibility = GONE
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }

    /**
     * Set isValid bool if is valid
     *
     * @param pValid valid or not
     */
    protected fun setValid(pValid: Boolean) {
        valid = pValid
    }

    /**
     * Set error message and focus the field
     *
     * @param errorMessage The message error description ids, it may be multiple
     */
    fun setErrorDesign(@StringRes vararg errorMessage: Int) {
        // One id shows the plain string. Ids A and B give "• A\n• B". No ids fall into the else
        // branch and show an empty error.
        val size = errorMessage.size

        if (size == 1) {
            setErrorDesign(context.resources.getString(errorMessage[0]))
        } else {
            val stringBuilder = StringBuilder()
            for (i in 0 until size) {
                if (i == 0) {
                    stringBuilder.append("• ")
                    stringBuilder.append(context.resources.getString(errorMessage[i]))
                } else {
                    stringBuilder.append("\n• ")
                    stringBuilder.append(context.resources.getString(errorMessage[i]))
                }
            }
            setErrorDesign(stringBuilder.toString())
        }
    }
}
