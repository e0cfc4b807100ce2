/*
 * A RecyclerView adapter that holds a copy of the purpose and category items and binds each one to
 * a PurposeViewHolder. Binding passes the row position, a shared per-position state array, the
 * switch listener, the model's missing-permissions flag and the model itself; the selection
 * callbacks are handed to each holder when it is created.
 */
package io.didomi.sdk;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.vvm.R;

import io.didomi.sdk.adapters.PurposeListItems;
import io.didomi.sdk.consentui.ConsentViewModel;
import io.didomi.sdk.consentui.PurposeClickListener;
import io.didomi.sdk.v3.purposes.PurposeViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The purposes list of the preferences screen: one row per purpose or category, with its
 * tri-state switch. Switch changes go to the click listener; row clicks select the purpose or the
 * category and go to the callbacks.
 */
public class PurposeList extends RecyclerView.Adapter<PurposeViewHolder> {

    public interface PurposeListCallbacks {
        void onPurposeSelected();

        void onCategorySelected();
    }

    private final ConsentViewModel model;
    private final PurposeClickListener purposeClickListener;
    private final PurposeListCallbacks callbacks;
    /**
     * This array is shared with every holder through bind and keyed by adapter position, so its
     * entries only make sense for the current items; setItems clears it.
     */
    private final SparseIntArray states = new SparseIntArray();
    private List<PurposeListItems.ListItem> items = new ArrayList<>();

    public PurposeList(ConsentViewModel model, PurposeClickListener purposeClickListener, PurposeListCallbacks callbacks) {
        this.model = model;
        this.purposeClickListener = purposeClickListener;
        this.callbacks = callbacks;
    }

    public void setItems(List<PurposeListItems.ListItem> items) {
        this.items = new ArrayList<>(items);
        states.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PurposeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_purpose, parent, false);
        return new PurposeViewHolder(view, callbacks);
    }

    @Override
    public void onBindViewHolder(PurposeViewHolder holder, int position) {
        // The missing-permissions flag is read from the model on every bind, so a rebind picks up
        // its latest value.
        holder.bind(position, items.get(position), states, purposeClickListener, model.hasMissingPermissions(), model);
    }
}
