package vvm.client.lib.omtp.core.fetch;

import app.voicemail.callback.Callback;

import com.orange.labs.uk.omtp.voicemail.VoicemailPayload;

import java.util.List;

/**
 * Gives the connection that fetches a message's parts from the voicemail server.
 */
public interface MessageFetcher {

    Connection getConnection();

    interface Connection {
        /**
         * Fetches the parts of the message with this server identifier (IMAP uid); the result
         * or the failure goes to the callback.
         */
        void fetch(String uid, Callback<List<VoicemailPayload>> callback);
    }
}
