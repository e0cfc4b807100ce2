/*
 * QR screen that fills the title, subtitle and image from a notice view model built from the SDK
 * singleton's repositories. The model is created in onCreate, which the fragment lifecycle runs
 * before onCreateView, so it is set by the time the render methods read it. If no activity is
 * attached during onCreate, the model is left unset.
 */
package io.didomi.sdk.qrcode;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import io.didomi.sdk.Didomi;
import com.orange.vvm.R;
import io.didomi.sdk.tv.notice.NoticeViewModel;
import io.didomi.sdk.ui.ViewModelFactory;

import kotlin.jvm.internal.Intrinsics;

public final class QrCodeFragment extends QrCodeBaseFragment {
    private NoticeViewModel model;

    @Override
    public void renderQrImage() {
        Context context = getQrImage().getContext();
        Intrinsics.checkNotNullExpressionValue(context, "qrImage.context");
        // The size comes from a dimension resource already converted to pixels for the screen
        // density, and the model builds the bitmap at that width.
        int widthInPx = context.getResources().getDimensionPixelSize(R.dimen.didomi_qr_image_size);
        getQrImage().setImageBitmap(model.getLogoBitmap(widthInPx));
    }

    @Override
    public void renderSubtitle() {
        getQrSubtitle().setText(model.getExternalLinkDescription());
    }

    @Override
    public void renderTitle() {
        getQrTitle().setText(model.getPrivacyPolicyLabel());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an attached activity no model is built, because the factory needs the activity
        // to create it.
        if (getActivity() != null) {
            Didomi didomi = Didomi.getInstance();
            Intrinsics.checkNotNullExpressionValue(didomi, "didomi");
            // The dependencies come from the Didomi singleton. The factory returns a plain
            // ViewModel that is cast to NoticeViewModel, and the cast throws if the factory built
            // another type.
            ViewModel vm = ViewModelFactory.createDetailStateFactory(didomi.getConfigurationRepository(), didomi.getEventsRepository(), didomi.getLanguagesHelper(), didomi.getUIStateRepository()).getModelForActivity(this.getActivity());
            Intrinsics.checkNotNullExpressionValue(vm, "ViewModelsFactory.create\u2026     ).getModel(activity)");
            this.model = (NoticeViewModel)vm;
        }
    }
}
