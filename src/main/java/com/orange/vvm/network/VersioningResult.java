package com.orange.vvm.network;

/**
 * Status of the versioning based on version used.
 */
@SuppressWarnings("WeakerAccess")
public class VersioningResult {

    /**
     * The type of versioning result. The other fields are only parsed when it is not 0.
     */
    public int type;

    /** CONTENT. */
    public String content;

    /** STORE. */
    public String store;

    /** BACKUP. */
    public String backup;

    /** LAST VERSION. */
    public String lastVersion;

}
