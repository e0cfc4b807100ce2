package com.orange.labs.uk.omtp.voicemail;

import android.net.Uri;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Most fields are optional and pair a has* check with a getter. Call the check first, since an
 * unset field and a real zero, false or null can look the same through the getter alone.
 */
public interface Voicemail extends Serializable,
                                   Parcelable {

    /**
     * hasTimestamp : True if the field is set
     */
    boolean hasTimestamp();

    /**
     * @return date
     */
    long getTimestamp();

    /**
     * hasNumber : True if the field is set
     */
    boolean hasNumber();

    /**
     * @return callerID
     */
    String getNumber();

    /**
     * hasDuration : True if the field is set
     */
    boolean hasDuration();

    /**
     * @return length
     */
    long getDuration();

    /**
     * hasId : True if the field is set
     */
    boolean hasId();

    /**
     * @return id, or -1 if not set
     */
    long getId();

    /**
     * hasSource : True if the field is set
     */
    boolean hasSource();

    /**
     * @return source
     */
    String getSource();

    /**
     * hasProviderData : True if the field is set
     */
    boolean hasProviderData();

    /**
     * @return Provider data
     */
    String getProviderData();

    /**
     * hasUri : True if the field is set
     */
    boolean hasUri();

    /**
     * @return Uri
     */
    Uri getUri();

    /**
     * hasRead : True if the field is set
     */
    boolean hasRead();

    /**
     * @return Return true if the voicemail has been read
     */
    boolean isRead();

    /**
     * Reports whether audio content is stored for this voicemail; it has no separate unset state.
     */
    boolean hasContent();

    /**
     * hasData : True if the field is set
     */
    boolean hasData();


    /**
     * Pair with hasData; the value may be null when the field is not set.
     */
    String getData();

    /**
     * hasNativeUri : True if the field is set
     */
    boolean hasNativeUri();

    /**
     * @return nativeUri
     */
    Uri getNativeUri();

    /**
     * hasMimeType : True if the field is set
     */
    boolean hasMimeType();

    /**
     * @return mime type
     */
    String getMimeType();

    /**
     * hasTranscription : True if the field is set
     */
    boolean hasTranscription();

    /**
     * @return Transcription form, or null.
     */
    String getTranscription();

    /**
     * @return the native uri if it is not empty, otherwise the uri
     */
    Uri getPlaybackUri();

    /**
     * Set if the download has failed
     */
    boolean isDownloadFailed();

    /**
     * Flag used to lazy get downloadFailed value
     *
     * @return True if there where a download failure stored.
     */
    boolean isDownloadFailedFlag();

    /**
     * Pair with hasDestinationPath; may be null when not set.
     */
    String getDestinationPath();

    boolean hasDestinationPath();

    /*
     * Support for archive
     */
    boolean isArchived();

    /**
     * Flag used to lazy get archive value
     *
     * @return The "archived" value
     */
    boolean isArchivedConfirmed();

    /**
     * Pair with hasArchiveName; may be null when not set.
     */
    String getArchiveName();

    boolean hasArchiveName();

    /**
     * @return True if the message is marked as important
     */
    boolean isImportant();

    /**
     * Flag used to lazy get important value
     *
     * @return The "important" value, false is none
     */
    boolean isImportantConfirmed();

    /**
     * Pair with hasFileName; may be null when not set.
     */
    String getFileName();

    boolean hasFileName();


}
