/*
 * A message banner that shows an icon, title, label and optional action text on a colored
 * background. The constructor reads the style from XML first, because the open inflateStyleLayout
 * chooses its layout from messageStyle. It then looks up the child views in that layout and
 * applies status, texts and action through the same setters that callers use later. Subclasses can
 * change the layout, and how label visibility is decided, by overriding inflateStyleLayout,
 * setTitleAndLabel and setLabel.
 */
package com.orange.ob1.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.io.Serializable

import com.design.ob1.R
import com.design.ob1.utils.dpToPx
import com.design.ob1.utils.getColorFromAttr
import com.design.ob1.utils.getResourceIdFromAttr

open class Ob1MessageView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {

    /**
     * The declaration order must match the integer values of the messageStyle attribute, because
     * init indexes values() with that integer.
     */
    enum class MessageStyle : Serializable {
        NORMAL, COMPACT, NORMAL_WITH_LINK, COMPACT_WITH_LINK
    }

    /**
     * Each status maps to two theme attributes, which setStatus resolves into the icon drawable
     * and the background color.
     */
    enum class Status : Serializable {
        SUCCESS {
            override fun iconRes() = R.attr.success
            override fun colorRes() = R.attr.green
        },
        ERROR {
            override fun iconRes() = R.attr.error
            override fun colorRes() = R.attr.red
        },
        WARNING {
            override fun iconRes() = R.attr.warning
            override fun colorRes() = R.attr.orangeLight
        },
        INFO {
            override fun iconRes() = R.attr.info
            override fun colorRes() = R.attr.blue
        };

        abstract fun colorRes(): Int
        abstract fun iconRes(): Int
    }

    protected val messageStyle : MessageStyle
    val tvTitle: TextView
    val tvLabel: TextView
    val ivIcon: ImageView
    val btAction: TextView
    protected val llMain: View

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Ob1MessageView)

        // Index 0, NORMAL, is used when the attribute is missing. An integer outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        messageStyle = MessageStyle.values()[if(typedArray.hasValue(R.styleable.Ob1MessageView_messageStyle)) {
            typedArray.getInt(R.styleable.Ob1MessageView_messageStyle, 0)
        } else {
            0
        }]

        // Must run after messageStyle is set and before the findViewById calls, because the views
        // exist only once the layout is inflated. In a subclass, this call dispatches to the
        // override.
        inflateStyleLayout()

        tvTitle = findViewById(R.id.ob1_message_view_tv_title)
        tvLabel = findViewById(R.id.ob1_message_view_tv_label)
        ivIcon = findViewById(R.id.ob1_message_view_iv_icon)
        btAction = findViewById(R.id.ob1_message_view_bt_action)
        llMain = findViewById(R.id.ob1_message_view_ll_main)

        // Without the status attribute, neither icon nor background is set here, so whatever the
        // layout provides stays.
        if (typedArray.hasValue(R.styleable.Ob1MessageView_status)) {
            val status = typedArray.getInt(R.styleable.Ob1MessageView_status, 0)
            setStatus(Status.values()[status])
        }

        val title = typedArray.getString(R.styleable.Ob1MessageView_title)
        val label = typedArray.getString(R.styleable.Ob1MessageView_label)
        val action = typedArray.getString(R.styleable.Ob1MessageView_action)
        // Both calls run even when the attributes are missing. Null texts then hide their views,
        // and a missing action adds the bottom label padding.
        setTitleAndLabel(title, label)
        setAction(action)

        typedArray.recycle()
    }

    open fun inflateStyleLayout() {
        val inflater = LayoutInflater.from(context)
        val layoutRef = when(messageStyle) {
            MessageStyle.NORMAL -> R.layout.ob1_layout_message_normal
            MessageStyle.NORMAL_WITH_LINK -> R.layout.ob1_layout_message_normal_with_link
            MessageStyle.COMPACT -> R.layout.ob1_layout_message_compact
            MessageStyle.COMPACT_WITH_LINK -> R.layout.ob1_layout_message_compact
        }
        inflater.inflate(layoutRef, this)
    }

    open fun setTitleAndLabel(title : CharSequence?, label : CharSequence?) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        } else {
            tvTitle.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(label)) {
            tvLabel.text =  label
            tvLabel.visibility = View.VISIBLE
        } else {
            tvLabel.visibility = View.GONE
        }
        // COMPACT never shows the label, even when text was given.
        if (messageStyle == MessageStyle.COMPACT) {
            tvLabel.visibility = View.GONE
        }
    }

    /* Setters */

    fun setAction(action: CharSequence?) {
        // The label's bottom padding depends on the action: none when the action is shown,
        // dpToPx(context, 21) when it is hidden.
        if (!TextUtils.isEmpty(action)) {
            btAction.text = action
            btAction.visibility = View.VISIBLE
            tvLabel.setPadding(0,0,0,0)
        } else {
            btAction.visibility = View.GONE
            tvLabel.setPadding(0,0,0, dpToPx(context, 21))
        }
    }

    fun setLabel(label: Int) {
        // 0 is treated as no resource and hides the label. Unlike the CharSequence overload, this
        // one does not apply the COMPACT rule.
        if (label != 0) {
            tvLabel.setText(label)
            tvLabel.visibility = View.VISIBLE
        } else {
            tvLabel.visibility = View.GONE
        }
    }

    fun setMessageBackgroundColor(color : Int) {
        llMain.setBackgroundColor(color)
    }

    fun setStatus(status: Status?) {
        // A null status leaves both the icon and the background unchanged.
        if (status != null) {
            ivIcon.setImageResource(getResourceIdFromAttr(context, status.iconRes()))
            llMain.setBackgroundColor(getColorFromAttr(context, status.colorRes()))
        }
    }

    fun setTitle(title: Int) {
        if (title != 0) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.setText(title)
        } else {
            tvTitle.visibility = View.GONE
        }
    }

    open fun setLabel(label: CharSequence?) {
        if (!TextUtils.isEmpty(label)) {
            tvLabel.text =  label
            tvLabel.visibility = View.VISIBLE
        } else {
            tvLabel.visibility = View.GONE
        }
        if (messageStyle == MessageStyle.COMPACT) {
            tvLabel.visibility = View.GONE
        }
    }

    open fun setTitle(title: CharSequence?) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        } else {
            tvTitle.visibility = View.GONE
        }
    }

}
