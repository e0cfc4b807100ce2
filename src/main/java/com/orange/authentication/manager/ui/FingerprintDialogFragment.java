/*
 * Hosts a fingerprint prompt dialog: it builds the view, hands sensor work to a
 * FingerprintHandler, and passes each outcome on to a FingerprintCallback. configure must be
 * called before the dialog is shown, because onCreateView reads withCrypto, userLogin and
 * hideActions, and onResume passes cryptoObject. Authentication is started in every onResume and
 * cancelled in onPause, so the sensor listens only while the fragment is in the foreground. Every
 * exit path dismisses the dialog and cancels the handler before it notifies the callback: error,
 * success, the password or cancel button, or a cancel of the dialog.
 */
package com.orange.authentication.manager.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.vvm.R;

import javax.crypto.Cipher;

public class FingerprintDialogFragment extends DialogFragment implements FingerprintListener {

    /**
     * Created in onCreateView, so it is null until the view exists; onPause, onResume and every
     * exit path dereference it.
     */
    private FingerprintHandler fingerprintController;

    private FingerprintCallback callback;

    private boolean withCrypto;

    private String userLogin;

    private FingerprintManager.CryptoObject cryptoObject;

    private boolean hideActions;

    @Override
    public void onError() {
        dismiss();
        fingerprintController.cancel();
        callback.onRetry();
    }

    @Override
    public void onAuthenticated(Cipher cipher) {
        dismiss();
        fingerprintController.cancel();
        callback.onCipherAuthenticated(cipher);
    }

    /**
     * Plain field assignment, no Bundle; the values outlive rotation only because onCreate retains
     * the instance.
     */
    protected void configure(FingerprintCallback callback, boolean withCrypto, String userLogin, FingerprintManager.CryptoObject cryptoObject, boolean hideActions) {
        this.callback = callback;
        this.withCrypto = withCrypto;
        this.userLogin = userLogin;
        this.cryptoObject = cryptoObject;
        this.hideActions = hideActions;
    }

    /**
     * Shared by the password button, the cancel button and onCancel, so all three lead to
     * onUsePassword.
     */
    protected void onDismissed() {
        dismiss();
        fingerprintController.cancel();
        callback.onUsePassword();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onDismissed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, which is how the fields set by
        // configure survive, since none are written to savedInstanceState.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fingerprint, container, false);

        TextView dialogTitleView = v.findViewById(R.id.dialog_title);

        // Distinction of design between bridge and two-screens
        if (!withCrypto) {
            dialogTitleView.setTypeface(Typeface.createFromAsset(getActivity().getResources().getAssets(), "fonts/Sosh-Medium.ttf"));
            dialogTitleView.setTextColor(getActivity().getResources().getColor(R.color.text_light));
        }

        // determine the activity's context
        final Context context = getActivity();

        Button btnInformation = v.findViewById(R.id.dialog_information);
        // Captured so the anonymous listener below can pass the fragment itself rather than the
        // listener object.
        final FingerprintDialogFragment listener = this;
        btnInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirmation dialog with this fragment as its listener.
                AlertDialogHelper2.showConfirmDialog(context, withCrypto, userLogin, listener);
            }
        });

        Button passwordButton = v.findViewById(R.id.dialog_password);
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissed();
            }
        });
        // The password button stays enabled and visible in both hideActions branches below, so the
        // user can always fall back to a password.
        passwordButton.setEnabled(true);

        Button cancelButton = v.findViewById(R.id.dialog_cancel);
        cancelButton.setEnabled(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDismissed();
            }
        });

        //hide button information on re-prompt
        TextView dialogMessageView = v.findViewById(R.id.dialog_message);
        // On a re-prompt the info and cancel buttons are hidden; INVISIBLE rather than GONE keeps
        // their space in the layout.
        if (hideActions) {
            dialogMessageView.setText(R.string.fingerprint_dialog_message_hide_all_actions);
            btnInformation.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            dialogMessageView.setText(R.string.fingerprint_dialog_message);
            btnInformation.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
        passwordButton.setText(R.string.dialog_password);

        FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
        ImageView triggerImage = v.findViewById(R.id.dialog_image);
        // The handler gets the image, title and both buttons so it can update them itself while
        // authentication runs.
        fingerprintController = new FingerprintHandler(fingerprintManager, triggerImage, dialogTitleView, withCrypto, cancelButton, passwordButton);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: a paused dialog stops listening and resumes with the same
        // cryptoObject.
        fingerprintController.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this fragment as the FingerprintListener, so results arrive at onError or
        // onAuthenticated.
        fingerprintController.authenticate(getActivity(), cryptoObject, this);
    }
}
