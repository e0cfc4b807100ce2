/*
 * Shows the trust badge screen as one RecyclerView whose rows are rebuilt from TrustBadgeManager
 * on every resume. Each element's enabled state is read again first: the statistics element from
 * its consent purpose, the others from their permissions. The rows are then laid out as a
 * permissions section, an app data section closed by a consent-preferences action, and a terms
 * section, and a section with nothing to show is left out. The adapter uses each row's layout
 * resource as its view type, and a switch hands the change to TrustBadgeManager.onElementChanged
 * before redrawing the row's status in place.
 */
package com.orange.essentials.otb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orange.essentials.otb.manager.TrustBadgeElementFactory
import com.orange.essentials.otb.manager.TrustBadgeManager
import com.orange.essentials.otb.model.Term
import com.orange.essentials.otb.model.TrustBadgeElement
import com.orange.essentials.otb.model.type.DidomiType
import com.orange.essentials.otb.model.type.ElementType
import com.orange.essentials.otb.model.type.GroupType
import com.orange.vvm.R

/**
 * The trust badge screen: the app's elements given to TrustBadgeManager (its permissions, granted
 * or not, and its data uses, which the user can switch, with the way to the consent preferences)
 * and its terms. Statuses are read again each time the screen comes back.
 */
class OtbActivity : AppCompatActivity() {

    /**
     * The kinds of row the list shows; because the class is sealed, the when expression in
     * getItemViewType must name every kind, so a new kind needs its own layout there.
     */
    private sealed class Row {
        class Section(val titleId: Int) : Row()
        class Element(val element: TrustBadgeElement) : Row()
        class TermRow(val term: Term) : Row()
        object ManageConsents : Row()
    }

    /**
     * Created once with the activity; onResume only swaps its rows, so the RecyclerView keeps the
     * same adapter across resumes.
     */
    private val adapter = RowAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.otb_activity)
        val toolbar = findViewById<Toolbar>(R.id.otb_toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.otb_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The up arrow just closes the screen.
        toolbar.setNavigationOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.otb_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    /**
     * Runs on first show and on each return to the screen, so a permission changed in system
     * settings or a choice saved in the consent preferences shows at once.
     */
    override fun onResume() {
        super.onResume()
        val elements = TrustBadgeManager.trustBadgeElements
        elements.forEach {
            // The statistics element has no permissions, so its state comes from the consent
            // purpose instead; that reads false while the consent SDK is not ready.
            it.enabled = if (it.elementType == ElementType.IMPROVEMENT_PROGRAM) {
                TrustBadgeManager.getPurposeStatus(DidomiType.STATISTICS)
            } else {
                TrustBadgeElementFactory.isGranted(this, it.elementType)
            }
        }
        val rows = mutableListOf<Row>()
        // Sections come in this fixed order, and elements keep the order of TrustBadgeManager's
        // list inside each section.
        for ((group, titleId) in listOf(GroupType.PERMISSION to R.string.otb_permissions_title, GroupType.APP_DATA to R.string.otb_app_data_title)) {
            val inGroup = elements.filter { it.groupType == group }
            if (inGroup.isNotEmpty()) {
                rows.add(Row.Section(titleId))
                inGroup.forEach { rows.add(Row.Element(it)) }
                // The consent-preferences action closes the app data section, so it appears only
                // when that section has at least one element.
                if (group == GroupType.APP_DATA) {
                    rows.add(Row.ManageConsents)
                }
            }
        }
        // Terms come last, under their own title, and only when the manager holds some.
        if (TrustBadgeManager.terms.isNotEmpty()) {
            rows.add(Row.Section(R.string.otb_terms_title))
            TrustBadgeManager.terms.forEach { rows.add(Row.TermRow(it)) }
        }
        adapter.rows = rows
        // The rows are rebuilt from scratch, so the whole list is redrawn rather than diffed.
        adapter.notifyDataSetChanged()
    }

    private inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var rows: List<Row> = emptyList()

        override fun getItemCount() = rows.size

        /**
         * The layout resource doubles as the view type, so onCreateViewHolder can inflate it
         * directly; for example, an Element row gives otb_item_element.
         */
        override fun getItemViewType(position: Int) = when (rows[position]) {
            is Row.Section -> R.layout.otb_item_section
            is Row.Element -> R.layout.otb_item_element
            is Row.TermRow -> R.layout.otb_item_term
            is Row.ManageConsents -> R.layout.otb_item_action
        }

        /**
         * A bare holder with no cached views; binding looks each view up by id every time.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            when (val row = rows[position]) {
                is Row.Section -> (view as TextView).setText(row.titleId)
                is Row.TermRow -> {
                    view.findViewById<TextView>(R.id.otb_term_title)!!.setText(row.term.titleId)
                    view.findViewById<TextView>(R.id.otb_term_content)!!.setText(row.term.contentId)
                }
                is Row.Element -> bindElement(view, row.element)
                is Row.ManageConsents -> {
                    (view as TextView).setText(R.string.otb_manage_consents)
                    // Set again on each bind; opening the preferences also records this activity
                    // as the one the consent events are reported with.
                    view.setOnClickListener { TrustBadgeManager.showDidomiPreferences(this@OtbActivity) }
                }
            }
        }

        private fun bindElement(view: View, element: TrustBadgeElement) {
            view.findViewById<TextView>(R.id.otb_element_name)!!.setText(element.nameKey)
            view.findViewById<TextView>(R.id.otb_element_description)!!.setText(element.descriptionKey)
            val status = view.findViewById<TextView>(R.id.otb_element_status)!!
            val switch = view.findViewById<SwitchCompat>(R.id.otb_element_switch)!!
            // A local function, so the switch listener can redraw the status after a change
            // without rebinding the row.
            fun showStatus() {
                status.setText(
                    when {
                        // App data elements read enabled or disabled, and permission elements read
                        // granted or not granted; the colour follows enabled alone for both.
                        element.groupType == GroupType.APP_DATA -> if (element.enabled) R.string.otb_enabled else R.string.otb_disabled
                        element.enabled -> R.string.otb_granted
                        else -> R.string.otb_not_granted
                    }
                )
                status.setTextColor(ContextCompat.getColor(this@OtbActivity, if (element.enabled) R.color.otb_granted else R.color.otb_not_granted))
            }
            showStatus()
            // The old listener is removed before isChecked is set, because on a recycled view the
            // programmatic change would otherwise be reported as a user switch of the element that
            // view last showed.
            switch.setOnCheckedChangeListener(null)
            switch.visibility = if (element.toggable) View.VISIBLE else View.GONE
            switch.isChecked = element.enabled
            // onElementChanged stores the new value in element.enabled before showStatus runs, so
            // the text follows the switch; for the statistics element it also sets the consent
            // purpose.
            switch.setOnCheckedChangeListener { _, isChecked ->
                TrustBadgeManager.onElementChanged(element, isChecked, this@OtbActivity)
                showStatus()
            }
        }
    }
}
