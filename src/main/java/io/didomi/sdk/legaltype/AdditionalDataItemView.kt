/*
 * Shows the additional data processing row with the consent switch area hidden and the title
 * indented, filled from the model's additional-data label and summary.
 */
package io.didomi.sdk.legaltype

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import io.didomi.sdk.BaseLegIntView
import com.orange.vvm.R

internal class AdditionalDataItemView : BaseLegIntView() {

    override val legalType: PurposeType
        get() = PurposeType.ADDITIONAL

    override fun setupViews() {
        getConsentContainer().visibility = View.GONE
        context?.let {
            (getTitleContainer().layoutParams as ConstraintLayout.LayoutParams).leftMargin =
                it.resources.getDimensionPixelSize(R.dimen.didomi_item_left_margin)
            // Gives the divider the title container's own LayoutParams object, so the left margin
            // set just above applies to both.
            getDivider().layoutParams = getTitleContainer().layoutParams
        }
    }

    override fun bindDescription() {
        getDescriptionText().text = model.additionalDataProcessingSummary
    }

    override fun bindTitle() {
        getTitleText().text =
            model.additionalDataProcessingLabel.uppercase()
    }
}
