/*
 * Recolours the base message view for the complementary theme. After the Ob1MessageView
 * constructor runs, this init paints llMain with the theme's complementary background, tints the
 * compact action's icons with the complementary content colour, and shows an optional image from
 * XML in ivIcon.
 */
package com.orange.ob1.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import library.design.widgets.R
import library.design.widgets.utils.ThemeUtils

class Ob1ComplementaryMessageView (context: Context, attrs: AttributeSet): Ob1MessageView(context, attrs) {
    init {
        val xmlAttributes = context.obtainStyledAttributes(attrs, R.styleable.Ob1ComplementaryMessageView)

        llMain.setBackgroundColor(ThemeUtils.getColorFromAttr(context, R.attr.colorComplementaryBackground))

        if (messageStyle == MessageStyle.COMPACT) {
            val linkButton = findViewById<Ob1LinkButton>(R.id.ob1_message_view_bt_action)
            for (drawable in linkButton.compoundDrawables.filterNotNull()) {
                // Tint the action icons with the content color of the theme
                val textColor = ThemeUtils.getColorFromAttr(context, R.attr.colorComplementaryContent)

                // SRC_IN keeps each icon's shape and replaces its colours with the content colour.
                val filter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
                drawable.colorFilter = filter
            }
        }

        if (xmlAttributes.hasValue(R.styleable.Ob1ComplementaryMessageView_image)) {
            setImage(xmlAttributes.getDrawable(R.styleable.Ob1ComplementaryMessageView_image))
        }

        // Recycled only after the image has been read, because getDrawable needs the array.
        xmlAttributes.recycle()
    }

    fun setImage(drawable: Drawable?) {
        ivIcon.setImageDrawable(drawable)
    }
}
