package com.orange.labs.uk.omtp.voicemail;

/**
 * A condition on the local voicemails: a selection whose values are passed as arguments.
 */
public interface VoicemailCriteria {

    String toSelection();

    String[] getSelectionArgs();
}
