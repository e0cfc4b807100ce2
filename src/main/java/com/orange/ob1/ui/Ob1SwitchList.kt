package com.orange.ob1.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.orange.ob1.R
import com.orange.ob1.utils.ThemeUtils

/**
 * The item of a list that can be toggled on or off
 */
class Ob1SwitchList : Ob1CheckableItemList<Ob1Switch> {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Ob1SwitchList)
        // With yesNoLabels false both labels are emptied, which makes onMeasure() pick the
        // narrower no-label width.
        if (typedArray.getBoolean(R.styleable.Ob1SwitchList_yesNoLabels, false)) {
            findViewById<Ob1Switch>(R.id.ob1_switch).setLabelOn(resources.getString(R.string.ob1_yes))
            findViewById<Ob1Switch>(R.id.ob1_switch).setLabelOff(resources.getString(R.string.ob1_no))
        } else {
            findViewById<Ob1Switch>(R.id.ob1_switch).setLabelOn("")
            findViewById<Ob1Switch>(R.id.ob1_switch).setLabelOff("")
        }
        typedArray.recycle()
    }

    override fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ob1_switch_list, this)

        setTvTitle(findViewById(R.id.ob1_title))
        setTvDescription(findViewById(R.id.ob1_description))
        setCheckable(findViewById(R.id.ob1_switch))
        setVSeparator(findViewById(R.id.ob1_separator))

        // when we click on the Switch area outside the switch, we trigger a click on the switch
        setInternalOnClickListener(View.OnClickListener { getCheckable()?.performClick() })

        // when the Switch is clicked, we make sure not to propagate a trigger into a loop
        getCheckable()?.setOnClickListener(View.OnClickListener {
            // The internal listener is cleared while this item's performClick() runs and restored
            // afterwards, so a click that started on the switch is not forwarded back to it and
            // toggled again.
            setInternalOnClickListener(null)
            performClick()
            setInternalOnClickListener(View.OnClickListener { getCheckable()?.performClick() })
        })
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        getRootLayout()?.isEnabled = enabled
        // tvTitle and tvDescription are read with !!, so initViews() must have assigned them
        // first.
        getTvTitle()!!.setTextColor(ThemeUtils.getColorFromAttr(context, R.attr.ob1_title))
        getTvDescription()!!.setTextColor(ThemeUtils.getColorFromAttr(context, R.attr.ob1_description))
        // Mirrored so the switch's touch handling and disabled colours follow the item.
        getCheckable()?.isEnabled = enabled
    }
}
