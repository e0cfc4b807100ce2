/*
 * Shows a section heading inside a purpose list. The nested factory inflates
 * didomi_item_purposes_section into a parent without attaching it, the constructor resolves the
 * purposes_section_title TextView once, and setSectionTitle writes the heading text on every bind.
 * Holders are created through the static factory field.
 */
package io.didomi.sdk.v3.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.vvm.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A [RecyclerView.ViewHolder] for different sections in purpose list
 */
public final class PurposesSectionViewHolder extends RecyclerView.ViewHolder {
    private final TextView sectionTitle;

    public PurposesSectionViewHolder(View rootView) {
        super(rootView);
        // The lookup runs once per holder and throws if the layout lacks purposes_section_title,
        // so a mismatch shows up at construction.
        View sectionTitleView = rootView.findViewById(R.id.purposes_section_title);
        Intrinsics.checkNotNullExpressionValue(sectionTitleView, "rootView.findViewById(R.id.purposes_section_title)");
        this.sectionTitle = (TextView) sectionTitleView;
    }

    public final void setSectionTitle(String text) {
        // Null text fails here, before the heading view changes.
        Intrinsics.checkNotNullParameter(text, "text");
        sectionTitle.setText(text);
    }

    public static final PurposesSectionFactory factory = new PurposesSectionFactory(null);

    public static final class PurposesSectionFactory {
        private PurposesSectionFactory() {}

        /**
         * Create a [PurposesSectionViewHolder] with the parent of the view
         *
         * @param parent Parent view used to initialize the ViewHolder
         */
        public final PurposesSectionViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false because RecyclerView attaches the returned view itself. The
            // parent is passed only so the root's layout parameters are resolved.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_purposes_section, parent, false);
            Object companion = PurposesSectionViewHolder.factory;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new PurposesSectionViewHolder(view);
        }

        /**
         * The static factory field is created through this constructor; the marker argument is
         * ignored.
         */
        public PurposesSectionFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
