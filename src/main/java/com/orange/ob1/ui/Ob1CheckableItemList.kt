/*
 * A RelativeLayout base for list rows that show a title, an optional description, a separator and
 * a child that is both a View and Checkable. Subclasses must assign these views in initViews
 * through the protected setters, because the constructor calls initViews first and then uses
 * tvTitle and tvDescription with !!. Styled attributes are then applied in order, and the typed
 * array is recycled. Clicks always go through one ClickDispatcher, which runs the external
 * listener and then the internal one. setEnabled passes the state to the root layout, the text
 * colours and the checkable.
 */
package com.orange.ob1.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.RelativeLayout
import android.widget.TextView
import com.orange.ob1.R
import com.orange.ob1.utils.ThemeUtils

abstract class Ob1CheckableItemList<T> : RelativeLayout where T : View, T : Checkable {

    private var rootLayout: RelativeLayout? = null

    private var tvTitle: TextView? = null

    private var tvDescription: TextView? = null

    private var vSeparator: View? = null

    private var checkable: T? = null

    /**
     * Registered once with super.setOnClickListener, so later calls to the overridden
     * setOnClickListener only change what this dispatcher forwards to.
     */
    private val clickDispatcher = ClickDispatcher()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Every attribute read below happens before a.recycle(), after which the array must not be
        // used.
        val a = this.context.obtainStyledAttributes(attrs, R.styleable.Ob1CheckableItemList)

        // Must run before any view is touched: if a subclass leaves tvTitle or tvDescription null,
        // the !! calls below throw NullPointerException.
        initViews(context)

        setMinimumHeight(resources.getDimension(R.dimen.ob1_item_min_height).toInt())
        // Default horizontal padding with zero vertical padding. It is replaced below only when
        // both paddingLeft and paddingRight are given.
        setPadding(resources.getDimension(R.dimen.ob1_item_horizontal_padding).toInt(), 0, resources.getDimension(R.dimen.ob1_item_horizontal_padding).toInt(), 0)

        if (a.hasValue(R.styleable.Ob1CheckableItemList_background))
            // The theme's ob1ItemBackground is used here only as the getResourceId default; the
            // else branch uses it when the attribute is absent.
            setBackgroundResource(a.getResourceId(R.styleable.Ob1CheckableItemList_background, ThemeUtils.getAttrResId(context, R.attr.ob1ItemBackground)))
        else
            setBackgroundResource(ThemeUtils.getAttrResId(context, R.attr.ob1ItemBackground))

        val title = a.getString(R.styleable.Ob1CheckableItemList_title)
        val description = a.getString(R.styleable.Ob1CheckableItemList_description)

        if (!TextUtils.isEmpty(title))
            tvTitle!!.setText(title)

        // A missing or empty description uses GONE, so the row takes no space for it.
        if (!TextUtils.isEmpty(description)) {
            tvDescription!!.visibility = View.VISIBLE
            tvDescription!!.setText(description)
        } else
            tvDescription!!.visibility = View.GONE

        // Without the attribute, the separator keeps the visibility its layout gave it.
        if (a.hasValue(R.styleable.Ob1CheckableItemList_showSeparator))
            setSeparatorVisible(a.getBoolean(R.styleable.Ob1CheckableItemList_showSeparator, true))

        if (a.hasValue(R.styleable.Ob1CheckableItemList_titleMaxLines)) {
            // 0 means the layout's maxLines is kept. For example, titleMaxLines=2 caps the title
            // at two lines.
            val titleMaxLines = a.getInt(R.styleable.Ob1CheckableItemList_titleMaxLines, 0)
            if (titleMaxLines != 0)
                tvTitle!!.maxLines = titleMaxLines
        }
        if (a.hasValue(R.styleable.Ob1CheckableItemList_descriptionMaxLines)) {
            val descMaxLines = a.getInt(R.styleable.Ob1CheckableItemList_descriptionMaxLines, 0)
            if (descMaxLines != 0)
                tvDescription!!.maxLines = descMaxLines
        }

        // Both sides are required, so giving only paddingLeft keeps the default padding on both
        // sides.
        if (a.hasValue(R.styleable.Ob1CheckableItemList_paddingLeft) && a.hasValue(R.styleable.Ob1CheckableItemList_paddingRight))
            setPadding(a.getDimensionPixelSize(R.styleable.Ob1CheckableItemList_paddingLeft, 0), 0, a.getDimensionPixelSize(R.styleable.Ob1CheckableItemList_paddingRight, 0), 0)

        if (a.hasValue(R.styleable.Ob1CheckableItemList_enabled))
            // Calls the override below, so the text colours and the checkable are updated as well.
            setEnabled(a.getBoolean(R.styleable.Ob1CheckableItemList_enabled, true))

        if (a.hasValue(R.styleable.Ob1CheckableItemList_checked))
            // Does nothing unless initViews has set checkable.
            setChecked(a.getBoolean(R.styleable.Ob1CheckableItemList_checked, true))

        a.recycle()

        super.setOnClickListener(clickDispatcher)
    }

    /**
     * Initialize the views from the current layout
     *
     * @param context the view's context
     */
    abstract fun initViews(context: Context)

    fun setSeparatorVisible(visible: Boolean) {
        vSeparator!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Returns false when no checkable has been set.
     */
    fun getChecked(): Boolean = checkable?.isChecked ?: false

    fun setChecked(checked: Boolean) {
        checkable?.isChecked = checked
    }

    fun getRootLayout(): RelativeLayout? = rootLayout
    protected fun setRootLayout(rootLayout: RelativeLayout?) {
        this.rootLayout = rootLayout
    }
    fun getTvTitle(): TextView? = tvTitle
    protected fun setTvTitle(tvTitle: TextView?) {
        this.tvTitle = tvTitle
    }
    fun getTvDescription(): TextView? = tvDescription
    protected fun setTvDescription(tvDescription: TextView?) {
        this.tvDescription = tvDescription
    }
    fun getVSeparator(): View? = vSeparator
    /**
     * Same field as getVSeparator under a second accessor name.
     */
    fun getvSeparator(): View? = vSeparator
    protected fun setVSeparator(vSeparator: View?) {
        this.vSeparator = vSeparator
    }
    fun getCheckable(): T? = checkable
    protected fun setCheckable(checkable: T?) {
        this.checkable = checkable
    }

    /**
     * Null and "" both hide the description view. Unlike the constructor, this uses safe calls, so
     * it does nothing when tvDescription is null.
     */
    fun setDescription(description: String?) {
        if (!TextUtils.isEmpty(description)) {
            tvDescription?.visibility = View.VISIBLE
            tvDescription?.text = description
        } else
            tvDescription?.visibility = View.GONE
    }

    /**
     * Colours are resolved from the current theme attributes on every call, so the disabled and
     * enabled colours follow the theme.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        rootLayout?.isEnabled = enabled

        if (enabled) {
            tvTitle!!.setTextColor(ThemeUtils.getAttrColor(context, R.attr.ob1TextColorPrimary))
            tvDescription!!.setTextColor(ThemeUtils.getAttrColor(context, R.attr.ob1TextColorSecondary))
        } else {
            tvTitle!!.setTextColor(ThemeUtils.getAttrColor(context, R.attr.ob1TextColorDisabled))
            tvDescription!!.setTextColor(ThemeUtils.getAttrColor(context, R.attr.ob1TextColorDisabled))
        }

        checkable?.isEnabled = enabled
    }

    /**
     * The internal listener is kept apart from the public one, so callers of setOnClickListener do
     * not replace it.
     */
    internal fun setInternalOnClickListener(listener: View.OnClickListener?) {
        clickDispatcher.setInternalListener(listener)
    }
    override fun setOnClickListener(listener: View.OnClickListener?) {
        clickDispatcher.setListener(listener)
    }

    /**
     * A resId of 0 counts as "no description" and hides the view.
     */
    fun setDescription(resId: Int) {
        if (resId != 0) {
            tvDescription?.visibility = View.VISIBLE
            tvDescription?.setText(resId)
        } else
            tvDescription?.visibility = View.GONE
    }

    /**
     * Click dispatcher system in order to be able to handle clickability internally or
     * via the external implementation
     */
    inner class ClickDispatcher : View.OnClickListener {

        private var listener: OnClickListener? = null

        private var internalListener: OnClickListener? = null

        fun setListener(listener: OnClickListener?) {
            this.listener = listener
        }

        fun setInternalListener(internalListener: OnClickListener?) {
            this.internalListener = internalListener
        }


        /**
         * The external listener runs before the internal one, and either may be null and is then
         * skipped.
         */
        override fun onClick(v: View) {
            listener?.onClick(v)
            internalListener?.onClick(v)
        }
    }
}
