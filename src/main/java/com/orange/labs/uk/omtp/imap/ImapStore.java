package com.orange.labs.uk.omtp.imap;

import android.content.Context;
import android.net.Uri;

import app.notification.NotificationListener;
import app.notification.Quota;
import app.voicemail.callback.Callback;

import com.android.email.mail.AuthenticationFailedException;
import com.android.email.mail.MessagingException;
import com.orange.vvm.util.Logger2;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.imap.protocol.IMAPProtocol;

import java.util.Locale;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Session;

/**
 * The mailbox of the voicemail platform, reached over IMAP (JavaMail) with the Store URI of the
 * account: imap://user:password@host:port, or imap+ssl+:// for SSL with the server's certificate
 * checked by the platform's trust store. Each {@link #open()} is one authenticated session.
 */
public class ImapStore {

    private static final Logger2 LOG = Logger2.forClass(ImapStore.class);

    private static final int TIMEOUT_MS = 20000;

    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final boolean ssl;
    private final NotificationListener notifier;

    private ImapStore(String host, int port, String user, String password, boolean ssl,
                      NotificationListener notifier) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.ssl = ssl;
        this.notifier = notifier;
    }

    /**
     * Reads the Store URI; connects to nothing yet. The notifier, when given, hears the mailbox's
     * quota ({@link #notifyQuota(IMAPStore)}).
     *
     * @throws MessagingException for a missing URI, an unknown scheme or a URI without host or
     *                            credentials
     */
    public static ImapStore create(String imapUri, Context context, NotificationListener notifier)
            throws MessagingException {
        if (imapUri == null) {
            throw new MessagingException("No IMAP server known for the account");
        }
        Uri uri = Uri.parse(imapUri);
        boolean ssl;
        if ("imap".equals(uri.getScheme())) {
            ssl = false;
        } else if ("imap+ssl+".equals(uri.getScheme())) {
            ssl = true;
        } else {
            throw new MessagingException("Unsupported IMAP URI scheme: " + uri.getScheme());
        }
        String userInfo = uri.getEncodedUserInfo();
        int colon = userInfo != null ? userInfo.indexOf(':') : -1;
        if (uri.getHost() == null || colon < 0) {
            throw new MessagingException("IMAP URI without host or credentials");
        }
        int port = uri.getPort() > 0 ? uri.getPort() : (ssl ? 993 : 143);
        return new ImapStore(uri.getHost(), port, Uri.decode(userInfo.substring(0, colon)),
                Uri.decode(userInfo.substring(colon + 1)), ssl, notifier);
    }

    /**
     * Connects and logs in. A refused login gives an AuthenticationFailedException whose cause
     * carries the server's text (e.g. "unknown user"); any other failure a MessagingException.
     * Fetching a body never marks the message as seen (peek).
     */
    IMAPStore open() throws MessagingException {
        String protocol = ssl ? "imaps" : "imap";
        Properties properties = new Properties();
        properties.put("mail." + protocol + ".connectiontimeout", String.valueOf(TIMEOUT_MS));
        properties.put("mail." + protocol + ".timeout", String.valueOf(TIMEOUT_MS));
        properties.put("mail." + protocol + ".peek", "true");
        // The certificate must name the host connected to, not only be trusted.
        properties.put("mail." + protocol + ".ssl.checkserveridentity", "true");
        IMAPStore store;
        try {
            store = (IMAPStore) Session.getInstance(properties).getStore(protocol);
            store.connect(host, port, user, password);
        } catch (javax.mail.AuthenticationFailedException e) {
            LOG.warn("open() : login refused: " + e.getMessage());
            throw new AuthenticationFailedException("Login refused by " + host,
                    new Exception(e.getMessage() != null ? e.getMessage() : ""));
        } catch (javax.mail.MessagingException e) {
            throw wrap(e);
        }
        return store;
    }

    /**
     * Broadcasts how full the mailbox is (QUOTA), in percent of its message count quota (MESSAGE,
     * or GreenMail's MESSAGES), else of its storage quota; a server without quota gives nothing.
     */
    void notifyQuota(IMAPStore store) {
        if (notifier == null) {
            return;
        }
        try {
            Integer percent = null;
            for (javax.mail.Quota quota : store.getQuota("INBOX")) {
                for (javax.mail.Quota.Resource resource : quota.resources) {
                    if (resource.limit > 0 && (percent == null || resource.name.toUpperCase(Locale.ROOT).startsWith("MESSAGE"))) {
                        percent = (int) (resource.usage * 100 / resource.limit);
                    }
                }
            }
            if (percent != null) {
                notifier.onNotification(Quota.create(percent));
            }
        } catch (javax.mail.MessagingException e) {
            LOG.info("notifyQuota() : no quota: " + e.getMessage());
        }
    }

    static MessagingException wrap(javax.mail.MessagingException e) {
        return new MessagingException("IMAP exchange with the voicemail server failed: " + e.getMessage(), e);
    }

    static void close(IMAPStore store) {
        if (store != null) {
            try {
                store.close();
            } catch (javax.mail.MessagingException e) {
                LOG.warn("close() : " + e.getMessage());
            }
        }
    }

    static void close(Folder folder, boolean expunge) {
        if (folder != null && folder.isOpen()) {
            try {
                folder.close(expunge);
            } catch (javax.mail.MessagingException e) {
                LOG.warn("close() : " + e.getMessage());
            }
        }
    }

    /**
     * Sends an OMTP command the IMAP standard lacks (XCLOSE_NUT, GETMETADATA) and returns the
     * server's responses; a NO or BAD completion throws.
     */
    static Response[] command(IMAPStore store, final String command) throws javax.mail.MessagingException {
        IMAPFolder inbox = (IMAPFolder) store.getFolder("INBOX");
        return (Response[]) inbox.doCommand(new IMAPFolder.ProtocolCommand() {
            @Override
            public Object doCommand(IMAPProtocol protocol) throws com.sun.mail.iap.ProtocolException {
                Response[] responses = protocol.command(command, null);
                protocol.notifyResponseHandlers(responses);
                protocol.handleResult(responses[responses.length - 1]);
                return responses;
            }
        });
    }

    /**
     * Closes the mailbox's new user tutorial (XCLOSE_NUT): the subscriber goes from NEW to READY.
     */
    public void closeNut(Callback<Void> callback) {
        IMAPStore store = null;
        try {
            store = open();
            command(store, "XCLOSE_NUT");
        } catch (MessagingException e) {
            callback.onError(e);
            return;
        } catch (javax.mail.MessagingException e) {
            callback.onError(wrap(e));
            return;
        } finally {
            close(store);
        }
        callback.onSuccess(null);
    }
}
