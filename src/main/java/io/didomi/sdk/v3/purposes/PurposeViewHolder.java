/*
 * Shows one row of a purpose or category list: a title, an optional icon, and either a tristate
 * switch or an essential label, with a click handler on the whole row. The constructor finds the
 * child views once, and bind fills them for the current item and wires two paths. Switch changes
 * go through SwitchChangeListener into a shared SparseIntArray keyed by position and on to a
 * PurposeClickListener. Row clicks select the item on the ConsentViewModel and tell
 * PurposeListCallbacks.
 */
package io.didomi.sdk.v3.purposes;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.didomi.sdk.PurposeList;
import com.orange.vvm.R;
import io.didomi.sdk.adapters.PurposeListItems;
import io.didomi.sdk.consentui.ConsentViewModel;
import io.didomi.sdk.consentui.PurposeClickListener;
import io.didomi.sdk.switchlibrary.RMTristateSwitch;

import kotlin.jvm.internal.Intrinsics;

public final class PurposeViewHolder extends RecyclerView.ViewHolder {
    private final ImageView detailButton;
    private final TextView title;
    private final ImageView icon;
    private final RMTristateSwitch tristateSwitch;
    private final TextView essentialText;
    private final PurposeList.PurposeListCallbacks callbacks;

    /**
     * Looks each child view up once and casts it; a missing id makes the Intrinsics check throw,
     * so the row layout must contain all five views.
     */
    public PurposeViewHolder(View view, PurposeList.PurposeListCallbacks callbacks) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "itemView");
        Intrinsics.checkNotNullParameter(callbacks, "callbacks");
        this.callbacks = callbacks;
        View detailButtonView = view.findViewById(R.id.purpose_item_detail_button);
        Intrinsics.checkNotNullExpressionValue(detailButtonView, "itemView.findViewById(R.…rpose_item_detail_button)");
        this.detailButton = (ImageView) detailButtonView;
        View titleView = view.findViewById(R.id.purpose_item_title);
        Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.purpose_item_title)");
        this.title = (TextView) titleView;
        View iconView = view.findViewById(R.id.purpose_icon);
        Intrinsics.checkNotNullExpressionValue(iconView, "itemView.findViewById(R.id.purpose_icon)");
        this.icon = (ImageView) iconView;
        View switchView = view.findViewById(R.id.purpose_item_switch);
        Intrinsics.checkNotNullExpressionValue(switchView, "itemView.findViewById(R.id.purpose_item_switch)");
        this.tristateSwitch = (RMTristateSwitch) switchView;
        View essentialTextView = view.findViewById(R.id.purpose_item_essential_text);
        Intrinsics.checkNotNullExpressionValue(essentialTextView, "itemView.findViewById(R.…pose_item_essential_text)");
        this.essentialText = (TextView) essentialTextView;
    }

    /**
     * Called on every binding of this possibly recycled holder, so it resets each view it touches
     * and replaces the listeners captured for the previous item.
     */
    public final void bind(int position, PurposeListItems.ListItem listItem, SparseIntArray states, PurposeClickListener purposeClickListener, boolean showIcon, ConsentViewModel consentViewModel) {
        Intrinsics.checkNotNullParameter(listItem, "recyclerItem");
        Intrinsics.checkNotNullParameter(states, "states");
        Intrinsics.checkNotNullParameter(consentViewModel, "model");
        this.title.setText(listItem.getTitle());
        this.detailButton.setColorFilter(consentViewModel.getIconColor());
        // Observers from the previous binding are removed before the state is set and the new one
        // is added after, so setting the state for this item cannot reach the old item's listener.
        this.tristateSwitch.removeSwitchObservers();
        this.tristateSwitch.setState(listItem.getState());
        this.tristateSwitch.addSwitchObserver(new SwitchChangeListener(states, position, purposeClickListener, listItem, consentViewModel));
        // A return of 0 is treated below as no drawable for this item's icon.
        int iconResId = consentViewModel.getPermissionChecker().getDrawableId(this.icon.getContext(), listItem.getIcon());
        // Hidden when icons are disabled, blank space kept when the icon has no resource
        if (!showIcon) {
            // Visibility values 8, 4 and 0 are View.GONE, INVISIBLE and VISIBLE.
            this.icon.setVisibility(8);
        } else if (iconResId == 0) {
            this.icon.setVisibility(4);
        } else {
            this.icon.setImageResource(iconResId);
            this.icon.setVisibility(0);
        }
        // Essential items hide the switch with INVISIBLE rather than GONE, so it keeps its space
        // while the label shows in its place. Both branches set both views because the holder may
        // be reused.
        if (listItem.isEssential()) {
            this.tristateSwitch.setVisibility(4);
            this.essentialText.setVisibility(0);
            this.essentialText.setText(consentViewModel.getEssentialLabel());
        } else {
            this.essentialText.setVisibility(4);
            this.tristateSwitch.setVisibility(0);
        }
        // A new click listener on each bind holds the current item and model. Any type other than
        // Purpose is handled as a category, and each branch selects the item, updates the model,
        // then notifies the callbacks.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                if (listItem.getType() == PurposeListItems.ItemType.Purpose) {
                    consentViewModel.selectPurpose(consentViewModel.findPurposeById(listItem.getId()));
                    consentViewModel.updateSelectionState(consentViewModel.findPurposeById(listItem.getId()));
                    callbacks.onPurposeSelected();
                } else {
                    consentViewModel.selectCategory(consentViewModel.findCategoryById(listItem.getId()));
                    consentViewModel.updateCategoryVendorCount(consentViewModel.findCategoryById(listItem.getId()));
                    callbacks.onCategorySelected();
                }
            }
        });
    }

    /**
     * Records a switch change for one bound row and forwards it, using the position, item and
     * model captured when bind ran.
     */
    static final class SwitchChangeListener implements RMTristateSwitch.RMTristateSwitchObserver {
        final ConsentViewModel model;
        final int position;
        final PurposeClickListener listener;
        final PurposeListItems.ListItem item;
        final SparseIntArray states;

        @Override
        public final void onCheckStateChange(RMTristateSwitch tristateSwitch, int newState) {
            // The new state is saved under the row position before the null check, so states stays
            // current even without a listener.
            states.put(position, newState);
            if (listener != null) {
                // The item is selected on the model before the listener receives it; item types
                // other than Category and Purpose are ignored.
                switch (item.getType()) {
                    case Category:
                        model.selectCategory(model.findCategoryById(item.getId()));
                        listener.onItemClick(model.findCategoryById(item.getId()), newState);
                        break;
                    case Purpose:
                        model.selectPurpose(model.findPurposeById(item.getId()));
                        listener.onPurposeClick(model.findPurposeById(item.getId()), newState);
                        break;
                }
            }
        }

        SwitchChangeListener(SparseIntArray states, int position, PurposeClickListener purposeClickListener, PurposeListItems.ListItem listItem, ConsentViewModel consentViewModel) {
            this.states = states;
            this.position = position;
            this.listener = purposeClickListener;
            this.item = listItem;
            this.model = consentViewModel;
        }
    }
}
