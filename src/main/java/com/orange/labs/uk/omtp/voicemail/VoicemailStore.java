/*
 * Forwards voicemail operations to the VoicemailStore2 given to the constructor. Apart from
 * markAsRead, which copies the voicemail with read set and its uri cleared before updating, each
 * method returns the provider's result unchanged.
 */
package com.orange.labs.uk.omtp.voicemail;

import android.net.Uri;

import com.orange.vvm.util.Logger2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class VoicemailStore {

    private static final Logger2 LOG = Logger2.forClass(VoicemailStore.class);

    /**
     * Package-private and not final; every method here depends on it being non-null.
     */
    VoicemailStore2 provider;

    public VoicemailStore(VoicemailStore2 provider) {
        super();
        this.provider = provider;
    }

    /**
     * Returns whatever count the provider reports for the batch.
     */
    public int deleteUris(List<Uri> uris) {
        return provider.batchDelete(uris);
    }

    public int deleteUri(Uri uri) {
        return provider.delete(uri);
    }

    public List<Voicemail> getVoicemails() {
        return provider.getAll();
    }

    public byte[] readContent(Uri uri, int sizeLimit)
            throws FileNotFoundException {

        return provider.readContent(uri, sizeLimit);
    }

    public Uri getUri(Voicemail voicemail) {
        return voicemail.getUri();
    }

    /**
     * The target is the uri argument; the copy's own uri is set to null, so the record handed to
     * the provider carries no uri.
     */
    public int markAsRead(Uri uri, Voicemail voicemail) {

        VoicemailImpl.Builder builder = VoicemailImpl
                .toBuilder(voicemail)
                .setRead(true)
                .setUri(null);

        return provider.updateVoicemail(uri, builder.build());
    }

    public void writeContent(Uri uri,
                             byte[] data,
                             String mimeType)

                             throws IOException {

        // The IOException is rethrown unchanged; any other exception from the provider passes
        // through as well.
        try {
            provider.writeContent(uri, data, mimeType);
        } catch (IOException e) {
            throw e;
        }
    }

    public int updateVoicemail(Uri uri, Voicemail voicemail) {

        return provider.updateVoicemail(uri, voicemail);
    }
}
