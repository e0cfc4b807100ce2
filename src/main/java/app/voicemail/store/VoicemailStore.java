package app.voicemail.store;

import app.greeting.SyncItem;
import app.voicemail.callback.Callback;
import app.voicemail.greeting.GreetingData;
import app.voicemail.sync.SyncOptions;
import app.voicemail.sync.SyncStatus;

import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailPayload;

import java.util.List;

/**
 * The voicemails and greetings of the mailbox on the voicemail server. Every operation reports
 * its result or its failure to the callback.
 */
public interface VoicemailStore {

    /**
     * The greeting types the mailbox allows, e.g. "personal,voiceSignature".
     */
    void fetchGreeting(Callback<String> callback);

    /**
     * Uploads, activates or fetches greetings, as the sync item says.
     */
    void syncGreeting(Callback<SyncStatus> callback, SyncItem syncItem, GreetingData greetingData, SyncOptions syncOptions);

    /**
     * Writes the read state of these voicemails to the server.
     */
    void updateVoicemails(Callback<Void> callback, Voicemail... voicemails);

    /**
     * The voicemails of the mailbox, without their content.
     */
    void getVoicemails(Callback<List<Voicemail>> callback);

    /**
     * The parts (audio, transcription) of the voicemail with this server identifier.
     */
    void fetchVoicemails(String uid, Callback<List<VoicemailPayload>> callback);

    void deleteVoicemails(Callback<Void> callback, Voicemail... voicemails);

    /**
     * The identifier and read state of each voicemail of the mailbox.
     */
    void getSyncStatuses(Callback<List<SyncStatus>> callback);

    /**
     * The audio of the voicemail this status names.
     */
    void fetchVoicemail(Callback<VoicemailPayload> callback, SyncStatus syncStatus);
}
