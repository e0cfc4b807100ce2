package com.orange.labs.uk.omtp.voicemail;

import android.content.Intent;

/**
 * The extras of the stack's voicemail intents.
 */
public final class VoicemailIntents {

    /**
     * The server's identifier (IMAP uid, the source_data column) of the voicemail to fetch.
     */
    public static final String EXTRA_VOICEMAIL_ID = "com.orange.labs.uk.omtp.extra.VOICEMAIL_ID";

    private VoicemailIntents() {
    }

    /**
     * Null when the intent carries no identifier.
     */
    public static String getVoicemailId(Intent intent) {
        return intent != null ? intent.getStringExtra(EXTRA_VOICEMAIL_ID) : null;
    }
}
