/*
 * Holds one voicemail as a set of final fields, created through the nested Builder, copied from
 * any Voicemail by toBuilder, and passed through an Android Parcel by writeToParcel and CREATOR.
 * Optional values use boxed or reference types so that null means "not set": each has* method
 * tests that null, and the matching getter swaps in a default (0, -1 or false) for primitive
 * results. The plain boolean flags have no unset state and start as false. No field changes after
 * construction, so a changed voicemail is made by copying it with toBuilder, adjusting the builder
 * and calling build.
 */
package com.orange.labs.uk.omtp.voicemail;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable representation of a single voicemail.
 *
 * To build a new instance, use an instance of {@link Builder}, which can be
 * obtained by calling {@code createBuilder}
 *
 */
public final class VoicemailImpl
    implements Voicemail {

    /**
     * Boxed so that null can mark an unset timestamp, which hasTimestamp tests; id, duration and
     * isRead below follow the same rule.
     */
    private final Long     timestamp;
    private final String   number;
    private final Long     id;
    private final Long     duration;
    private final String   source;
    private final String   providerData;
    private final Uri      uri;
    private final Boolean  isRead;
    /**
     * Primitive, so there is no "unset" state here: a builder that never calls setHasContent gives
     * false.
     */
    private final boolean  hasContent;
    private final boolean  isImportant;
    private final String   data;
    private final Uri      nativeUri;
    private final String   mimeType;
    private final boolean  isDownloadFailed;
    private final String   transcription;
    private final boolean  isArchived;
    private final String   archiveName;
    private final String   fileName;
    private final String   destinationPath;

    @Override
    public boolean hasTimestamp() {
        return timestamp != null;
    }

    @Override
    public long getTimestamp() {
        // An unset timestamp reads as 0, which is also a real epoch value, so callers that must
        // tell the two apart check hasTimestamp first.
        return hasTimestamp() ? timestamp.longValue() : 0;
    }

    @Override
    public boolean hasNumber() {
        return number != null;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public boolean hasDuration() {
        return duration != null;
    }

    @Override
    public long getDuration() {
        return hasDuration() ? duration.longValue() : 0;
    }

    @Override
    public boolean hasId() {
        return id != null;
    }

    @Override
    public long getId() {
        // -1 is the value returned when no id is set; a voicemail built with setId(-1) gives the
        // same result but hasId() is true.
        return hasId() ? id.longValue() : -1;
    }

    @Override
    public boolean hasSource() {
        return source != null;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public boolean hasProviderData() {
    	return providerData != null;
    }
    
    @Override
    public String getProviderData() {
    	return providerData;
    }
    
    @Override
    public boolean hasUri() {
        return uri != null;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean hasRead() {
        return isRead != null;
    }

    @Override
    public boolean isRead() {
    	// An unset read state reads as false, the same as an explicit false; only hasRead
    	// separates the two.
    	return hasRead() ? isRead.booleanValue() : false;
    }

    @Override
    public boolean hasContent() {
        return hasContent;
    }

    @Override
    public boolean hasData() {
        return data != null;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public boolean hasNativeUri() {
        return nativeUri != null;
    }

    @Override
    public Uri getNativeUri() {
        return nativeUri;
    }

    @Override
    public boolean hasMimeType() {
        return mimeType != null;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public boolean isDownloadFailed() {
        // Both operands read the same field, so the result is exactly the value given to
        // setDownloadFailed.
        return isDownloadFailedFlag() && isDownloadFailed;
    }

    @Override
    public boolean isDownloadFailedFlag() {
        return isDownloadFailed;
    }

    @Override
    public boolean hasTranscription() {
        return transcription != null;
    }

    @Override
    public String getTranscription() {
        return transcription;
    }

    /**
     * @return the playbackUri
     */
    @Override
    public Uri getPlaybackUri() {

        // Prefers the native uri when it exists and its string form is non-empty; for a native uri
        // parsed from "" the string is empty, so the method falls back to getUri(), which may
        // itself be null.
        if (getNativeUri() != null) {
            if (getNativeUri().toString() != null) {
                // Both branches test the same non-empty condition; the SDK check only picks
                // String.isEmpty on GINGERBREAD and later and length() > 0 before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    if (!getNativeUri().toString().isEmpty()) {
                        return getNativeUri();
                    }
                } else {
                    if (getNativeUri().toString().length() > 0) {
                        return getNativeUri();
                    }
                }
            }
        }

        return getUri();
    }

    @Override
    public boolean hasDestinationPath() {
        return destinationPath != null;
    }

    @Override
    public String getDestinationPath() {
        return destinationPath;
    }

    @Override
    public boolean isArchived() {
        return isArchived;
    }

    @Override
    public boolean isArchivedConfirmed() {
        // Both operands read the same field, so the result equals isArchived().
        return isArchived() && isArchived;
    }

    @Override
    public boolean hasArchiveName() {
        return archiveName != null;
    }

    @Override
    public String getArchiveName() {
        return archiveName;
    }

    @Override
    public boolean isImportant() {
        return isImportant;
    }

    @Override
    public boolean isImportantConfirmed() {
        // Both operands read the same field, so the result equals isImportant().
        return isImportant() && isImportant;
    }

    @Override
    public boolean hasFileName() {
        return fileName != null;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Use the toBuilder static method in {@link VoicemailImpl} to create
     * a new builder instance.
     *
     * Use createBuilder static method in {@link VoicemailImpl} to
     * create a new instance.
     *
     */
    public static class Builder {

        /**
         * Mirrors the instance fields one for one; boxed fields stay null until their setter runs,
         * which is what makes the built instance's has* methods return false.
         */
        private Long     timestamp;
        private String   number;
        private Long     id;
        private Long     duration;
        private String   source;
        private String   providerData;
        private Uri      uri;
        private Boolean  isRead;
        private boolean  hasContent;
        private boolean  isImportant;
        private String   data;
        private Uri      nativeUri;
        private String   mimeType;
        private boolean  isDownloadFailed;
        private String   transcription;
        private boolean  isArchived;
        private String   archiveName;
        private String   fileName;
        private String   destinationPath;

        /**
         * Private, so builders come only from createBuilder, createBuilderWith or toBuilder.
         */
        private Builder() {}

        /**
         * Each call creates a new instance from the builder's current state, so one builder can
         * produce several voicemails; later setter calls do not touch instances already built,
         * though Uri objects are shared, not copied.
         */
        public VoicemailImpl build() {

            return new VoicemailImpl(timestamp,
                                     number,
                                     id,
                                     duration,
                                     source,
                                     providerData,
                                     uri,
                                     isRead,
                                     hasContent,
                                     isImportant,
                                     data,
                                     nativeUri,
                                     mimeType,
                                     isDownloadFailed,
                                     transcription,
                                     isArchived,
                                     archiveName,
                                     fileName,
                                     destinationPath);
        }

        public Builder setHasContent(boolean hasContent) {

            this.hasContent = hasContent;
            return this;
        }

        public Builder setData(String data) {

            this.data = data;
            return this;
        }

        public Builder setDuration(long duration) {

            // Boxing marks the field as set, so hasDuration() becomes true even for a duration of
            // 0.
            this.duration = Long.valueOf(duration);
            return this;
        }

        public Builder setId(long id) {

            this.id = Long.valueOf(id);
            return this;
        }

        public Builder setSource(String source) {

            // String and Uri setters accept null, which leaves or returns the field to the unset
            // state.
            this.source = source;
            return this;
        }

        public Builder setProviderData(String providerData) {
            this.providerData = providerData;
             return this;
         }
        
        public Builder setTimestamp(long timestamp) {

            this.timestamp = Long.valueOf(timestamp);
            return this;
        }

        public Builder setNumber(String number) {

            this.number = number;
            return this;
        }

        public Builder setUri(Uri uri) {

            this.uri = uri;
            return this;
        }

        public Builder setNativeUri(Uri nativeUri) {

            this.nativeUri = nativeUri;
            return this;
        }

        public Builder setMimeType(String mimeType) {

            this.mimeType = mimeType;
            return this;
        }

        public Builder setRead(boolean isRead) {

            // Stores a non-null Boolean, so after this call hasRead() is true whether the value is
            // true or false.
            this.isRead = Boolean.valueOf(isRead);
            return this;
        }

        public Builder setDownloadFailed(boolean isDownloadFailed) {

            this.isDownloadFailed = isDownloadFailed;
            return this;
        }

        public Builder setTranscription(String transcription) {

            this.transcription = transcription;
            return this;
        }

        public Builder setArchived(boolean isArchived) {

            this.isArchived = isArchived;
            return this;
        }

        public Builder setArchiveName(String archiveName) {

            this.archiveName = archiveName;
            return this;
        }

        public Builder setImportant(boolean isImportant) {

            this.isImportant = isImportant;
            return this;
        }

        public Builder setDestinationPath(String destinationPath) {

            this.destinationPath = destinationPath;
            return this;
        }

        public Builder setFileName(String fileName) {

            this.fileName = fileName;
            return this;
        }
    }

    public static Builder createBuilder() {

		return new Builder();
	}

    /**
     * Shortcut for the two fields a new voicemail usually starts with; createBuilderWith(1000L,
     * "123") gives a builder whose build() has timestamp 1000, number "123" and all else unset.
     */
    public static Builder createBuilderWith(long timestamp, String number) {

		return createBuilder()
				.setNumber(number)
				.setTimestamp(timestamp);
	}

    /**
     * Copies only fields the source reports as set, so unset fields stay null in the builder and
     * the copy keeps the same has* answers.
     */
    public static Builder toBuilder(Voicemail voicemail) {

        Builder builder =
            new Builder().setHasContent(voicemail.hasContent());

        if (voicemail.hasDuration()) {
            builder.setDuration(voicemail.getDuration());
        }
        if (voicemail.hasId()) {
            builder.setId(voicemail.getId());
        }
        if (voicemail.hasNumber()) {
            builder.setNumber(voicemail.getNumber());
        }
        if (voicemail.hasRead()) {
            builder.setRead(voicemail.isRead());
        }
        // Copied only when true; since the builder's default is false, a false source gives the
        // same result without the call.
        if (voicemail.isImportant()) {
            builder.setImportant(voicemail.isImportantConfirmed());
        }
        if (voicemail.hasProviderData()) {
            builder.setProviderData(voicemail.getProviderData());
        }
        if (voicemail.hasSource()) {
            builder.setSource(voicemail.getSource());
        }
        if (voicemail.hasTimestamp()) {
            builder.setTimestamp(voicemail.getTimestamp());
        }
        if (voicemail.hasUri()) {
            builder.setUri(voicemail.getUri());
        }
        if (voicemail.hasData()) {
            builder.setData(voicemail.getData());
        }
        if (voicemail.hasNativeUri()) {
            builder.setNativeUri(voicemail.getNativeUri());
        }
        if (voicemail.hasMimeType()) {
            builder.setMimeType(voicemail.getMimeType());
        }
        // Same pattern as isImportant: a false flag is skipped and the builder's false default
        // stands.
        if (voicemail.isDownloadFailedFlag()) {
            builder.setDownloadFailed(voicemail.isDownloadFailed());
        }
        if (voicemail.hasTranscription()) {
            builder.setTranscription(voicemail.getTranscription());
        }
        // Same pattern again: only a true archived flag is copied.
        if (voicemail.isArchived()) {
            builder.setArchived(voicemail.isArchivedConfirmed());
        }
        if (voicemail.hasArchiveName()) {
            builder.setArchiveName(voicemail.getArchiveName());
        }
        if (voicemail.hasFileName()) {
            builder.setFileName(voicemail.getFileName());
        }
        if (voicemail.hasDestinationPath()) {
            builder.setDestinationPath(voicemail.getDestinationPath());
        }

        return builder;
    }


    /**
     * Android finds this field by name to rebuild parcelled objects; each one goes through the
     * Parcel constructor below.
     */
    public static final Parcelable.Creator<Voicemail> CREATOR = new Parcelable.Creator<Voicemail>() {

        public Voicemail createFromParcel(Parcel p) {
            return new VoicemailImpl(p);
        }

        public Voicemail[] newArray(int size) {
            return new Voicemail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data carries no field names, so this write order must match the read order in the
        // Parcel constructor exactly. Unset timestamp, id and duration go out as 0, -1 and 0 and
        // come back as set values, so after a round trip an unset id gives hasId() true and
        // getId() -1.
        dest.writeLong(getTimestamp());
        dest.writeString(number);
        dest.writeLong(getId());
        dest.writeLong(getDuration());
        dest.writeString(source);
        dest.writeString(providerData);
        // Uris are written as strings, or null when absent, and parsed again on read.
        dest.writeString(uri != null ? uri.toString() : null);
        // An unset read state is written as 0 and comes back as a set false.
        dest.writeInt(isRead() ? 1 : 0);
        dest.writeInt(hasContent ? 1 : 0);
        dest.writeInt(isImportant ? 1 : 0);
        dest.writeString(data);
        dest.writeString(nativeUri != null ? nativeUri.toString() : null);
        dest.writeString(mimeType);
        dest.writeInt(isDownloadFailed ? 1 : 0);
        dest.writeString(transcription);
        dest.writeInt(isArchived ? 1 : 0);
        dest.writeString(archiveName);
        dest.writeString(fileName);
        dest.writeString(destinationPath);

    }

    private VoicemailImpl(Parcel p) {
        // Reads fields in the same order writeToParcel writes them; a new field must go in at the
        // same position in both methods or every later field is misread.
        timestamp           = p.readLong();
        number              = p.readString();
        id                  = p.readLong();
        duration            = p.readLong();
        source              = p.readString();
        providerData        = p.readString();
        String uriString    = p.readString();
        uri                 = uriString != null ? Uri.parse(uriString) : null;
        // Always produces a non-null Boolean, so hasRead() is true on any instance rebuilt from a
        // Parcel.
        isRead              = p.readInt() == 1;
        hasContent          = p.readInt() == 1;
        isImportant         = p.readInt() == 1;
        data                = p.readString();
        // the native uri is written as null when it is not set
        String nativeUriString = p.readString();
        nativeUri           = nativeUriString != null ? Uri.parse(nativeUriString) : null;
        mimeType            = p.readString();
        isDownloadFailed    = p.readInt() == 1;
        transcription       = p.readString();
        isArchived          = p.readInt() == 1;
        archiveName         = p.readString();
        fileName            = p.readString();
        destinationPath     = p.readString();
    }

	/**
	 * Only the parameter order matters, and it must match the argument order in Builder.build; the
	 * order of the assignments below has no effect.
	 */
	private VoicemailImpl(Long timestamp,
						  String number,
						  Long id,
						  Long duration,
						  String source,
						  String providerData,
						  Uri uri,
						  Boolean isRead,
						  boolean hasContent,
						  boolean isImportant,
						  String data,
						  Uri nativeUri,
						  String mimeType,
						  boolean isDownloadFailed,
						  String transcription,
						  boolean isArchived,
						  String archiveName,
						  String fileName,
						  String destinationPath) {
		this.id               = id;
		this.number           = number;
		this.duration         = duration;
		this.timestamp        = timestamp;
		this.source           = source;
		this.providerData     = providerData;
		this.uri              = uri;
		this.isRead           = isRead;
		this.hasContent       = hasContent;
		this.isImportant      = isImportant;
		this.data             = data;
		this.nativeUri        = nativeUri;
		this.mimeType         = mimeType;
		this.isDownloadFailed = isDownloadFailed;
		this.transcription    = transcription;
		this.isArchived       = isArchived;
        this.archiveName      = archiveName;
        this.fileName         = fileName;
        this.destinationPath  = destinationPath;
	}

    @Override
    public String toString() {

        // Prints the raw fields, so unset boxed values show as "null" rather than the defaults the
        // getters return.
        return "VoicemailImpl"
               + "\n\n - mTimestamp : " + timestamp
               + "\n - mNumber : " + number
               + "\n - mId : " + id
               + "\n - mDuration : " + duration
               + "\n - mSource : " + source
               + "\n - mProviderData : " + providerData
               + "\n - mUri : " + uri
               + "\n - mIsRead : " + isRead
               + "\n - mHasContent : " + hasContent
               + "\n - mIsImportant : " + isImportant
               + "\n - mData : " + data
               + "\n - mNativeUri : " + nativeUri
               + "\n - mMimeType : " + mimeType
               + "\n - mIsDownloadFailed : " + isDownloadFailed
               + "\n - mTranscription : " + transcription
               + "\n - mIsArchived : " + isArchived
               + "\n - mArchiveName : " + archiveName
               + "\n - mFileName : " + fileName
               + "\n - mDestinationPath : " + destinationPath
               + "\n\n";
    }
}
