/*
 * Displays legal description text as one RecyclerView row. The nested factory inflates
 * didomi_item_legal_description without attaching it, the constructor resolves the
 * legal_description TextView once, and setLegalDescription replaces its text on each bind.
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

public final class LegalDescriptionViewHolder extends RecyclerView.ViewHolder {
    private final TextView legalDescription;

    public LegalDescriptionViewHolder(View rootView) {
        super(rootView);
        // The lookup throws if the inflated layout lacks legal_description, so a wrong layout
        // fails at construction.
        View descriptionView = rootView.findViewById(R.id.legal_description);
        Intrinsics.checkNotNullExpressionValue(descriptionView, "rootView.findViewById(R.id.legal_description)");
        this.legalDescription = (TextView) descriptionView;
    }

    public final void setLegalDescription(String text) {
        // Null text fails here before the view changes.
        Intrinsics.checkNotNullParameter(text, "text");
        legalDescription.setText(text);
    }

    public static final LegalDescriptionFactory factory = new LegalDescriptionFactory(null);

    public static final class LegalDescriptionFactory {
        private LegalDescriptionFactory() {}

        public final LegalDescriptionViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false since RecyclerView attaches rows itself. The parent only
            // provides layout parameters.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_legal_description, parent, false);
            Object companion = LegalDescriptionViewHolder.factory;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new LegalDescriptionViewHolder(view);
        }

        /**
         * The static factory field is built through this constructor; the marker is ignored.
         */
        public LegalDescriptionFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
