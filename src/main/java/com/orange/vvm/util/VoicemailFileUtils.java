/*
 * Resolves the on-device folders used for voicemail audio files and builds file paths inside them.
 * The constructor computes two locations under the public Music directory, a named subfolder and
 * the Music directory itself, and then runs both directory getters. Those getters check that
 * storage is mounted and create the folder when it is missing. The path builders call the same
 * getters on each request, so every request rechecks storage and may create the folder again. Two
 * other getters compose alternative locations under the Documents directory and the storage root
 * without touching the disk.
 */
package com.orange.vvm.util;

import android.content.Context;
import android.os.Environment;

import com.orange.vvm.R;

import java.io.File;

public class VoicemailFileUtils {

    private static final Logger2 logger = Logger2.forClass(VoicemailFileUtils.class);

    /**
     * Kept so the Documents and storage-root getters can read the folder name resource later; when
     * it is null, those getters return null.
     */
    private final Context context;

    // cache the voicemails path directory
    private String directoryName;
    /**
     * Named subfolder of the public Music directory; it is set only in the constructor and only
     * when a context is given.
     */
    private String voicemailDir;
    /**
     * The public Music directory itself, with no subfolder appended.
     */
    private String sharedVoicemailDir;

    /**
     * Private constructor for VoicemailFileUtils.
     * Called by getInstance(Context context)
     */
    private VoicemailFileUtils(Context context) {
        this.context = context;
        if (context != null) {
            directoryName = context.getResources().getString(R.string.old_voicemail_directory);
            voicemailDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MUSIC).getAbsolutePath() + File.separator + directoryName;
            sharedVoicemailDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MUSIC).getAbsolutePath();
            logger.info("VoicemailFileUtils() : checking access to " + voicemailDir);
            // Calling the getters here is not a pure check: each one creates its directory if it
            // does not exist yet, so a missing folder is made at construction time.
            if (getVoicemailDir() == null) {
                logger.error("VoicemailFileUtils() : access to " + voicemailDir + " failed");
            }
            if (getSharedVoicemailDir() == null) {
                logger.error("VoicemailFileUtils() : access to " + sharedVoicemailDir + " failed");
            }
        } else {
            logger.error("VoicemailFileUtils() : missing application context");
        }

        logger.info("VoicemailFileUtils() : voicemails path = " + voicemailDir);
        logger.info("VoicemailFileUtils() : voicemails shared path = " + sharedVoicemailDir);
    }

    /**
     * Get Instance of VoicemailFileUtils.
     *
     * @param context Application Context
     * @return VoicemailFileUtils instance
     */
    public static VoicemailFileUtils getInstance(Context context) {
        // No instance is cached: each call builds a new object and repeats the constructor's
        // storage checks and directory creation.
        return new VoicemailFileUtils(context);
    }

    /**
     * Build the path of a voicemail file in the shared voicemail directory.
     *
     * @param voicemailFileName Voicemail file name
     * @return voicemail file path, or null if unavailable
     */
    public String generateSharedVoicemailFilePathByName(String voicemailFileName) {
        // Goes through the getter rather than the field, so it returns null when storage is not
        // mounted or the folder cannot be created, and it creates the folder here if needed.
        String directory = getSharedVoicemailDir();
        logger.info("generateSharedVoicemailFilePathByName() : vm shared dir = " + directory);
        logger.info("generateSharedVoicemailFilePathByName() : voicemail name = " + voicemailFileName);

        // Example: a shared directory of /sdcard/Music and the name msg1.amr give
        // /sdcard/Music/msg1.amr; the name is appended as it is.
        if (directory != null && voicemailFileName != null) {
            StringBuilder voicemailBuilder = new StringBuilder();
            voicemailBuilder.append(directory)
                    .append(File.separator)
                    .append(voicemailFileName);
            return voicemailBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Build the path of a voicemail file in the voicemail directory.
     *
     * @param voicemailFileName Voicemail file name
     * @return voicemail file path, or null if unavailable
     */
    public String generateVoicemailFilePathByName(String voicemailFileName) {
        // Same steps as the shared builder but rooted in the named subfolder, giving a path such
        // as /sdcard/Music/<folder>/msg1.amr.
        String directory = getVoicemailDir();
        logger.info("generateVoicemailFilePathByName() : vm dir = " + directory);
        logger.info("generateVoicemailFilePathByName() : voicemail name = " + voicemailFileName);

        if (directory != null && voicemailFileName != null) {
            StringBuilder voicemailBuilder = new StringBuilder();
            voicemailBuilder.append(directory)
                            .append(File.separator)
                            .append(voicemailFileName);
                return voicemailBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Getter for voicemail directory files.
     *
     * @param path local storage directory
     * @return voicemail files list.
     */
    public File[] getFilesFromDirectory(String path) {
        logger.info("getFilesFromDirectory() : path = " + path);
        if (path != null) {
            File directory = new File(path);
            // A missing directory gives null, not an empty array, so callers must check for null.
            if (!directory.exists()) {
                logger.info("getFilesFromDirectory() : no directory " + path);
                return null;

            } else {
                // listFiles returns null when the path is not a directory or cannot be read, and
                // that case also ends in a null result.
                File[] rawFiles = directory.listFiles();

                if (rawFiles != null) {
                    logger.info("getFilesFromDirectory() : size = " + rawFiles.length);

                    // The result keeps the length of the full listing. Only regular files are
                    // copied, packed at the front, so trailing slots stay null when the listing
                    // holds subfolders. Example: the entries a.amr, sub and b.amr give an array of
                    // length 3 holding a.amr, b.amr and null.
                    File[] files = new File[rawFiles.length];

                    int index = 0;
                    for (int i = 0; i < rawFiles.length; i++) {
                        if (rawFiles[i].isFile()) {
                            logger.info("getFilesFromDirectory() : fileName = " + rawFiles[i].getName());
                            files[index] = rawFiles[i];
                            index ++;
                        }
                    }
                    return files;
                } else {
                    logger.info("getFilesFromDirectory() : no files");
                }
            }
        }
        return null;
    }

    /**
     * Getter for voicemail shared space directory of Android file system.
     *
     * @return voicemail directory.
     */
    public String getSharedVoicemailDir() {
        String mediaStorageDir = null;

        // Only a mounted volume counts; a read-only or absent volume leaves the result null.
        if (isExternalStorageWritable(sharedVoicemailDir)) {

            mediaStorageDir = sharedVoicemailDir;

            // check if directory exists otherwise try to create it
            File directory = new File(mediaStorageDir);
            // mkdirs also creates any missing parent folders; if it fails, null is returned even
            // though storage was mounted.
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    logger.error("getSharedVoicemailDir() : unable to create voicemail directory "  + sharedVoicemailDir);
                    return null;
                } else {
                    logger.info("getSharedVoicemailDir() : directory " + sharedVoicemailDir + " created");
                }
            } else {
                logger.info("getSharedVoicemailDir() : directory " + sharedVoicemailDir + " exists");
            }
        } else {
            logger.error("getSharedVoicemailDir() : external storage is not mounted");
        }
        return mediaStorageDir;
    }

    /**
     * Gets the vm path from document directory
     *
     * @return the vm path in the documents directory
     */
    public String getVmFromDocumentDirectory(){

        // Only composes the path from the Documents directory and the folder name resource.
        // Nothing is checked or created on disk, and the result is null when no context was given.
        String voicemailDirectoryNewPath = null;
        if (context != null) {
            voicemailDirectoryNewPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + File.separator
                    + context.getResources().getString(R.string.old_voicemail_directory);
        }

        logger.info("getVmFromDocumentDirectory() : path = " + voicemailDirectoryNewPath);
        return voicemailDirectoryNewPath;
    }

    /**
     * Getter for my messages voicemail path.
     *
     * @return my messages voicemail path
     */
    public String getVmFromMyMessagesDirectory() {
        String voicemailDirectoryNewPath = null;
        if (context != null) {
            // Uses the root of primary external storage instead of a public media directory; like
            // the Documents variant, it does not touch the disk.
            voicemailDirectoryNewPath =  Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + context.getResources().getString(R.string.old_voicemail_directory);
        }
        logger.info("getVmFromMyMessagesDirectory() : path = " + voicemailDirectoryNewPath);
        return voicemailDirectoryNewPath;
    }

    /**
     * Getter for voicemail directory of Android file system.
     *
     * @return voicemail directory.
     */
    public String getVoicemailDir() {
        String mediaStorageDir = null;

        // Same steps as the shared getter but for the named subfolder; on success it returns the
        // field value that the constructor computed once.
        if (isExternalStorageWritable(voicemailDir)) {

            mediaStorageDir = voicemailDir;

            // check if directory exists otherwise try to create it
            File directory = new File(mediaStorageDir);
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    logger.error("getVoicemailDir() : unable to create voicemail directory "  + voicemailDir);
                    return null;
                } else {
                    logger.info("getVoicemailDir() : directory " + voicemailDir + " created");
                }
            } else {
                logger.info("getVoicemailDir() : directory " + voicemailDir + " exists");
            }
        } else {
            logger.error("getVoicemailDir() : external storage is not mounted");
        }
        return mediaStorageDir;
    }

    /**
     * Check if external storage is writable or not.
     *
     * @param path local storage directory
     * @return if external storage is writable.
     */
    public boolean isExternalStorageWritable(String path) {
        logger.info("isExternalStorageWritable() : dir = " + path);

        // The state is read for the volume that holds the given path, not for primary storage in
        // general.
        String state = Environment.getExternalStorageState(new File(path));

        // Only MEDIA_MOUNTED returns true; every other state, including read-only and unrecognised
        // ones, is logged and falls through to false.
        switch (state) {
            case Environment.MEDIA_MOUNTED:
                logger.info("isExternalStorageWritable() : mounted and ready to use");
                return true;
            case Environment.MEDIA_UNMOUNTED:
                logger.info("isExternalStorageWritable() : SD card exist but not mounted, not available in Android 4.0+");
                break;
            case Environment.MEDIA_CHECKING:
                logger.info("isExternalStorageWritable() : preparing SD card, e.g. powered on and booting");
                break;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                logger.info("isExternalStorageWritable() : SD card is ready only.");
                break;
            case Environment.MEDIA_UNKNOWN:
                logger.info("isExternalStorageWritable() : unrecognized SD card");
                break;
            case Environment.MEDIA_REMOVED:
                logger.info("isExternalStorageWritable() : no SD card at all");
                break;
            default:
                logger.info("isExternalStorageWritable() : SD card is not available.");
                break;
        }

        return false;
    }

}
