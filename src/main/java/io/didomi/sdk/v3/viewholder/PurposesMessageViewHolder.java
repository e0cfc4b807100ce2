/*
 * Shows a text message row inside a purpose list. The nested factory inflates
 * didomi_item_purposes_message into a parent without attaching it, the constructor looks up the
 * purposes_message TextView once, and setMessage replaces its text on every bind. New holders come
 * from the static factory field.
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
 * A [RecyclerView.ViewHolder] for messages in purpose list
 *
 * @param rootView View to use
 */
public final class PurposesMessageViewHolder extends RecyclerView.ViewHolder {

    private final View rootView;
    private final TextView message;

    public PurposesMessageViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        // The lookup throws if the inflated layout has no purposes_message view, so a wrong layout
        // fails at construction rather than at bind time.
        View messageView = rootView.findViewById(R.id.purposes_message);
        Intrinsics.checkNotNullExpressionValue(messageView, "rootView.findViewById(R.id.purposes_message)");
        this.message = (TextView) messageView;
    }

    public final void setMessage(String text) {
        // Null text is rejected before the TextView is touched.
        Intrinsics.checkNotNullParameter(text, "text");
        message.setText(text);
    }

    public static final PurposesMessageFactory factory = new PurposesMessageFactory(null);

    public static final class PurposesMessageFactory {
        private PurposesMessageFactory() {}

        /**
         * Create a [PurposesMessageViewHolder] with the parent of the view
         *
         * @param parent Parent view used to initialize the ViewHolder
         */
        public final PurposesMessageViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false since RecyclerView adds the row to the parent itself. Passing
            // the parent still resolves the root's layout parameters.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_purposes_message, parent, false);
            Object companion = PurposesMessageViewHolder.factory;
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return new PurposesMessageViewHolder(view);
        }

        /**
         * The static factory field is built through this constructor, which ignores the marker and
         * delegates to the private one.
         */
        public PurposesMessageFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
