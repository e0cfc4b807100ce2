package com.orange.labs.uk.omtp.imap;

import app.notification.NotificationListener;
import app.notification.XcloseNutStatusUpdate;
import app.voicemail.callback.Callback;

import com.orange.vvm.util.Logger2;

/**
 * Closes the mailbox's new-user tutorial (NUT) in the background and notifies the outcome.
 */
public class NutManager {

    private static final Logger2 LOG = Logger2.forClass(NutManager.class);

    private final CloseNutRequest closeNutRequest;
    private final NotificationListener notifier;

    public NutManager(CloseNutRequest closeNutRequest, NotificationListener notifier) {
        this.closeNutRequest = closeNutRequest;
        this.notifier = notifier;
    }

    /**
     * A closed NUT is notified as XCLOSE_NUT_STATUS_UPDATE; a failure is only logged, the next
     * request tries again.
     */
    public void closeAsync() {
        closeNutRequest.closeNut(new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                LOG.info("closeAsync() : NUT closed");
                notifier.onNotification(XcloseNutStatusUpdate.create());
            }

            @Override
            public void onError(Exception ex) {
                LOG.warnWithThrowable("closeAsync() : NUT not closed", ex);
            }
        });
    }
}
