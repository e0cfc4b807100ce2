package io.didomi.sdk.v3.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.didomi.sdk.LayoutResources;
import io.didomi.sdk.ResourceIds2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.y.d.l;

/**
 * A [RecyclerView.ViewHolder] for different sections in purpose list
 */
public final class PurposesSectionViewHolder extends RecyclerView.ViewHolder {
    /**
     * The title view is looked up once here and reused on every bind.
     */
    private final TextView sectionTitle;

    public PurposesSectionViewHolder(View rootView) {
        super(rootView);
        // The layout must have a TextView with id purposes_section_title, or the cast fails when
        // the holder is created.
        View sectionTitleView = rootView.findViewById(ResourceIds2.purposes_section_title);
        l.d(sectionTitleView, "rootView.findViewById(R.id.purposes_section_title)");
        this.sectionTitle = (TextView) sectionTitleView;
    }

    /**
     * Recycled holders keep their old title until this is called again, so each bind has to set
     * it.
     */
    public final void setSectionTitle(String text) {
        l.e(text, "text");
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
            l.e(parent, "parent");
            // Passing the parent with false gives the correct layout params without attaching, and
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.item_purposes_section, parent, false);
            Object companion = PurposesSectionViewHolder.factory;
            l.d(view, "view");
            return new PurposesSectionViewHolder(view);
        }

        public PurposesSectionFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
