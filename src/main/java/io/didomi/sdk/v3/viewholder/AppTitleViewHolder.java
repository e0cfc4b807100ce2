/*
 * Shows an app title as one RecyclerView row. The nested factory inflates didomi_item_app_title
 * into a parent, the constructor looks up the app_title TextView once, and setAppTitle writes text
 * into it each time the adapter binds the row. Callers create holders through the static factory
 * field rather than inflating the layout themselves.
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
 * A [RecyclerView.ViewHolder] for app title in items list
 *
 * @param rootView View to use
 */
public final class AppTitleViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    private final TextView appTitle;

    public AppTitleViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        // The lookup runs once per holder, so binding never searches the view tree. A layout
        // without app_title throws here, at construction, not later at bind time.
        View appTitleView = rootView.findViewById(R.id.app_title);
        Intrinsics.checkNotNullExpressionValue(appTitleView, "rootView.findViewById(R.id.app_title)");
        this.appTitle = (TextView) appTitleView;
    }

    public final void setAppTitle(String text) {
        // Null text is rejected before the TextView is touched.
        Intrinsics.checkNotNullParameter(text, "text");
        appTitle.setText(text);
    }

    public static final AppTitleFactory factory = new AppTitleFactory(null);

    public static final class AppTitleFactory {
        private AppTitleFactory() {}

        public final AppTitleViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false because RecyclerView adds the item view itself. The parent is
            // still passed so the root's layout parameters are resolved against it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_app_title, parent, false);
            Object companion = AppTitleViewHolder.factory;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new AppTitleViewHolder(view);
        }

        /**
         * The static factory field is built through this constructor, which ignores its marker
         * argument and delegates to the private one.
         */
        public AppTitleFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
