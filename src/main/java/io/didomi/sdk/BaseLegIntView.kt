/*
 * A template for the fragments of the TV vendor page that each show one legal basis of the vendor.
 * onCreate fetches the view model from a factory scoped to the host activity. onCreateView
 * inflates the shared legal-item layout and stores its views in the lateinit fields. onViewCreated
 * then calls the open hooks so that subclasses can fill or show the parts of the layout they need.
 */
package io.didomi.sdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.orange.vvm.R
import io.didomi.sdk.legaltype.LegIntViewModel
import io.didomi.sdk.legaltype.PurposeType
import io.didomi.sdk.switchlibrary.RMSwitch
import io.didomi.sdk.ui.ViewModelFactory

/**
 * One legal basis of the selected vendor on the TV vendor page: a title and summary, a
 * description, the consent switch row and the "object to legitimate interest" check box row. The
 * subclasses fill what their basis shows; by default the consent row, the check box row and the
 * summary are hidden. The model is the activity's LegIntViewModel.
 */
abstract class BaseLegIntView : Fragment() {

    abstract val legalType: PurposeType

    /**
     * model is set in onCreate and the view fields in onCreateView; reading any of them before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var model: LegIntViewModel
    lateinit var containerView: View
    lateinit var headerView: TextView
    lateinit var summaryView: TextView
    lateinit var descriptionView: TextView
    lateinit var constraintLayout: ConstraintLayout
    lateinit var checkBox: AppCompatCheckBox
    lateinit var titleView: TextView
    lateinit var statusView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val didomi = Didomi.getInstance()
        model = ViewModelFactory.createConsentFactory(
            didomi.configurationRepository, didomi.eventsRepository, didomi.vendorRepository,
            didomi.languagesHelper, didomi.consentRepository, didomi.contextHelper
        ).getModelForActivity(requireActivity())
    }

    /**
     * Each !! throws NullPointerException when the inflated layout lacks that id, so the layout
     * and these ids must change together.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.didomi_fragment_legal_item, container, false)
        containerView = view
        headerView = view.findViewById<TextView>(R.id.legal_item_title)!!
        summaryView = view.findViewById<TextView>(R.id.legal_item_summary)!!
        descriptionView = view.findViewById<TextView>(R.id.legal_item_description)!!
        constraintLayout = view.findViewById<ConstraintLayout>(R.id.legal_item_leg_int_container)!!
        checkBox = view.findViewById<AppCompatCheckBox>(R.id.legal_item_leg_int_checkbox)!!
        titleView = view.findViewById<TextView>(R.id.legal_item_leg_int_title)!!
        statusView = view.findViewById<TextView>(R.id.legal_item_leg_int_status)!!
        return view
    }

    /**
     * The hooks run only after onCreateView has set every view field, so overrides may use them.
     * An override of bindSummary, setupViews or applyLayout that skips super also skips that
     * default hiding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTitle()
        bindSummary()
        bindDescription()
        setupViews()
        applyLayout()
    }

    open fun bindTitle() {}

    open fun bindDescription() {}

    open fun bindSummary() {
        summaryView.visibility = View.GONE
    }

    open fun setupViews() {
        getConsentContainer().visibility = View.GONE
    }

    open fun applyLayout() {
        constraintLayout.visibility = View.GONE
    }

    /**
     * These getters call findViewById on each use rather than caching, so they work only after
     * onCreateView has set containerView.
     */
    fun getRootLayout(): View = containerView

    fun getTitleContainer(): View = containerView.findViewById<View>(R.id.legal_item_title_container)!!

    fun getTitleText(): TextView = headerView

    fun getDescriptionText(): TextView = descriptionView

    fun getDivider(): View = containerView.findViewById<View>(R.id.legal_item_divider)!!

    fun getConsentContainer(): View = containerView.findViewById<View>(R.id.legal_item_consent_container)!!

    fun getConsentTitleText(): TextView = containerView.findViewById<TextView>(R.id.legal_item_consent_title)!!

    fun getConsentStatusText(): TextView = containerView.findViewById<TextView>(R.id.legal_item_consent_status)!!

    fun getConsentSwitch(): RMSwitch = containerView.findViewById<RMSwitch>(R.id.legal_item_consent_switch)!!
}
