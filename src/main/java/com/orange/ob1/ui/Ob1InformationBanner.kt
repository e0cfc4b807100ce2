package com.orange.ob1.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.orange.ob1.ui.utils.getColorFromAttr
import com.orange.ob1.ui.utils.getDimension

/**
 * Information / alert banner showing an icon, a title, a label and an action.
 */
 open class Ob1InformationBanner(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private val ivIcon: ImageView
    private val tvTitle: TextView
    private val tvLabel: TextView
    private val btAction: TextView
    private val llMain: View

     init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.Ob1InformationBanner)
        inflateLayout()
        tvTitle = findViewById(R.id.ob1_information_banner_tv_title)
        tvLabel = findViewById(R.id.ob1_information_banner_tv_label)
        ivIcon = findViewById(R.id.ob1_information_banner_iv_icon)
        btAction = findViewById(R.id.ob1_information_banner_bt_action)
        llMain = findViewById(R.id.ob1_information_banner_ll_main)
        // The background colour is set on the inner main view from the theme, not on this layout.
        llMain.setBackgroundColor(context.getColorFromAttr(R.attr.ob1ColorBackgroundComposition))
        val title = a.getString(R.styleable.Ob1InformationBanner_infoBTitle)
        val label = a.getString(R.styleable.Ob1InformationBanner_infoBLabel)
        val action = a.getString(R.styleable.Ob1InformationBanner_infoBAction)
        // This resolves to 0 when iconSrc is missing, and 0 hides the icon.
        setIcon(a.getResourceId(R.styleable.Ob1InformationBanner_iconSrc, 0))
        setTitleAndLabel(title, label)
        setAction(action)
        a.recycle()
    }

    /**
     * Inflate the layout inside this component
     */
    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.ob1_merge_information_banner, this)
    }

    /**
     * Method to set the title and label of the alert
     *
     * @param pTitle
     * @param pLabel
     */
    open fun setTitleAndLabel(pTitle : CharSequence?, pLabel: CharSequence?) {
        // A non-empty title sets the text and shows the view. An empty one hides the view.
        if (!TextUtils.isEmpty(pTitle)) {
            tvTitle.text = pTitle
            tvTitle.visibility = VISIBLE
        } else {
            tvTitle.visibility = GONE
        }
        if (!TextUtils.isEmpty(pLabel)) {
            tvLabel.text = pLabel
            tvLabel.visibility = VISIBLE
        } else {
            tvLabel.visibility = GONE
        }
    }

    /**
     * @return the btAction
     */
    fun getBtAction(): TextView {
        return btAction
    }

    /**
     * @return the ivIcon
     */
    protected fun getIvIcon(): ImageView {
        return ivIcon
    }

    /**
     * @return the llMain
     */
    protected fun getLlMain(): View {
        return llMain
    }

    /**
     * @return the tvLabel
     */
    fun getTvLabel(): TextView {
        return tvLabel
    }

    /**
     * @return the tvTitle
     */
    fun getTvTitle(): TextView {
        return tvTitle
    }

    /**
     * Method to set the action text of the alert
     *
     * @param pAction - The action text
     */
    fun setAction(pAction: CharSequence?) {
        if (!TextUtils.isEmpty(pAction)) {
            btAction.text = pAction
            btAction.visibility = VISIBLE
            // When the action is shown, the label has no bottom padding. When the action is
            // hidden, the label gets bottom padding instead.
            tvLabel.setPadding(0, 0, 0, 0)
        } else {
            btAction.visibility = GONE
            tvLabel.setPadding(0, 0, 0, context.getDimension(21))
        }
    }

    /**
     * Method to set the icon of the alert
     *
     * @param pResourceId = The icon resource
     */
    fun setIcon(pResourceId: Int) {
        if (pResourceId != 0) {
            ivIcon.setImageDrawable(resources.getDrawable(pResourceId))
            ivIcon.visibility = VISIBLE
        } else {
            ivIcon.visibility = GONE
        }
    }

    /**
     * Method to set the label of the alert
     *
     * @param pLabel - The label resource
     */
    fun setLabel(pLabel: Int) {
        // A resource id of 0 hides the label.
        if (pLabel != 0) {
            tvLabel.setText(pLabel)
            tvLabel.visibility = VISIBLE
        } else {
            tvLabel.visibility = GONE
        }
    }

    /**
     * Method to set the title of the alert from a resource
     *
     * @param pIdResTitle - The title resource
     */
    fun setTitle(pIdResTitle: Int) {
        // A resource id of 0 hides the title. A non-zero id leaves its visibility unchanged.
        if (pIdResTitle != 0) {
            tvTitle.setText(pIdResTitle)
        } else {
            tvTitle.visibility = GONE
        }
    }

    /**
     * Method to set the title of the alert
     *
     * @param pTitle = The title text
     */
    open fun setTitle(pTitle: CharSequence?) {
        if (!TextUtils.isEmpty(pTitle)) {
            tvTitle.text = pTitle
            tvTitle.visibility = VISIBLE
        } else {
            tvTitle.visibility = GONE
        }
    }


    /**
     * Method to set the label of the alert
     *
     * @param pLabel = The label text
     */
    open fun setLabel(pLabel: CharSequence?) {
        if (!TextUtils.isEmpty(pLabel)) {
            tvLabel.text = pLabel
            tvLabel.visibility = VISIBLE
        } else {
            tvLabel.visibility = GONE
        }
    }

}
