/*
 * Lists a fixed three-item detail page for one legal type: a spacer header, a title block pairing
 * the selected vendor's name with the legal type title, and the legal type description. Items are
 * built from the model, each item kind maps to one view type, and that view type picks the holder
 * that renders it.
 */
package io.didomi.sdk.legaltype

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.adapters.TVReadMoreRecyclerItem
import io.didomi.sdk.v3.viewholder.FooterSpacerViewHolder
import io.didomi.sdk.v3.viewholder.LegalDescriptionViewHolder
import io.didomi.sdk.v3.viewholder.ReadMoreViewHolder

internal class LegalTypeAdapter(
    private val model: LegIntViewModel,
    private val legalType: PurposeType
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list, always rebuilt in the same order: header, title block, text.
     */
    private val items = mutableListOf<TVReadMoreRecyclerItem>()

    init {
        rebuildItems()
        // Stable ids must be set before an observer is registered, which is why this is done in
        // init.
        setHasStableIds(true)
    }

    /**
     * Replaces all items but sends no change notification, so a caller that rebuilds later has to
     * notify the adapter itself.
     */
    fun rebuildItems() {
        items.clear()
        items.add(TVReadMoreRecyclerItem.Header())
        // With no selected vendor the title block falls back to an empty name.
        val title = model.selectedVendor?.value?.name ?: ""
        items.add(TVReadMoreRecyclerItem.TitleDescriptionItem(title, model.getLegalTypeTitle(legalType)))
        items.add(TVReadMoreRecyclerItem.TextItem(model.getLegalTypeDescription(legalType)))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // Ids come from the item's id hash, so each item keeps the same id across rebuilds.
        return items[position].id.hashCode().toLong()
    }

    override fun getItemViewType(position: Int) = when (items[position]) {
        is TVReadMoreRecyclerItem.TitleDescriptionItem -> TVReadMoreRecyclerItem.titleDescriptionViewType()
        is TVReadMoreRecyclerItem.TextItem -> TVReadMoreRecyclerItem.textViewType()
        is TVReadMoreRecyclerItem.Header -> TVReadMoreRecyclerItem.headerViewType()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }


    /**
     * The casts hold because onCreateViewHolder pairs each view type with exactly one holder
     * class; the header's spacer holder needs no data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LegalDescriptionViewHolder -> {
                val textItem = items[position] as TVReadMoreRecyclerItem.TextItem
                holder.setLegalDescription(textItem.text)
            }
            is ReadMoreViewHolder -> {
                val item = items[position] as TVReadMoreRecyclerItem.TitleDescriptionItem
                holder.setReadMore(item.title, item.description)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TVReadMoreRecyclerItem.titleDescriptionViewType() -> ReadMoreViewHolder.factory.create(
                parent
            )
            TVReadMoreRecyclerItem.textViewType() -> LegalDescriptionViewHolder.factory.create(
                parent
            )
            TVReadMoreRecyclerItem.headerViewType() -> FooterSpacerViewHolder.factory.create(
                parent
            )
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }
}
