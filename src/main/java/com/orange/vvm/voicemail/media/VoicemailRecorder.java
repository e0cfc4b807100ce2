package com.orange.vvm.voicemail.media;

import android.media.MediaRecorder;

import com.orange.vvm.util.Logger2;

import java.io.File;
import java.io.IOException;

/**
 * This class controls voicemail recorder.
 */
public class VoicemailRecorder {

    private static final Logger2 logger = Logger2.forClass(VoicemailRecorder.class);

    private final RecorderErrorHandler listener;

    // The recorder itself
    private MediaRecorder recorder;

    /**
     * Voicemail Recorder constructor.
     *
     * @param listener Error handler notified of MediaRecorder errors
     */
    public VoicemailRecorder(RecorderErrorHandler listener) {
        this.listener = listener;
    }

    /**
     * Destroy recorder.
     */
    public void destroy() {
        // The recorder is nulled after release, so repeated calls do nothing.
        logger.info("destroy recorder");
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Start recording.
     *
     * @param filePath path for recording
     * @param maxDurationMs max duration for recording
     */
    public void startRecording(final String filePath, final int maxDurationMs) {
        logger.info("start recording " + filePath + " max=" + maxDurationMs + "ms");

        if (recorder == null) {
            recorder = new MediaRecorder();
            configureRecorder();
            recorder.setOnErrorListener(new RecorderErrorListener());
        } else {
            try {
                // stop throws if the recorder was never started. reset runs in either case.
                recorder.stop();
            } catch (IllegalStateException ignore) {
                // the recorder might already be stopped
            } finally {
                // reset clears the source, format and encoder, so they are set again
                recorder.reset();
                configureRecorder();
            }
        }
        try {
            File file= new File(filePath);
            if(file.exists()) {
                // Any earlier file at this path is replaced.
                file.delete();
            }
            boolean isFileCreated = file.createNewFile();
            logger.info("new file has been successfully created=" + isFileCreated);
            recorder.setOutputFile(filePath);
            // A value of zero or less means no duration limit.
            recorder.setMaxDuration(maxDurationMs);
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException ex) {
            logger.warnWithThrowable("IllegalStateException thrown while trying to record", ex);
            destroy();
            listener.onError(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN);
        } catch (IOException ex) {
            logger.warnWithThrowable("IOException thrown while trying to record", ex);
            destroy();
            listener.onError(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN);
        }
    }

    private void configureRecorder() {
        // MediaRecorder requires this order: audio source, then output format, then encoder.
        // 12200 bps is the highest AMR-NB mode.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioEncodingBitRate(12200);
    }

    /**
     * Stop recording.
     */
    public void stopRecording() {
        logger.info("stop recording");
        if (recorder != null) {
            try {
                // stop throws when no valid audio was captured, for example when called right
                // after start. The recorder is destroyed either way.
                recorder.stop();
            } catch (Exception ex) {
                logger.error(ex.getMessage());
            }
        }
        destroy();
    }

    /**
     * This MediaRecorder error listener uses VoicemailRecorder errorListener's onError method.
     */
    public class RecorderErrorListener implements MediaRecorder.OnErrorListener {

        /**
         * Error handler.
         *
         * @param mr MediaRecorder
         * @param what error code
         * @param extra extra information about error
         */
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            // Only the unknown error code gets a name. Other codes are logged as numbers.
            String sWhat =
                    what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN
                            ? "MEDIA_RECORDER_ERROR_UNKNOWN"
                            : (what + "");

            logger.error(
                    String.format("MediaRecorder error occured: %s,%d", sWhat, extra));

            // after an error, the MediaRecorder is reset but not destroyed
            if (recorder != null) {
                recorder.reset();
            }
            // Only the what code reaches the handler. extra is logged only.
            listener.onError(what);
        }
    }
}
