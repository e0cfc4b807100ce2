/*
 * Shows a "Read more" block with a title and a description as one RecyclerView row. The nested
 * factory inflates didomi_item_read_more without attaching it, and the constructor resolves both
 * TextViews once. setReadMore then sets the title and description together on each bind, so the
 * two always come from the same call.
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
 * A [RecyclerView.ViewHolder] for "Read more" section
 *
 * @param rootView View to use
 */
public final class ReadMoreViewHolder extends RecyclerView.ViewHolder {
    private final TextView readMoreTitle;
    private final TextView readMoreDescription;

    public ReadMoreViewHolder(View rootView) {
        super(rootView);
        // Both lookups throw if their id is missing, so the layout must define read_more_title and
        // read_more_description.
        View titleView = rootView.findViewById(R.id.read_more_title);
        Intrinsics.checkNotNullExpressionValue(titleView, "rootView.findViewById(R.id.read_more_title)");
        this.readMoreTitle = (TextView) titleView;
        View descriptionView = rootView.findViewById(R.id.read_more_description);
        Intrinsics.checkNotNullExpressionValue(descriptionView, "rootView.findViewById(R.id.read_more_description)");
        this.readMoreDescription = (TextView) descriptionView;
    }

    public final void setReadMore(String title, String description) {
        Intrinsics.checkNotNullParameter(title, "title");
        // Both arguments are checked before either view is written. A null description therefore
        // leaves the old title in place instead of showing a half-updated row.
        Intrinsics.checkNotNullParameter(description, "description");
        readMoreTitle.setText(title);
        readMoreDescription.setText(description);
    }

    public static final ReadMoreFactory factory = new ReadMoreFactory(null);

    public static final class ReadMoreFactory {
        private ReadMoreFactory() {}

        public final ReadMoreViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false because RecyclerView attaches rows itself. The parent supplies
            // layout parameters only.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_read_more, parent, false);
            Object companion = ReadMoreViewHolder.factory;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new ReadMoreViewHolder(view);
        }

        /**
         * The static factory field is built through this constructor, which ignores the marker and
         * delegates to the private one.
         */
        public ReadMoreFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
