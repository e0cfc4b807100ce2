/*
 * A price block that picks one of four layouts from the density and side attributes and inflates
 * it into itself. It shows a current price, an optional struck-through old price, a conditions
 * line and a per-period label. Density and side are read first because inflateLayout depends on
 * them; the views are bound next, and only then are the remaining attributes applied through the
 * public setters. The from and old-price views may be absent from a layout, so they are nullable,
 * and setOldPrice does nothing when its view is missing.
 */
package com.orange.ob1.ui

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import design.ob1.core.R
import design.ob1.core.utils.PriceFormatter
import java.io.Serializable

class Ob1PriceItem(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    enum class Period {
        DAY, WEEK, MONTH, YEAR
    }

    enum class Density : Serializable {
        NORMAL, COMPACT
    }

    enum class Side : Serializable {
        LEFT, RIGHT
    }

    private var recurrent = true
    private var period = Period.MONTH
    private var density = Density.NORMAL
    private var side = Side.LEFT

    var tvConditions: TextView
        private set
    var tvPrice: TextView
        private set
    var tvOldPrice: TextView? = null
        private set
    var tvReccurent: TextView
        private set
    var tvFrom: TextView? = null
        private set

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.Ob1PriceItem)

        // Attribute values are used as enum ordinals, so 0 means NORMAL and 1 means COMPACT. An
        // index outside the enum's range throws ArrayIndexOutOfBoundsException.
        if (a.hasValue(R.styleable.Ob1PriceItem_density)) {
            val index = a.getInt(R.styleable.Ob1PriceItem_density, 0)
            density = Density.values()[index]
        }
        if (a.hasValue(R.styleable.Ob1PriceItem_side)) {
            val index = a.getInt(R.styleable.Ob1PriceItem_side, 0)
            side = Side.values()[index]
        }

        inflateLayout()
        // Cast to a nullable type so that a layout without this view leaves the field null instead
        // of throwing.
        tvFrom = findViewById(R.id.ob1_price_item_tv_from) as TextView?
        tvPrice = findViewById(R.id.ob1_price_item_tv_price) as TextView
        tvReccurent = findViewById(R.id.ob1_price_item_tv_permonth) as TextView
        tvOldPrice = findViewById(R.id.ob1_price_item_tv_old_price) as TextView?
        tvConditions = findViewById(R.id.ob1_price_item_tv_conditions) as TextView
        // Only the old price gets the strike-through flag, which is OR-ed in so that existing
        // paint flags stay.
        tvOldPrice?.run {
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        // Without a period attribute, the label keeps whatever text the layout gives it rather
        // than the MONTH default held in the field.
        if (a.hasValue(R.styleable.Ob1PriceItem_period)) {
            val index = a.getInt(R.styleable.Ob1PriceItem_period, 0)
            period = Period.values()[index]
            setPeriod(period)
        }
        if (a.hasValue(R.styleable.Ob1PriceItem_reccurent)) setReccurent(a.getBoolean(R.styleable.Ob1PriceItem_reccurent,
                true))
        if (a.hasValue(R.styleable.Ob1PriceItem_price)) setPrice(a.getInt(R.styleable.Ob1PriceItem_price, 0))
        if (a.hasValue(R.styleable.Ob1PriceItem_oldPrice)) setOldPrice(a.getInt(R.styleable.Ob1PriceItem_oldPrice, 0))
        if (a.hasValue(R.styleable.Ob1PriceItem_conditions)) setConditions(a.getString(R.styleable.Ob1PriceItem_conditions))
        a.recycle()
    }


    private fun formatAmount(amount: Int): String {
        return if (amount == 0) {
            "gratuit"
        } else {
            PriceFormatter.formatPrice(amount)
        }
    }

    fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        val id = when (density) {
            Density.NORMAL -> when (side) {
                Side.LEFT -> R.layout.ob1_price_item_left
                Side.RIGHT -> R.layout.ob1_price_item_right
            }
            Density.COMPACT -> when (side) {
                Side.LEFT -> R.layout.ob1_price_item_left_compact
                Side.RIGHT -> R.layout.ob1_price_item_right_compact
            }
        }
        // Passing this as the parent attaches the inflated children directly, so init can find
        // them with findViewById.
        inflater.inflate(id, this)

    }

    fun setConditions(text: String?) {
        tvConditions.text = text
    }

    fun setOldPrice(amount: Int) {
        // Does nothing when the chosen layout has no old-price view.
        tvOldPrice?.let {
            val amountS = formatAmount(amount) + context.resources.getString(R.string.ob1_currency)
            it.text = amountS
        }
    }

    fun setPeriod(period: Period) {
        when (period) {
            Period.DAY -> tvReccurent.text = context.getString(R.string.ob1_per_day)
            Period.WEEK -> tvReccurent.text = context.getString(R.string.ob1_per_week)
            Period.MONTH -> tvReccurent.text = context.getString(R.string.ob1_per_month)
            Period.YEAR -> tvReccurent.text = context.getString(R.string.ob1_per_year)
        }
    }

    fun setPrice(amount: Int) {
        // Example: 0 becomes "gratuit" followed by the currency string. Any other amount goes
        // through PriceFormatter first and then gets the same suffix.
        val amountS = formatAmount(amount) + context.resources.getString(R.string.ob1_currency)
        tvPrice.text = amountS
    }


    fun setReccurent(reccurent: Boolean) {
        // Only visibility changes; the period text set by setPeriod stays as it was.
        this.recurrent = reccurent
        tvReccurent.visibility = if (this.recurrent) VISIBLE else GONE
    }
}
