/*
 * Every public operation goes through execute. It checks for a data network, opens a fresh
 * IMAPStore from the account's IMAP URI, runs one Operation on it and closes the store, reporting
 * either the result or the mapped error. Inbox operations open INBOX themselves and close it
 * before returning. Listing prefetches UIDs and flags in one batch, fetching walks the MIME parts
 * recursively, and marking and deleting share one per-voicemail loop. Greeting operations work on
 * the Greetings folder, matching messages to greeting kinds by header value and moving the active
 * keyword between them. Nothing is kept between calls but the constructor's context, account and
 * notifier.
 */
package com.orange.labs.uk.omtp.imap;

import android.content.Context;

import app.greeting.SyncItem;
import app.notification.GreetingsError;
import app.notification.NotificationListener;
import app.telephony.ConnectivityInfo;
import app.voicemail.account.Account;
import app.voicemail.callback.Callback;
import app.voicemail.greeting.GreetingData;
import app.voicemail.sync.SyncOptions;
import app.voicemail.sync.SyncStatus;

import com.android.email.mail.MessagingException;
import com.orange.labs.uk.omtp.sync.VvmFetchingException;
import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailImpl;
import com.orange.labs.uk.omtp.voicemail.VoicemailPayload;
import com.orange.vvm.util.Logger2;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.AppendUID;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.UIDFolder;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * The IMAP operations of the voicemail stack on the account's mailbox (OMTP VVM): the voicemails
 * of INBOX (one message each, the audio as an audio/* part and an optional Base64 text/*
 * transcription), and the greetings of the "Greetings" folder (one message per greeting, its kind
 * in the X-CNS-Greeting-Type header, the active one flagged $CNS-Greeting-On). Each operation
 * opens its own session and reports once to its callback: AuthenticationFailedException for a
 * refused login, MessagingException for a failed exchange, NoDataConnectionException without
 * data network, VvmFetchingException for a message or greeting the server cannot give or take.
 * Listing the voicemails also broadcasts the mailbox's quota.
 */
public class ImapOperations {

    private static final Logger2 LOG = Logger2.forClass(ImapOperations.class);

    static final String INBOX = "INBOX";
    static final String GREETINGS_FOLDER = "Greetings";
    static final String GREETING_TYPE_HEADER = "X-CNS-Greeting-Type";
    /**
     * The keyword that marks the active greeting; flagActive and uploadGreeting set and clear it,
     * and fetchGreetings reads it.
     */
    static final String GREETING_ON_FLAG = "$CNS-Greeting-On";
    /** The metadata entry that lists the greeting types the mailbox allows. */
    static final String GREETING_TYPES_ALLOWED = "/private/vendor/vendor.alu/messaging/GreetingTypesAllowed";

    /**
     * Captures the last quoted value just before the closing parenthesis at the end of a METADATA
     * response line, allowing backslash-escaped characters inside. Group 1 is the value without
     * its quotes, escapes kept as received; for example, a line ending in
     * ("personal,busyGreeting") gives personal,busyGreeting.
     */
    private static final Pattern METADATA_VALUE = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*\\)\\s*$");

    /**
     * Used for the network check, for opening the store and as the source package stamped on each
     * listed voicemail.
     */
    private final Context context;
    private final Account account;
    private final NotificationListener notifier;

    public ImapOperations(Context context, Account account, NotificationListener notifier) {
        this.context = context;
        this.account = account;
        this.notifier = notifier;
    }

    /**
     * One unit of IMAP work run on an opened store; the mailbox wrapper comes along for the quota
     * broadcast.
     */
    private interface Operation<T> {
        T run(ImapStore mailbox, IMAPStore store) throws javax.mail.MessagingException, IOException, VvmFetchingException;
    }

    /**
     * Throwing NoDataConnectionException before any connection is tried gives the callback a
     * distinct error for no network. javax.mail failures are converted by ImapStore.wrap, and
     * stream failures are wrapped in this stack's MessagingException, so callers get the stack's
     * own exception types for checked failures.
     */
    private <T> void execute(String name, Callback<T> callback, Operation<T> operation) {
        T result;
        // Stays null when the network check or the open fails; ImapStore.close is handed it either
        // way.
        IMAPStore store = null;
        try {
            if (!new ConnectivityInfo(context).hasNetwork()) {
                throw new NoDataConnectionException();
            }
            ImapStore mailbox = ImapStore.create(account.getImapUri(), context, notifier);
            store = mailbox.open();
            result = operation.run(mailbox, store);
        } catch (javax.mail.MessagingException e) {
            LOG.warn(name + " : " + e.getMessage());
            callback.onError(ImapStore.wrap(e));
            return;
        } catch (IOException e) {
            LOG.warn(name + " : " + e.getMessage());
            callback.onError(new MessagingException("IMAP exchange with the voicemail server failed: " + e.getMessage(), e));
            return;
        } catch (MessagingException | VvmFetchingException | NoDataConnectionException e) {
            LOG.warn(name + " : " + e);
            callback.onError(e);
            return;
        } finally {
            // On failure the callback has already run inside the catch before this close; on
            // success onSuccess runs only after it.
            ImapStore.close(store);
        }
        // Reached only when no checked exception was caught, so result has been set.
        callback.onSuccess(result);
    }

    /**
     * Opened fresh on each call; the caller must close it, which each caller does in a finally
     * block.
     */
    private static IMAPFolder openInbox(IMAPStore store, int mode) throws javax.mail.MessagingException {
        IMAPFolder inbox = (IMAPFolder) store.getFolder(INBOX);
        inbox.open(mode);
        return inbox;
    }

    /**
     * The caller's number: the local part of the From address (e.g. +33612345678@vvm.example).
     */
    private static String sender(Address[] from) {
        // No From address gives a null number rather than an error.
        if (from == null || from.length == 0) {
            return null;
        }
        // InternetAddress gives the bare address without a display name; other address types fall
        // back to their string form.
        String address = from[0] instanceof InternetAddress ? ((InternetAddress) from[0]).getAddress() : from[0].toString();
        int at = address != null ? address.indexOf('@') : -1;
        return at > 0 ? address.substring(0, at) : address;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        try {
            // Copies in 8 KB chunks until end of stream; the stream is closed even when a read
            // fails.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static String baseType(Part part) throws javax.mail.MessagingException {
        // Drops parameters and lower-cases, so Audio/AMR; name=x.amr gives audio/amr.
        return new ContentType(part.getContentType()).getBaseType().toLowerCase(Locale.ROOT);
    }

    /**
     * The audio parts decoded; the text parts as the server holds them (Base64), which the fetch
     * handler decodes.
     */
    private static void collectParts(Part part, List<VoicemailPayload> payloads)
            throws javax.mail.MessagingException, IOException {
        // Multiparts are walked depth-first, so nested parts keep their order in the list; parts
        // that are neither audio nor text are dropped.
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                collectParts(multipart.getBodyPart(i), payloads);
            }
        } else if (part.isMimeType("audio/*")) {
            // getInputStream undoes the transfer encoding, so the audio bytes are kept decoded.
            payloads.add(new VoicemailPayload(baseType(part), readAll(part.getInputStream())));
        } else if (part.isMimeType("text/*")) {
            // getRawInputStream skips transfer decoding and leaves the Base64 text as stored; a
            // part that is not a MimeBodyPart falls back to the decoded stream.
            InputStream raw = part instanceof MimeBodyPart ? ((MimeBodyPart) part).getRawInputStream() : part.getInputStream();
            payloads.add(new VoicemailPayload(baseType(part), readAll(raw)));
        }
    }

    /**
     * Messages flagged deleted but not yet expunged are left out. The uid is written as a decimal
     * string, the same form getVoicemails uses for provider data.
     */
    private List<SyncStatus> listStatuses(IMAPFolder inbox, Message[] messages) throws javax.mail.MessagingException {
        List<SyncStatus> statuses = new ArrayList<>();
        for (Message message : messages) {
            if (!message.isSet(Flags.Flag.DELETED)) {
                statuses.add(new SyncStatus(Long.toString(inbox.getUID(message)), message.isSet(Flags.Flag.SEEN)));
            }
        }
        return statuses;
    }

    /**
     * One FETCH brings UID and flags, plus the envelope for From and dates when asked, for every
     * message, so the per-message getters that follow read prefetched data.
     */
    private static Message[] fetchSummaries(IMAPFolder inbox, boolean envelope) throws javax.mail.MessagingException {
        Message[] messages = inbox.getMessages();
        FetchProfile profile = new FetchProfile();
        profile.add(UIDFolder.FetchProfileItem.UID);
        profile.add(FetchProfile.Item.FLAGS);
        if (envelope) {
            profile.add(FetchProfile.Item.ENVELOPE);
        }
        inbox.fetch(messages, profile);
        return messages;
    }

    /**
     * The voicemails of INBOX without content (server identifier, caller, date, read state), then
     * the quota is broadcast.
     */
    public void getVoicemails(Callback<List<Voicemail>> callback) {
        execute("getVoicemails()", callback, new Operation<List<Voicemail>>() {
            @Override
            public List<Voicemail> run(ImapStore mailbox, IMAPStore store) throws javax.mail.MessagingException {
                // Opened read-only, so listing sets no flags on the server.
                IMAPFolder inbox = openInbox(store, Folder.READ_ONLY);
                List<Voicemail> voicemails = new ArrayList<>();
                try {
                    for (Message message : fetchSummaries(inbox, true)) {
                        if (message.isSet(Flags.Flag.DELETED)) {
                            continue;
                        }
                        // The Date header when present, else the server's received date; when
                        // neither is known, no timestamp is set.
                        Date date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
                        VoicemailImpl.Builder builder = VoicemailImpl.createBuilder()
                                .setProviderData(Long.toString(inbox.getUID(message)))
                                .setSource(context.getPackageName())
                                .setRead(message.isSet(Flags.Flag.SEEN))
                                .setNumber(sender(message.getFrom()));
                        if (date != null) {
                            builder.setTimestamp(date.getTime());
                        }
                        voicemails.add(builder.build());
                    }
                } finally {
                    // Closed without expunging before the quota is read from the store.
                    ImapStore.close(inbox, false);
                }
                // Runs after the listing, so the quota is broadcast only when the listing itself
                // succeeded.
                mailbox.notifyQuota(store);
                return voicemails;
            }
        });
    }

    public void getSyncStatuses(Callback<List<SyncStatus>> callback) {
        execute("getSyncStatuses()", callback, new Operation<List<SyncStatus>>() {
            @Override
            public List<SyncStatus> run(ImapStore mailbox, IMAPStore store) throws javax.mail.MessagingException {
                IMAPFolder inbox = openInbox(store, Folder.READ_ONLY);
                try {
                    // Only uid and seen state are needed here, so the envelope is not fetched.
                    return listStatuses(inbox, fetchSummaries(inbox, false));
                } finally {
                    ImapStore.close(inbox, false);
                }
            }
        });
    }

    /**
     * A uid that is not a number is logged and then treated like a missing message, so both cases
     * end in VvmFetchingException.
     */
    private static List<VoicemailPayload> fetchParts(IMAPStore store, String uid)
            throws javax.mail.MessagingException, IOException, VvmFetchingException {
        IMAPFolder inbox = openInbox(store, Folder.READ_ONLY);
        try {
            Message message = null;
            try {
                // getMessageByUID gives null when the server has no message with that uid.
                message = inbox.getMessageByUID(Long.parseLong(uid));
            } catch (NumberFormatException e) {
                LOG.warn("fetchParts() : not an IMAP uid: " + uid);
            }
            if (message == null) {
                throw new VvmFetchingException("No message " + uid + " on the server");
            }
            List<VoicemailPayload> payloads = new ArrayList<>();
            collectParts(message, payloads);
            return payloads;
        } finally {
            ImapStore.close(inbox, false);
        }
    }

    /**
     * The parts of the voicemail with this server identifier (IMAP uid); the message is not
     * marked as seen.
     */
    public void fetchVoicemails(final String uid, Callback<List<VoicemailPayload>> callback) {
        execute("fetchVoicemails(" + uid + ")", callback, new Operation<List<VoicemailPayload>>() {
            @Override
            public List<VoicemailPayload> run(ImapStore mailbox, IMAPStore store) throws javax.mail.MessagingException, IOException, VvmFetchingException {
                return fetchParts(store, uid);
            }
        });
    }

    public void fetchVoicemail(Callback<VoicemailPayload> callback, final SyncStatus syncStatus) {
        execute("fetchVoicemail(" + syncStatus + ")", callback, new Operation<VoicemailPayload>() {
            @Override
            public VoicemailPayload run(ImapStore mailbox, IMAPStore store) throws javax.mail.MessagingException, IOException, VvmFetchingException {
                // The first audio part wins and transcription parts are ignored; for example, a
                // message holding text/plain then audio/amr gives the audio/amr payload.
                for (VoicemailPayload payload : fetchParts(store, syncStatus.getUid())) {
                    if (payload.getMimeType().startsWith("audio/")) {
                        return payload;
                    }
                }
                // A message with only text parts, or none, fails here rather than giving an empty
                // payload.
                throw new VvmFetchingException("No audio in message " + syncStatus.getUid());
            }
        });
    }

    /**
     * One change applied to a single server message, given the device voicemail it stands for.
     */
    private interface MessageChange {
        void apply(Message message, Voicemail voicemail) throws javax.mail.MessagingException;
    }

    /**
     * Applies the change to the server message of each voicemail that has a server identifier;
     * messages already gone are skipped.
     */
    private void changeMessages(String name, Callback<Void> callback, final Voicemail[] voicemails,
                                final boolean expunge, final MessageChange change) {
        execute(name, callback, new Operation<Void>() {
            @Override
            public Void run(ImapStore mailbox, IMAPStore store) throws javax.mail.MessagingException {
                // Opened read-write because the changes set flags.
                IMAPFolder inbox = openInbox(store, Folder.READ_WRITE);
                try {
                    for (Voicemail voicemail : voicemails) {
                        Message message = null;
                        try {
                            // Voicemails without provider data, with a non-numeric uid or with a
                            // uid no longer on the server are skipped, so the batch still succeeds
                            // when only part of it applies.
                            message = voicemail.hasProviderData()
                                    ? inbox.getMessageByUID(Long.parseLong(voicemail.getProviderData())) : null;
                        } catch (NumberFormatException e) {
                            LOG.warn("changeMessages() : not an IMAP uid: " + voicemail.getProviderData());
                        }
                        if (message != null) {
                            change.apply(message, voicemail);
                        }
                    }
                } finally {
                    // Only deletes expunge on close, which removes the messages just flagged
                    // deleted; updates keep every message.
                    ImapStore.close(inbox, expunge);
                }
                return null;
            }
        });
    }

    /**
     * Marks as seen on the server the voicemails read on the device.
     */
    public void updateVoicemails(Callback<Void> callback, Voicemail... voicemails) {
        changeMessages("updateVoicemails()", callback, voicemails, false, new MessageChange() {
            @Override
            public void apply(Message message, Voicemail voicemail) throws javax.mail.MessagingException {
                // Only ever sets the seen flag; a voicemail unread on the device does not clear it
                // on the server.
                if (voicemail.isRead()) {
                    message.setFlag(Flags.Flag.SEEN, true);
                }
            }
        });
    }

    /**
     * Deletes the voicemails from the server (flagged deleted, then expunged).
     */
    public void deleteVoicemails(Callback<Void> callback, Voicemail... voicemails) {
        changeMessages("deleteVoicemails()", callback, voicemails, true, new MessageChange() {
            @Override
            public void apply(Message message, Voicemail voicemail) throws javax.mail.MessagingException {
                message.setFlag(Flags.Flag.DELETED, true);
            }
        });
    }

    /**
     * The greeting types the mailbox allows, from its metadata (GETMETADATA), e.g.
     * "personal,voiceSignature,busyGreeting".
     */
    public void fetchGreeting(Callback<String> callback) {
        execute("fetchGreeting()", callback, new Operation<String>() {
            @Override
            public String run(ImapStore mailbox, IMAPStore store) throws javax.mail.MessagingException, VvmFetchingException {
                Response[] responses;
                try {
                    // A raw command sent through ImapStore. A refusal becomes a
                    // VvmFetchingException tagged as greetings content, instead of going to the
                    // callback as a plain MessagingException.
                    responses = ImapStore.command(store, "GETMETADATA INBOX (" + GREETING_TYPES_ALLOWED + ")");
                } catch (javax.mail.MessagingException e) {
                    throw new VvmFetchingException("Greeting types not given: " + e.getMessage(),
                            SyncItem.FETCH_GREETINGS_CONTENT, GreetingData.UNKNOWN);
                }
                for (Response response : responses) {
                    String line = response.toString();
                    // The first untagged METADATA line is used. If the pattern does not match it,
                    // the result is an empty string rather than an error.
                    if (response.isUnTagged() && line.startsWith("* METADATA")) {
                        Matcher matcher = METADATA_VALUE.matcher(line);
                        return matcher.find() ? matcher.group(1) : "";
                    }
                }
                // Reached when the server's answer holds no untagged METADATA line.
                throw new VvmFetchingException("No greeting types in the mailbox metadata",
                        SyncItem.FETCH_GREETINGS_CONTENT, GreetingData.UNKNOWN);
            }
        });
    }

    /**
     * The X-CNS-Greeting-Type value of a greeting; null for UNKNOWN.
     */
    static String greetingType(GreetingData greetingData) {
        // The same strings are matched in reverse by greetingData when reading the header, so both
        // directions depend on this one table.
        switch (greetingData) {
            case NORMAL:
                return "normal-greeting";
            case VOICE_SIGNATURE:
                return "voice-signature";
            case BUSY:
                return "busy-greeting";
            case EXTENDED_ABSENCE:
                return "extended-absence-greeting";
            default:
                return null;
        }
    }

    /**
     * Only the first header value counts, trimmed and compared without case; for example, "
     * Busy-Greeting " gives BUSY. UNKNOWN never matches because its type is null, and a missing or
     * unmatched header gives UNKNOWN.
     */
    private static GreetingData greetingData(Message message) throws javax.mail.MessagingException {
        String[] values = message.getHeader(GREETING_TYPE_HEADER);
        if (values != null && values.length > 0) {
            for (GreetingData greetingData : GreetingData.values()) {
                if (values[0].trim().equalsIgnoreCase(greetingType(greetingData))) {
                    return greetingData;
                }
            }
        }
        return GreetingData.UNKNOWN;
    }

    /**
     * Uploads the recorded greeting (UPLOAD_REQUIRED), makes a greeting the active one
     * (ONLY_CHANGE_REQUIRED; an upload also does), or fetches every greeting of the mailbox into the
     * device's greeting files (FETCH_GREETINGS_CONTENT). The greeting active on the server becomes
     * the device's current greeting. A greeting the server cannot take or give fails with a
     * VvmFetchingException naming the sync item and greeting; a greeting file the device cannot
     * read or write is also broadcast as a files access error.
     */
    public void syncGreeting(Callback<SyncStatus> callback, final SyncItem syncItem,
                             final GreetingData greetingData, final SyncOptions syncOptions) {
        execute("syncGreeting(" + syncItem + ", " + greetingData + ")", callback, new Operation<SyncStatus>() {
            @Override
            public SyncStatus run(ImapStore mailbox, IMAPStore store) throws VvmFetchingException {
                // The folder is fetched unopened; each branch opens it in the mode it needs.
                try {
                    IMAPFolder folder = (IMAPFolder) store.getFolder(GREETINGS_FOLDER);
                    switch (syncItem) {
                        case UPLOAD_REQUIRED:
                            return uploadGreeting(folder, greetingData, syncOptions);
                        case ONLY_CHANGE_REQUIRED:
                            return activateGreeting(folder, greetingData, syncOptions);
                        case FETCH_GREETINGS_CONTENT:
                            return fetchGreetings(folder, syncOptions);
                        default:
                            // Reached for any sync item other than the three handled above.
                            throw new VvmFetchingException("Unknown greeting sync " + syncItem, syncItem, greetingData);
                    }
                } catch (IOException e) {
                    notifier.onNotification(GreetingsError.createFilesAccessError().build());
                    throw new VvmFetchingException("Greeting file: " + e.getMessage(), syncItem, greetingData);
                } catch (javax.mail.MessagingException e) {
                    throw new VvmFetchingException("Greeting sync refused: " + e.getMessage(), syncItem, greetingData);
                }
            }
        });
    }

    /**
     * Sets the active flag on the greeting of this kind and clears it on the others; the uid of
     * the activated message, null when there is no greeting of this kind.
     */
    private static Long flagActive(IMAPFolder folder, GreetingData greetingData) throws javax.mail.MessagingException {
        // setFlags(on, active) sets or clears the keyword on every message, so afterwards only
        // non-deleted messages of this kind carry it. When several match, the uid of the last one
        // in folder order is returned.
        Long activated = null;
        Flags on = new Flags(GREETING_ON_FLAG);
        for (Message message : folder.getMessages()) {
            boolean active = !message.isSet(Flags.Flag.DELETED) && greetingData(message) == greetingData;
            message.setFlags(on, active);
            if (active) {
                activated = folder.getUID(message);
            }
        }
        return activated;
    }

    private SyncStatus uploadGreeting(IMAPFolder folder, GreetingData greetingData, SyncOptions syncOptions)
            throws IOException, javax.mail.MessagingException {
        // A missing file makes readAllBytes throw. An UNKNOWN greeting, which has no header value,
        // or an empty recording fails as IOException too, so in each case syncGreeting broadcasts
        // a files access error.
        String type = greetingType(greetingData);
        File file = syncOptions.getGreetingFile(greetingData);
        byte[] audio = Files.readAllBytes(file.toPath());
        if (type == null || audio.length == 0) {
            throw new IOException("No recorded " + greetingData + " greeting in " + file);
        }
        // Older greetings of the same kind are flagged deleted, and the active keyword is cleared
        // on all others. The expunging close then removes the deleted ones before the new greeting
        // is appended.
        folder.open(Folder.READ_WRITE);
        try {
            for (Message message : folder.getMessages()) {
                if (greetingData(message) == greetingData) {
                    message.setFlag(Flags.Flag.DELETED, true);
                } else {
                    message.setFlags(new Flags(GREETING_ON_FLAG), false);
                }
            }
        } finally {
            ImapStore.close(folder, true);
        }
        MimeBodyPart audioPart = new MimeBodyPart();
        // Sent as one audio/amr part in Base64, keeping the local file name as the part's file
        // name.
        audioPart.setDataHandler(new DataHandler(new ByteArrayDataSource(audio, "audio/amr")));
        audioPart.setFileName(file.getName());
        audioPart.setHeader("Content-Transfer-Encoding", "base64");
        // An empty session is enough here because the message is only built in memory and goes to
        // the server by APPEND on the open store.
        MimeMessage greeting = new MimeMessage(Session.getInstance(new Properties()));
        greeting.setHeader(GREETING_TYPE_HEADER, type);
        greeting.setSubject(type);
        greeting.setSentDate(new Date());
        greeting.setContent(new MimeMultipart(audioPart));
        // Appended with the active and seen flags already set, so no separate activation step
        // follows an upload.
        greeting.setFlags(new Flags(GREETING_ON_FLAG), true);
        greeting.setFlag(Flags.Flag.SEEN, true);
        // Appends to the folder closed just above. The UID comes from the server's APPENDUID
        // answer, which a server without UIDPLUS does not give.
        AppendUID[] uids = folder.appendUIDMessages(new Message[]{greeting});
        // The device's current greeting changes only after the append succeeded.
        syncOptions.setCurrentGreeting(greetingData);
        LOG.info("uploadGreeting() : " + greetingData + " uploaded");
        // Without an APPENDUID answer the status carries a null uid; uid 42 gives "42".
        return new SyncStatus(uids != null && uids[0] != null ? Long.toString(uids[0].uid) : null, true);
    }

    private SyncStatus activateGreeting(IMAPFolder folder, GreetingData greetingData, SyncOptions syncOptions)
            throws javax.mail.MessagingException, VvmFetchingException {
        folder.open(Folder.READ_WRITE);
        Long uid;
        try {
            uid = flagActive(folder, greetingData);
        } finally {
            // Closed without expunging; the flag changes are already stored by setFlags.
            ImapStore.close(folder, false);
        }
        // No non-deleted greeting of that kind exists; flagActive has already cleared the keyword
        // on every other greeting by this point.
        if (uid == null) {
            throw new VvmFetchingException("No " + greetingData + " greeting on the server",
                    SyncItem.ONLY_CHANGE_REQUIRED, greetingData);
        }
        syncOptions.setCurrentGreeting(greetingData);
        return new SyncStatus(Long.toString(uid), true);
    }

    private SyncStatus fetchGreetings(IMAPFolder folder, SyncOptions syncOptions)
            throws javax.mail.MessagingException, IOException {
        // A mailbox without a Greetings folder counts as success with no active uid, and the
        // current greeting is left as it was.
        if (!folder.exists()) {
            LOG.info("fetchGreetings() : the mailbox holds no greetings");
            return new SyncStatus(null, true);
        }
        folder.open(Folder.READ_ONLY);
        String activeUid = null;
        GreetingData active = GreetingData.UNKNOWN;
        try {
            for (Message message : folder.getMessages()) {
                GreetingData greetingData = greetingData(message);
                // Greetings of unknown kind and those flagged deleted are neither written to files
                // nor considered as active.
                if (greetingData == GreetingData.UNKNOWN || message.isSet(Flags.Flag.DELETED)) {
                    continue;
                }
                List<VoicemailPayload> payloads = new ArrayList<>();
                collectParts(message, payloads);
                for (VoicemailPayload payload : payloads) {
                    if (payload.getMimeType().startsWith("audio/")) {
                        // Each audio part overwrites that kind's greeting file, so with several
                        // audio parts or several messages of one kind, the last one written stays.
                        try (OutputStream out = new FileOutputStream(syncOptions.getGreetingFile(greetingData))) {
                            out.write(payload.getData());
                        }
                    }
                }
                // When several messages carry the keyword, the last one in folder order becomes
                // the active greeting.
                if (message.getFlags().contains(GREETING_ON_FLAG)) {
                    active = greetingData;
                    activeUid = Long.toString(folder.getUID(message));
                }
            }
        } finally {
            ImapStore.close(folder, false);
        }
        // With no flagged greeting this sets UNKNOWN as current and returns a null uid.
        syncOptions.setCurrentGreeting(active);
        return new SyncStatus(activeUid, true);
    }
}
