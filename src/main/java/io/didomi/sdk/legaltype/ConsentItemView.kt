/*
 * Shows the consent row with a switch whose starting state comes from the model's consent
 * LiveData. Toggling the switch writes the new status back through setConsentStatus and swaps the
 * on/off label. The row also recolours its texts on focus, and clicks anywhere on the container
 * are forwarded to the switch.
 */
package io.didomi.sdk.legaltype

import android.view.View
import androidx.core.content.ContextCompat
import io.didomi.sdk.BaseLegIntView
import com.orange.vvm.R
import io.didomi.sdk.switchlibrary.RMSwitch
import io.didomi.sdk.ui.helpers.SwitchColorHelper

internal class ConsentItemView : BaseLegIntView() {

    override val legalType: PurposeType
        get() = PurposeType.CONSENT

    override fun setupViews() {
        getDivider().visibility = View.GONE
        // Applies the alternate switch colours before the checked state is set.
        SwitchColorHelper.companion.applyAlternateColors(getConsentSwitch())

        val selectedRawVendor: Int? = model.consentStateLiveData.value
        // The switch starts checked only when the stored value equals 2; null or any other value
        // leaves it unchecked.
        getConsentSwitch().isChecked = selectedRawVendor == 2
        getConsentStatusText().text = if (getConsentSwitch().isChecked) model.purposesOnLabel
        else model.purposesOffLabel

        // Each toggle updates both the model and the status label, so the two stay in step after
        // the initial read.
        getConsentSwitch().addSwitchObserver(object : RMSwitch.RMSwitchObserver {
            override fun onCheckStateChange(rms: RMSwitch?, isChecked: Boolean) {
                model.setConsentStatus(isChecked)
                getConsentStatusText().text = if (isChecked) model.purposesOnLabel
                else model.purposesOffLabel
            }
        })
        getConsentTitleText().text = model.consentLabel2

        // Focus paints the consent title and status in the focused colour, and losing focus
        // restores the default colour for both.
        getConsentContainer().onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    getConsentTitleText().setTextColor(
                        ContextCompat.getColor(
                            getRootLayout().context,
                            R.color.didomi_focused_text_color
                        )
                    )
                    getConsentStatusText().setTextColor(
                        ContextCompat.getColor(
                            getRootLayout().context,
                            R.color.didomi_focused_text_color
                        )
                    )

                } else {
                    getConsentTitleText().setTextColor(
                        ContextCompat.getColor(
                            getRootLayout().context,
                            R.color.didomi_default_text_color
                        )
                    )
                    getConsentStatusText().setTextColor(
                        ContextCompat.getColor(
                            getRootLayout().context,
                            R.color.didomi_default_text_color
                        )
                    )
                }
            }

        // Makes the whole container act as the switch by forwarding its clicks.
        getConsentContainer().setOnClickListener { getConsentSwitch().callOnClick() }
    }

    override fun bindDescription() {
        getDescriptionText().text = model.consentPurposesSummary
    }

    override fun bindTitle() {
        getTitleText().text = model.consentLabel.uppercase()
    }
}
