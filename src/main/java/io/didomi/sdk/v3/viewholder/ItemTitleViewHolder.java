/*
 * Base holder for a plain title row with a detail button. The constructor resolves item_title and
 * purpose_item_detail_button and installs a focus handler. Gaining focus notifies the optional
 * ItemFocusListener with the row's adapter position, paints the title in the focused color and
 * shows the detail button. Losing focus restores the unfocused color and hides the button.
 * setTitle binds the text, and static accessors expose the child views.
 */
package io.didomi.sdk.v3.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.vvm.R;
import io.didomi.sdk.ItemFocusListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * A [RecyclerView.ViewHolder] for a simple text in item lists
 *
 * @param rootView View to use
 * @param focusListener A callback to pass when an item in the list has focus
 */
public class ItemTitleViewHolder extends RecyclerView.ViewHolder {
    /**
     * May be null: the focus handler checks it before calling, so a row without a listener still
     * gets focus styling.
     */
    private final ItemFocusListener focusListener;

    public ItemTitleViewHolder(View rootView, ItemFocusListener focusListener) {
        super(rootView);
        this.focusListener = focusListener;
        View titleView = rootView.findViewById(R.id.item_title);
        Intrinsics.checkNotNullExpressionValue(titleView, "rootView.findViewById(R.id.item_title)");
        this.title = (TextView) titleView;
        View detailButtonView = rootView.findViewById(R.id.purpose_item_detail_button);
        Intrinsics.checkNotNullExpressionValue(detailButtonView, "rootView.findViewById(R.…rpose_item_detail_button)");
        this.detailButton = (ImageView) detailButtonView;
        // Only focus is handled here; no click listener is installed on the row.
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ItemFocusListener focusListener = ItemTitleViewHolder.getFocusListener(ItemTitleViewHolder.this);
                    if (focusListener != null) {
                        // rootView is the constructor parameter captured by the listener, because
                        // this class keeps no field for it.
                        focusListener.onItemFocused(rootView, getAdapterPosition());
                    }
                    title.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.didomi_focused));
                    detailButton.setVisibility(View.VISIBLE);
                    return;
                }
                title.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.didomi_unfocused));
                // INVISIBLE keeps the button's layout space, so the title does not move when focus
                // leaves.
                detailButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    private final TextView title;
    private final ImageView detailButton;

    public static final ImageView getDetailButton(ItemTitleViewHolder holder) {
        return holder.detailButton;
    }

    public static final ItemFocusListener getFocusListener(ItemTitleViewHolder holder) {
        return holder.focusListener;
    }

    public static final TextView getTitle(ItemTitleViewHolder holder) {
        return holder.title;
    }

    public final void setTitle(String text) {
        // Null text is rejected before the TextView is updated.
        Intrinsics.checkNotNullParameter(text, "text");
        title.setText(text);
    }
}
