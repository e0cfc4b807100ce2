/*
 * Base fragment for a screen with a title, a subtitle and a QR image, all taken from one shared
 * layout. onCreateView inflates the layout, finds the three views and stores them in protected
 * fields. It then calls renderTitle, renderSubtitle and renderQrImage in that order, so subclasses
 * fill the views only once they exist. The guarded getters throw if a view is read before
 * onCreateView has stored it, so a render call from an earlier lifecycle step fails with a named
 * property instead of a bare null dereference.
 */
package io.didomi.sdk.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.orange.vvm.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class QrCodeBaseFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    /**
     * These will be set from onCreateView():
     */

    protected ImageView qrImage;
    /**
     * The inflated layout root, kept so that each later lookup and the returned view use the same
     * instance.
     */
    protected View rootView;
    protected TextView qrSubtitle;
    protected TextView qrTitle;

    /**
     * Throws an uninitialized-property exception instead of returning null, so subclasses can use
     * the result without null checks; the subtitle and title getters below follow the same
     * pattern.
     */
    protected final ImageView getQrImage() {
        ImageView qrImage = this.qrImage;
        if (qrImage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("qrImage");
        }
        return qrImage;
    }

    protected final TextView getQrSubtitle() {
        TextView qrSubtitle = this.qrSubtitle;
        if (qrSubtitle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("qrSubtitle");
        }
        return qrSubtitle;
    }

    protected final TextView getQrTitle() {
        TextView qrTitle = this.qrTitle;
        if (qrTitle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("qrTitle");
        }
        return qrTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. Passing true would make inflate return the container instead of the
        // layout.
        View inflatedView = inflater.inflate(R.layout.didomi_fragment_qr_code, container, false);
        Intrinsics.checkNotNullExpressionValue(inflatedView, "inflater.inflate(R.layou…v_qr_code, parent, false)");
        this.rootView = inflatedView;
        // Every read of rootView in this method goes through the same uninitialized check that the
        // getters use.
        if (inflatedView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
        }
        View findViewById = inflatedView.findViewById(R.id.qr_title);
        Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.qr_title)");
        this.qrTitle = (TextView)findViewById;
        View view = this.rootView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
        }
        View findViewById2 = view.findViewById(R.id.qr_subtitle);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "rootView.findViewById(R.id.qr_subtitle)");
        this.qrSubtitle = (TextView)findViewById2;
        View view2 = this.rootView;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
        }
        View findViewById3 = view2.findViewById(R.id.qr_image);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "rootView.findViewById(R.id.qr_image)");
        this.qrImage = (ImageView)findViewById3;
        // Rendering starts only after all three views are assigned, so the render methods can call
        // any getter without reaching its uninitialized check.
        renderTitle();
        renderSubtitle();
        renderQrImage();
        View view3 = this.rootView;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
        }
        // Returns the inflated root for the framework to attach, and the same view stays in
        // rootView for subclasses.
        return view3;
    }

    /**
     * Implementations fill the view from getQrImage; it runs once per onCreateView, after the
     * title and subtitle.
     */
    public abstract void renderQrImage();

    public abstract void renderSubtitle();

    public abstract void renderTitle();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
