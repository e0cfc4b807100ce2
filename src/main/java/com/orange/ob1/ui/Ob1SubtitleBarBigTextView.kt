/*
 * Shows a label whose first word takes the ob1_text color; the label comes from a string resource,
 * a char sequence or the label XML attribute read at construction, and every path ends in the char
 * sequence setLabel.
 */
package com.orange.ob1.ui

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.orange.ob1.R
import com.orange.ob1.utils.getColorCompat

class Ob1SubtitleBarBigTextView(context: Context, attrs: AttributeSet) :
    AppCompatTextView(context, attrs) {

    /**
     * An empty resource string leaves the current text unchanged.
     */
    fun setLabel(@StringRes txtRes: Int) {
        val str = resources.getString(txtRes)
        if (!TextUtils.isEmpty(str))
            setLabel(str)
    }

    /** Colors the first word of [text], up to the first space. */
    fun setLabel(text: CharSequence) {
        val str = text.toString()
        val spannableString = SpannableString(str)
        val firstSpace = str.indexOf(" ")
        // For "Hello world" firstSpace is 5, so "Hello" is colored; no space (-1) or a leading
        // space (0) sets the text uncolored.
        if (firstSpace > 0) {
            val fixedLabelColor = getColorCompat(context, R.color.ob1_text)
            val fixedColor = ForegroundColorSpan(fixedLabelColor)
            spannableString.setSpan(fixedColor, 0, firstSpace, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            super.setText(spannableString)
        } else {
            super.setText(text)
        }
    }

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.Ob1SubtitleBarBigTextView)
        val label =
            typedArray.getString(R.styleable.Ob1SubtitleBarBigTextView_label)
        // TextUtils.isEmpty is true for null, so the non-null assertion only sees a non-empty
        // label.
        if (!TextUtils.isEmpty(label)) {
            setLabel(label!!)
        }

        typedArray.recycle()
    }
}
