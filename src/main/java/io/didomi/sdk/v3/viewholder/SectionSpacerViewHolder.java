package io.didomi.sdk.v3.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.vvm.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A [RecyclerView.ViewHolder] for section "spacers" in listings
 *
 * @param rootView View to use
 */
public final class SectionSpacerViewHolder extends RecyclerView.ViewHolder {
    public SectionSpacerViewHolder(View rootView) {
        super(rootView);
    }

    public static final SectionSpacerFactory factory = new SectionSpacerFactory(null);

    /**
     * Factory for section spacer rows, reached through the static factory field.
     */
    public static final class SectionSpacerFactory {
        private SectionSpacerFactory() {}

        /**
         * Create a [SectionSpacerViewHolder] with the parent of the view
         *
         * @param parent Parent view used to initialize the ViewHolder
         */
        public final SectionSpacerViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // The parent supplies layout params, while attachToRoot stays false because
            // RecyclerView attaches the returned view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_section_spacer, parent, false);
            Object companion = SectionSpacerViewHolder.factory;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new SectionSpacerViewHolder(view);
        }

        /**
         * The marker argument carries nothing and this just calls the private constructor.
         */
        public SectionSpacerFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
