/*
 * A pass row that inflates a fixed layout into itself and shows a title, a description, a price
 * and a per-period label. The constructor reads XML attributes and routes them through the same
 * public setters that callers use, so the views must be looked up before any setter runs. The
 * amount and the recurrent flag share control of the period label's visibility. setAmount hides it
 * for zero and otherwise re-applies the stored flag, while setReccurent sets it directly, so
 * whichever of the two runs last decides.
 */
package com.orange.ob1.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import design.ob1.core.R
import design.ob1.core.utils.PriceFormatter

class Ob1PassItem(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private var recurrent = true
    private var period = Period.month

    lateinit var tvTitle: TextView
        private set
    lateinit var tvDescription: TextView
        private set
    lateinit var tvAmount: TextView
        private set
    lateinit var tvReccurent: TextView
        private set
    lateinit var ivChevron: ImageView
        private set
    lateinit var tvMoney: TextView
        private set

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.Ob1PassItem)
        // Views are bound before the setters below run, since reading a lateinit field before it
        // is assigned throws.
        initViews(context)
        val title = a.getString(R.styleable.Ob1PassItem_title)
        val description = a.getString(R.styleable.Ob1PassItem_description)
        // A null or empty title or description attribute is skipped, leaving the layout's own text
        // in place.
        if (!TextUtils.isEmpty(title)) setTitle(title)
        if (!TextUtils.isEmpty(description)) setDescription(description)
        if (a.hasValue(R.styleable.Ob1PassItem_amount)) {
            setAmount(a.getInt(R.styleable.Ob1PassItem_amount, 0))
        }
        if (a.hasValue(R.styleable.Ob1PassItem_reccurent)) {
            setReccurent(a.getBoolean(R.styleable.Ob1PassItem_reccurent, true))
        }
        a.recycle()
    }

    private fun formatAmount(amount: Int): String {
        return if (amount == 0) {
            "gratuit"
        } else {
            PriceFormatter.formatPrice(amount)
        }
    }

    private fun initViews(context: Context) {
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the newly attached children.
        val root = LayoutInflater.from(context).inflate(R.layout.ob1_pass_item, this, true)
        tvTitle = root.findViewById(R.id.ob1_pass_item_tv_title) as TextView
        tvDescription = root.findViewById(R.id.ob1_pass_item_tv_description) as TextView
        tvAmount = root.findViewById(R.id.ob1_pass_item_tv_price) as TextView
        tvReccurent = root.findViewById(R.id.ob1_pass_item_tv_price_reccurent) as TextView
        ivChevron = root.findViewById(R.id.ob1_pass_item_chevron) as ImageView
        tvMoney = root.findViewById(R.id.ob1_pass_item_tv_price_euro) as TextView
        root.isClickable = true
    }

    fun setAmount(amount: Int) {
        tvAmount.text = formatAmount(amount)
        // Example: setAmount(0) shows "gratuit" and hides the currency and period labels. A later
        // setAmount(500) shows the currency label again and restores the period label only if
        // recurrent is still true.
        if (amount == 0) {
            tvMoney.visibility = GONE
            tvReccurent.visibility = GONE
        } else {
            tvMoney.visibility = VISIBLE
            setReccurent(recurrent)
        }
    }

    fun setDescription(description: String?) {
        tvDescription.text = description
    }

    fun setPeriod(period: Period) {
        when (period) {
            Period.day -> tvReccurent.text = context.getString(R.string.ob1_per_day)
            Period.week -> tvReccurent.text = context.getString(R.string.ob1_per_week)
            Period.month -> tvReccurent.text = context.getString(R.string.ob1_per_month)
            Period.year -> tvReccurent.text = context.getString(R.string.ob1_per_year)
        }
    }

    fun setReccurent(reccurent: Boolean) {
        // The flag is kept so that setAmount can restore the label's visibility after a nonzero
        // amount.
        this.recurrent = reccurent
        tvReccurent.visibility = if (this.recurrent) VISIBLE else GONE
    }

    fun setTitle(title: String?) {
        tvTitle.text = title
    }

    enum class Period {
        day,
        week,
        month,
        year
    }
}
