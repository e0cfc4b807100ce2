/*
 * Thin layer over the VoicemailStore2 supplied at construction. Most methods pass straight through
 * to the store. The mark methods copy the voicemail through its builder with one flag changed,
 * then write the copy back with updateVoicemail. The date queries fix the sort column to DATE.
 * IOExceptions from archive and clearContent are printed and swallowed, while writeContent and
 * readContent let theirs reach the caller.
 */
package com.orange.labs.uk.omtp.voicemail.localvoicemailprovider;

import android.net.Uri;

import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailFilters;
import com.orange.labs.uk.omtp.voicemail.VoicemailImpl;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2.SortOrder;

import com.orange.vvm.util.Logger2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import static com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.VoicemailColumn.DATE;

public class LocalVoicemailManager {
    private static final Logger2 LOG = Logger2.forClass(LocalVoicemailManager.class);
    /**
     * Set once in the constructor and used by every method.
     */
    VoicemailStore2 store;

    public LocalVoicemailManager(VoicemailStore2 localVoicemailStore){
        this.store=localVoicemailStore;
    }

    public int delete(Uri uri){
        return store.delete(uri);
    }

    public List<Voicemail> getAll(){
        return store.getAll();
    }

    public List<Voicemail> getVoicemailsByReadState(boolean isRead, SortOrder order){
        return store.query(
                VoicemailFilters.byReadState(isRead), DATE.getLabel(), order);
    }

    public List<Voicemail> getAllSortedByDate(SortOrder order){
        // With LocalVoicemailStore a null criteria becomes a null selection, so no row is filtered
        // out and only the date order applies.
        return store.query(null, DATE.getLabel(), order);
    }


    public byte[] readContent(Uri uri, int chunk) throws FileNotFoundException {
        return store.readContent(uri, chunk);
    }

    public int archive(Uri uri, Voicemail voicemail){
        // Stays 0 when the store throws, so a failed archive looks to the caller like an update
        // that touched no rows.
        int rows_update=0;
        try {
            rows_update=store.archive(uri, voicemail);
        }catch (IOException e) {
            e.printStackTrace();
        }
        return rows_update;
    }

    public int markAsImportant2(Uri uri, Voicemail voicemail){
        // Only the log line depends on the flag; the voicemail is written exactly as given.
        if (voicemail.isImportantConfirmed()){
            LOG.info("markAsImportant() : voicemail important");
        }else {
            LOG.info("markAsImportant() : voicemail not important");
        }
        return store.updateVoicemail(uri, voicemail);
    }

    public int markAsRead(Uri uri, Voicemail voicemail) {
        // toBuilder carries every other field over, so the write-back changes only the read state
        // apart from the defaults updateVoicemail fills in.
        VoicemailImpl updatedVoicemail = VoicemailImpl.toBuilder(voicemail).setRead(true).build();
        return store.updateVoicemail(uri, updatedVoicemail);
    }

    public int markAsDownloadFailed(Uri voicemailUri, Voicemail voicemail) {
        // Same copy-and-write pattern as markAsRead, with the download-failed flag set to true.
        VoicemailImpl darkVoicemail =
                VoicemailImpl.toBuilder(voicemail).setDownloadFailed(true).build();
        return store.updateVoicemail(voicemailUri, darkVoicemail);
    }

    public int markAsDownloadSucceeded(Uri voicemailUri, Voicemail voicemail) {
        // Writes the flag as false rather than leaving it unset, so the stored row shows the
        // download as not failed.
        VoicemailImpl darkVoicemail =
                VoicemailImpl.toBuilder(voicemail).setDownloadFailed(false).build();
        return store.updateVoicemail(voicemailUri, darkVoicemail);
    }

    public void writeContent(Uri uri, byte[] content, String mimeType) throws IOException {
        try {
            store.writeContent(uri, content, mimeType);
        }catch (IOException e){
            // The store's IOException is rethrown unchanged to the caller.
            throw e;
        }
    }

    public void clearContent(Uri uri) {
        try {
            store.clearContent(uri);
        }catch (IOException e){
            // The failure is only printed; the caller gets no signal that has_content was not
            // cleared.
            e.printStackTrace();
        }
    }

    public int update(Uri uri, Voicemail voicemail){
        return store.updateVoicemail(uri, voicemail);
    }
}
