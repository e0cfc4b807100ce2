package com.orange.vvm.voicemail.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.orange.vvm.util.Logger2;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Wraps MediaPlayer with an integer state: -3 released, -2 stopped, -1 error, 0 idle, 1 data
 * source set, 2 preparing, 3 prepared, 4 playing, 5 completed, 6 paused, 7 paused for focus loss.
 * The order matters, because state >= 3 is the test for a prepared player that may seek or stop.
 */
public class VoicemailPlayer implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    private static final Logger2 logger = Logger2.forClass(VoicemailPlayer.class);

    public static int STATE_RELEASED = -3;
    public static int STATE_PLAYING = 4;
    /**
     * States of mediaplayer
     */
    private int state = 0;

    /**
     * Flags used for controlling the process of prepare, seek, and play task.
     * Disabling these will postpone the execution of the specific task until after the initialization
     * of mediaplayer.
     */
    private int pendingFlags = 1;

    // keep track of the uri of the audio resource loaded into player
    private Uri sourceUri;

    // The MediaPlayer instance
    private MediaPlayer mediaPlayer;

    // State of the loudspeaker
    private boolean loudspeakerOn = false;

    // Start playback once the player is prepared
    private boolean startOnPrepared = false;

    /**
     * A single thread runs progress updates, so onProgress is called off the main thread. After
     * destroy shuts it down, no updates can be scheduled again.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> progressFuture;

    // Playback listener
    private final PlayerListener listener;

    // Application context
    private final Context context;

    /**
     * Only the application context is kept, so the player does not hold the activity. Speakerphone
     * is forced off at creation.
     */
    public VoicemailPlayer(Activity activity, PlayerListener listener) {
        // Save application context
        context = activity.getApplicationContext();

        // Save listener
        this.listener = listener;

        // Initialize media player
        initMediaPlayer();

        // Set loudspeaker
        setLoudspeaker(activity.getApplicationContext(), false);

        // Set stream type for volume hardware controls on Android smartphones
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    public void destroy() {
        logger.info("destroy media player");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
        if (mediaPlayer != null) {
            // MediaPlayer.stop is only valid once prepared, hence the state >= 3 test.
            if (state >= 3) {
                stop();
                state = -2;
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (executor != null) {
            // destroy is terminal. The executor cannot restart, so a destroyed player must be
            // replaced by a new one.
            executor.shutdown();
            progressFuture = null;
        }

        state = STATE_RELEASED;
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        // isPlaying throws in an invalid player state, which is reported as not playing.
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException ie) {
            logger.error(ie.getMessage());
        }
        return false;
    }

    /**
     * Loading audio resource from uri into the media player
     *
     * @param audioResource resource to load into the media player
     * @param autoplay      play as soon as the media player is ready
     */
    public synchronized void load(Uri audioResource, boolean autoplay) {
        // Invalid uri
        if (audioResource == null) {
            return;
        }

        // The uri is kept so startPlayback can prepare again after a stop or an error.
        sourceUri = audioResource;

        // Stop playback
        if (state >= 3) {
            stop();
            state = -2;
        }

        // Prepare media player
        if (state != 0 && state != 2) {
            // An idle or preparing player is not reset here. prepareSource resets a preparing
            // player itself.
            initMediaPlayer();
        }
        startOnPrepared = autoplay;
        prepareSource(audioResource);

        state = 2;
    }

    public synchronized void pause() {
        pauseAndSetState(6); // #STATE_PAUSE
    }

    public synchronized void play() {
        startPlayback();
    }

    public synchronized void togglePlayPause() {
        // Toggling is ignored in the idle, preparing, error and released states.
        if (state == STATE_PLAYING) {
            pause();
        } else if (state == -2 // #STATE_STOP
                || state == 3 // #STATE_PREPARED
                || state == 5 // #STATE_PLAYBACK_COMPLETED
                || state == 6 // #STATE_PAUSE
                || state == 7) { // #STATE_PAUSE_FOR_FOCUS_LOSS
            play();
        }
    }

    public synchronized void seekToFraction(float fraction) {
        logger.info("seek audio player to " + fraction);

        // The duration is only valid once the player is prepared.
        if (state < 3) {
            return;
        }

        // fraction is a share of the duration in ms. For example, 0.5 of 40000 ms seeks to 20000.
        seekTo((int) (fraction * mediaPlayer.getDuration()));

        // An issued seek clears bit 1, so playback is queued and starts when the seek completes.
        if ((pendingFlags & 1) == 0) {
            pendingFlags |= 2;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer == null) {
                    initMediaPlayer();
                } else if (state == 7 // #STATE_PAUSE_FOR_FOCUS_LOSS
                        && !mediaPlayer.isPlaying()) {
                    setLoudspeaker(context, loudspeakerOn);
                    mediaPlayer.start();
                    startProgressUpdates();
                    listener.onPlaybackStarted();
                    state = STATE_PLAYING;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // lost focus for an unbounded amount of time: stop playback
                if (state != VoicemailPlayer.STATE_RELEASED &&
                        state != -1 &&
                        mediaPlayer.isPlaying()) {
                    stop();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // lost focus for a short time: play is paused if the player is playing
                if (state != -1 && mediaPlayer.isPlaying()) {
                    pauseAndSetState(7); // #STATE_PAUSE_FOR_FOCUS_LOSS
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finishPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = -1;
        listener.onPlaybackError(what);

        // Initialize media player again
        initMediaPlayer();
        state = 0;
        // Returning true reports the error as handled, so by MediaPlayer's contract onCompletion
        // is not triggered.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = 3;
        listener.onPrepared2();
        // Progress updates start at prepare, so the listener receives the position before playback
        // begins.
        startProgressUpdates();

        // start when the media player is ready
        if (startOnPrepared) {
            startOnPrepared = false;
            startPlayback();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        pendingFlags |= 1;

        final float fraction = mp.getCurrentPosition() * 1.0f / mp.getDuration();
        listener.onProgress(fraction);

        // A seek that lands exactly on the end is treated as completion.
        if (fraction == 1.) {
            // Masking with 1 keeps bit 1 and drops a queued play.
            pendingFlags &= 1; // clears the pending play flag
            finishPlayback();
        }

        if ((pendingFlags & 2) == 2) {
            pendingFlags &= 1;
            // start playback requested during the seek as soon as it has completed
            startPlayback();
        }
    }

    /**
     * Set loudspeaker.
     *
     * @param context      application context
     * @param loudspeakerOn loudspeaker status
     */
    public void setLoudspeaker(Context context, boolean loudspeakerOn) {
        logger.info("set loudspeaker to " + loudspeakerOn);
        this.loudspeakerOn = loudspeakerOn;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(loudspeakerOn);
    }

    public synchronized void stop() {
        logger.info("stop media player");
        if (state >= 3) {
            cancelProgressUpdates();
            mediaPlayer.stop();
            state = -2; // puts MediaPlayer back in STATE_STOP
            listener.onProgress(0);
        }
    }

    private final class ProgressRunnable implements Runnable {

        @Override
        public void run() {
            updateProgress();
        }

    }

    private void pauseAndSetState(int newState) {
        if (state == STATE_PLAYING) {
            cancelProgressUpdates();
            mediaPlayer.pause();
            listener.onPlaybackStopped();
            state = newState;
        }
    }

    private void seekTo(int msec) {
        if (state < 3) { // <3 means we can't seek yet
            return;
        }
        mediaPlayer.seekTo(msec);
        // Clearing all flags marks a seek as in flight and drops any queued play. onSeekComplete
        // sets bit 1 again.
        pendingFlags &= 0;
    }

    private void startPlayback() {
        // While a seek is in flight, play is only recorded and runs from onSeekComplete.
        if ((pendingFlags & 1) == 0) {
            pendingFlags |= 2;
            return;
        }

        // After completion, playback restarts without requesting audio focus again.
        if (state == 5) { // PlaybackCompleted
            mediaPlayer.start();
            startProgressUpdates();
            listener.onPlaybackStarted();
            state = STATE_PLAYING;
            return;
        }

        if (state == -2) { // STATE_STOP
            // A stopped player must be prepared again. Playback then starts from onPrepared.
            mediaPlayer.prepareAsync();
            state = 2; // #STATE_PREPARING
            startOnPrepared = true;
        }

        // An idle, errored or preparing player is reset and reloaded from the kept uri. Playback
        // starts from onPrepared.
        if (state >= -1 && state < 3 && sourceUri != null) {
            initMediaPlayer();
            prepareSource(sourceUri);
            startOnPrepared = true;
        }

        if (state >= 3) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);

            // When focus is refused, nothing starts and the state is unchanged.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                logger.info("mMediaPlayer=" + mediaPlayer);
                mediaPlayer.start();
                startProgressUpdates();
                listener.onPlaybackStarted();
                state = STATE_PLAYING;
            }
        }
    }

    private void finishPlayback() {
        state = 5; // #STATE_PLAYBACK_COMPLETED
        cancelProgressUpdates();
        // Rewinding happens after the state is set to 5, so seekTo passes its state >= 3 test and
        // the flags cycle through a seek.
        seekTo(0);
        listener.onPlaybackStopped();
    }

    private void updateProgress() {
        try {
            // This runs on the executor thread. IllegalStateException means the player has left a
            // valid state.
            final float fraction = mediaPlayer.getCurrentPosition() * 1.0f / mediaPlayer.getDuration();
            listener.onProgress(fraction);
        } catch (IllegalStateException e) {
            state = -1; // #STATE_ERROR
            listener.onPlaybackError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            logger.error("error in player progress thread=" + e.getMessage());
        }
    }

    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            try {
                mediaPlayer.reset();
            } catch (IllegalStateException ie) {
                logger.error(ie.getMessage());
            }
        }

        // The stream type is set before any data source, because MediaPlayer applies it at
        // prepare.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);

        cancelProgressUpdates();
        // A reset drops any seek in flight, so no seek-complete callback will restore the flags.
        pendingFlags = 1;
        // The player always ends here idle with progress updates cancelled.
        state = 0;
    }

    private void startProgressUpdates() {
        cancelProgressUpdates();
        if (!executor.isShutdown()) {
            // The first update comes after 250 ms, then one every 250 ms at a fixed rate.
            progressFuture = executor.scheduleAtFixedRate(new ProgressRunnable(),
                    250L, 250L, TimeUnit.MILLISECONDS);
        }
    }

    private void prepareSource(Uri audioSource) {
        try {
            // Any prepare already in flight is abandoned by a reset before the new source is set.
            if (state == 2) { // #STATE_PREPARING
                initMediaPlayer();
            }
            mediaPlayer.setDataSource(context, audioSource);
            state = 1;
            mediaPlayer.prepareAsync();
            state = 2; // #STATE_PREPARING
        } catch (IOException e) {
            state = -1; // #STATE_ERROR
            listener.onPlaybackError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            String resourceName = audioSource.toString();
            // URIs longer than 128 characters are cut in the log. For example, a 200-character URI
            // logs its first 128 characters plus "...".
            if (resourceName.length() > 128) {
                resourceName = resourceName.substring(0, 128) + "...";
            }
            logger.error("couldn't load the resource: " + resourceName + " exc: " + e);

            // reset the player because it is in error state
            initMediaPlayer();
        }
    }

    private void cancelProgressUpdates() {
        if (progressFuture != null) {
            // A false argument lets an update that is already running finish rather than
            // interrupting it.
            progressFuture.cancel(false);
        }
    }
}
