package com.orange.vvm.voicemail.media;

/**
 * This interface listens to player events.
 */
public interface PlayerListener {
    /**
     * Updates progress bar, plot and time while playing.
     * Updates even after pause.
     *
     * @param fraction player progress
     */
    void onProgress(float fraction);
    /**
     * Method is called when player has been prepared.
     */
    void onPrepared2();
    /**
     * Called when playback is started.
     */
    void onPlaybackStarted();
    /**
     * Called when playback is stopped.
     */
    void onPlaybackStopped();
    /**
     * Called when player is in error state.
     */
    void onPlaybackError(int error);
}
