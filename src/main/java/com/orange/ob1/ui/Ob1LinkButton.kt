/*
 * Button that draws its text underlined while pressed, or all the time when linkAlwaysUnderlined
 * is set from XML or code.
 */
package com.orange.ob1.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

/**
 * Button that behaves as a link, underlined when pressed or always when configured
 */
class Ob1LinkButton(context: Context, attrs: AttributeSet) :
    AppCompatButton(context, attrs) {

    /**
     * Changing this does not redraw by itself; the new value shows on the next onDraw.
     */
    var linkAlwaysUnderlined = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.Ob1LinkButton)
        if (a.hasValue(R.styleable.Ob1LinkButton_linkAlwaysUnderlined)) {
            linkAlwaysUnderlined =
                a.getBoolean(R.styleable.Ob1LinkButton_linkAlwaysUnderlined, false)
        }
        a.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        // Set before super.onDraw on every draw, so the text always uses the current pressed
        // state.
        paint.isUnderlineText = isPressed || linkAlwaysUnderlined
        super.onDraw(canvas)
    }
}
