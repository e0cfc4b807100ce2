/*
 * A progress gauge with an optional description and an optional row of min and max labels, built
 * by inflating a fixed layout into a ConstraintLayout. The constructor binds the views, then feeds
 * the XML attributes through the public setters. Those setters dereference the bound views with
 * !!, so if the layout lacks one of them, the setter that uses it throws.
 */
package com.orange.ob1.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import design.ob1.core.R

class Ob1ProgressBar(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private var gaugePercent = 0

    var boundsView: LinearLayout? = null
        private set
    var progressBarView: ProgressBar? = null
        private set
    var tvMinBound: TextView? = null
        private set
    var tvMaxBound: TextView? = null
        private set
    var tvDescription: TextView? = null
        private set

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.Ob1ProgressBar)
        initViews(context)
        // A missing description attribute gives null, which hides the description view.
        setDescriptionText(a.getString(R.styleable.Ob1ProgressBar_description))

        // Null bounds leave the bounds row at its layout visibility; setting either bound shows
        // the row.
        setMinBound(a.getString(R.styleable.Ob1ProgressBar_min_bound))

        setMaxBound(a.getString(R.styleable.Ob1ProgressBar_max_bound))
        if (a.hasValue(R.styleable.Ob1ProgressBar_gauge_percent)) {
            this.gaugePercent = a.getInt(R.styleable.Ob1ProgressBar_gauge_percent, 0)
        }
        // This is applied even without the attribute, so the bar starts at 0; the platform clamps
        // progress to the bar's range.
        setGaugePercent(gaugePercent)
        a.recycle()
    }

    private fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ob1_progress_bar, this)

        progressBarView = findViewById(R.id.ob1_progressBar) as ProgressBar?
        tvMinBound = findViewById(R.id.ob1_progressBar_min_bound) as TextView?
        tvMaxBound = findViewById(R.id.ob1_progressBar_max_bound) as TextView?
        tvDescription = findViewById(R.id.ob1_progressBar_description) as TextView?
        boundsView = findViewById(R.id.ob1_progressbar_bounds_container) as LinearLayout?
    }

    fun setBoundsVisible(visible: Boolean) {
        boundsView!!.visibility = if (visible) VISIBLE else GONE
    }


    fun setDescriptionText(description: String?) {
        if (description != null) {
            tvDescription!!.visibility = VISIBLE
            tvDescription!!.text = description
        } else {
            tvDescription!!.visibility = GONE
        }
    }

    fun setGaugePercent(percent: Int) {
        progressBarView!!.progress = percent
    }

    /**
     * Passing null changes nothing, so a bound cannot be cleared or hidden through this setter.
     */
    fun setMaxBound(maxBound: String?) {
        if (maxBound != null) {
            setBoundsVisible(true)
            tvMaxBound!!.text = maxBound
        }
    }

    fun setMinBound(minBound: String?) {
        if (minBound != null) {
            setBoundsVisible(true)
            tvMinBound!!.text = minBound
        }
    }

}
