package com.orange.labs.uk.omtp.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;

import com.orange.labs.uk.omtp.provider.OmtpProviderInfo;
import com.orange.labs.uk.omtp.provider.OmtpProviderStore;
import com.orange.vvm.util.Logger2;

import java.nio.charset.StandardCharsets;

/**
 * Sends the client's requests to the current platform as data SMS (OMTP VVM 1.3, mobile
 * originated): activation, deactivation and status. Each SMS goes to the provider's SMS number and
 * port, with a sent-status broadcast (action {@link #ACTION_SMS_SENT_STATUS}) that
 * OmtpSmsSentMessageStatusReceiver reports.
 */
public class MessageSender {

    private static final Logger2 LOG = Logger2.forClass(MessageSender.class);

    public static final String ACTION_SMS_SENT_STATUS = "com.orange.labs.uk.omtp.action.SMS_SENT_STATUS";

    private final Context context;
    private final OmtpProviderStore providerStore;

    public MessageSender(Context context, OmtpProviderStore providerStore) {
        this.context = context;
        this.providerStore = providerStore;
    }

    /**
     * Activate:pv=&lt;version&gt;;ct=&lt;client type&gt;;pt=&lt;port&gt;
     */
    public void sendActivationRequest() {
        OmtpProviderInfo info = getProviderInfo();
        if (info != null) {
            send(info, "Activate:pv=" + version(info) + ";ct=" + info.getClientType() + ";pt=" + port(info));
        }
    }

    /**
     * Deactivate:pv=&lt;version&gt;;ct=&lt;client type&gt;
     */
    public void sendDeactivationRequest() {
        OmtpProviderInfo info = getProviderInfo();
        if (info != null) {
            send(info, "Deactivate:pv=" + version(info) + ";ct=" + info.getClientType());
        }
    }

    /**
     * STATUS:pv=&lt;version&gt;;ct=&lt;client type&gt;;pt=&lt;port&gt;
     */
    public void sendStatusRequest() {
        OmtpProviderInfo info = getProviderInfo();
        if (info != null) {
            send(info, "STATUS:pv=" + version(info) + ";ct=" + info.getClientType() + ";pt=" + port(info));
        }
    }

    private OmtpProviderInfo getProviderInfo() {
        OmtpProviderInfo info = providerStore.getProviderInfo();
        if (info == null) {
            LOG.warn("No provider info, no SMS sent");
        }
        return info;
    }

    private static String version(OmtpProviderInfo info) {
        return info.getProtocolVersion() != null ? info.getProtocolVersion().getValue() : "";
    }

    /**
     * The port as an unsigned 16-bit value.
     */
    private static int port(OmtpProviderInfo info) {
        return info.getPort() & 0xFFFF;
    }

    private void send(OmtpProviderInfo info, String text) {
        LOG.info("send() : " + text + " to " + info.getSmsNumber() + ":" + port(info));
        Intent sentIntent = new Intent(ACTION_SMS_SENT_STATUS).setPackage(context.getPackageName());
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, 0, sentIntent, flags);
        try {
            SmsManager.getDefault().sendDataMessage(info.getSmsNumber(), null, (short) port(info),
                    text.getBytes(StandardCharsets.UTF_8), sentPendingIntent, null);
        } catch (RuntimeException e) {
            // No SMS service (no SIM, no telephony): report it as a failed send.
            LOG.warnWithThrowable("send() : SMS not sent", e);
            try {
                sentPendingIntent.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
            } catch (PendingIntent.CanceledException canceled) {
                LOG.warn("send() : sent status not delivered");
            }
        }
    }
}
