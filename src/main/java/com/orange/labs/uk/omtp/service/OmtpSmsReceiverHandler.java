package com.orange.labs.uk.omtp.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.annotation.NonNull;
import androidx.core.app.SafeJobIntentService;

import app.greeting.SyncItem;
import app.notification.Message2;
import app.notification.Status;
import app.voicemail.account.Account;
import app.voicemail.provisioning.ProvisioningStatus;

import com.orange.labs.uk.omtp.provider.OmtpProviderInfo;
import com.orange.labs.uk.omtp.sync.model.SyncType;
import com.orange.vvm.util.Logger2;

import omtp.stack.client.vvm.core.status.ReturnCode;
import vvm.client.lib.omtp.core.store.StoreFactory;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Handles the data SMS of the voicemail platform (OMTP VVM 1.3, mobile terminated), handed over by
 * OmtpSmsReceiver:
 * <ul>
 * <li>//VVM:STATUS:st=..;rc=..;srv=..;ipt=..;u=..;pw=..;tui=..;g_len=..;vs_len=..;v2t=.. updates
 * the account (provisioning status, IMAP server and credentials, TUI number, the longest greeting
 * and voice signature in seconds, and the voice-to-text option, "A" when subscribed: a field of
 * the operator's platform, not of OMTP) and is notified as STATUS;</li>
 * <li>//VVM:SYNC:ev=NM;id=..;s=..;dt=..;l=.. (new message) starts a full sync and is notified as
 * MESSAGE once the sync has brought it into the local store; ev=MBU (mailbox update) starts a full
 * sync; ev=GU (greetings update) a greetings sync.</li>
 * </ul>
 */
public class OmtpSmsReceiverHandler extends SafeJobIntentService {

    private static final Logger2 logger = Logger2.forClass(OmtpSmsReceiverHandler.class);

    private static final String PREFIX = "//VVM:";

    /**
     * Job id 2002: the other work services use 1000, 1001 and 2001.
     */
    public static void enqueue(Context context, Intent intent) {
        enqueueWork(context, OmtpSmsReceiverHandler.class, 2002, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String text = readMessage(intent);
        logger.info("onHandleWork() : received " + text);
        if (text != null && text.startsWith(PREFIX)) {
            handleMessage(text.substring(PREFIX.length()));
        }
    }

    /**
     * The user data of every part, as text; null when the intent carries no SMS.
     */
    private static String readMessage(Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return null;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (SmsMessage message : messages) {
            if (message != null && message.getUserData() != null) {
                data.write(message.getUserData(), 0, message.getUserData().length);
            }
        }
        return new String(data.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    /**
     * "EVENT:key=value;key=value" without the prefix.
     */
    void handleMessage(String message) {
        int colon = message.indexOf(':');
        String event = colon < 0 ? message : message.substring(0, colon);
        Map<String, String> fields = parseFields(colon < 0 ? "" : message.substring(colon + 1));
        StoreFactory storeFactory = StoreFactory.getInstance();
        if ("STATUS".equals(event)) {
            handleStatus(storeFactory, fields);
        } else if ("SYNC".equals(event)) {
            handleSync(storeFactory, fields);
        } else {
            logger.warn("handleMessage() : unknown message " + event);
        }
    }

    private static Map<String, String> parseFields(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String field : text.split(";")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                fields.put(field.substring(0, equals).trim(), field.substring(equals + 1).trim());
            }
        }
        return fields;
    }

    private void handleStatus(StoreFactory storeFactory, Map<String, String> fields) {
        ProvisioningStatus provisioningStatus = null;
        for (ProvisioningStatus status : ProvisioningStatus.values()) {
            if (status.getLabel().equals(fields.get("st"))) {
                provisioningStatus = status;
            }
        }
        ReturnCode returnCode = null;
        try {
            int code = Integer.parseInt(fields.get("rc"));
            if (code >= 0 && code < ReturnCode.values().length) {
                returnCode = ReturnCode.values()[code];
            }
        } catch (NumberFormatException e) {
            logger.warn("handleStatus() : no return code");
        }
        String tuiNumber = fields.get("tui");

        Account.AccountUpdate update = new Account.AccountUpdate()
                .setProvisioningStatus(provisioningStatus)
                .setTuiNumber(tuiNumber);
        String imapUri = buildImapUri(storeFactory.getProviderStore().getProviderInfo(), fields);
        if (imapUri != null) {
            update.setImapUri(imapUri);
        }
        Integer maxGreetingLength = parseInt(fields.get("g_len"));
        if (maxGreetingLength != null) {
            update.setMaxGreetingLength(maxGreetingLength);
        }
        Integer maxVoiceSignatureLength = parseInt(fields.get("vs_len"));
        if (maxVoiceSignatureLength != null) {
            update.setMaxVoiceSignatureLength(maxVoiceSignatureLength);
        }
        if (fields.containsKey("v2t")) {
            update.setV2tStatus(fields.get("v2t"));
        }
        storeFactory.getAccountManager().updateAccountInfo(update);

        storeFactory.getNotificationListener()
                .onNotification(Status.create(provisioningStatus, returnCode, tuiNumber));
    }

    /**
     * Null when the value is missing or not a number.
     */
    private static Integer parseInt(String value) {
        try {
            return value != null ? Integer.valueOf(value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * imap://user:password@server:port, imap+ssl+:// (SSL, certificate checked) when the provider
     * is secure (the Store URI schemes of the AOSP Email app); null when the server, user or
     * password is missing.
     */
    private static String buildImapUri(OmtpProviderInfo info, Map<String, String> fields) {
        String server = fields.get("srv");
        String user = fields.get("u");
        String password = fields.get("pw");
        if (server == null || server.isEmpty() || user == null || password == null) {
            return null;
        }
        String port = fields.get("ipt");
        String scheme = info != null && info.isSecure() ? "imap+ssl+" : "imap";
        return scheme + "://" + Uri.encode(user) + ":" + Uri.encode(password) + "@" + server
                + (port != null && !port.isEmpty() ? ":" + port : "");
    }

    private void handleSync(StoreFactory storeFactory, Map<String, String> fields) {
        String event = fields.get("ev");
        if ("NM".equals(event)) {
            Message2.Builder builder = new Message2.Builder()
                    .setId(fields.get("id"))
                    .setSender(fields.get("s"));
            builder.markNewMessageDeposited();
            long time = parseTime(storeFactory.getProviderStore().getProviderInfo(), fields.get("dt"));
            if (time > 0) {
                builder.setTime(time);
            }
            try {
                builder.setDuration(Long.parseLong(fields.get("l")));
            } catch (NumberFormatException e) {
                logger.info("handleSync() : no message length");
            }
            // notified once the sync has brought the message into the local store
            storeFactory.getSyncScheduler().requestSync(SyncType.FULL_SYNCHRONIZATION, builder.build());
        } else if ("MBU".equals(event)) {
            storeFactory.getSyncScheduler().requestSync(SyncType.FULL_SYNCHRONIZATION);
        } else if ("GU".equals(event)) {
            storeFactory.getSyncScheduler().requestGreetingsSync(EnumSet.of(SyncItem.FETCH_GREETINGS_CONTENT));
        } else {
            logger.warn("handleSync() : unknown event " + event);
        }
    }

    /**
     * The date in the provider's format; 0 when it is missing or unreadable.
     */
    private static long parseTime(OmtpProviderInfo info, String date) {
        if (info == null || info.getDateFormat() == null || date == null) {
            return 0L;
        }
        try {
            return new SimpleDateFormat(info.getDateFormat(), Locale.UK).parse(date).getTime();
        } catch (ParseException e) {
            logger.warn("parseTime() : unreadable date " + date);
            return 0L;
        }
    }
}
