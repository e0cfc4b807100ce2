package io.didomi.sdk.v3.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.vvm.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A [RecyclerView.ViewHolder] to show a spacer
 *
 * @param rootView View to use
 */
public final class SpacerViewHolder extends RecyclerView.ViewHolder {
    public SpacerViewHolder(View rootView) {
        super(rootView);
    }

    public static final SpacerFactory Companion = new SpacerFactory(null);

    /**
     * Factory for spacer rows. Its only instance is the static Companion field, because the
     * constructor that takes the marker is the only way in from outside.
     */
    public static final class SpacerFactory {
        private SpacerFactory() {}

        /**
         * Create a [SpacerViewHolder] with the parent of the view
         *
         * @param parent Parent view used to initialize the ViewHolder
         */
        public final SpacerViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // Passing the parent gives the row the parent's layout params, and false leaves
            // attaching to RecyclerView, which adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_spacer, parent, false);
            Object companion = SpacerViewHolder.Companion;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new SpacerViewHolder(view);
        }

        /**
         * The marker argument is ignored and this delegates to the private constructor.
         */
        public SpacerFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
