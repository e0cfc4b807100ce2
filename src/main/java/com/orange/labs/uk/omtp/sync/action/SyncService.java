package com.orange.labs.uk.omtp.sync.action;

import app.voicemail.callback.Callback;
import app.voicemail.sync.SyncStatus;
import com.orange.labs.uk.omtp.voicemail.Voicemail;

import java.util.List;

/**
 * Runs voicemail sync actions and reports progress through callbacks rather than return values.
 */
public interface SyncService {

    /**
     * @param actions - actions to run.
     * @param callback - callback which will be invoked after performing all actions
     */
    void performActions(List<SyncAction> actions, Callback<Void> callback);

    /**
     * Fetches current state of voicemails
     *
     * @param callback - callback which will be invoked after retrieving sync service state
     */
    void fetchVoicemails(Callback<List<Voicemail>> callback);

    /**
     * Checks if there are pending actions in queue
     *
     * @return true if queue not empty, false otherwise
     */
    boolean hasPendingActions();

    /**
     * Removes all pending actions from queue
     *
     * @param callback - callback which will be invoke after removing all pending action
     */
    void flush(Callback<Void> callback);

    /**
     * The kinds of work a SyncAction can ask for; each action carries exactly one.
     */
    enum SyncActionType {
        INSERT,
        DELETE,
        FETCH_VOICEMAIL_CONTENT,
        FETCH_VOICEMAIL_TRANSCRIPTION,
        MARK_AS_READ,
        MARK_AS_IMPORTATN,
        FETCH_GREETING_CONTENT,
        DELETE_GREETING_FILE
    }



    /**
     * One unit of queued sync work: what to do, which voicemail it applies to, and how it went.
     */
    interface SyncAction {

        SyncActionType getType();

        Voicemail getVoicemail();

        /**
         * Outcome of running this action.
         */
        SyncStatus getResult();

    }

}
