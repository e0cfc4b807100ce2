/*
 * Shows the footer message below a purpose list. The nested factory inflates
 * didomi_item_purposes_footer without attaching it, the constructor resolves a TextView once, and
 * setFooterMessage replaces its text on each bind.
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
 * A [RecyclerView.ViewHolder] for footer of purpose list
 *
 * @param rootView View to use
 */
public final class PurposesFooterViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    private final TextView message;

    public PurposesFooterViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        // The footer layout reuses the purposes_message id also used by PurposesMessageViewHolder.
        // The lookup throws if that id is absent.
        View messageView = rootView.findViewById(R.id.purposes_message);
        Intrinsics.checkNotNullExpressionValue(messageView, "rootView.findViewById(R.id.purposes_message)");
        this.message = (TextView) messageView;
    }

    public final void setFooterMessage(String text) {
        // Null text is rejected before the view is changed.
        Intrinsics.checkNotNullParameter(text, "text");
        message.setText(text);
    }

    public static final PurposesFooterFactory factory = new PurposesFooterFactory(null);

    public static final class PurposesFooterFactory {
        private PurposesFooterFactory() {}

        public final PurposesFooterViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false because RecyclerView attaches the row. The parent only
            // provides layout parameters.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_purposes_footer, parent, false);
            Object companion = PurposesFooterViewHolder.factory;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new PurposesFooterViewHolder(view);
        }

        /**
         * The static factory field is created through this constructor; the marker argument is
         * ignored.
         */
        public PurposesFooterFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
