/*
 * A two-state chip button drawn by hand: a pill outline whose colour and label text follow the
 * checked and enabled flags, sized from the label and dimension resources. Defaults come from
 * init, then XML attributes override them, so the constructors must call init before
 * applyAttributes. onMeasure computes width, height, radius, padding and the cap and arc
 * rectangles that onDraw later reads, so drawing depends on a prior measure pass. A tap reaches
 * onTouchEvent, which calls performClick to flip checked, animate thumbRect and notify the
 * OnToggledListener; setChecked and toggle change the state with no animation and no notification.
 */
package com.orange.ob1.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.Checkable
import library.design.widgets.R

class Ob1Chips : Button, Checkable {

    /**
     * Callback for taps only: performClick passes the new checked value, while setChecked and
     * toggle never call it.
     */
    interface OnToggledListener {
        fun onToggled(chips: Ob1Chips, checked: Boolean)
    }

    // Size
    private var width = 0
    private var height = 0
    /**
     * Stroke width for the outline drawn in onDraw, and the inset of the cap rectangles.
     */
    private val strokeWidth = 2f
    // Measurements
    private var radius = 0
    /**
     * padding is half of height minus thumbWidth; thumbWidth is never assigned in this class, so
     * it stays 0 and a 32 px tall chip gets padding 16, which puts the outline lines at padding /
     * 10 = 1.6 px from the top and bottom edges.
     */
    private var padding = 0
    private var thumbWidth = 0
    private lateinit var thumbRect: RectF
    // Colors
    private var colorOn = 0
    private var colorOff = 0
    private var colorDisabled = 0
    private var colorTextOn = 0
    private var colorTextOff = 0
    private var colorTextDisabled = 0
    // Text
    private var label: String? = null
    private var textSize: Int = 0
    private var showCheckMark: Boolean = false
    // Attributes
    private var checked: Boolean = false
    /**
     * Own copy of the enabled flag that isEnabled returns; setEnabled keeps it in step with View's
     * state, but the XML enabled attribute sets only this field.
     */
    private var enabled = false
    // Coordination
    private lateinit var paint: Paint
    private lateinit var leftCapRect: RectF
    private lateinit var rightCapRect: RectF
    private lateinit var leftArcRect: RectF
    private lateinit var rightArcRect: RectF
    // Toggle Listener
    private var toggleListener: OnToggledListener? = null
    private var checkedCenterX = 0f
    private var uncheckedCenterX = 0f

    /**
     * Both constructors run init first so every default exists before applyAttributes overwrites
     * the ones given in XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        // No default style attribute or style resource is passed, so only values from the XML tag,
        // its style or the theme are seen.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.Ob1Chips, 0, 0)
        val attrCount = typedArray.indexCount
        // Only attributes actually set in XML are visited. Any colour not given keeps the default
        // that init set, the same as the one passed to getColor.
        for (i in 0 until attrCount) {
            val attr = typedArray.getIndex(i)
            if (attr == R.styleable.Ob1Chips_checked) {
                checked = typedArray.getBoolean(R.styleable.Ob1Chips_checked, false)
            } else if (attr == R.styleable.Ob1Chips_showCheckMark) {
                showCheckMark = typedArray.getBoolean(R.styleable.Ob1Chips_showCheckMark, false)
            } else if (attr == R.styleable.Ob1Chips_colorOff) {
                colorOff = typedArray.getColor(R.styleable.Ob1Chips_colorOff, Color.parseColor("#FF604F"))
            } else if (attr == R.styleable.Ob1Chips_colorOn) {
                colorOn = typedArray.getColor(R.styleable.Ob1Chips_colorOn, Color.parseColor("#3DE35A"))
            } else if (attr == R.styleable.Ob1Chips_colorDisabled) {
                colorDisabled = typedArray.getColor(R.styleable.Ob1Chips_colorDisabled, Color.parseColor("#DDDDDD"))
            } else if (attr == R.styleable.Ob1Chips_textColorOn) {
                colorTextOn = typedArray.getColor(R.styleable.Ob1Chips_textColorOn, Color.BLACK)
            } else if (attr == R.styleable.Ob1Chips_textColorOff) {
                colorTextOff = typedArray.getColor(R.styleable.Ob1Chips_textColorOff, Color.WHITE)
            } else if (attr == R.styleable.Ob1Chips_textColorDisabled) {
                colorTextDisabled = typedArray.getColor(R.styleable.Ob1Chips_textColorDisabled, Color.WHITE)
            } else if (attr == R.styleable.Ob1Chips_label) {
                label = typedArray.getString(R.styleable.Ob1Chips_label)
            } else if (attr == R.styleable.Ob1Chips_textSize) {
                // A text size given in XML is read as whole pixels; the 12 sp fallback matches the
                // default from init.
                textSize = typedArray.getDimensionPixelSize(
                    R.styleable.Ob1Chips_textSize,
                    (12f * resources.displayMetrics.scaledDensity).toInt()
                )
            } else if (attr == R.styleable.Ob1Chips_enabled) {
                enabled = typedArray.getBoolean(R.styleable.Ob1Chips_enabled, false)
            }
        }
    }

    /**
     * Sets the defaults that applyAttributes may overwrite and allocates the Paint and rectangles
     * once, so onMeasure and onDraw only refill them instead of allocating on every pass.
     */
    private fun init() {
        // Do not use default button background
        background = ColorDrawable(Color.TRANSPARENT)
        // Default values / Setup anything that needs to only run once
        checked = false
        label = "Label"
        enabled = true
        colorOff = Color.parseColor("#FF604F")
        colorOn = Color.parseColor("#3DE35A")
        colorDisabled = Color.parseColor("#DDDDDD")
        colorTextOn = Color.BLACK
        colorTextOff = Color.WHITE
        colorTextDisabled = Color.WHITE
        // 12 sp converted to pixels through the scaled density, so it follows the user's font
        // scale; for example, scaledDensity 3 gives 36 px.
        textSize = (12f * resources.displayMetrics.scaledDensity).toInt()
        // Setup paint for drawing
        paint = Paint()
        paint.isAntiAlias = true
        // Setup rectangles for drawing
        leftCapRect = RectF()
        rightCapRect = RectF()
        leftArcRect = RectF()
        rightArcRect = RectF()
        thumbRect = RectF()
    }

    /*
	 * Private method that does the actual work for changing the checked state of this view
	 */
    private fun setPrivateChecked(on: Boolean) {
        // Jumps thumbRect straight to the end position for the new state, reading width, padding
        // and thumbWidth from the last onMeasure; before any measure pass these are all 0.
        checked = on
        if (on) {
            thumbRect.set(
                (width - padding - thumbWidth).toFloat(),
                padding.toFloat(),
                (width - padding).toFloat(),
                (height - padding).toFloat()
            )
        } else {
            thumbRect.set(
                padding.toFloat(),
                padding.toFloat(),
                (thumbWidth + padding).toFloat(),
                (height - padding).toFloat()
            )
        }
        invalidate()
    }

    fun getColorDisabled(): Int {
        return colorDisabled
    }

    fun getColorOff(): Int {
        return colorOff
    }

    fun getColorOn(): Int {
        return colorOn
    }

    /**
     * The accessibility description states only checked or unchecked, taken from string resources,
     * and leaves out the label.
     */
    override fun getContentDescription(): CharSequence {
        val state = if (this.isChecked) {
            context.getString(R.string.chips_checked_content_description)
        } else {
            context.getString(R.string.chips_unchecked_content_description)
        }
        return state
    }

    override fun isChecked(): Boolean {
        return checked
    }

    /**
     * Returns the local flag instead of View's state, so this flag decides touch handling and
     * which colours onDraw picks.
     */
    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // set the text size
        paint.textSize = textSize.toFloat()

        // set paint color
        if (isEnabled) {
            // Outline colour is colorOn or colorOff by state while enabled, and colorDisabled
            // otherwise.
            paint.color = if (checked) {
                colorOn
            } else {
                colorOff
            }
        } else {
            paint.color = colorDisabled
        }

        // Draw outline
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        // The top and bottom edges run from x = radius to width - radius, where the end arcs take
        // over; with width 120 and radius 16 they span 16 to 104 at y = padding / 10 and height -
        // padding / 10.
        canvas.drawLine(
            radius.toFloat(),
            padding / 10f,
            (width - radius).toFloat(),
            padding / 10f,
            paint
        )
        canvas.drawLine(
            radius.toFloat(),
            height - padding / 10f,
            (width - radius).toFloat(),
            height - padding / 10f,
            paint
        )
        // The left arc starts at the bottom (90°) and sweeps 180° clockwise through the left side
        // to the top; the right arc sweeps -180° from the bottom through the right side, closing
        // the pill.
        canvas.drawArc(leftArcRect, 90f, 180f, false, paint)
        canvas.drawArc(rightArcRect, 90f, -180f, false, paint)

        paint.style = Paint.Style.FILL
        // Half the width of a capital N is added to the vertical centre as an approximate baseline
        // offset, so the text sits roughly centred vertically.
        val characterWidth = paint.measureText("N")
        val div = 2f
        val halfCharacterWidth = characterWidth / div

        // Draw element
        if (isChecked) {
            paint.color = if (isEnabled) colorTextOn else colorTextDisabled
            // Checked labels are bold; the unchecked branch sets NORMAL back because the same
            // Paint is reused on every draw.
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            // center is half the inner width, so the x below works out to width / 2 minus half the
            // text width; width 120 and padding 16 give center 44 and x = 60 - textWidth / 2.
            val center = (width - padding * 2) / 2
            var text = label!!
            if (showCheckMark) {
                text = "\u2713 $text"
            }
            canvas.drawText(
                text,
                (padding + center) - paint.measureText(text) / div,
                (height / div) + halfCharacterWidth,
                paint
            )
            // The check mark is drawn again over the start of the full text, at the same x
            // measured on the full string, so only the check mark prefix is repainted in colorOn
            // or the disabled text colour.
            if (showCheckMark) {
                paint.color = if (isEnabled) colorOn else colorTextDisabled
                canvas.drawText(
                    "\u2713 ",
                    (padding + center) - paint.measureText(text) / div,
                    (height / div) + halfCharacterWidth,
                    paint
                )
            }
        } else {
            paint.color = if (isEnabled) colorTextOff else colorTextDisabled
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            val center = (width - padding * 2) / 2
            canvas.drawText(
                label!!, (padding + center) - paint.measureText(label!!) / div,
                (height / div) + halfCharacterWidth, paint
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The starting width comes from a dimension resource chosen by whether the label is empty;
        // the width spec can then cap or replace it.
        var newWidth: Int = if (label!!.isNotEmpty()) {
            resources.getDimensionPixelSize(R.dimen.chips_width)
        } else{
            resources.getDimensionPixelSize(R.dimen.chips_width_without_label)
        }
        var newHeight: Int = resources.getDimensionPixelSize(R.dimen.chips_height)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        when (widthMode) {
            View.MeasureSpec.AT_MOST -> newWidth = Math.min(newWidth, widthSize)
            View.MeasureSpec.EXACTLY -> newWidth = widthSize
        }
        width = newWidth
        val textBounds = Rect()
        paint.textSize = textSize.toFloat()
        // width is then replaced by the text bounds of the label followed by six digits at the
        // current text size, so the measured width follows the label length rather than the value
        // from the dimension or spec above.
        paint.getTextBounds(label + "123456", 0, (label + "123456").length, textBounds)
        width = textBounds.width()
        // Height starts from chips_height; AT_MOST clamps it to the parent's limit, EXACTLY takes
        // the spec size, and UNSPECIFIED keeps the resource value.
        when (heightMode) {
            View.MeasureSpec.AT_MOST -> newHeight = Math.min(newHeight, heightSize)
            View.MeasureSpec.EXACTLY -> newHeight = heightSize
        }
        height = newHeight
        setMeasuredDimension(width, height)
        // The ends are half-circles sized by the smaller dimension; for width 120 and height 32,
        // radius is 16.
        radius = Math.min(width, height) / 2
        padding = (height - thumbWidth) / 2
        // The thumb rectangle is placed at the checked end and then at the unchecked end to record
        // both centre x values, and is finally left at the end that matches the current state.
        thumbRect.set(
            (width - padding - thumbWidth).toFloat(),
            padding.toFloat(),
            (width - padding).toFloat(),
            (height - padding).toFloat()
        )
        checkedCenterX = thumbRect.centerX()
        thumbRect.set(
            padding.toFloat(),
            padding.toFloat(),
            (thumbWidth + padding).toFloat(),
            (height - padding).toFloat()
        )
        uncheckedCenterX = thumbRect.centerX()
        if (checked) {
            thumbRect.set(
                (width - padding - thumbWidth).toFloat(),
                padding.toFloat(),
                (width - padding).toFloat(),
                (height - padding).toFloat()
            )
        } else {
            thumbRect.set(
                padding.toFloat(),
                padding.toFloat(),
                (thumbWidth + padding).toFloat(),
                (height - padding).toFloat()
            )
        }
        // Each cap rectangle spans a 2 * radius square at its end, inset by strokeWidth on every
        // side.
        leftCapRect.set(
            strokeWidth + 0f,
            strokeWidth + 0f,
            radius * 2 - strokeWidth,
            height - strokeWidth
        )
        rightCapRect.set(
            (width - radius * 2).toFloat() + strokeWidth,
            0f + strokeWidth,
            width - strokeWidth,
            height - strokeWidth
        )
        // Arc rectangles are inset by padding / 10 so the arcs meet the straight edges; with
        // radius 16 and padding 16 the left one runs from 1.6 to 30.4 on both axes, centred at x =
        // 16, where the top line begins.
        leftArcRect.set(
            padding / 10f,
            padding / 10f,
            radius * 2 - padding / 10f,
            height - padding / 10f
        )
        rightArcRect.set(
            (width - radius * 2).toFloat() + padding / 10f,
            padding / 10f,
            width - padding / 10f,
            height - padding / 10f
        )
    }

    /**
     * Only a Bundle is handled; any other state is ignored and not passed to super. thumbRect is
     * not moved here; onMeasure places it from the restored flag.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable("${id}_superState"))
            checked = state.getBoolean("${id}_isChipsOn")
        }
    }

    /**
     * Keys are prefixed with the view id, so save and restore only match when the view has the
     * same id at both times.
     */
    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().apply {
            putParcelable("${id}_superState", super.onSaveInstanceState())
            putBoolean("${id}_isChipsOn", checked)
        }
    }

    /**
     * While enabled, every gesture is consumed and a click fires on ACTION_UP wherever the finger
     * has moved; while disabled, returning false leaves the touch to the parents.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isEnabled) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> return true
                MotionEvent.ACTION_UP -> {
                    performClick()
                    return true
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_MOVE -> return true
                else -> return super.onTouchEvent(event)
            }
        } else {
            return false
        }
    }

    /**
     * Flips checked at once and animates the left edge of thumbRect over 250 ms between padding
     * and width - padding - thumbWidth, so the listener sees the new state before the animation
     * ends.
     */
    override fun performClick(): Boolean {
        if (!checked) {
            val positionAnimator = ValueAnimator.ofFloat(
                padding.toFloat(),
                (width - padding - thumbWidth).toFloat()
            )
            positionAnimator.addUpdateListener { animation ->
                val position = animation.animatedValue as Float
                // Only the horizontal position changes; top and bottom keep the values set in
                // onMeasure.
                thumbRect.set(
                    position, thumbRect.top, position + thumbWidth,
                    thumbRect.bottom
                )
                invalidate()
            }
            positionAnimator.interpolator = AccelerateDecelerateInterpolator()

            positionAnimator.duration = 250
            positionAnimator.start()
            checked = true
        } else {
            val positionAnimator = ValueAnimator.ofFloat(
                (width - padding - thumbWidth).toFloat(),
                padding.toFloat()
            )
            positionAnimator.addUpdateListener { animation ->
                val position = animation.animatedValue as Float
                thumbRect.set(
                    position, thumbRect.top, position + thumbWidth,
                    thumbRect.bottom
                )
                invalidate()
            }
            positionAnimator.interpolator = AccelerateDecelerateInterpolator()
            positionAnimator.duration = 250
            positionAnimator.start()
            checked = false
        }
        invalidate()
        if (toggleListener != null) {
            toggleListener!!.onToggled(this, checked)
        }
        // super.performClick runs the regular click handling after the toggle listener has been
        // called.
        return super.performClick()
    }

    /**
     * Programmatic changes skip both the animation and the OnToggledListener.
     */
    override fun setChecked(checked: Boolean) {
        setPrivateChecked(checked)
    }

    fun setColorDisabled(colorDisabled: Int) {
        this.colorDisabled = colorDisabled
        invalidate()
    }

    fun setColorOff(colorOff: Int) {
        this.colorOff = colorOff
        invalidate()
    }

    fun setColorOn(colorOn: Int) {
        this.colorOn = colorOn
        invalidate()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        this.enabled = enabled
    }

    /**
     * The label drives the measured width, so a new layout pass is requested as well as a redraw.
     */
    fun setLabel(label: String) {
        this.label = label
        requestLayout()
        invalidate()
    }

    /*
	 * Attach a listener to this view in order to be notified when the toggled state has changed
	 */
    fun setOnCheckedChangeListener(onToggledListener: OnToggledListener) {
        toggleListener = onToggledListener
    }

    /**
     * Goes through the isChecked property, which calls setChecked, so toggling this way also does
     * not notify the listener.
     */
    override fun toggle() {
        isChecked = !isChecked
    }

}
