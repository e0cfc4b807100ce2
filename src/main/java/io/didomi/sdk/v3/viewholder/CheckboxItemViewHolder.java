/*
 * Base holder for a list row with a checkbox, a title, a consent status text and a detail button,
 * all resolved from the root view in the constructor. A click anywhere on the row is forwarded to
 * the checkbox's click listener. When the row gains focus, it reports its adapter position to the
 * ItemFocusListener, recolors the checkbox, title and status to the focused color and reveals the
 * detail button. Losing focus reverses each of these changes. Subclasses reach the child views
 * through the protected getters to bind data.
 */
package io.didomi.sdk.v3.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.vvm.R;
import io.didomi.sdk.ItemFocusListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * A [RecyclerView.ViewHolder] for items with checkboxes
 *
 * @param rootView View to use
 * @param focusListener A callback to pass when an item in the list has focus
 */
public class CheckboxItemViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    /**
     * The focus handler calls this listener without a null check, so a holder built with null
     * throws when its row first gains focus.
     */
    private final ItemFocusListener focusListener;

    public CheckboxItemViewHolder(View rootView, ItemFocusListener focusListener) {
        super(rootView);
        this.rootView = rootView;
        this.focusListener = focusListener;
        // Each lookup throws if the layout lacks the id, so a mismatched layout fails as soon as
        // the holder is constructed.
        View detailButtonView = rootView.findViewById(R.id.checkbox_item_detail_button);
        Intrinsics.checkNotNullExpressionValue(detailButtonView, "rootView.findViewById(R.…ckbox_item_detail_button)");
        this.detailButton = (ImageView) detailButtonView;
        View titleView = rootView.findViewById(R.id.checkbox_item_title);
        Intrinsics.checkNotNullExpressionValue(titleView, "rootView.findViewById(R.id.checkbox_item_title)");
        this.title = (TextView) titleView;
        // The checkbox is looked up under the purpose_item_leg_int_switch id, so any layout used
        // with this holder needs an AppCompatCheckBox with that id.
        View checkBoxView = rootView.findViewById(R.id.purpose_item_leg_int_switch);
        Intrinsics.checkNotNullExpressionValue(checkBoxView, "rootView.findViewById(R.…pose_item_leg_int_switch)");
        this.checkBox = (AppCompatCheckBox) checkBoxView;
        View consentStatusView = rootView.findViewById(R.id.checkbox_consent_status);
        Intrinsics.checkNotNullExpressionValue(consentStatusView, "rootView.findViewById(R.….checkbox_consent_status)");
        this.consentStatus = (TextView) consentStatusView;
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // callOnClick only invokes the checkbox's OnClickListener and, unlike
                // performClick, does not toggle it. The checked state therefore changes only if
                // that listener changes it.
                getCheckBox().callOnClick();
            }
        });
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The adapter position is read at focus time rather than stored, so it follows
                    // items that have moved. It can be NO_POSITION while a layout is pending.
                    CheckboxItemViewHolder.getFocusListener(CheckboxItemViewHolder.this).onItemFocused(getRootView(), getAdapterPosition());
                    CompoundButtonCompat.setButtonTintList(getCheckBox(), ContextCompat.getColorStateList(getCheckBox().getContext(), R.color.didomi_focused));
                    title.setTextColor(ContextCompat.getColor(getRootView().getContext(), R.color.didomi_focused));
                    consentStatus.setTextColor(ContextCompat.getColor(getRootView().getContext(), R.color.didomi_focused));
                    // The detail button is visible only while the row has focus.
                    detailButton.setVisibility(View.VISIBLE);
                    return;
                }
                // The checkbox uses its own didomi_checkbox_unfocused color list, while both texts
                // use didomi_unfocused.
                CompoundButtonCompat.setButtonTintList(getCheckBox(), ContextCompat.getColorStateList(getCheckBox().getContext(), R.color.didomi_checkbox_unfocused));
                title.setTextColor(ContextCompat.getColor(getRootView().getContext(), R.color.didomi_unfocused));
                consentStatus.setTextColor(ContextCompat.getColor(getRootView().getContext(), R.color.didomi_unfocused));
                // INVISIBLE rather than GONE keeps the button's space, so the row does not shift
                // width as focus moves.
                detailButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    private final AppCompatCheckBox checkBox;
    private final TextView title;
    private final ImageView detailButton;
    private final TextView consentStatus;

    /**
     * These static accessors take the holder explicitly; the focus handler reaches the listener
     * through getFocusListener.
     */
    public static final ImageView getDetailButton(CheckboxItemViewHolder holder) {
        return holder.detailButton;
    }

    public static final ItemFocusListener getFocusListener(CheckboxItemViewHolder holder) {
        return holder.focusListener;
    }

    protected final AppCompatCheckBox getCheckBox() {
        return checkBox;
    }

    public final View getRootView() {
        return rootView;
    }

    protected final TextView getConsentStatus() {
        return consentStatus;
    }

    protected final TextView getTitle() {
        return title;
    }
}
