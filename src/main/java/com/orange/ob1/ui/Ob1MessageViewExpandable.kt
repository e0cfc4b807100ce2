/*
 * An expanding variant of the message banner that adds a section opened and closed by a button.
 * The parent init calls the overridden inflateStyleLayout before this class's own init runs, so
 * the expandable layouts are already in place here. This init then finds the section and the
 * button, sets the button text from XML and passes the section to collapse. The label is forced
 * visible whatever its text or style.
 */
package com.orange.ob1.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import com.design.ob1.R
import com.design.ob1.utils.animation.collapse
import com.design.ob1.utils.animation.expand
import com.orange.ob1.ui.Ob1MessageView.MessageStyle

open class Ob1MessageViewExpandable(context: Context, attrs: AttributeSet) : Ob1MessageView(context, attrs) {

    private val llExpandable: View
    protected val expandableAction: Button
    private var expanded = false
    val message_view_bt_action: Button

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Ob1MessageView)

        llExpandable  = findViewById(R.id.llExpandableData)
        expandableAction = findViewById(R.id.btExpand)
        message_view_bt_action = findViewById(R.id.ob1_message_view_bt_action)

        val expandableActionText = typedArray.getString(R.styleable.Ob1MessageView_expandableAction)
        typedArray.recycle()
        setExpandableAction(expandableActionText)

        setupExpandButton()
        collapse(llExpandable)

    }

    private fun setupExpandButton() {
        // Each click goes through setExpanded, so taps and calls from code share one path.
        expandableAction.setOnClickListener { setExpanded(!expanded) }
    }

    override fun inflateStyleLayout() {
        val inflater = LayoutInflater.from(context)
        val layoutRef = when(messageStyle) {
            MessageStyle.NORMAL -> R.layout.ob1_layout_expandable_normal
            MessageStyle.NORMAL_WITH_LINK -> R.layout.ob1_layout_expandable_normal_with_link
            MessageStyle.COMPACT -> R.layout.ob1_layout_expandable_compact
            // Unlike the parent, each of the four styles has its own layout.
            MessageStyle.COMPACT_WITH_LINK -> R.layout.ob1_layout_expandable_compact_with_link
        }
        inflater.inflate(layoutRef, this)
    }

    /**
     * This also runs during the parent init, and it overrides the parent's hiding of an empty or
     * COMPACT label.
     */
    override fun setTitleAndLabel(title : CharSequence?, label : CharSequence?) {
        super.setTitleAndLabel(title, label)
        // Force label visibility
        tvLabel.visibility = View.VISIBLE
    }

    /* Setters */

    protected open fun setExpandIcon(expanded : Boolean) {
        // Receives the inverse of the expanded state from setExpanded. Expanding passes false and
        // shows chevron_opened; collapsing passes true and shows chevron_closed.
        val drawable = if (expanded) R.drawable.chevron_closed else R.drawable.chevron_opened
        val img = resources.getDrawable(drawable, null)
        expandableAction.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null)
    }

    fun setExpandableAction(action: CharSequence?) {
        expandableAction.text = action
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        if (this.expanded)
            expand(llExpandable)
        else
            collapse(llExpandable)
        setExpandIcon(!this.expanded)
    }

    override fun setLabel(label: CharSequence?) {
        super.setLabel(label)
        // Force label visibility
        tvLabel.visibility = View.VISIBLE
    }

}
