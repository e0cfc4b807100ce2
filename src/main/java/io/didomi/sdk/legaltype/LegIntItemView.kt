/*
 * A list row for the legitimate-interest legal type, with a check box that means "object to
 * legitimate interest" plus a title and a status text beside it. The base class calls applyLayout,
 * which hides the description, anchors both texts to the right of the check box, sets left margins
 * and only then wires listeners through bindListeners. A tap on the row is forwarded to the check
 * box listener. That listener flips the checked state, writes it to the model and refreshes the
 * status text. Focus changes on the row recolor the check box tint and both texts together.
 */
package io.didomi.sdk.legaltype

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import io.didomi.sdk.BaseLegIntView
import com.orange.vvm.R

class LegIntItemView : BaseLegIntView() {

    private fun bindListeners() {

        checkBox.setOnClickListener {
            // The flip happens here because callOnClick from the row runs only this listener,
            // without the check box's own toggle.
            checkBox.isChecked = !checkBox.isChecked
            // Checked means objected, so the model stores state 0 for the selected vendor when
            // checked and 2 when unchecked, then syncs vendor states.
            model.setObjectToLegIntStatus(checkBox.isChecked)
            statusView.text = if (checkBox.isChecked) model.objectToLegitimateInterestOnStatus else model.objectToLegitimateInterestOffStatus
        }

        // The check box means "object", so it is checked unless legitimate interest is enabled (2)
        model.legitimateInterestStateLiveData.value?.let {
            // Only state 2 unchecks the box: 0 or any other code leaves it checked, and a null
            // value leaves the check box as it was.
            checkBox.isChecked = it != 2
        }
        // The status is computed after the checked state is restored, so the text matches the
        // restored box rather than its default.
        statusView.text = if (checkBox.isChecked) model.objectToLegitimateInterestOnStatus else model.objectToLegitimateInterestOffStatus

        titleView.text = model.objectToLegitimateInterestLabel

        // All three views share one focus color and return to the default tint and text colors on
        // blur, so the row reads as one focusable unit.
        constraintLayout.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focused
                CompoundButtonCompat.setButtonTintList(checkBox, ContextCompat.getColorStateList(checkBox.context, R.color.didomi_focused_color))
                titleView.setTextColor(ContextCompat.getColor(containerView.context, R.color.didomi_focused_color))
                statusView.setTextColor(ContextCompat.getColor(containerView.context, R.color.didomi_focused_color))
            } else {
                // Blurred
                CompoundButtonCompat.setButtonTintList(checkBox, ContextCompat.getColorStateList(checkBox.context, R.color.didomi_default_tint_color))
                titleView.setTextColor(ContextCompat.getColor(containerView.context, R.color.didomi_default_text_color))
                statusView.setTextColor(ContextCompat.getColor(containerView.context, R.color.didomi_default_text_color))
            }
        }

        constraintLayout.setOnClickListener { checkBox.callOnClick() }
    }

    override val legalType: PurposeType
        get() = PurposeType.LEGINT

    override fun applyLayout() {
        descriptionView.visibility = View.GONE

        with(ConstraintSet()) {
            // clone copies the current constraints, and the horizontal anchors are cleared before
            // new ones are connected so the old left and right constraints do not compete with the
            // new ones.
            clone(constraintLayout)
            // clear layout constraints
            clear(titleView.id, ConstraintSet.LEFT)
            clear(titleView.id, ConstraintSet.RIGHT)
            clear(statusView.id, ConstraintSet.LEFT)
            clear(statusView.id, ConstraintSet.RIGHT)

            // texts are on the right of the check box
            connect(titleView.id, ConstraintSet.LEFT, checkBox.id, ConstraintSet.RIGHT)
            connect(statusView.id, ConstraintSet.LEFT, checkBox.id, ConstraintSet.RIGHT)
            applyTo(constraintLayout)
        }

        // Margins are applied only while a context is attached. Without one they are skipped, but
        // the listeners below are still bound.
        context?.apply {
            // check box is on left
            val checkboxLayoutParams = checkBox.layoutParams as ConstraintLayout.LayoutParams
            checkboxLayoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.didomi_check_box_margin)
            // Reassigning layoutParams makes the view pick up the changed margin, because editing
            // the object alone does not request a new layout.
            checkBox.layoutParams = checkboxLayoutParams

            // margin on left
            val titleLayoutParams = titleView.layoutParams as ConstraintLayout.LayoutParams
            titleLayoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.didomi_text_margin)
            titleView.layoutParams = titleLayoutParams
            // margin on left
            val statusLayoutParams = statusView.layoutParams as ConstraintLayout.LayoutParams
            statusLayoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.didomi_text_margin)
            statusView.layoutParams = statusLayoutParams
        }
        bindListeners()
    }

    override fun bindSummary() {
        summaryView.text = model.legIntPurposesSummary
    }

    override fun bindTitle() {
        // The header uses the uppercased legitimate-interest label instead of a per-vendor title.
        headerView.text = model.legitimateInterestLabel.uppercase()
    }
}
