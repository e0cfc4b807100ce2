package io.didomi.sdk.v3.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.vvm.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A [RecyclerView.ViewHolder] for the legal spacer
 *
 * @param rootView View to use
 */
public final class LegalSpacerViewHolder extends RecyclerView.ViewHolder {
    public LegalSpacerViewHolder(View rootView) {
        super(rootView);
    }

    public static final LegalSpacerFactory factory = new LegalSpacerFactory(null);

    /**
     * Factory for legal spacer rows. The single instance is the static factory field.
     */
    public static final class LegalSpacerFactory {
        private LegalSpacerFactory() {}

        /**
         * Create a [LegalSpacerViewHolder] with the parent of the view
         *
         * @param parent Parent view used to initialize the ViewHolder
         */
        public final LegalSpacerViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // Inflated against the parent for its layout params but not attached, because
            // RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_legal_spacer, parent, false);
            Object companion = LegalSpacerViewHolder.factory;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new LegalSpacerViewHolder(view);
        }

        /**
         * The marker is ignored and this only delegates to the private constructor.
         */
        public LegalSpacerFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
