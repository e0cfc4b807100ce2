package io.didomi.sdk.v3.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.vvm.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A [RecyclerView.ViewHolder] for items footer spacer
 *
 * @param rootView View to use
 */
public final class FooterSpacerViewHolder extends RecyclerView.ViewHolder {
    public FooterSpacerViewHolder(View rootView) {
        super(rootView);
    }

    public static final FooterSpacerFactory factory = new FooterSpacerFactory(null);

    /**
     * Factory for footer spacer rows, exposed as the static factory field.
     */
    public static final class FooterSpacerFactory {
        private FooterSpacerFactory() {}

        /**
         * Create a [FooterSpacerViewHolder] with the parent of the view
         *
         * @param parent Parent view used to initialize the ViewHolder
         */
        public final FooterSpacerViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // The row is not attached to the parent here, because RecyclerView adds it when the
            // holder is used.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_footer_spacer, parent, false);
            Object companion = FooterSpacerViewHolder.factory;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new FooterSpacerViewHolder(view);
        }

        /**
         * The marker is ignored and this delegates to the private constructor.
         */
        public FooterSpacerFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
