/*
 * Defines the voicemail storage the sync code relies on. Rows are addressed by content Uri, with
 * single and batch inserts, updates and deletes that return Uris or row counts. It offers lookup
 * by Uri or by the server's source data, and per-Uri writing and reading of content bytes.
 */
package com.orange.labs.uk.omtp.voicemail;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/** A store of voicemails and their content, addressed by content Uri. */
public interface VoicemailStore2 {

    /**
     * DEFAULT leaves the direction unstated, so the store applies its own default ordering.
     */
    enum SortOrder {
        ASCENDING,
        DESCENDING,
        DEFAULT
    }

    Uri insert(Voicemail voicemail);

    List<Uri> batchInsert(List<Voicemail> voicemails);

    List<Voicemail> getAll();

    Voicemail getByUri(Uri uri);

    Voicemail getBySourceData(String sourceData);

    List<Voicemail> query(VoicemailCriteria criteria, String sortColumn, SortOrder sortOrder);

    int updateVoicemail(Uri uri, Voicemail voicemail);

    int batchUpdate(Map<Uri, Voicemail> updateMap);

    int archive(Uri uri, Voicemail voicemail) throws IOException;

    int updateTranscription(Uri uri, String transcription) throws IOException;

    void setContent(Uri uri, String mimeType) throws IOException;

    void clearContent(Uri uri) throws IOException;

    void writeContent(Uri uri, byte[] content, String mimeType) throws IOException;

    byte[] readContent(Uri uri, int bufferSize) throws FileNotFoundException;

    int delete(Uri uri);

    int batchDelete(List<Uri> uriList);

    int deleteAll();
}
