/*
 * A list-row view that inflates its own child views and lets callers show or hide a title, a
 * complement, a price, descriptions, a left image, status and level icons, a loading bar, a
 * chevron and a divider. The constructor reads the Ob1ListItem XML attributes in a fixed order,
 * and the public setters apply the same visibility rules at runtime. The order matters because the
 * views overlap: a complement or a visible level hides the status, chevron and level icons, but a
 * status, level or chevron applied after it can show them again. The fields status and
 * chevronColorResource/hasChevronColor are kept so that setEnabled can restore the enabled colors
 * after the item was disabled.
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
import com.orange.ob1.R
import com.orange.ob1.extensions.getAttrColor
import com.orange.ob1.extensions.getAttrResourceId

class Ob1ListItem : ConstraintLayout {
    /* Level currently displayed by the item */
    private var level: StepLevel? = null

    /* Status currently displayed by the item */
    private var status: StatusType? = null

    /* Allows the item to display a separator (divider) */
    private lateinit var vSeparator: View

    /* Allows the item to display an image on the far left */
    lateinit var ivDrawableLeft: ImageView
        /**
         * The setter is private; initViews assigns each of these child views once, so they must
         * not be read before initViews has run.
         */
        private set

    /* Item level */
    lateinit var ivLevel: ImageView
        private set

    /* Item status */
    lateinit var ivStatus: ImageView
        private set

    /* Loading indicator of the item status */
    lateinit var pbLoading: ProgressBar
        private set

    /* Chevron of the item */
    lateinit var ivChevron: ImageView
        private set

    /* Variable Title */
    lateinit var tvTitle: TextView
        private set

    /* Variable complement */
    lateinit var tvComplement: TextView
        private set

    /* Variable price */
    lateinit var tvPrice: TextView
        private set

    /* Detail variable */
    lateinit var tvDescription: TextView
        private set

    /* Detail variable for the second line */
    lateinit var tvDescriptionSecondary: TextView
        private set

    /* Image size default = NORMAL */
    private var imageSize: ItemSize = ItemSize.NORMAL

    /* Custom chevron color */
    private var chevronColorResource = -1

    /* Whether a custom chevron color is set */
    private var hasChevronColor = false

    /**
     * Only this two-argument constructor exists, so the item is built from XML or from code that
     * passes an AttributeSet.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Ob1ListItem)

        /* Initializing view */
        initViews(context)

        // View and ConstraintLayout each keep their own minimum height, so the list_item_height
        // dimension is applied to both.
        minimumHeight = resources.getDimension(R.dimen.list_item_height).toInt()
        minHeight = resources.getDimension(R.dimen.list_item_height).toInt()

        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemBackground)) {
            // The clickableBackground attribute is passed as the fallback in case the attribute's
            // value is not a resource reference.
            setBackgroundResource(typedArray.getResourceId(
                R.styleable.Ob1ListItem_ListItemBackground,
                context.getAttrResourceId(R.attr.clickableBackground)
            ))
        } else {
            setBackgroundResource(context.getAttrResourceId(R.attr.clickableBackground))
        }

        /* Retrieving attributes values */
        val title = typedArray.getString(R.styleable.Ob1ListItem_ListItemTitle)
        val complement = typedArray.getString(R.styleable.Ob1ListItem_ListItemComplement)
        val detail = typedArray.getString(R.styleable.Ob1ListItem_ListItemDescription)
        // An empty or missing title leaves whatever text the inflated layout holds, and the title
        // stays visible.
        if (TextUtils.isEmpty(title).not()) {
            tvTitle.text = title
        }
        // A non-empty complement hides the status, chevron and level icons here, but the status,
        // level and chevron attributes read below can make them visible again.
        setComplement(complement)

        val price = typedArray.getString(R.styleable.Ob1ListItem_ListItemPrice)
        if (TextUtils.isEmpty(price).not()) {
            tvPrice.visibility = VISIBLE
            tvPrice.text = price
        } else {
            tvPrice.visibility = GONE
        }

        if (TextUtils.isEmpty(detail).not()) {
            tvDescription.visibility = VISIBLE
            tvDescription.text = detail
        } else {
            tvDescription.visibility = GONE
        }

        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemStatus)) {
            val statusVal = typedArray.getInt(R.styleable.Ob1ListItem_ListItemStatus, 0)
            // The attribute value is used as an ordinal of StatusType, so it must lie between 0
            // and the number of constants minus 1, or values() indexing throws.
            setStatus(StatusType.values()[statusVal])
        }

        // setLevel ignores null, so this call leaves the level icon as inflated and keeps the
        // stored level null.
        this.setLevel(null)
        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemLevel)) {
            val levelVal = typedArray.getInt(R.styleable.Ob1ListItem_ListItemLevel, 0)
            // A level with a non-zero levelRes hides the complement, status and chevron, and
            // setLevel resets the description color that setStatus chose a few lines above.
            this.setLevel(StepLevel.values()[levelVal])
        }

        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemChevron)) {
            val visibility = typedArray.getBoolean(R.styleable.Ob1ListItem_ListItemChevron, false)
            // Without this attribute, the chevron keeps the visibility from the inflated layout,
            // unless a complement hid it earlier.
            ivChevron.visibility = if (visibility) View.VISIBLE else View.GONE
        }

        /* Handle icon image on the far left of the control */
        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemDrawableLeft)) {
            val drawable = typedArray.getDrawable(R.styleable.Ob1ListItem_ListItemDrawableLeft)
            ivDrawableLeft.setImageDrawable(drawable)
            ivDrawableLeft.visibility = View.VISIBLE
        } else {
            ivDrawableLeft.visibility = View.GONE
        }

        /* Separator Display */
        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemDivider)) {
            // The default true never applies, because the value is read only when the attribute is
            // present.
            val visible = typedArray.getBoolean(R.styleable.Ob1ListItem_ListItemDivider, true)
            setSeparatorVisible(visible)
        }

        /* Specifying the size of the image */
        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemImageSize)) {
            val sizeVal = typedArray.getInt(R.styleable.Ob1ListItem_ListItemImageSize, 1)
            // The value is an ordinal of ItemSize; setImageSize stores it so that the size step at
            // the end of the constructor uses it too.
            setImageSize(ItemSize.values()[sizeVal])
        }

        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemTitleMaxLines)) {
            val maxLines = typedArray.getInt(R.styleable.Ob1ListItem_ListItemTitleMaxLines, 0)
            // A value of 0 keeps the maxLines from the layout instead of setting a limit of zero.
            if (maxLines != 0) {
                tvTitle.maxLines = maxLines
            }
        }

        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemDescriptionMaxLines)) {
            val maxLines = typedArray.getInt(R.styleable.Ob1ListItem_ListItemDescriptionMaxLines, 0)
            if (maxLines != 0) {
                tvDescription.maxLines = maxLines
            }
        }

        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemChevronColor)) {
            val chevronColor =
                typedArray.getColor(R.styleable.Ob1ListItem_ListItemChevronColor, 0xff000000.toInt())
            // The color goes through setResourceColorChevron so that hasChevronColor is set and
            // setEnabled(true) can apply the color again later.
            setResourceColorChevron(chevronColor)
        }

        /* Changing the default color of image on the far left */
        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemDrawableLeftColor)) {
            // ImageView.setColorFilter(int) tints with PorterDuff SRC_ATOP, unlike the SRC_IN mode
            // used for the chevron and status icons.
            val drawableColor = typedArray.getInt(R.styleable.Ob1ListItem_ListItemDrawableLeftColor, 0xff000000.toInt())
            ivDrawableLeft.setColorFilter(
                drawableColor
            )
        }

        /* Handling indentation */
        if (typedArray.hasValue(R.styleable.Ob1ListItem_ListItemPaddingLeft) && typedArray.hasValue(
                R.styleable.Ob1ListItem_ListItemPaddingRight)) {
            // Padding is replaced only when both sides are given; it overrides the margin_base
            // padding set in initViews, and top and bottom padding become 0.
            setPadding(typedArray.getDimensionPixelSize(R.styleable.Ob1ListItem_ListItemPaddingLeft, 0),
                0,
                typedArray.getDimensionPixelSize(R.styleable.Ob1ListItem_ListItemPaddingRight, 0),
                0)
        }

        // This applies the current imageSize (NORMAL unless the attribute changed it) to the left
        // image's layout params, so the image is square in either case.
        val imageSizePx = context.resources.getDimensionPixelSize(imageSize.sizeRes)
        ivDrawableLeft.layoutParams.width = imageSizePx
        ivDrawableLeft.layoutParams.height = imageSizePx

        // Free all the resources used for attributes
        typedArray.recycle()
    }

    /* Initializing view */
    private fun initViews(context: Context) {
        // With attachToRoot true, inflate returns this item itself, so each findViewById below
        // searches the children that were just added.
        val view = LayoutInflater.from(context).inflate(R.layout.ob1list_item_theme, this, true)
        ivStatus = view.findViewById(R.id.ob1_list_item_iv_status)
        pbLoading = view.findViewById(R.id.ob1_list_item_pb_loading)
        ivLevel = view.findViewById(R.id.ob1_list_item_iv_level)
        ivChevron = view.findViewById(R.id.ob1_list_item_iv_chevron)
        ivDrawableLeft = view.findViewById(R.id.ob1_list_item_iv_left_drawable)
        tvTitle = view.findViewById(R.id.ob1_list_item_tv_title)
        tvComplement = view.findViewById(R.id.ob1_list_item_tv_complement)
        tvDescription = view.findViewById(R.id.ob1_list_item_tv_description)
        tvDescriptionSecondary = view.findViewById(R.id.ob1_list_item_tv_description_secondary)
        tvPrice = view.findViewById(R.id.ob1_list_item_tv_price)
        vSeparator = view.findViewById(R.id.ob1_list_item_v_separator)

        // Starting with INIT makes status non-null and sets the description color and the loading
        // bar to match from construction onward.
        setStatus(StatusType.INIT)

        isFocusable = true

        // The default horizontal padding is margin_base on both sides; the constructor replaces it
        // only when both padding attributes are set.
        setPadding(resources.getDimension(R.dimen.margin_base).toInt(),
            0,
            resources.getDimension(R.dimen.margin_base).toInt(),
            0)
    }

    /**
     * Clears the chevron tint and the stored custom color, so a later setEnabled(true) leaves the
     * chevron untinted until setResourceColorChevron is called again.
     */
    fun resetChevronColor() {
        ivChevron.clearColorFilter()
        // Once cleared, no chevron color is reapplied by setEnabled(true).
        this.chevronColorResource = 0
        this.hasChevronColor = false
    }

    /**
     * Allows you to display the separator (divider) of the item
     */
    fun setSeparatorVisible(visible: Boolean) {
        vSeparator.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Returns the separator (divider) of the item
     */
    fun getvSeparator(): View {
        return vSeparator
    }

    /**
     * Shows the complement text and hides the status, chevron and level icons
     */
    fun setComplement(complement: String?) {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the complement; that
        // branch leaves the other icons as they are.
        if (TextUtils.isEmpty(complement).not()) {
            tvComplement.visibility = View.VISIBLE
            ivStatus.visibility = View.GONE
            ivChevron.visibility = View.GONE
            ivLevel.visibility = View.GONE
            tvComplement.text = complement
        } else {
            tvComplement.visibility = View.GONE
        }
    }

    /**
     * Allows you to set the Item description
     */
    fun setDescription(description: String?) {
        if (TextUtils.isEmpty(description).not()) {
            tvDescription.visibility = View.VISIBLE
            tvDescription.text = description
        } else {
            tvDescription.visibility = View.GONE
        }
    }

    /**
     * Allows you to set the picture to be displayed on the far left of the item
     */
    fun setDrawableLeft(drawable: Drawable?) {
        if (drawable != null) {
            ivDrawableLeft.setImageDrawable(drawable)
            ivDrawableLeft.visibility = View.VISIBLE
        } else {
            ivDrawableLeft.visibility = View.GONE
        }
    }

    /**
     * Updates the colors of the chevron, texts and status icon for the enabled state
     */
    override fun setEnabled(enabled: Boolean) {
        // The base call comes first so isEnabled already reports the new state while the colors
        // are updated.
        super.setEnabled(enabled)
        if (enabled) {
            ivStatus.clearColorFilter()
            // Without a custom chevron color, the chevron filter is cleared.
            if (hasChevronColor) {
                // The color stored by setResourceColorChevron is applied again, because disabling
                // overwrote the chevron's filter with the disabled color.
                ivChevron.setColorFilter(chevronColorResource, PorterDuff.Mode.SRC_IN)
            } else {
                resetChevronColor()
            }

            tvTitle.setTextColor(context.getAttrColor(R.attr.itemTitleTextColor))
            // The description color follows the current status's colorRes, the same color
            // setStatus applies.
            if (status != null) {
                tvDescription.setTextColor(context.getAttrColor(status!!.colorRes))
            } else {
                tvDescription.setTextColor(context.getAttrColor(R.attr.itemDescriptionStatusColor))
            }
        } else {
            // While disabled, the chevron, title, description and status icon all use
            // itemTitleDisabledTextColor; the custom chevron color stays stored for the next
            // enable.
            ivChevron.setColorFilter(context.getAttrColor(R.attr.itemTitleDisabledTextColor), PorterDuff.Mode.SRC_IN)
            tvTitle.setTextColor(context.getAttrColor(R.attr.itemTitleDisabledTextColor))
            tvDescription.setTextColor(context.getAttrColor(R.attr.itemTitleDisabledTextColor))
            ivStatus.setColorFilter(context.getAttrColor(R.attr.itemTitleDisabledTextColor), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Sets the size of the image in the start
     */
    fun setImageSize(imageSize: ItemSize) {
        this.imageSize = imageSize
        // getDimensionPixelSize converts the size's dimension resource to whole pixels, and the
        // same value sets width and height so the image stays square.
        val imageSizePx = context.resources.getDimensionPixelSize(this.imageSize.sizeRes)
        ivDrawableLeft.layoutParams.width = imageSizePx
        ivDrawableLeft.layoutParams.height = imageSizePx
    }

    /**
     * Sets the level icon
     */
    fun setLevel(level: StepLevel?) {
        // A null level returns without changing the stored level or any view.
        if (level != null) {
            this.level = level
            val levelRes = this.level!!.levelRes
            // A levelRes of 0 only hides the level icon; it does not bring back the complement,
            // status or chevron hidden by an earlier level.
            if (levelRes == 0) {
                ivLevel.visibility = View.GONE
            } else {
                ivLevel.visibility = View.VISIBLE
                this.tvComplement.visibility = View.GONE
                this.ivStatus.visibility = View.GONE
                this.ivChevron.visibility = View.GONE
                ivLevel.setImageResource(levelRes)
            }

            // This runs for every non-null level and replaces any status-specific description
            // color with itemDescriptionStatusColor.
            tvDescription.setTextColor(context.getAttrColor(R.attr.itemDescriptionStatusColor))
        }
    }

    /**
     * Allows you to manage the item price
     */
    fun setPrice(price: String?) {
        if (TextUtils.isEmpty(price).not()) {
            tvPrice.visibility = View.VISIBLE
            tvPrice.text = price
        } else {
            tvPrice.visibility = View.GONE
        }
    }

    /**
     * Allows you to change the color of the chevron from a color value
     */
    fun setResourceColorChevron(chevronColorResource: Int) {
        // The value is a color, not a resource id; it is stored for setEnabled, and SRC_IN tints
        // only the chevron's opaque pixels.
        this.chevronColorResource = chevronColorResource
        this.hasChevronColor = true
        ivChevron.setColorFilter(this.chevronColorResource, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Allows you to set the status icon of your choice
     */
    fun setStatus(status: StatusType?) {
        if (status != null) {
            this.status = status

            // iconRes is resolved through getAttrResourceId before use; a value of 0 means the
            // status has no icon.
            val statusRes = this.status!!.iconRes
            if (statusRes == 0) {
                ivStatus.visibility = View.GONE
            } else {
                ivStatus.visibility = View.VISIBLE
                ivStatus.setImageResource(context.getAttrResourceId(statusRes))
            }

            // Each status carries its own description color; setEnabled(false) later overrides it
            // with the disabled color.
            tvDescription.setTextColor(context.getAttrColor(this.status!!.colorRes))
            // The loading bar is shown only for LOADING, so moving from LOADING to any other
            // status hides it again.
            pbLoading.visibility = if (this.status == StatusType.LOADING) View.VISIBLE else View.GONE
        }
    }

    /**
     * Allows you to manage the header of the item
     */
    fun setTitle(title: String?) {
        // Unlike the constructor, this setter hides the title when given null or "".
        if (TextUtils.isEmpty(title).not()) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        } else {
            tvTitle.visibility = View.GONE
        }
    }
}
