package com.orange.labs.uk.omtp.voicemail;

/**
 * One part of a voicemail message fetched from the server: the audio, or a transcription (Base64
 * text), with its MIME type.
 */
public final class VoicemailPayload {

    private final String mimeType;
    private final byte[] data;

    public VoicemailPayload(String mimeType, byte[] data) {
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }
}
