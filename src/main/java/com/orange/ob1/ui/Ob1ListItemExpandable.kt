/*
 * A list row whose description opens and closes when the row is tapped. The constructor inflates
 * the row layout into itself and reads the title, description, optional left drawable and line cap
 * from XML attributes. It then wires the click handler and passes the description to collapse.
 * Each tap flips the private expanded flag and runs expand or collapse on the description. It also
 * swaps the chevron, retints both icons, restyles the title and reports the new state through
 * didExpand. The setters change the content later and take the current expanded state into
 * account.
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
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat

import com.design.ob1.R
import com.design.ob1.utils.animation.collapse
import com.design.ob1.utils.animation.expand
import com.design.ob1.utils.getColorFromAttr

class Ob1ListItemExpandable(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private val mainView: View
    val ivChevron: ImageView
    val ivDrawableLeft: ImageView
    val tvTitle: TextView
    val tvDescription: TextView
    private val separator: View
    /**
     * Tracks whether the description is open. It starts false to match the collapse call at the
     * end of init.
     */
    private var expanded = false
    private val defaultMaxLines = 6

    /**
     * Optional listener, called after each tap with the state just entered; true means opened.
     */
    var didExpand: ((open: Boolean) -> Unit)? = null

    init {
        // With a root and attachToRoot true, inflate returns the root itself, so mainView is this
        // row and its click listener belongs to the whole item.
        mainView = LayoutInflater.from(context).inflate(R.layout.list_item_description_expandable, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Ob1ListItemExpandable)
        minimumHeight = resources.getDimension(R.dimen.listHeight).toInt()
        setMinHeight(resources.getDimension(R.dimen.listHeight).toInt())
        setPadding(resources.getDimension(R.dimen.marginDefault).toInt(), 0, resources.getDimension(R.dimen.marginDefault).toInt(), 0)
        ivChevron = mainView.findViewById(R.id.ivChevron)
        ivDrawableLeft = mainView.findViewById(R.id.ivDrawableLeft)
        tvTitle = mainView.findViewById(R.id.tvTitle)
        tvDescription = mainView.findViewById(R.id.tvDescription)
        separator = mainView.findViewById(R.id.separator)

        tvTitle.text = typedArray.getString(R.styleable.Ob1ListItemExpandable_title)
        tvDescription.text = typedArray.getString(R.styleable.Ob1ListItemExpandable_description)
        if (typedArray.hasValue(R.styleable.Ob1ListItemExpandable_drawable)) {
            ivDrawableLeft.setImageDrawable(typedArray.getDrawable(R.styleable.Ob1ListItemExpandable_drawable))
            ivDrawableLeft.visibility = View.VISIBLE
        } else {
            ivDrawableLeft.visibility = View.GONE
        }
        // Falls back to defaultMaxLines (6) when the attribute is absent. A positive value caps
        // the lines and ends with an ellipsis; 0 or less removes the cap. For example, 3 shows
        // three lines ending in an ellipsis.
        val maxLines = typedArray.getInteger(R.styleable.Ob1ListItemExpandable_maxLines, defaultMaxLines)
        typedArray.recycle()
        if (maxLines > 0) {
            tvDescription.maxLines = maxLines
            tvDescription.ellipsize = TextUtils.TruncateAt.END
        } else {
            tvDescription.maxLines = Integer.MAX_VALUE
            tvDescription.ellipsize = null
        }

        setupExpandClick()
        collapse(tvDescription)
    }

    private fun setupExpandClick() {
        // The branches read expanded before it is flipped. From closed, a tap expands, shows
        // chevron_opened, tints with blusterLight and uses the plain title style. From open, it
        // collapses, shows chevron_closed, tints with secondary and uses the bold style.
        mainView.setOnClickListener {
            if (expanded)
                collapse(tvDescription)
            else
                expand(tvDescription)
            ivChevron.setImageResource(
                    if (expanded) R.drawable.chevron_closed else R.drawable.chevron_opened)
            val color = if (expanded) getColorFromAttr(context, R.attr.secondary) else getColorFromAttr(context, R.attr.blusterLight)
            ivDrawableLeft.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            ivChevron.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            TextViewCompat.setTextAppearance(tvTitle, if (expanded) R.style.OB1TextViewBlackBold else R.style.OB1TextViewBlack)
            // Flipped last so that didExpand receives the new state rather than the old one.
            expanded = !expanded
            didExpand?.invoke(expanded)
        }

    }

    /* Setters */

    fun setDescription(description : String?) {
        // Null or empty text hides the description. Otherwise the text is set, and the description
        // is made visible only while expanded; a collapsed description keeps its current
        // visibility.
        if (!TextUtils.isEmpty(description)) {
            if (expanded)
                tvDescription.visibility = View.VISIBLE
            tvDescription.text =  description
        } else
            tvDescription.visibility = View.GONE
    }


    fun setDrawableLeft(draw : Drawable?) {
        if (draw != null) {
            ivDrawableLeft.setImageDrawable(draw)
            ivDrawableLeft.visibility = View.VISIBLE
        } else
            ivDrawableLeft.visibility = View.GONE
    }


    fun setMaxLines(maxLines: Int) {

        // Same rule as the maxLines attribute in init: a positive value caps the lines with an end
        // ellipsis, and anything else allows unlimited lines.
        if (maxLines > 0) {
            tvDescription.maxLines = maxLines
            tvDescription.ellipsize = TextUtils.TruncateAt.END
        } else {
            tvDescription.maxLines = Integer.MAX_VALUE
            tvDescription.ellipsize = null
        }
    }

    fun setTitle(title: String?) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text =  title
        } else
            tvTitle.visibility = View.GONE
    }
}
