/*
 * Inflates a bulleted row layout into this LinearLayout and keeps its one text view in tvContent.
 * The constructor inflates first, then applies the optional XML background, text and text style,
 * because setText and setTypeface both need tvContent to be assigned. getText and setText read and
 * write that inner view, and setEnabled passes the enabled state down to it.
 */
package com.orange.ob1.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.orange.ob1.R
import com.orange.ob1.utils.getStyledResourceId

class Ob1BulletedListItem : LinearLayout {
    lateinit var tvContent: TextView

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val ta = getContext().obtainStyledAttributes(attrs, R.styleable.Ob1BulletedListItem)
        // Must run before the attribute reads below; reading the lateinit tvContent before this
        // assignment throws.
        initView(context)
        if (ta.hasValue(R.styleable.Ob1BulletedListItem_android_background)) {
            setBackgroundResource(ta.getResourceId(R.styleable.Ob1BulletedListItem_android_background, context.getStyledResourceId(R.attr.ob1ListItemBackground)))
        }
        if (ta.hasValue(R.styleable.Ob1BulletedListItem_android_text)) {
            setText(ta.getString(R.styleable.Ob1BulletedListItem_android_text))
        }
        if (ta.hasValue(R.styleable.Ob1BulletedListItem_android_textStyle)) {
            val style = ta.getInt(R.styleable.Ob1BulletedListItem_android_textStyle, Typeface.NORMAL)
            // Maps the textStyle value 1 to BOLD and 2 to ITALIC; any other value, including 3
            // (bold|italic), gives NORMAL.
            val newTypeface = when(style) {
                1 -> Typeface.BOLD
                2 -> Typeface.ITALIC
                else -> Typeface.NORMAL
            }
            tvContent.setTypeface(tvContent.typeface, newTypeface)
        }
        ta.recycle()
    }
    
    private fun initView(context: Context) {
        tvContent = LayoutInflater.from(context).inflate(R.layout.list_item_bulleted, this, true).findViewById(R.id.ob1_bulleted_list_item_tv_content)
        isFocusable = true
        setPadding(resources.getDimension(R.dimen.ob1_margin_large_plus).toInt(), 0, resources.getDimension(R.dimen.ob1_margin_large_plus).toInt(), 0)
    }

    fun getText() = tvContent.text

    fun setText(text: String?) {
        tvContent.text = text
    }

    /**
     * The inner text view gets the same state, so its state-dependent colors follow the row.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        tvContent.isEnabled = enabled
    }
}
