/*
 * Builds a fixed three-row RecyclerView page for the purpose selected in PurposesViewModel. The
 * rows are a spacer header, a row with the purpose title and the uppercased legal description, and
 * a text row with the purpose name. refreshItems rebuilds these rows from the model.
 * getItemViewType maps each row class to a view type, and onCreateViewHolder creates the matching
 * holder. onBindViewHolder then casts the row back to its class to fill that holder.
 */
package io.didomi.sdk.consentui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.adapters.TVReadMoreRecyclerItem
import io.didomi.sdk.v3.viewholder.FooterSpacerViewHolder
import io.didomi.sdk.v3.viewholder.LegalDescriptionViewHolder
import io.didomi.sdk.v3.viewholder.ReadMoreViewHolder

internal class PurposesAdapter(private val model: PurposesViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order, rebuilt in place by refreshItems: position 0 is the header, 1 the
     * title-description row and 2 the text row.
     */
    private var items = mutableListOf<TVReadMoreRecyclerItem>()

    init {
        refreshItems()
        // RecyclerView throws if stable ids are switched on after an observer has registered on
        // the adapter, so this is done in init before the adapter can be attached.
        setHasStableIds(true)
    }

    fun refreshItems() {
        // Clearing first keeps the list at exactly three rows however often this runs; nothing
        // here notifies the RecyclerView of the change.
        items.clear()
        items.add(TVReadMoreRecyclerItem.Header())
        items.add(
            TVReadMoreRecyclerItem.TitleDescriptionItem(
                model.getPurposeName(model.selectedPurpose?.value),
                model.purposeLegalDescription
            )
        )
        items.add(TVReadMoreRecyclerItem.TextItem(model.selectedPurposeName))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // The row id's hashCode, widened to Long, is the stable id RecyclerView uses to match
        // views across updates.
        return items[position].id.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is TVReadMoreRecyclerItem.Header -> TVReadMoreRecyclerItem.headerViewType()
            is TVReadMoreRecyclerItem.TitleDescriptionItem -> TVReadMoreRecyclerItem.titleDescriptionViewType()
            is TVReadMoreRecyclerItem.TextItem -> TVReadMoreRecyclerItem.textViewType()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header's FooterSpacerViewHolder has no case here, so it is never bound. Each cast
        // relies on onCreateViewHolder pairing the text view type with LegalDescriptionViewHolder
        // and the title-description type with ReadMoreViewHolder.
        when (holder) {
            is LegalDescriptionViewHolder -> {
                val item = items[position] as TVReadMoreRecyclerItem.TextItem
                holder.setLegalDescription(item.text)
            }
            is ReadMoreViewHolder -> {
                val item = items[position] as TVReadMoreRecyclerItem.TitleDescriptionItem
                holder.setReadMore(item.title, item.description)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the three from TVReadMoreRecyclerItem throws
        // ClassCastException.
        return when (viewType) {
            TVReadMoreRecyclerItem.headerViewType() -> FooterSpacerViewHolder.factory.create(parent)
            TVReadMoreRecyclerItem.textViewType() -> LegalDescriptionViewHolder.factory.create(parent)
            TVReadMoreRecyclerItem.titleDescriptionViewType() -> ReadMoreViewHolder.factory.create(parent)
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }
}
