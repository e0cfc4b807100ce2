/*
 * Base holder for a purpose row with a title, an RMSwitch and a consent status text, but no detail
 * button. The constructor resolves the three child views, sets the switch animation duration to
 * zero and installs two handlers. The focus handler reports the row's adapter position to the
 * ItemFocusListener and switches the title and status between the focused and unfocused colors.
 * The click handler forwards a click anywhere on the row to the switch's click listener. Unlike
 * PurposeDetailViewHolder, no SwitchColorHelper colors are applied.
 */
package io.didomi.sdk.v3.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.didomi.sdk.ItemFocusListener;
import com.orange.vvm.R;
import io.didomi.sdk.switchlibrary.RMSwitch;
import kotlin.jvm.internal.Intrinsics;

/**
 * A [RecyclerView.ViewHolder] for purpose items
 *
 * @param rootView View to use
 * @param focusListener A callback to pass when an item in the list has focus
 */
public class PurposeItemViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    /**
     * The focus handler calls this without a null check, so a null listener throws on the first
     * focus.
     */
    private final ItemFocusListener focusListener;

    public PurposeItemViewHolder(View rootView, ItemFocusListener focusListener) {
        super(rootView);
        this.rootView = rootView;
        this.focusListener = focusListener;
        // Each lookup throws if its id is missing, so a mismatched layout fails at construction.
        View titleView = rootView.findViewById(R.id.purpose_item_title);
        Intrinsics.checkNotNullExpressionValue(titleView, "rootView.findViewById(R.id.purpose_item_title)");
        this.title = (TextView) titleView;
        View switchView = rootView.findViewById(R.id.purpose_item_switch);
        Intrinsics.checkNotNullExpressionValue(switchView, "rootView.findViewById(R.id.purpose_item_switch)");
        this.rmSwitch = (RMSwitch) switchView;
        View consentStatusView = rootView.findViewById(R.id.purpose_consent_status);
        Intrinsics.checkNotNullExpressionValue(consentStatusView, "rootView.findViewById(R.id.purpose_consent_status)");
        this.consentStatus = (TextView) consentStatusView;
        rmSwitch.setAnimationDuration(0);
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // getRootView returns the same view passed to the constructor. The position is
                    // read at focus time and may be NO_POSITION during a pending layout.
                    PurposeItemViewHolder.getFocusListener(PurposeItemViewHolder.this).onItemFocused(PurposeItemViewHolder.getRootView(PurposeItemViewHolder.this), getAdapterPosition());
                    title.setTextColor(ContextCompat.getColor(getRootView(PurposeItemViewHolder.this).getContext(), R.color.didomi_focused));
                    consentStatus.setTextColor(ContextCompat.getColor(getRootView(PurposeItemViewHolder.this).getContext(), R.color.didomi_focused));
                    return;
                }
                title.setTextColor(ContextCompat.getColor(getRootView(PurposeItemViewHolder.this).getContext(), R.color.didomi_unfocused));
                // Only colors change on focus loss; there is no detail button to hide in this row.
                consentStatus.setTextColor(ContextCompat.getColor(getRootView(PurposeItemViewHolder.this).getContext(), R.color.didomi_unfocused));
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // callOnClick invokes only the switch's OnClickListener, so the row changes state
                // only if that listener does.
                getSwitch().callOnClick();
            }
        });
    }

    private final TextView title;
    private final RMSwitch rmSwitch;
    private final TextView consentStatus;

    public static final ItemFocusListener getFocusListener(PurposeItemViewHolder holder) {
        return holder.focusListener;
    }

    /**
     * The focus handler reads the stored root view through this accessor.
     */
    public static final View getRootView(PurposeItemViewHolder holder) {
        return holder.rootView;
    }

    protected final TextView getConsentStatus() {
        return consentStatus;
    }

    protected final RMSwitch getSwitch() {
        return rmSwitch;
    }

    protected final TextView getTitle() {
        return title;
    }
}
