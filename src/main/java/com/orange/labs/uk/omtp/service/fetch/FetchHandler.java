/*
 * Downloads one voicemail's content from the IMAP server and stores its audio and transcription in
 * the local store, or in the matching native provider entry when the management mode is
 * NATIVE_AND_LOCAL. handleFetch resolves the voicemail record from the intent, then retries the
 * fetch, and each attempt blocks on a FetchCallback until the server answers or 20 seconds pass.
 * The audio length is measured by writing the bytes to a temp file and loading that file in
 * MediaPlayer. A positive length updates the record and requests a local sync; otherwise content
 * is cleared and a FetchFailureEvent is posted. The retry counter is one field shared with every
 * callback, so concurrent handleFetch calls on one instance would share it.
 */
package com.orange.labs.uk.omtp.service.fetch;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;

import app.voicemail.account.AccountManager;
import app.event.FetchFailureEvent;
import vvm.client.lib.omtp.core.fetch.MessageFetcher;
import com.orange.vvm.util.Logger2;
import app.notification.NotifChannel;
import app.notification.NotificationListener;
import app.voicemail.settings.ActivationMode;
import vvm.client.lib.omtp.core.store.StoreFactory;
import vvm.client.lib.omtp.core.util.RetryBackoff;

import com.orange.labs.uk.omtp.imap.ImapSyncCallback;
import com.orange.labs.uk.omtp.sync.model.SyncType;
import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailImpl;
import com.orange.labs.uk.omtp.voicemail.VoicemailIntents;
import com.orange.labs.uk.omtp.voicemail.VoicemailPayload;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class FetchHandler {

    private static final Logger2 logger = Logger2.forClass(FetchHandler.class);

    /**
     * Retry budget for the current fetch: handleFetch resets it to 3, RetryBackoff.pause reads it,
     * onSuccess decrements it, and each callback's base class receives it as retryCounter.
     */
    private final AtomicInteger retryCount = new AtomicInteger();

    private final Context context;
    private final AccountManager imapConnector;
    private final MessageFetcher messageFetcher;
    private final VoicemailStore2 localStore;
    private final VoicemailStore2 nativeStore;
    private final NotificationListener statusReporter;

    public FetchHandler(final Context context,
                        final AccountManager imapConnector,
                        final MessageFetcher messageFetcher,
                        final VoicemailStore2 localStore,
                        final VoicemailStore2 nativeStore,
                        final NotificationListener statusReporter) {
        this.context = context;
        this.imapConnector = imapConnector;
        this.messageFetcher = messageFetcher;
        this.localStore = localStore;
        this.nativeStore = nativeStore;
        this.statusReporter = statusReporter;
    }

    /**
     * Returns condition unchanged and logs message and data as a warning only when it is false, so
     * it can serve directly as an if guard.
     */
    private boolean requireCondition(final boolean condition,
                                     final String message, final Object data) {
        if (!condition) {
            logger.warn(message + ": " + data);
            return false;
        }
        return true;
    }

    /**
     * Returns false for a null path or when File.delete fails; true only when the file was
     * actually removed.
     */
    private boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        final File audioFile = new File(path);
        return audioFile.delete();
    }

    /**
     * Returns a copy of the first native voicemail whose timestamp equals the local one, or whose
     * non-null provider data equals the local provider data. Returns null for an empty list or no
     * match. A timestamp match alone is enough, so when two native entries share a timestamp, the
     * one earlier in the list wins.
     */
    private Voicemail findNativeEquivalent(List<Voicemail> nativeVoicemails, Voicemail localVoicemail){
        for(Voicemail nativeVoicemail : nativeVoicemails) {
            logger.info("findNativeVoicemailEquivalent local=" + localVoicemail + ", native=" + nativeVoicemail);
            if (nativeVoicemail.getTimestamp() == localVoicemail.getTimestamp() ||
                    (nativeVoicemail.getProviderData() != null && nativeVoicemail.getProviderData().equals(localVoicemail.getProviderData()))
            ) {
                Voicemail newVmail = VoicemailImpl.toBuilder(nativeVoicemail).build();
                return newVmail;
            }
        }
        return null;
    }

    /**
     * Creates a uniquely named empty file in the app-private voicemail-temp directory, with type
     * as the name prefix and no suffix. The file is readable by everyone, and its absolute path is
     * returned. An IOException is rethrown as a RuntimeException.
     */
    private String createTempFile(String type) {
        try {
            final File fileFormat = File.createTempFile(
                    type, "", context.getDir("voicemail-temp", Context.MODE_PRIVATE));
            fileFormat.setReadable(true, false);
            return fileFormat.getAbsolutePath();
        } catch (IOException ioe) {
            throw new RuntimeException("unable to create temp file", ioe);
        }
    }

    /**
     * Returns the audio length of buffer in milliseconds, or -1 when the temp file cannot be
     * created, written or closed, or when MediaPlayer cannot prepare it. The bytes go through a
     * temp file so MediaPlayer can load them by path.
     */
    private int measureDuration(final byte[] buffer) {
        String tempAudioPath;

        try {
            tempAudioPath = createTempFile("tempAudioFile");
        } catch (RuntimeException e){
            e.printStackTrace();
            return -1;
        }

        OutputStream fos;
        try {
            fos = new FileOutputStream(tempAudioPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }

        try {
            fos.write(buffer, 0, buffer.length);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            deleteFile(tempAudioPath);
            return -1;
        } catch (NullPointerException e){
                e.printStackTrace();
                return -1;
        }finally {
            // The close runs after both success and failure; a close failure yields -1 even when
            // the write succeeded.
            try {
                fos.close();
            } catch (IOException e){
                e.printStackTrace();
                return -1;
            }
        }


        MediaPlayer mp = new MediaPlayer();
        int msDuration = -1;

        try {
            mp.setDataSource(tempAudioPath);
            mp.prepare();
            // The duration is in milliseconds; msDuration stays -1 when setDataSource or prepare
            // throws an IOException.
            msDuration = mp.getDuration();

        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The finally block releases the player and deletes the temp file whether or not
            // prepare succeeded.
            mp.release();
            deleteFile(tempAudioPath);
        }

        return msDuration;
    }

    /**
     * Fetches a voicemail, stores its content and, once its duration is updated, requests a
     * local sync.
     */
    public void handleFetch(Intent intent){

        // With an identifier in the intent, the record is looked up by source data, then by the
        // intent's data URI, and in that case the record's provider data becomes the identifier.
        // Without an identifier, the URI lookup must find a record with non-empty provider data.
        String identifier = VoicemailIntents.getVoicemailId(intent);
        Voicemail dbVoicemail = null;

        if (identifier == null) {
            logger.info("onHandleFetchIntent() : Voicemail VOICEMAIL_ID is null, trying to get voicemail object byUri data");

            dbVoicemail = localStore.getByUri(intent.getData());

            if(dbVoicemail == null || dbVoicemail.getProviderData() == null
                    || dbVoicemail.getProviderData().isEmpty()){
                logger.warn("onHandleFetchIntent() : Asked to fetch for intent without identifier: " + intent);
                return;
            }

            identifier = dbVoicemail.getProviderData();
            logger.info(String.format("onHandleFetchIntent() : Identifier: %s", identifier));

        } else {
            //let's try to get the object by ID
            logger.info(String.format("onHandleFetchIntent() : Trying to get Voicemail object with ID:%s", identifier));

            dbVoicemail = localStore.getBySourceData(identifier);

            // If this URI lookup finds a record with null provider data, identifier becomes null
            // and the check below stops the fetch.
            if(dbVoicemail == null){
                final Uri uri = intent.getData();
                logger.info(String.format("onHandleFetchIntent() : Getting Voicemail object by ID has failed, trying by Uri:%s", uri));

                dbVoicemail = localStore.getByUri(uri);

                if (dbVoicemail != null) {
                    identifier = dbVoicemail.getProviderData();
                }
            }
        }

        // This can only be reached through the URI fallback above, when the record found there has
        // no provider data.
        if(identifier == null){
            logger.error("onHandleFetchIntent() : Application was unable to determine Voicemal identifier and will not fetch the message.");
            return;
        }

        // This is reached when the intent supplied an identifier but neither lookup found a
        // record; nothing is fetched without a record to update.
        if(dbVoicemail == null){
            return;
        }

        // Update UI to visually signify start of fetching..
        StoreFactory.getInstance()
                .getLocalStore()
                .markAsDownloadSucceeded(dbVoicemail.getUri(), dbVoicemail);

        logger.info(String.format("onHandleFetchIntent() : Received onHandleFetchIntent(\"%s\" for identifier:%s)", intent, identifier));

        // Fetch the voicemail content with automatic retry in case of failure.
        List<VoicemailPayload> payload;
        // At most three tries: each pauses through RetryBackoff, then waits up to 20 s for the
        // callback. The loop ends when a payload arrives or the shared counter is no longer
        // positive. A timed-out wait yields null and leads to another try while the budget lasts.
        retryCount.set(3);
        do {
            RetryBackoff.pause(retryCount);
            // A fresh callback and latch per try means a late answer from an earlier try lands in
            // an abandoned callback and cannot satisfy the current wait.
            FetchCallback callback = new FetchCallback(
                    context, statusReporter, imapConnector, retryCount);
            messageFetcher.getConnection().fetch(identifier, callback);
            payload = callback.awaitPayload();
        } while (payload == null && retryCount.get() > 0);
        // An empty list counts as missing. It leads to a timeout notification and a
        // FetchFailureEvent with 0L.
        if (requireCondition(
                        payload != null && payload.size() != 0, "Missing payload", identifier)) {
            try {
                if (requireCondition(true, "Inexistent voicemail", identifier)) {
                    logger.info("onHandleFetchIntent() : fetched voicemail=" + dbVoicemail.toString());

                    // The mode decides where content goes: only to the native entry, with the
                    // local record just noting the MIME type, or entirely to the local store.
                    ActivationMode mode  = StoreFactory.getInstance().getSettings().getManagementMode();
                    if(mode == ActivationMode.NATIVE_AND_LOCAL) {
                        //move to native if available, first we have to find the correct voice mail
                        List<Voicemail> nativeVoicemails = nativeStore.getAll();
                        // If the native list is null or has no matching entry, nothing is written
                        // to either store in this mode, but the duration is still measured below.
                        if (nativeVoicemails != null) {
                            Voicemail nativeDbVoicemail = findNativeEquivalent(nativeVoicemails, dbVoicemail);
                            if (nativeDbVoicemail != null) {
                                for (VoicemailPayload vmPayload : payload) {

                                    String mimeType = vmPayload.getMimeType();

                                    if (mimeType.startsWith("audio/")) {
                                        // We've got content, save it to the native provider
                                        nativeStore.writeContent(nativeDbVoicemail.getUri(), vmPayload.getData(), mimeType);
                                        // and mark it locally
                                        localStore.setContent(dbVoicemail.getUri(), mimeType);
                                    } else if (mimeType.startsWith("text/")) {

                                        // Text parts arrive Base64-encoded. Each decoded byte
                                        // becomes one character under ISO-8859-1, so decoding
                                        // cannot fail.
                                        byte[] data = Base64.decode(vmPayload.getData(), Base64.DEFAULT);
                                        String transcription = new String(data, StandardCharsets.ISO_8859_1);

                                        // We've got the transcription, save it.
                                        nativeStore.updateTranscription(nativeDbVoicemail.getUri(), transcription);

                                        localStore.updateTranscription(dbVoicemail.getUri(), transcription);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // Payload parts other than audio/ or text/ are skipped without notice.
                        for (VoicemailPayload vmPayload : payload) {

                            String mimeType = vmPayload.getMimeType();

                            if (mimeType.startsWith("audio/")) {
                                // We've got content, save it
                                localStore.writeContent(dbVoicemail.getUri(), vmPayload.getData(), mimeType);
                            } else if (mimeType.startsWith("text/")) {

                                byte[] data = Base64.decode(vmPayload.getData(), Base64.DEFAULT);
                                String transcription = new String(data, StandardCharsets.ISO_8859_1);

                                // We've got the transcription, save it.
                                localStore.updateTranscription(dbVoicemail.getUri(), transcription);
                            }
                        }
                    }

                    // Each audio part overwrites totalDuration, so only the last one counts. For
                    // example, parts of 12000 ms and 8000 ms give 8000, and a last part that
                    // cannot be measured gives -1.
                    int totalDuration = 0;
                    for (VoicemailPayload vmPayload : payload) {
                        String mimeType = vmPayload.getMimeType();

                        if (mimeType.startsWith("audio/")) {
                            totalDuration = measureDuration(vmPayload.getData());
                        }
                    }

                    if (totalDuration > 0) {

                        // Integer division from milliseconds to seconds: 65400 becomes 65. A
                        // length between 1 and 999 ms becomes 0 and is still stored.
                        totalDuration /= 1000;
                        Voicemail updatedVmail = VoicemailImpl
                                .toBuilder(dbVoicemail)
                                .setDuration(totalDuration)
                                .build();

                        int result = localStore.updateVoicemail(dbVoicemail.getUri(), updatedVmail);

                        // The sync is requested only when exactly one row was updated.
                        if (result == 1) {
                            StoreFactory.getInstance()
                                    .getSyncScheduler()
                                    .requestSync(SyncType.LOCAL_SYNCHRONIZATION);
                        }

                    }
                    else {

                        // This path is taken when no audio part exists or its length could not be
                        // measured. Stored content is cleared so no unusable audio stays attached,
                        // and the failure event carries -1L.
                        if (mode == ActivationMode.NATIVE_AND_LOCAL) {
                            List<Voicemail> nativeVoicemails = nativeStore.getAll();
                            Voicemail nativeDbVoicemail = nativeVoicemails != null
                                    ? findNativeEquivalent(nativeVoicemails, dbVoicemail) : null;
                            if (nativeDbVoicemail != null) {
                                nativeStore.clearContent(nativeDbVoicemail.getUri());
                            }
                        }

                        localStore.clearContent(dbVoicemail.getUri());

                        logger.warn("onHandleFetchIntent() : mark as downloaded failed #1 " + dbVoicemail.getNumber());

                        StoreFactory.getInstance()
                                .getLocalStore()
                                .markAsDownloadFailed(dbVoicemail.getUri(), dbVoicemail);
                        EventBus.getDefault().post(new FetchFailureEvent(dbVoicemail.getId(), -1L));
                    }
                }

            } catch (IOException ioException) {
                // This IOException comes from the store write calls; content written before the
                // failure is not rolled back.
                logger.warnWithThrowable("onHandleFetchIntent() : Couldn't write payload to content provider", ioException);

                StoreFactory.getInstance()
                        .getLocalStore()
                        .markAsDownloadFailed(dbVoicemail.getUri(), dbVoicemail);
                EventBus.getDefault().post(new FetchFailureEvent(dbVoicemail.getId(), -1L));
            }
        }else {
            // This path covers a null or empty payload after all tries. It is the only failure
            // that posts 0L, which separates it from the -1L storage and duration failures.
            statusReporter.onNotification(NotifChannel.createTimeout());

            logger.warn("onHandleFetchIntent() : mark as downloaded failed #2 " + dbVoicemail.getNumber());

            StoreFactory.getInstance()
                    .getLocalStore()
                    .markAsDownloadFailed(dbVoicemail.getUri(), dbVoicemail);

            EventBus.getDefault().post(new FetchFailureEvent(dbVoicemail.getId(), 0L));
        }
    }

    /**
     * Turns the asynchronous IMAP fetch into a blocking call. Either onSuccess or onError releases
     * the single-count latch once, and awaitPayload waits on it.
     */
    private static class FetchCallback extends ImapSyncCallback<List<VoicemailPayload>> {

        private final CountDownLatch latch = new CountDownLatch(1);
        /**
         * The payload is written on the callback thread and read by the thread waiting in
         * awaitPayload.
         */
        private volatile List<VoicemailPayload> payload;

        public FetchCallback(Context context, NotificationListener notifier,
                             AccountManager imapConnector, AtomicInteger retryCount) {
            super(context, notifier, imapConnector, retryCount);
        }

        private List<VoicemailPayload> awaitPayload() {
            try {
                // The await result is ignored: after a timeout or an interrupt, whatever payload
                // holds is returned, which is null if no success arrived.
                latch.await(20000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return payload;
        }

        @Override
        public void onError(Exception exception) {
            // The base error handling runs only when shouldRetry says not to retry. Either way the
            // latch is released with payload still null, so the loop in handleFetch decides what
            // happens next.
            if(!shouldRetry(exception)){
                super.onError(exception);
            }
            latch.countDown();
        }

        @Override
        public void onSuccess(List<VoicemailPayload> result) {
            // Success uses up one unit of the shared budget, and a non-null result ends the loop
            // in handleFetch.
            retryCounter.decrementAndGet();
            payload = result;
            latch.countDown();
        }
    }

}
