/*
 * A two-state switch drawn on a Canvas as a rounded track with a sliding circular thumb and an
 * optional label on the side away from the thumb. Construction first sets defaults in initialize
 * and then overrides them from XML attributes. onMeasure picks the size, derives radius, thumb
 * size and padding, and sets the thumb end positions and every drawing rectangle, which onDraw
 * then reads. A tap reaches performClick, which flips checked, animates thumbRect and notifies the
 * listener; setChecked and toggle instead jump the thumb without animation or listener call.
 */
package com.orange.ob1.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.Checkable
import com.orange.ob1.R
import kotlin.math.min

/**
 * Simple toggle on/off switch
 */
class Ob1Switch : Button, Checkable {
    /**
     * Set through setOnCheckedChangeListener and called only from performClick, so programmatic
     * changes through setChecked or toggle are not reported.
     */
    private var listener: OnSwitchListener? = null

    /**
     * Holds the most recently started thumb animation so setChecked can cancel it; otherwise its
     * update listener would keep moving thumbRect after the jump.
     */
    private var thumbAnimator: ValueAnimator? = null

    private lateinit var paint: Paint

    private lateinit var thumbRect: RectF
    private lateinit var innerLeftRect: RectF
    private lateinit var innerRightRect: RectF
    private lateinit var leftArcRect: RectF
    private lateinit var rightArcRect: RectF

    /**
     * Horizontal centers of the thumb in the off and on positions, computed in onMeasure, which
     * scale the thumb shadow alpha in onDraw.
     */
    private var thumbMinX: Float = 0.toFloat()
    private var thumbMaxX: Float = 0.toFloat()

    /* Measured values */
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Derived in onMeasure: radius is half the shorter side, thumbRadius is that side divided by
     * 2.3, and padding centers a thumbRadius-tall box vertically; e.g. height 40 gives radius 20,
     * thumbRadius 17, padding 11.
     */
    private var radius: Int = 0
    private var padding: Int = 0
    private var thumbRadius: Int = 0

    /**
     * Start empty; onMeasure uses them with !! to choose the wider label size, so they must be
     * non-null by measure time.
     */
    private var labelOn: String? = ""
    private var labelOff: String? = ""

    /* User defined values */
    var colorOn: Int = 0
        set(color) {
            field = color
            invalidate()
        }
    var colorOff: Int = 0
        set(color) {
            field = color
            invalidate()
        }
    var colorDisabled: Int = 0
        set(color) {
            field = color
            invalidate()
        }
    /**
     * Private and only set from XML; because applyAttributes visits only attributes present in the
     * XML, absent ones stay 0, which is a fully transparent color.
     */
    private var colorTextOn: Int = 0
    private var colorTextOff: Int = 0
    private var colorTextDisabled: Int = 0
    private var textSize: Int = 0

    /**
     * Get private booleans .. this is used internally
     *
     *
     * Public facing method : isChecked()
     *
     * @return Boolean
     */
    private var privateChecked: Boolean
        get() = checked
        set(value) {
            // Writes the backing field first so that isChecked, read next through this property,
            // already reports the new state.
            checked = value

            // thumbRect is only thumbRadius wide; the circle is drawn at its center with
            // thumbRadius as the radius, so only the center position matters.
            if (isChecked) {
                thumbRect.set(
                    (width - padding - thumbRadius).toFloat(),
                    padding.toFloat(),
                    (width - padding).toFloat(),
                    (height - padding).toFloat()
                )
            } else {
                thumbRect.set(
                    padding.toFloat(),
                    padding.toFloat(),
                    (padding + thumbRadius).toFloat(),
                    (height - padding).toFloat()
                )
            }
            invalidate()
        }

    /* Defaults */
    private var enabled = true
    /**
     * Backing state read directly by onDraw and performClick; writing it alone does not move the
     * thumb.
     */
    private var checked = false


    /**
     * Chosen from two string resources on every call, so accessibility services read the current
     * state rather than a fixed text.
     */
    override fun getContentDescription(): CharSequence =
        if (isChecked) context.getString(R.string.ob1_switch_enabled_content_description) else context.getString(R.string.ob1_switch_disabled_content_description)

    /**
     * initialize runs before applyAttributes so that XML values override the defaults and not the
     * reverse.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initialize()
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
        applyAttributes(attrs)
    }

    /**
     * Reads the Ob1Toggle styleable and copies each attribute set in the XML into its field; the
     * typed array is recycled at the end and must not be read afterwards.
     */
    private fun applyAttributes(attributeSet: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(attributeSet, R.styleable.Ob1Toggle, 0, 0)
        val indexCount = typedArray.indexCount

        (0 until indexCount).forEach {
            // getIndex maps the loop position to the styleable index of an attribute actually
            // present, which the chain below then matches.
            val index = typedArray.getIndex(it)
            if (index == R.styleable.Ob1Toggle_checked) {
                checked = typedArray.getBoolean(R.styleable.Ob1Toggle_checked, false)
            } else if (index == R.styleable.Ob1Toggle_colorOff) {
                colorOff = typedArray.getColor(R.styleable.Ob1Toggle_colorOff, Color.parseColor("#FF604F"))
            } else if (index == R.styleable.Ob1Toggle_colorOn) {
                colorOn = typedArray.getColor(R.styleable.Ob1Toggle_colorOn, Color.parseColor("#3DE35A"))
            } else if (index == R.styleable.Ob1Toggle_colorDisabled) {
                colorDisabled = typedArray.getColor(R.styleable.Ob1Toggle_colorDisabled, Color.parseColor("#DDDDDD"))
            } else if (index == R.styleable.Ob1Toggle_colorTextOn) {
                colorTextOn = typedArray.getColor(R.styleable.Ob1Toggle_colorTextOn, Color.BLACK)
            } else if (index == R.styleable.Ob1Toggle_colorTextOff) {
                colorTextOff = typedArray.getColor(R.styleable.Ob1Toggle_colorTextOff, Color.WHITE)
            } else if (index == R.styleable.Ob1Toggle_colorTextDisabled) {
                colorTextDisabled = typedArray.getColor(R.styleable.Ob1Toggle_colorTextDisabled, Color.WHITE)
            } else if (index == R.styleable.Ob1Toggle_labelOff) {
                labelOff = typedArray.getString(R.styleable.Ob1Toggle_labelOff)
            } else if (index == R.styleable.Ob1Toggle_labelOn) {
                labelOn = typedArray.getString(R.styleable.Ob1Toggle_labelOn)
            } else if (index == R.styleable.Ob1Toggle_textSize) {
                textSize = typedArray.getDimensionPixelSize(R.styleable.Ob1Toggle_textSize, (12 * resources.displayMetrics.scaledDensity).toInt())
            } else if (index == R.styleable.Ob1Toggle_enabled) {
                // Only the local field is written here, not the framework enabled state; the
                // isEnabled override reads this field, so drawing and touch handling follow it.
                enabled = typedArray.getBoolean(R.styleable.Ob1Toggle_enabled, false)
            }
        }
        typedArray.recycle()
    }

    /**
     * Also creates the Paint and every RectF, which onMeasure and onDraw use without null checks,
     * so it must run in each constructor.
     */
    private fun initialize() {
        // state
        checked = false
        labelOn = ""
        labelOff = ""
        enabled = true

        // Twelve scaled pixels: 12 times the font scale density, so the text follows the user font
        // size setting.
        textSize = (12 * resources.displayMetrics.scaledDensity).toInt()

        paint = Paint()
        paint.isAntiAlias = true

        leftArcRect = RectF()
        rightArcRect = RectF()
        innerLeftRect = RectF()
        innerRightRect = RectF()
        thumbRect = RectF()
    }

    override fun isChecked(): Boolean {
        return privateChecked
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Text size is reapplied on each draw because the same Paint is used for shapes and text.
        paint.textSize = textSize.toFloat()

        // Track color is colorDisabled when disabled, else colorOn or colorOff from checked;
        // checked flips at the start of the thumb animation, so the track changes color at once.
        if (isEnabled) {
            if (checked) {
                paint.color = colorOn
            } else {
                paint.color = colorOff
            }
        } else {
            paint.color = colorDisabled
        }

        // Draw background (outer and inner shapes, drawn twice)
        canvas.drawArc(leftArcRect, 90F, 180F, false, paint)
        canvas.drawArc(rightArcRect, 90F, -180F, false, paint)
        canvas.drawRect(
            radius.toFloat(),
            0F,
            (width - radius).toFloat(),
            height.toFloat(),
            paint
        )

        // Inner pass: the same shapes inset by padding/10 on every side, drawn with the same color
        // over the outer ones.
        canvas.drawArc(innerLeftRect, 90F, 180F, false, paint)
        canvas.drawArc(innerRightRect, 90F, -180F, false, paint)
        canvas.drawRect(
            radius.toFloat(),
            padding / 10f,
            (width - radius).toFloat(),
            height - padding / 10f,
            paint
        )

        // The outer and inner track shapes are drawn a second time in the same color before the
        // label.
        canvas.drawArc(leftArcRect, 90F, 180F, false, paint)
        canvas.drawArc(rightArcRect, 90F, -180F, false, paint)
        canvas.drawRect(
            radius.toFloat(),
            0F,
            (width - radius).toFloat(),
            height.toFloat(),
            paint
        )

        canvas.drawArc(innerLeftRect, 90F, 180F, false, paint)
        canvas.drawArc(innerRightRect, 90F, -180F, false, paint)
        canvas.drawRect(
            radius.toFloat(),
            padding / 10f,
            (width - radius).toFloat(),
            height - padding / 10f,
            paint
        )

        // Draw text
        val halfTextMeasure = paint.measureText("N") / 2
        if (checked) {
            // Draw ON Text
            paint.color = if (isEnabled) colorTextOn else colorTextDisabled

            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            // The on label is centered left of the thumb; with width 80, padding 11 and
            // thumbRadius 17 the center lands at 11 + (5.5 + 24 - 11) / 2 = 20.25, minus half the
            // label width.
            val textX = (
                padding
                    + ((padding / 2f + (width - padding * 2 - thumbRadius * 2) - padding) / 2f)
                    - paint.measureText(labelOn) / 2
                )
            val textY = height / 2f + halfTextMeasure
            canvas.drawText(labelOn!!, textX, textY, paint)
        } else {
            // Draw OFF Text
            paint.color = if (isEnabled) colorTextOff else colorTextDisabled

            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            // The off label is centered right of the thumb; with width 80, padding 11 and
            // thumbRadius 17 the center lands at (69 - 16.5 - 34) / 2 + 50.5 = 59.75, minus half
            // the label width.
            val textX = ((width - padding) - (padding + padding / 2f) - thumbRadius * 2) / 2f +
                    (padding + padding / 2f + thumbRadius * 2) -
                    paint.measureText(labelOff) / 2
            val textY = height / 2f + halfTextMeasure
            canvas.drawText(labelOff!!, textX, textY, paint)
        }

        // Draw Thumb Shadow / FadedAnimation
        var intermediary = ((thumbRect.centerX() - thumbMinX) / (thumbMaxX - thumbMinX) * 255).toInt()
        // Alpha grows from 0 at thumbMinX to 255 at thumbMaxX; with centers 19.5 and 60.5 and the
        // thumb at 40, alpha is 20.5 / 41 * 255 = 127.
        val thumbShadowColor = Color.argb(intermediary, Color.red(colorOff), Color.green(colorOff), Color.blue(colorOff))

        paint.color = thumbShadowColor
        // The shadow circle has the same center and radius as the white thumb drawn over it next.
        canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(), thumbRadius.toFloat(), paint)

        // Draw Thumb
        paint.color = Color.WHITE
        canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(), thumbRadius.toFloat(), paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A non-empty label on either side selects the wider labelled width; otherwise the
        // narrower width without labels is used.
        var wsize = if (labelOn!!.isNotEmpty())
            resources.getDimensionPixelSize(R.dimen.ob1_switch_width_label)
        else if (labelOff!!.isNotEmpty())
            resources.getDimensionPixelSize(R.dimen.ob1_switch_width_label)
        else
            resources.getDimensionPixelSize(R.dimen.ob1_switch_width_no_label)
        var hsize = resources.getDimensionPixelSize(R.dimen.ob1_switch_height)

        val widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec)

        val heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec)

        // AT_MOST caps the preferred size at the parent limit, EXACTLY takes the parent size, and
        // UNSPECIFIED keeps the preferred size; height is handled the same way.
        wsize = when (widthSpecMode) {
            View.MeasureSpec.AT_MOST -> (min(wsize, widthSpecSize))

            View.MeasureSpec.EXACTLY -> widthSpecSize

            else -> wsize
        }

        hsize = when (heightSpecMode) {
            View.MeasureSpec.AT_MOST -> (min(hsize, heightSpecSize))

            View.MeasureSpec.EXACTLY -> heightSpecSize

            else -> hsize
        }

        width = wsize
        height = hsize

        setMeasuredDimension(width, height)

        radius = min(width, height) / 2
        thumbRadius = (min(width, height) / 2.3f).toInt()
        padding = (height - thumbRadius) / 2

        // The thumb is placed at each end in turn only to record its center, then repositioned
        // from checked below; this also places it after a state restore, which writes checked
        // alone.
        thumbRect.set(
            (width - padding - thumbRadius).toFloat(),
            padding.toFloat(),
            (width - padding).toFloat(),
            (height - padding).toFloat()
        )

        thumbMaxX = thumbRect.centerX()

        thumbRect.set(
            padding.toFloat(),
            padding.toFloat(),
            (padding + thumbRadius).toFloat(),
            (height - padding).toFloat()
        )

        thumbMinX = thumbRect.centerX()

        if (checked) {
            thumbRect.set(
                (width - padding - thumbRadius).toFloat(),
                padding.toFloat(),
                (width - padding).toFloat(),
                (height - padding).toFloat()
            )
        } else {
            thumbRect.set(
                padding.toFloat(),
                padding.toFloat(),
                (padding + thumbRadius).toFloat(),
                (height - padding).toFloat()
            )
        }

        // Each arc rectangle is a 2*radius square at one end of the track; filling the 180-degree
        // arc without the center fills a half disc that caps the middle rectangle drawn in onDraw.
        leftArcRect.set(0F, 0F, (radius * 2).toFloat(), height.toFloat())
        rightArcRect.set(
            (width - radius * 2).toFloat(),
            0F,
            width.toFloat(),
            height.toFloat()
        )

        // Inner arcs are inset by padding/10, matching the inset of the inner rectangle in onDraw.
        innerLeftRect.set(
            padding / 10f,
            padding / 10f,
            radius * 2 - padding / 10f,
            height - padding / 10f
        )
        innerRightRect.set(
            ((width - radius * 2).toFloat() + padding / 10f),
            padding / 10f,
            width - padding / 10f,
            height - padding / 10f
        )
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            // Only a Bundle written by onSaveInstanceState is handled; any other state is ignored
            // and not passed to the superclass.
            val bundle = state as Bundle?
            super.onRestoreInstanceState(bundle!!.getParcelable("${getId()}_superState"))
            // The key includes the view id so several switches can share a hierarchy; views with
            // the same id would overwrite each other's entries.
            checked = bundle.getBoolean("${getId()}_isSwitchOn")
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val state = Bundle()
        // The superclass state is nested in the Bundle under its own key and unwrapped in
        // onRestoreInstanceState.
        state.putParcelable("${getId()}_superState", super.onSaveInstanceState())
        state.putBoolean("${getId()}_isSwitchOn", privateChecked)
        return state
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false while disabled leaves the event unconsumed, so no further events of that
        // gesture arrive here.
        if (!isEnabled) {
            return false
        }

        when (event.action) {
            // DOWN must return true to receive the matching MOVE and UP events.
            MotionEvent.ACTION_DOWN -> return true
            // A click fires on any UP, with no check that the pointer is still inside the view.
            MotionEvent.ACTION_UP -> {
                performClick()
                return true
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> return true
            else -> return super.onTouchEvent(event)
        }
    }

    override fun performClick(): Boolean {
        // The animation runs from the current checked state toward the other end, moving the
        // thumb's left edge between padding and width - padding - thumbRadius.
        if (!checked) {
            with(ValueAnimator.ofFloat(
                padding.toFloat(),
                (width - padding - thumbRadius).toFloat()
            )) {
                addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val newLeft = animation.animatedValue as Float

                        val thumbTop = thumbRect.top
                        // Only the left edge is animated; the right edge follows at a fixed
                        // thumbRadius, and top and bottom are kept.
                        val thumbRight = newLeft + thumbRadius
                        val thumbBottom = thumbRect.bottom

                        thumbRect.set(newLeft, thumbTop, thumbRight, thumbBottom)
                        invalidate()
                    }
                })

                interpolator = AccelerateDecelerateInterpolator()
                duration = 250
                thumbAnimator = this
                start()
            }

            // checked flips as soon as the 250 ms animation starts, so the listener and onDraw see
            // the new state while the thumb is still moving.
            checked = true
        } else {
            with(ValueAnimator.ofFloat(
                (width - padding - thumbRadius).toFloat(),
                padding.toFloat()
            )) {
                addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        var newLeft = animation.animatedValue as Float

                        val thumbTop = thumbRect.top
                        val thumbRight = newLeft + thumbRadius
                        val thumbBottom = thumbRect.bottom

                        thumbRect.set(newLeft, thumbTop, thumbRight, thumbBottom)
                        invalidate()
                    }
                })

                interpolator = AccelerateDecelerateInterpolator()
                duration = 250
                thumbAnimator = this
                start()
            }

            checked = false
        }
        invalidate()

        // Reports the new state after the flip; this is the only place the listener is notified.
        listener?.onSwitched(this, privateChecked)

        // The framework click then runs any OnClickListener set on the view and sends the click
        // accessibility event.
        return super.performClick()
    }

    override fun setChecked(checked: Boolean) {
        // Cancelling first stops a running tap animation from overwriting the thumb position set
        // next by the privateChecked setter.
        thumbAnimator?.cancel()
        privateChecked = checked
    }

    /**
     * Change enable state of Button
     *
     * @param enabled    is button enabled?
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Kept in the local field as well, because isEnabled returns that field rather than the
        // framework value.
        this.enabled = enabled
    }

    /**
     * Set label for off state
     *
     * @param labelOff Extra text label that will be displayed in the off state
     */
    fun setLabelOff(labelOff: String) {
        // Stored only; the width chosen in onMeasure reflects a label only when a later measure
        // pass runs.
        this.labelOff = labelOff
    }

    /**
     * Set label for on state
     *
     * @param labelOn Extra text label that will be displayed in the on state
     */
    fun setLabelOn(labelOn: String) {
        this.labelOn = labelOn
    }

    /**
     * Set listener for when checked state changed
     *
     * @param onToggledListener The new listener to be notified about changes.
     */
    fun setOnCheckedChangeListener(onToggledListener: OnSwitchListener) {
        listener = onToggledListener
    }

    override fun toggle() {
        // Goes through setChecked, so it jumps the thumb without animation and without notifying
        // the listener.
        this.isChecked = !isChecked
    }

    /**
     * Single-method interface, so a Kotlin lambda can be passed to setOnCheckedChangeListener.
     */
    fun interface OnSwitchListener { fun onSwitched(switch: Ob1Switch, checked: Boolean) }
}
