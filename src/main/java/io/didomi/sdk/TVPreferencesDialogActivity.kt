/*
 * A TV activity that draws both preferences pages as one RecyclerView of typed rows and fills a
 * side panel with the details of the focused row. It ends at once when the SDK is not ready.
 * Otherwise, on a fresh start, it resets and loads the vendor selections, then takes a
 * PurposesViewModel for purposes and actions and a LegIntViewModel for vendors, and builds the
 * purpose or vendor rows. RowAdapter maps each Row kind to a view type and a holder, and the
 * holders write switch and check box changes back to the models. onItemFocused swaps the detail
 * fragments and the read-more adapter.
 */
package io.didomi.sdk

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orange.vvm.R
import io.didomi.sdk.consentui.PurposesAdapter
import io.didomi.sdk.consentui.PurposesViewModel
import io.didomi.sdk.legaltype.AdditionalDataItemView
import io.didomi.sdk.legaltype.ConsentItemView
import io.didomi.sdk.legaltype.LegIntItemView
import io.didomi.sdk.legaltype.LegIntViewModel
import io.didomi.sdk.legaltype.LegalTypeAdapter
import io.didomi.sdk.legaltype.PurposeType
import io.didomi.sdk.legaltype.RequiredDataItemView
import io.didomi.sdk.legaltype.VendorSelection
import io.didomi.sdk.ui.ViewModelFactory
import io.didomi.sdk.v3.viewholder.AppTitleViewHolder
import io.didomi.sdk.v3.viewholder.BottomSpacerViewHolder
import io.didomi.sdk.v3.viewholder.CheckboxItemViewHolder
import io.didomi.sdk.v3.viewholder.ItemTitleViewHolder
import io.didomi.sdk.v3.viewholder.LegalSpacerViewHolder
import io.didomi.sdk.v3.viewholder.PurposeDetailViewHolder
import io.didomi.sdk.v3.viewholder.PurposeItemViewHolder
import io.didomi.sdk.v3.viewholder.PurposesFooterViewHolder
import io.didomi.sdk.v3.viewholder.PurposesMessageViewHolder
import io.didomi.sdk.v3.viewholder.PurposesSectionViewHolder
import io.didomi.sdk.v3.viewholder.SectionSpacerViewHolder
import io.didomi.sdk.v3.viewholder.SpacerViewHolder
import kotlinx.coroutines.launch

/**
 * The preferences on a TV: on the left the purposes (a switch each, and an "object" check box for
 * those on legitimate interest) and the row that opens the partners (a switch each); on the right
 * the details of the focused row (a purpose's legal text, a vendor's legal bases). The buttons
 * store the choices like on a phone. It opens on the partners with the boolean extra "OPEN_VENDORS"
 * and closes when the SDK hides the preferences.
 */
class TVPreferencesDialogActivity : AppCompatActivity(), ItemFocusListener {

    /**
     * Each row kind maps to one view type in RowAdapter. A new kind needs a branch in
     * getItemViewType, which the exhaustive when enforces, plus matching cases in
     * onCreateViewHolder and onBindViewHolder.
     */
    private sealed class Row {
        class Title(val text: String) : Row()
        class Message(val text: String) : Row()
        class Section(val text: String) : Row()
        class PurposeRow(val purpose: Purpose) : Row()
        /**
         * A second row for the same purpose, added only when the model has legitimate interest
         * enabled for it; it carries the objection check box.
         */
        class LegIntRow(val purpose: Purpose) : Row()
        /**
         * Opens the vendors page when clicked; the object rows carry no data.
         */
        object Partners : Row()
        class VendorRow(val vendor: Vendor) : Row()
        class Footer(val text: String) : Row()
        object SectionSpacer : Row()
        object Spacer : Row()
        object LegalSpacer : Row()
        object BottomSpacer : Row()
    }

    private lateinit var model: PurposesViewModel
    private lateinit var vendorsModel: LegIntViewModel
    /**
     * The side list whose adapter onItemFocused replaces on every focus change.
     */
    private lateinit var readMoreList: RecyclerView
    /**
     * Created with the activity; RowAdapter only reaches layoutInflater when holders are created,
     * after onCreate.
     */
    private val adapter = RowAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val didomi = Didomi.getInstance()
        // Finishing before setContentView leaves the lateinit fields unset, and nothing else runs
        // because onCreate returns here.
        if (!didomi.isReady) {
            finish()
            return
        }
        setContentView(R.layout.didomi_activity_tv_preferences)
        // As on the phone, a fresh start clears the vendor selections before the models exist and
        // loads them afterwards. A recreation skips both steps, so choices in progress are not
        // reset.
        if (savedInstanceState == null) {
            VendorSelection.getInstance().clearAll()
        }
        model = ViewModelFactory.createPreferenceFactory(
            didomi.configurationRepository, didomi.eventsRepository, didomi.vendorRepository,
            didomi.languagesHelper, didomi.consentRepository, didomi.contextHelper
        ).getModelForActivity(this)
        vendorsModel = ViewModelFactory.createConsentFactory(
            didomi.configurationRepository, didomi.eventsRepository, didomi.vendorRepository,
            didomi.languagesHelper, didomi.consentRepository, didomi.contextHelper
        ).getModelForActivity(this)
        if (savedInstanceState == null) {
            model.loadVendorSelections()
        }

        findViewById<RecyclerView>(R.id.tv_preferences_list)!!.apply {
            layoutManager = LinearLayoutManager(this@TVPreferencesDialogActivity)
            // Inside apply, a plain adapter would be the RecyclerView's own property, so the
            // activity's field needs the qualified this.
            adapter = this@TVPreferencesDialogActivity.adapter
        }
        readMoreList = findViewById<RecyclerView>(R.id.tv_read_more_list)!!
        readMoreList.layoutManager = LinearLayoutManager(this)

        findViewById<Button>(R.id.tv_preferences_agree_button)!!.apply {
            text = model.agreeToAllText
            setOnClickListener { model.agreeToAllAndClose() }
        }
        findViewById<Button>(R.id.tv_preferences_disagree_button)!!.apply {
            text = model.disagreeAllText
            setOnClickListener { model.disagreeToAllAndClose() }
        }
        findViewById<Button>(R.id.tv_preferences_save_button)!!.apply {
            text = model.saveButtonText
            setOnClickListener { model.saveChoicesAndClose() }
        }

        // Without the extra, the activity opens on the purposes page.
        if (intent.getBooleanExtra("OPEN_VENDORS", false)) showVendors() else showPurposes()
        // Back leaves the partners for the purposes, then closes without saving.
        onBackPressedDispatcher.addCallback(this) {
            // The vendors page is recognised by its VendorRow entries. With an empty vendor list
            // it has none, so Back there hides the preferences, as on the purposes page.
            if (adapter.rows.any { it is Row.VendorRow }) {
                showPurposes()
            } else {
                // Hiding goes through the SDK without saving; the activity finishes only when the
                // collector below sees the preferences hidden.
                Didomi.getInstance().hidePreferences()
            }
        }

        lifecycleScope.launch {
            // Collected only while the activity is started, and restarted on each return to the
            // started state.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                didomi.noticeDisplay.observePreferencesVisible().collect { visible -> if (!visible) finish() }
            }
        }
    }


    private fun showPurposes() {
        // Tells the model that the purposes page is open, then rebuilds all the rows. With three
        // purposes, one of them on legitimate interest, the list has 4 header rows, 4 purpose rows
        // and 3 closing rows, 11 in all, with the partners row at index 9.
        model.openPurposesPage()
        val rows = mutableListOf<Row>(Row.Title(model.purposeDescription), Row.Message(model.preferencesMessage), Row.SectionSpacer,
            Row.Section(model.sectionTitleOnPurposes))
        model.getSortedPurposes(this).forEach {
            rows.add(Row.PurposeRow(it))
            // Each LegIntRow directly follows its purpose row.
            if (model.isLegitEnabledFor(it)) {
                rows.add(Row.LegIntRow(it))
            }
        }
        rows.add(Row.Spacer)
        rows.add(Row.Partners)
        rows.add(Row.BottomSpacer)
        adapter.show(rows)
    }

    private fun showVendors() {
        // Vendor rows start at index 3, after the title, section and spacer. With 10 vendors they
        // fill indexes 3 to 12, the footer is at 13, and the list has 15 rows.
        model.openVendorsPage()
        val rows = mutableListOf<Row>(Row.Title(vendorsModel.vendorsSummary), Row.Section(vendorsModel.customOurPartnersTitle), Row.LegalSpacer)
        vendorsModel.vendors.forEach { rows.add(Row.VendorRow(it)) }
        rows.add(Row.Footer(vendorsModel.allPartnersLabel))
        rows.add(Row.BottomSpacer)
        adapter.show(rows)
    }

    /**
     * The details of the focused row: a purpose's legal text, or a vendor's legal bases and the
     * text of its consent purposes.
     */
    override fun onItemFocused(view: View, position: Int) {
        // A negative position means the focused view has no adapter position, so the previous
        // details stay as they are.
        if (position < 0) return
        val transaction = supportFragmentManager.beginTransaction()
        // The detail fragments of the previously focused row are removed in the same transaction
        // that adds the new ones, so the four containers never keep old or doubled fragments.
        listOf(R.id.tv_vendor_consent, R.id.tv_vendor_leg_int, R.id.tv_vendor_additional, R.id.tv_vendor_required).forEach { id ->
            supportFragmentManager.findFragmentById(id)?.let { transaction.remove(it) }
        }
        when (val row = adapter.rows[position]) {
            is Row.PurposeRow, is Row.LegIntRow -> {
                // Both row kinds carry a purpose, but no smart cast is available in a combined
                // branch, hence the explicit choice.
                val purpose = if (row is Row.PurposeRow) row.purpose else (row as Row.LegIntRow).purpose
                // The purpose becomes the model's selection before a PurposesAdapter is created on
                // that model for the side list.
                model.selectPurpose(purpose)
                readMoreList.adapter = PurposesAdapter(model)
            }
            is Row.VendorRow -> {
                vendorsModel.selectVendor(row.vendor)
                // The vendor is selected and its states are synced before the detail fragments are
                // queued.
                vendorsModel.syncVendorStates(row.vendor)
                // The consent and legitimate-interest panels appear only when the vendor has
                // purposes of that kind; the additional-data and required-data panels are added
                // for every vendor.
                if (vendorsModel.hasConsentPurposes(row.vendor)) transaction.add(R.id.tv_vendor_consent, ConsentItemView())
                if (vendorsModel.hasLegitimatePurposes(row.vendor)) transaction.add(R.id.tv_vendor_leg_int, LegIntItemView())
                transaction.add(R.id.tv_vendor_additional, AdditionalDataItemView())
                transaction.add(R.id.tv_vendor_required, RequiredDataItemView())
                readMoreList.adapter = LegalTypeAdapter(vendorsModel, PurposeType.CONSENT)
            }
            else -> readMoreList.adapter = null
        }
        // One commit applies the removals and the additions together.
        transaction.commit()
    }

    private inner class TvPurposeHolder(parent: ViewGroup) : PurposeItemViewHolder(
        layoutInflater.inflate(R.layout.didomi_item_tv_purpose, parent, false), this@TVPreferencesDialogActivity
    ) {
        /**
         * A status of 2 counts as on; any other status shows the switch off.
         */
        fun bind(purpose: Purpose) {
            title.text = model.getPurposeName(purpose)
            // Observers are removed before isChecked is set, so the bound value does not reach an
            // observer left from a purpose this recycled holder showed before.
            switch.removeSwitchObservers()
            switch.isChecked = model.getPurposeStatus(purpose) == 2
            consentStatus.text = if (switch.isChecked) model.consentOnLabel else model.consentOffLabel
            // A toggle writes the consent for this purpose and updates the label without rebinding
            // the row.
            switch.addSwitchObserver { _, checked ->
                model.setPurposeConsent(purpose, checked)
                consentStatus.text = if (checked) model.consentOnLabel else model.consentOffLabel
            }
        }
    }

    private inner class TvLegIntHolder(parent: ViewGroup) : CheckboxItemViewHolder(
        layoutInflater.inflate(R.layout.didomi_item_tv_checkbox, parent, false), this@TVPreferencesDialogActivity
    ) {
        fun bind(purpose: Purpose) {
            title.text = "${model.getPurposeName(purpose)}: ${model.legitimateInterestLabel2}"
            // The box is checked when the purpose is among the model's objected purposes.
            checkBox.isChecked = model.objectedPurposes.contains(purpose)
            consentStatus.text = if (checkBox.isChecked) model.legitimateInterestOnLabel else model.legitimateInterestOffLabel
            // The box is toggled first. setConsent receives only the new value, after
            // selectPurpose has made this purpose the model's selection. Calling
            // setOnClickListener makes a view clickable, which is why the flag below is cleared
            // after it on each bind.
            checkBox.setOnClickListener {
                checkBox.isChecked = !checkBox.isChecked
                model.selectPurpose(purpose)
                model.setConsent(checkBox.isChecked)
                consentStatus.text = if (checkBox.isChecked) model.legitimateInterestOnLabel else model.legitimateInterestOffLabel
            }
            // The row's click (callOnClick) runs the listener above, which toggles the box; a tap on
            // the box goes to the row, so the box is not toggled twice.
            checkBox.isClickable = false
        }
    }

    private inner class TvVendorHolder(parent: ViewGroup) : PurposeDetailViewHolder(
        layoutInflater.inflate(R.layout.didomi_item_tv_purpose_detail, parent, false), this@TVPreferencesDialogActivity
    ) {
        fun bind(vendor: Vendor) {
            title.text = vendor.name
            switch.removeSwitchObservers()
            // On for an enabled vendor. A toggle maps on to state 2 and off to state 0.
            switch.isChecked = vendorsModel.isVendorEnabled(vendor)
            consentStatus.text = if (switch.isChecked) vendorsModel.consentOnLabel else vendorsModel.consentOffLabel
            switch.addSwitchObserver { _, checked ->
                vendorsModel.applyVendorStateChange(vendor, if (checked) 2 else 0)
                // The model is told that a vendor changed after the new state is applied.
                vendorsModel.notifyVendorChanged()
                consentStatus.text = if (checked) vendorsModel.consentOnLabel else vendorsModel.consentOffLabel
            }
        }
    }

    private inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Read by the Back callback and by onItemFocused; only show replaces it.
         */
        var rows: List<Row> = emptyList()
            private set

        fun show(newRows: List<Row>) {
            rows = newRows
            // The list is replaced and redrawn as a whole.
            notifyDataSetChanged()
        }

        override fun getItemCount() = rows.size

        /**
         * View types 0 to 11 follow the Row order and must match onCreateViewHolder.
         */
        override fun getItemViewType(position: Int) = when (rows[position]) {
            is Row.Title -> 0
            is Row.Message -> 1
            is Row.Section -> 2
            is Row.PurposeRow -> 3
            is Row.LegIntRow -> 4
            is Row.Partners -> 5
            is Row.VendorRow -> 6
            is Row.Footer -> 7
            is Row.SectionSpacer -> 8
            is Row.Spacer -> 9
            is Row.LegalSpacer -> 10
            is Row.BottomSpacer -> 11
        }

        /**
         * Type 9 uses the holder's companion create. Any type not listed, which in practice means
         * 11, gives the bottom spacer.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            0 -> AppTitleViewHolder.factory.create(parent)
            1 -> PurposesMessageViewHolder.factory.create(parent)
            2 -> PurposesSectionViewHolder.factory.create(parent)
            3 -> TvPurposeHolder(parent)
            4 -> TvLegIntHolder(parent)
            5 -> ItemTitleViewHolder(layoutInflater.inflate(R.layout.didomi_item_tv_title, parent, false), this@TVPreferencesDialogActivity)
            6 -> TvVendorHolder(parent)
            7 -> PurposesFooterViewHolder.factory.create(parent)
            8 -> SectionSpacerViewHolder.factory.create(parent)
            9 -> SpacerViewHolder.Companion.create(parent)
            10 -> LegalSpacerViewHolder.factory.create(parent)
            else -> BottomSpacerViewHolder.factory.create(parent)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The casts rely on the type mapping above; spacer rows need no binding.
            when (val row = rows[position]) {
                is Row.Title -> (holder as AppTitleViewHolder).setAppTitle(row.text)
                is Row.Message -> (holder as PurposesMessageViewHolder).setMessage(row.text)
                is Row.Section -> (holder as PurposesSectionViewHolder).setSectionTitle(row.text)
                is Row.PurposeRow -> (holder as TvPurposeHolder).bind(row.purpose)
                is Row.LegIntRow -> (holder as TvLegIntHolder).bind(row.purpose)
                is Row.Partners -> {
                    (holder as ItemTitleViewHolder).setTitle(model.viewPartnersText)
                    // The click listener is set again on each bind, replacing the previous one.
                    holder.itemView.setOnClickListener { showVendors() }
                }
                is Row.VendorRow -> (holder as TvVendorHolder).bind(row.vendor)
                is Row.Footer -> (holder as PurposesFooterViewHolder).setFooterMessage(row.text)
                else -> {}
            }
        }
    }
}
