package com.orange.ob1.ui

import android.content.Context
import android.util.AttributeSet

class Ob1AnimatedSeekArc : SeekArc {
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)

    /** Whether the progress color should be one of the high/medium/low colors, chosen from the progress **/
    var useFunctionnalColors = false

    var animate = true

    /** Percentage above which the high color is used, defaults to 20 **/
    var highThreshold: Int = 20

    /** Percentage from which the medium color is used **/
    var mediumThreshold: Int = 0

    var lowColor = 0
    var mediumColor = 0
    var highColor = 0

    /**
     * A max of 0 gives lowColor instead of dividing by zero. Example: progress 30 of max 200 is
     * 15%, not above 20, so with the default thresholds it gets mediumColor.
     */
    private fun colorForProgress(progress: Int): Int = if (max == 0) {
        lowColor
    } else {
        when {
            (progress * 100 / max) > highThreshold -> highColor
            (progress * 100 / max) >= mediumThreshold -> mediumColor
            else -> lowColor
        }
    }

    override fun setProgress(progress: Int) {
        if (useFunctionnalColors) {
            // The color is set before the base class receives the new progress.
            setProgresColor(colorForProgress(progress))
        }
        super.setProgress(progress)
    }

    companion object
}
