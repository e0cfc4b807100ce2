/*
 * Applies the complementary theme to the expandable message view. Its init colours llMain, loads
 * an optional image using the same styleable as the non-expandable variant, and tints the expand
 * action's icons. The tint is applied again on every setExpandIcon call, after the superclass has
 * handled the call, so the action's drawables are recoloured each time the expand icon is set.
 */
package com.orange.ob1.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import library.design.widgets.R
import library.design.widgets.utils.ThemeUtils

class Ob1ComplementaryMessageViewExpandable(context: Context, attrs: AttributeSet): Ob1MessageViewExpandable(context, attrs) {
    init {
        val xmlAttributes = context.obtainStyledAttributes(attrs, R.styleable.Ob1ComplementaryMessageView)

        llMain.setBackgroundColor(ThemeUtils.getColorFromAttr(context, R.attr.colorComplementaryBackground))

        if (xmlAttributes.hasValue(R.styleable.Ob1ComplementaryMessageView_image)) {
            setImage(xmlAttributes.getDrawable(R.styleable.Ob1ComplementaryMessageView_image))
        }

        tintExpandableAction()

        xmlAttributes.recycle()
    }

    private fun tintExpandableAction() {
        expandableAction.compoundDrawables.filterNotNull().forEach {
            // Tint the action icons with the content color of the theme
            val textColor = ThemeUtils.getColorFromAttr(context, R.attr.colorComplementaryContent)

            // SRC_IN keeps each icon's shape and swaps its colour for the theme's content colour.
            val filter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
            it.colorFilter = filter
        }
    }

    override fun setExpandIcon(isExpanded: Boolean) {
        super.setExpandIcon(isExpanded)
        tintExpandableAction()
    }

    fun setImage(drawable: Drawable?) {
        ivIcon.setImageDrawable(drawable)
    }
}
