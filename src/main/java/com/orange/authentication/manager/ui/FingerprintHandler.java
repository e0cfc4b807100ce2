/*
 * Runs a fingerprint scan with a given CryptoObject and shows its progress in an icon and a status
 * text, using light or dark drawables according to darkMode. Failed and help events show an error
 * icon and message, which resetRunnable turns back into the hint after 2 s. Success disables both
 * buttons, shows the success state and passes the authenticated cipher to the listener one second
 * later. cancel stops the scan and clears the listener, so a pending success or a later error
 * reaches no one. The listener is set only when authenticate actually starts a scan.
 */
package com.orange.authentication.manager.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import javax.crypto.Cipher;

public class FingerprintHandler  extends FingerprintManager.AuthenticationCallback {
    private Button primaryButton;
    private Button secondaryButton;
    private CancellationSignal cancellationSignal;
    private FingerprintManager manager;
    private boolean darkMode;
    private ImageView icon;
    private TextView statusText;
    private FingerprintListener listener;

    /**
     * Restores the hint text and normal icon; it is posted on statusText so that view can cancel
     * it.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            statusText.setText(statusText.getResources().getString(com.orange.vvm.R.string.fingerprint_hint));
            if (!darkMode) {
                icon.setImageResource(com.orange.vvm.R.drawable.ic_fingerprint);
            } else {
                icon.setImageResource(com.orange.vvm.R.drawable.ic_fingerprint_dark);
            }
        }
    };

    FingerprintHandler(FingerprintManager m, ImageView i, TextView uh, boolean d, Button primaryButton, Button secondaryButton) {
        manager = m;
        icon = i;
        statusText = uh;
        darkMode = d;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    private void showMessage(CharSequence err) {
        if (!darkMode) {
            icon.setImageResource(com.orange.vvm.R.drawable.ic_fingerprint_error);
        } else {
            icon.setImageResource(com.orange.vvm.R.drawable.ic_fingerprint_error_dark);
        }
        statusText.setText(err);
        // Removing before reposting restarts the 2 s timer, so repeated failures keep the message
        // up for 2 s after the last one.
        statusText.removeCallbacks(resetRunnable);
        statusText.postDelayed(resetRunnable, 2000);
    }


    public void cancel() {
        // The null check lets cancel run before authenticate or twice in a row.
        if (this.cancellationSignal != null) {
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
        }
        listener = null;
    }

    public void authenticate(Context context, FingerprintManager.CryptoObject c, FingerprintListener l) {
        // If fingerprints are unavailable or the permission is missing, no scan starts and the
        // listener is not set.
        if (FingerprintSupport.isFingerprintAvailable(context) && context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            // A new CancellationSignal for each scan lets cancel stop this scan.
            cancellationSignal = new CancellationSignal();
            manager.authenticate(c, cancellationSignal, 0, this, null);
            if (!darkMode) {
                icon.setImageResource(com.orange.vvm.R.drawable.ic_fingerprint);
            } else {
                icon.setImageResource(com.orange.vvm.R.drawable.ic_fingerprint_dark);
            }
            listener = l;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Errors, including the cancel error that follows a cancellation, reach the listener only
        // while one is set; cancel clears it first, so that error is not forwarded.
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        showMessage(icon.getResources().getString(com.orange.vvm.R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help events show the same not-recognized message and ignore helpString.
        showMessage(icon.getResources().getString(com.orange.vvm.R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {if (result != null && result.getCryptoObject() != null) {
                // Both buttons stay disabled here; nothing in this class enables them again.
                primaryButton.setEnabled(false);
                secondaryButton.setEnabled(false);
                final Cipher finalCipher = result.getCryptoObject().getCipher();
                // Cancels a pending reset so it can't overwrite the success state.
                statusText.removeCallbacks(resetRunnable);
                if (!darkMode) {
                    icon.setImageResource(com.orange.vvm.R.drawable.ic_fingerprint_success);
                } else {
                    icon.setImageResource(com.orange.vvm.R.drawable.ic_fingerprint_success_dark);
                }
                statusText.setText(statusText.getResources().getString(com.orange.vvm.R.string.fingerprint_recognized));
                // The listener is read when the runnable runs 1 s later, so a cancel during that
                // second stops the cipher from being delivered.
                icon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAuthenticated(finalCipher);
                        }
                    }
                }, 1000);
            } else {
                onAuthenticationFailed();
            }
    }
}
