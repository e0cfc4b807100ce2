/*
 * A status panel that inflates a layout with an icon, two titles, two descriptions, two buttons
 * and a coloured status strip. The init block fills the main title, description and status from
 * XML attributes. Later calls to the setters can override them. The Status enum maps each state to
 * theme attribute ids for an icon and a colour, which setStatus resolves through Ob1 helpers. The
 * main title and description fall back to default strings when given empty text. The secondary
 * title and description are made visible only when given non-empty text.
 */
package com.orange.ob1.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.AttrRes

import com.orange.ob1.R
import com.orange.ob1.utils.Ob1

import java.io.Serializable

class Ob1FeedbackView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    /**
     * This class exposes the buttons but never sets their labels or click handlers; callers do
     * that.
     */
    val btMain: Button
    val ivStatus: ImageView
    val llBack: LinearLayout
    val tvSimpleDescription: TextView
    val tvSimpleDescription2: TextView
    val tvTitle: TextView
    val tvTitle2: TextView
    val btDefault: Button

    /**
     * When the text is null or empty the default description string is shown; otherwise the text
     * is shown as given.
     */
    fun setDescriptionOrGenericMessage(descriptionResId: String?) {
        if (!TextUtils.isEmpty(descriptionResId)) {
            tvSimpleDescription.setText(descriptionResId)
        } else {
            tvSimpleDescription.setText(R.string.ob1_default_description)
        }
    }

    /**
     * Empty or null input leaves the secondary description's text and visibility unchanged.
     */
    fun setDescriptionOrGenericMessage2(descriptionResId: String?) {
        if (!TextUtils.isEmpty(descriptionResId)) {
            tvSimpleDescription2.setText(descriptionResId)
            tvSimpleDescription2.setVisibility(VISIBLE)
        }
    }

    /**
     * A non-null status shows the icon and colours llBack from the current theme. Null only hides
     * the icon and keeps whatever background colour was set before.
     */
    fun setStatus(status: Status?) {
        if (status != null) {
            ivStatus.setVisibility(VISIBLE)
            ivStatus.setImageResource(Ob1.getDrawableResourceIdFromAttribute(context, status.getIconRes()))
            llBack.setBackgroundColor(Ob1.getColorFromAttribute(context, status.getColorRes()))
        } else {
            ivStatus.setVisibility(GONE)
        }
    }

    /**
     * When the text is null or empty, ob1_default_error_message is shown instead.
     */
    fun setTitleOrGenericMessage(titleResId: String?) {
        if (!TextUtils.isEmpty(titleResId)) {
            tvTitle.setText(titleResId)
        } else {
            tvTitle.setText(R.string.ob1_default_error_message)
        }
    }

    /**
     * The secondary title becomes visible only for non-empty text; otherwise nothing changes.
     */
    fun setTitleOrGenericMessage2(titleResId: String?) {
        if (!TextUtils.isEmpty(titleResId)) {
            tvTitle2.setText(titleResId)
            tvTitle2.setVisibility(VISIBLE)
        }
    }

    /**
     * Each state returns theme attribute ids rather than drawables or colours, so the actual icon
     * and colour depend on the active theme.
     */
    enum class Status : Serializable {
        SUCCESS {
            override fun getIconRes(): Int {
                return R.attr.icon_success
            }

            override fun getColorRes(): Int {
                return R.attr.color_success
            }
        },
        WARNING {
            override fun getIconRes(): Int {
                return R.attr.icon_warning
            }

            override fun getColorRes(): Int {
                return R.attr.color_warning
            }
        },
        ERROR {
            override fun getIconRes(): Int {
                return R.attr.icon_error
            }

            override fun getColorRes(): Int {
                return R.attr.color_error
            }
        },
        INFO {
            override fun getIconRes(): Int {
                return R.attr.icon_info
            }

            override fun getColorRes(): Int {
                return R.attr.color_info
            }
        };

        @AttrRes
        abstract fun getIconRes(): Int

        @AttrRes
        abstract fun getColorRes(): Int
    }

    init {
        // Inflating with this as root attaches the views to this layout and returns it, so each
        // lookup below searches the inflated children.
        val v = LayoutInflater.from(context).inflate(R.layout.ob1_simple_feedback_with_action_view, this)
        ivStatus = v.findViewById<ImageView>(R.id.ob1_feedback_view_iv_status)
        tvTitle = v.findViewById<TextView>(R.id.ob1_feedback_view_tv_title)
        tvSimpleDescription = v.findViewById<TextView>(R.id.ob1_feedback_view_tv_simpleDescription)
        tvTitle2 = v.findViewById<TextView>(R.id.ob1_feedback_view_tv_title2)
        tvSimpleDescription2 = v.findViewById<TextView>(R.id.ob1_feedback_view_tv_simpleDescription2)
        btMain = v.findViewById<Button>(R.id.ob1_feedback_view_bt_mainAction)
        btDefault = v.findViewById<Button>(R.id.ob1_feedback_view_bt_defaultAction)
        llBack = v.findViewById<LinearLayout>(R.id.ob1_feedback_view_ll_status)
        val a = context.obtainStyledAttributes(attrs, R.styleable.Ob1FeedbackView)
        val title = a.getString(R.styleable.Ob1FeedbackView_ob1_simple_title)
        val description = a.getString(R.styleable.Ob1FeedbackView_ob1_simple_description)
        // XML values are applied only when non-empty; unlike the setters, there is no default text
        // fallback here.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title)
        }
        if (!TextUtils.isEmpty(description)) {
            tvSimpleDescription.setText(description)
        }
        if (a.hasValue(R.styleable.Ob1FeedbackView_simple_status)) {
            // The integer is used as an index into the declaration order: 0 is SUCCESS, 1 WARNING,
            // 2 ERROR and 3 INFO. For example, 2 resolves to ERROR, which uses icon_error and
            // color_error.
            val statusId = a.getInt(R.styleable.Ob1FeedbackView_simple_status, 0)
            val status: Status? = Status.values()[statusId]
            setStatus(status)
        }
        // The TypedArray is released after all reads and must not be used afterwards.
        a.recycle()
    }
}
