package io.didomi.sdk.remote;

/**
 * A file the SDK reads: from its URL (when updatable), from the local cache copy of an earlier
 * download, or from the bundled asset it falls back to. Each of the three may be missing (null).
 */
public class RemoteFile {
    private final String remoteFileURL;
    private final boolean updatable;
    private final String cacheFileName;
    private final int cacheSeconds;
    private final String fallbackFilePath;
    private final boolean validateRemoteFileAsJSON;
    private final int updateTimeout;
    private final boolean blockUntilUpdated;

    public RemoteFile(String remoteFileURL, boolean updatable, String cacheFileName, int cacheSeconds, String fallbackFilePath) {
        this(remoteFileURL, updatable, cacheFileName, cacheSeconds, fallbackFilePath, false, 0, false);
    }

    /**
     * @param updateTimeout download timeout in milliseconds, 0 for the default one
     * @param blockUntilUpdated wait for the download without any timeout
     */
    public RemoteFile(String remoteFileURL, boolean updatable, String cacheFileName, int cacheSeconds, String fallbackFilePath,
                      boolean validateRemoteFileAsJSON, int updateTimeout, boolean blockUntilUpdated) {
        this.remoteFileURL = remoteFileURL;
        this.updatable = updatable;
        this.cacheFileName = cacheFileName;
        this.cacheSeconds = cacheSeconds;
        this.fallbackFilePath = fallbackFilePath;
        this.validateRemoteFileAsJSON = validateRemoteFileAsJSON;
        this.updateTimeout = updateTimeout;
        this.blockUntilUpdated = blockUntilUpdated;
    }

    public String getRemoteFileURL() {
        return remoteFileURL;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public String getCacheFileName() {
        return cacheFileName;
    }

    public int getCacheSeconds() {
        return cacheSeconds;
    }

    public String getFallbackFilePath() {
        return fallbackFilePath;
    }

    public boolean isValidateRemoteFileAsJSON() {
        return validateRemoteFileAsJSON;
    }

    public int getUpdateTimeout() {
        return updateTimeout;
    }

    public boolean isBlockUntilUpdated() {
        return blockUntilUpdated;
    }
}
