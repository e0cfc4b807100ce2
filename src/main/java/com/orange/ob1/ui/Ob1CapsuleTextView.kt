/*
 * Shows text as a status capsule. The constructor applies the XML text, fixed dp padding and, on
 * API 23 and above, the small text appearance, then an optional XML status. That status picks
 * theme attributes for the background and text color, and setStatus resolves them against the
 * current theme. A null status leaves the look unchanged.
 */
package com.orange.ob1.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import com.orange.ob1.R
import com.orange.ob1.utils.dpToPx
import com.orange.ob1.utils.getStyledColor
import com.orange.ob1.utils.getStyledResourceId
import java.io.Serializable

class Ob1CapsuleTextView : AppCompatTextView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        val ta = getContext().obtainStyledAttributes(attrs, R.styleable.Ob1CapsuleTextView)
        if (ta.hasValue(R.styleable.Ob1CapsuleTextView_android_text)) {
            text = ta.getText(R.styleable.Ob1CapsuleTextView_android_text)
        }

        setPadding(
            context.dpToPx(15),
            context.dpToPx(5),
            context.dpToPx(15),
            context.dpToPx(7)
        )
        // setTextAppearance(int) exists only from API 23, so older devices keep the default
        // appearance.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextAppearance(R.style.Ob1_SmallText)
        }

        if (ta.hasValue(R.styleable.Ob1CapsuleTextView_ob1Status)) {
            val status = ta.getInt(R.styleable.Ob1CapsuleTextView_ob1Status, 0)
            // The stored int is used as an ordinal: 0 is SUCCESS, 1 is ERROR and 2 is INACTIVE, so
            // reordering the constants changes which status an XML value selects.
            setStatus(CapsuleStatus.values()[status])
        }
        ta.recycle()
    }

    fun setStatus(status: CapsuleStatus?) {
        if (status != null) {
            // The enum returns attribute ids rather than resource ids, so each one is looked up in
            // the theme.
            setBackgroundResource(context.getStyledResourceId(status.backgroundResId()))
            setTextColor(context.getStyledColor(status.textColorResId()))
        }
    }

    enum class CapsuleStatus : Serializable {
        SUCCESS {
            override fun backgroundResId() = R.attr.ob1StatusBackgroundSuccess

            override fun textColorResId() = R.attr.ob1LightColor
        },
        ERROR {
            override fun backgroundResId() = R.attr.ob1StatusBackgroundError

            override fun textColorResId() = R.attr.ob1LightColor
        },
        INACTIVE {
            override fun backgroundResId() = R.attr.ob1StatusBackgroundInactive

            override fun textColorResId() = R.attr.ob1DarkColor
        };

        @AttrRes
        abstract fun backgroundResId(): Int

        @AttrRes
        abstract fun textColorResId(): Int
    }
}
