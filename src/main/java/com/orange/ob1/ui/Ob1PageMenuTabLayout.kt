/*
 * A tab bar preset that fixes the indicator height, scrolling mode, indicator width and side
 * padding. It then picks one of two color schemes from the fillMode attribute.
 */
package com.orange.ob1.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

import com.google.android.material.tabs.TabLayout

import com.design.ob1.R
import com.design.ob1.utils.dpToPx
import com.design.ob1.utils.getColorFromAttr

class Ob1PageMenuTabLayout(context: Context, attrs: AttributeSet): TabLayout(context, attrs) {
    init {
        setSelectedTabIndicatorHeight(dpToPx(context, 5))
        tabMode = MODE_SCROLLABLE
        // False sizes the selection indicator to the tab content rather than to the full tab
        // width.
        isTabIndicatorFullWidth = false

        setPadding(resources.getDimension(R.dimen.marginIntermediate).toInt(), 0, resources.getDimension(R.dimen.marginIntermediate).toInt(), 0)

        val arr: TypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Ob1PageMenuTabLayout)

        // Defaults to true, which gives white tabs on an inky4 background; false gives inky4 tabs
        // on white. Selected tabs use blusterLight in both schemes.
        val fillMode = arr.getBoolean(R.styleable.Ob1PageMenuTabLayout_fillMode, true)

        if (fillMode) {
            setTabTextColors(resources.getColor(R.color.white), getColorFromAttr(context, R.attr.blusterLight))
            setBackgroundColor(resources.getColor(R.color.inky4))
        } else {
            setTabTextColors(resources.getColor(R.color.inky4), getColorFromAttr(context, R.attr.blusterLight))
            setBackgroundColor(resources.getColor(R.color.white))
        }

        arr.recycle()
    }
}
