/*
 * Supplies a bottom spacer row for a RecyclerView. The nested factory inflates
 * didomi_item_bottom_spacer into the given parent and wraps it in a holder that binds no data, so
 * the row only adds the space its layout defines.
 */
package io.didomi.sdk.v3.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.vvm.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A [RecyclerView.ViewHolder] for a bottom spacer
 *
 * @param rootView View to use
 */
public final class BottomSpacerViewHolder extends RecyclerView.ViewHolder {
    public BottomSpacerViewHolder(View rootView) {
        super(rootView);
    }

    public static final BottomSpacerFactory factory = new BottomSpacerFactory(null);

    public static final class BottomSpacerFactory {
        private BottomSpacerFactory() {}

        public final BottomSpacerViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false because RecyclerView attaches the row itself. The parent still
            // supplies the layout parameters for the inflated root.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_bottom_spacer, parent, false);
            Object companion = BottomSpacerViewHolder.factory;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new BottomSpacerViewHolder(view);
        }

        /**
         * The static factory field is created through this constructor, which ignores the marker
         * and delegates to the private constructor.
         */
        public BottomSpacerFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
