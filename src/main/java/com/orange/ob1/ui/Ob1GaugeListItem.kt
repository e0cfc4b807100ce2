/*
 * Gauge list row that inflates its merge layout into itself and keeps references to the children.
 * It then applies XML attributes for background, title, description, status, chevron, left
 * drawable, separator, progress and image size. The stored status sets the status icon and the
 * description colour, and setEnabled uses it again to restore that colour. When disabled, the
 * title, description and status icon turn grey. The progress bar is hidden at inflation and shown
 * by setProgress.
 */
package com.orange.ob1.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.orange.ob1.ui.utils.getColorFromAttr
import com.orange.ob1.ui.utils.getResourceIdFromAttr

class Ob1GaugeListItem(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * These view fields are declared above init, so their null initializers run before
     * inflateLayout assigns them. If they came after init, the null initializers would overwrite
     * the inflated views.
     */
    var ivStatus: ImageView? = null
        private set
    var ivChevron: ImageView? = null
        private set
    var ivDrawableLeft: ImageView? = null
        private set
    var progressBar: ProgressBar? = null
        private set
    var tvTitle: TextView? = null
        private set
    var tvDescription: TextView? = null
        private set
    var tvDescriptionSecondary: TextView? = null
        private set
    private var separator: View? = null

    private var imageSize: ItemSize = ItemSize.NORMAL
    /**
     * setStatus(StatusType.INIT) in inflateLayout makes this non-null once construction ends.
     */
    private var status: StatusType? = null
    private var progress = 0

    init {
        // Obtained before inflation and recycled only after every attribute has been read.
        val a = context.obtainStyledAttributes(attrs, R.styleable.Ob1GaugeListItem)
        // Must run before any `!!` access below, since every child reference is null until then.
        inflateLayout(context)
        // Sets both the View minimum height and the ConstraintLayout minimum height to the same
        // dimension.
        this.minimumHeight = resources.getDimension(R.dimen.ob1_gp_2).toInt()
        this.minHeight = resources.getDimension(R.dimen.ob1_gp_2).toInt()
        this.setPadding(
            resources.getDimension(R.dimen.ob1_gp_5).toInt(), 0,
            resources.getDimension(R.dimen.ob1_gp_5).toInt(), 0
        )

        // Both branches fall back to the theme's contrast background. The default passed to
        // getResourceId is used only when the attribute is present but gives no resource id.
        if (a.hasValue(R.styleable.Ob1GaugeListItem_backgroundAttr)) {
            setBackgroundResource(
                a.getResourceId(
                    R.styleable.Ob1GaugeListItem_backgroundAttr,
                    context.getResourceIdFromAttr(R.attr.ob1ColorBackgroundContrast)
                )
            )
        } else {
            setBackgroundResource(context.getResourceIdFromAttr(R.attr.ob1ColorBackgroundContrast))
        }

        val title = a.getString(R.styleable.Ob1GaugeListItem_title)
        val description = a.getString(R.styleable.Ob1GaugeListItem_description)

        // An empty title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            tvTitle!!.setText(title)
        }
        if (!TextUtils.isEmpty(description)) {
            tvDescription!!.visibility = VISIBLE
            tvDescription!!.setText(description)
        } else {
            tvDescription!!.visibility = GONE
        }

        if (a.hasValue(R.styleable.Ob1GaugeListItem_status)) {
            // The XML integer is used as an index into StatusType.values(), so attribute values
            // must follow the enum order; an index out of range throws.
            val statusType = a.getInt(R.styleable.Ob1GaugeListItem_status, 0)
            this.setStatus(StatusType.values()[statusType])
        }
        if (a.hasValue(R.styleable.Ob1GaugeListItem_chevron)) {
            // The chevron's visibility changes only when the attribute is given; otherwise the
            // layout default stays.
            val isChevronVisible: Boolean = a.getBoolean(R.styleable.Ob1GaugeListItem_chevron, false)
            ivChevron!!.visibility = if (isChevronVisible) VISIBLE else GONE
        }
        //Display drawable left if available
        if (a.hasValue(R.styleable.Ob1GaugeListItem_drawableLeft)) {
            val drawableLeft: Drawable? = a.getDrawable(R.styleable.Ob1GaugeListItem_drawableLeft)
            ivDrawableLeft!!.setImageDrawable(drawableLeft)
            ivDrawableLeft!!.setVisibility(VISIBLE)
        } else {
            ivDrawableLeft!!.setVisibility(GONE)
        }
        if (a.hasValue(R.styleable.Ob1GaugeListItem_separator)) {
            val isSeparatorVisible: Boolean = a.getBoolean(R.styleable.Ob1GaugeListItem_separator, true)
            setSeparatorVisible(isSeparatorVisible)
        }
        if (a.hasValue(R.styleable.Ob1GaugeListItem_showProgress)) {
            val showProgress: Boolean = a.getBoolean(R.styleable.Ob1GaugeListItem_showProgress, false)
            setProgressVisible(showProgress)
        }
        if (a.hasValue(R.styleable.Ob1GaugeListItem_drawableLeftWidth)) {
            // The same index mapping as status, applied to ItemSize; the default of 1 is never
            // used because hasValue was checked.
            val drawableLeftSize = a.getInt(R.styleable.Ob1GaugeListItem_drawableLeftWidth, 1)
            setImageSize(ItemSize.values()[drawableLeftSize])
        }
        // This comes after showProgress, and setProgress always shows the bar, so
        // showProgress=false plus a progress value leaves the bar visible.
        if (a.hasValue(R.styleable.Ob1GaugeListItem_gaugeListItemProgress)) {
            progress = a.getInt(R.styleable.Ob1GaugeListItem_gaugeListItemProgress, 0)
            setProgress(progress)
        }

        a.recycle()
    }

    /**
     * Inflate the layout inside this component
     *
     * @param context
     */
    private fun inflateLayout(context: Context) {
        // Merge inflation attaches the layout's views directly to this ConstraintLayout.
        LayoutInflater.from(context)
            .inflate(R.layout.ob1_merge_gauge_list_item, this)
        ivStatus = findViewById(R.id.line_status)
        ivChevron = findViewById(R.id.iv_chevron)
        ivDrawableLeft = findViewById(R.id.iv_drawable_left)
        tvTitle = findViewById(R.id.line_title)
        tvDescription = findViewById(R.id.line_description)
        tvDescriptionSecondary = findViewById(R.id.line_description_secondary)
        separator = findViewById(R.id.separator)
        progressBar = findViewById(R.id.center_vertical_progress_bar)
        progressBar?.setVisibility(GONE)
        // Sets a starting status before attributes are read; a status attribute replaces it later.
        setStatus(StatusType.INIT)

        //Need this line to make the view focusable
        isFocusable = true
    }

    /**
     * Shows the bar as well. The content description reads, for example, "40 %" for a value of 40.
     */
    fun setProgress(value: Int, animate: Boolean = false) {
        setProgressVisible(true)
        progressBar?.setProgress(value)
        progressBar?.contentDescription = "$value %"
    }

    fun setProgressVisible(display: Boolean) {
        progressBar!!.visibility = if (display) VISIBLE else GONE
    }

    fun setSeparatorVisible(display: Boolean) {
        separator!!.visibility = if (display) VISIBLE else GONE
    }

    fun getvSeparator(): View? {
        return separator
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val ctxt = context
        if (enabled) {
            ivStatus!!.clearColorFilter()
            tvTitle!!.setTextColor(
                ctxt.getColorFromAttr(R.attr.ob1ColorText)
            )
            // With a stored status the description gets its status colour back; with none, it uses
            // the soft text colour.
            if (status != null) {
                tvDescription!!.setTextColor(
                    ctxt.getColorFromAttr(status!!.getColorRes())
                )
            } else {
                tvDescription!!.setTextColor(
                    ctxt.getColorFromAttr(R.attr.ob1ColorTextSoft)
                )
            }
        } else {
            val disabledAttr: Int = R.attr.ob1ColorTextDisable
            tvTitle!!.setTextColor(ctxt.getColorFromAttr(disabledAttr))
            tvDescription!!.setTextColor(ctxt.getColorFromAttr(disabledAttr))
            // SRC_IN tints the icon's opaque pixels with the disabled colour; clearColorFilter in
            // the enabled branch removes the tint.
            ivStatus!!.setColorFilter(ctxt.getColorFromAttr(disabledAttr), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Turns the size's dimension resource into pixels and applies it to both width and height,
     * giving a square drawable.
     */
    fun setImageSize(imageSize: ItemSize) {
        this.imageSize = imageSize
        val context = this.context
        val drawableSize = context.resources.getDimensionPixelSize(imageSize.getSizeRes())
        ivDrawableLeft?.let {
            val lp = it.layoutParams
            lp?.let { it.width = drawableSize }
        }
        ivDrawableLeft?.let {
            val lp = it.layoutParams
            lp?.let { it.height = drawableSize }
            // Needed because layout params were changed in place and the view must be measured
            // again.
            it.requestLayout()
        }
    }

    /**
     * Define the status of the current Gauge view
     *
     * @param status The enum StatusType that specify the new status
     */
    fun setStatus(status: StatusType?) {
        // A null status is ignored and the previous one is kept.
        if (status != null) {
            this.status = status
            val statusIcon = status.getIconRes()
            // An icon value of 0 hides the status image.
            if (statusIcon == 0) {
                ivStatus!!.visibility = GONE
            } else {
                ivStatus!!.visibility = VISIBLE
                // statusIcon is treated as a theme attribute and resolved to a drawable resource
                // id.
                ivStatus!!.setImageResource(
                    context.getResourceIdFromAttr(statusIcon)
                )
            }
            // A later setEnabled(false) replaces this colour with the disabled one.
            tvDescription!!.setTextColor(
                context.getColorFromAttr(status.getColorRes())
            )
        }
    }

}
