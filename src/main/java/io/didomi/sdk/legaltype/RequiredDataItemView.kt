/*
 * Shows the required data processing row with the consent switch area hidden, the title indented,
 * and the divider aligned with it, filled from the model's required label and essential purposes
 * summary.
 */
package io.didomi.sdk.legaltype

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import io.didomi.sdk.BaseLegIntView
import com.orange.vvm.R

internal class RequiredDataItemView : BaseLegIntView() {

    override val legalType: PurposeType
        get() = PurposeType.REQUIRED

    override fun setupViews() {
        // Hides the consent switch area for this row type.
        getConsentContainer().visibility = View.GONE
        context?.let {
            (getTitleContainer().layoutParams as ConstraintLayout.LayoutParams).leftMargin =
                it.resources.getDimensionPixelSize(R.dimen.didomi_item_left_margin)
            // The divider takes the title container's left margin, so both keep the
            // same alignment.
            (getDivider().layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                (getTitleContainer().layoutParams as ConstraintLayout.LayoutParams).leftMargin
        }
    }

    override fun bindDescription() {
        getDescriptionText().text = model.essentialPurposesSummary
    }

    override fun bindTitle() {
        getTitleText().text = model.requiredDataProcessingLabel.uppercase()
    }
}
