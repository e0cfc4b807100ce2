/*
 * Base holder for a purpose row that combines a title, an RMSwitch, a consent status text and a
 * detail button. The constructor resolves the four child views, sets the switch animation duration
 * to zero and applies alternate switch colors through SwitchColorHelper. It then installs a focus
 * handler and a row click handler. Focus reports the adapter position to the ItemFocusListener,
 * recolors the title and status and shows the detail button. A click anywhere on the row goes to
 * the switch's click listener. Subclasses bind data through the protected getters.
 */
package io.didomi.sdk.v3.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.didomi.sdk.ItemFocusListener;
import com.orange.vvm.R;
import io.didomi.sdk.ui.helpers.SwitchColorHelper;
import io.didomi.sdk.switchlibrary.RMSwitch;
import kotlin.jvm.internal.Intrinsics;

/**
 * A [RecyclerView.ViewHolder] for purposes with a detail button
 *
 * @param rootView View to use
 * @param focusListener A callback to pass when an item in the list has focus
 */
public class PurposeDetailViewHolder extends RecyclerView.ViewHolder {
    /**
     * The focus handler calls this listener without a null check, so a null listener throws once
     * the row gains focus.
     */
    private final ItemFocusListener focusListener;

    public PurposeDetailViewHolder(View rootView, ItemFocusListener focusListener) {
        super(rootView);
        this.focusListener = focusListener;
        // Each lookup throws when its id is missing from the layout, so the layout must define all
        // four ids.
        View detailButtonView = rootView.findViewById(R.id.purpose_item_detail_button);
        Intrinsics.checkNotNullExpressionValue(detailButtonView, "rootView.findViewById(R.…rpose_item_detail_button)");
        this.detailButton = (ImageView) detailButtonView;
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
        // Colors are applied once, right after the switch is resolved. PurposeItemViewHolder skips
        // this step, so its switches do not get the alternate colors.
        SwitchColorHelper.companion.applyAlternateColors(rmSwitch);
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The adapter position is read when focus arrives rather than cached, so it
                    // reflects moved items. It can be NO_POSITION during a pending layout.
                    PurposeDetailViewHolder.getFocusListener(PurposeDetailViewHolder.this).onItemFocused(rootView, getAdapterPosition());
                    title.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.didomi_focused));
                    consentStatus.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.didomi_focused));
                    detailButton.setVisibility(View.VISIBLE);
                    return;
                }
                title.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.didomi_unfocused));
                consentStatus.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.didomi_unfocused));
                // INVISIBLE keeps the button's space, so the row does not reflow as focus moves.
                detailButton.setVisibility(View.INVISIBLE);
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // callOnClick runs only the switch's OnClickListener, so any state change comes
                // from that listener.
                getSwitch().callOnClick();
            }
        });
    }

    private final ImageView detailButton;
    private final TextView title;
    private final RMSwitch rmSwitch;
    private final TextView consentStatus;

    /**
     * These static accessors take the holder explicitly; the focus handler uses getFocusListener
     * to reach the listener.
     */
    public static final ImageView getDetailButton(PurposeDetailViewHolder holder) {
        return holder.detailButton;
    }

    public static final ItemFocusListener getFocusListener(PurposeDetailViewHolder holder) {
        return holder.focusListener;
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
