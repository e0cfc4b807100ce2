package com.orange.vvm.voicemail.media;

/**
 * Error handler for VoicemailRecorder.
 */
public interface RecorderErrorHandler {

    /**
     * Receives the what code from the MediaRecorder error callback.
     */
    void onError(int errorOrigin);
}
