/*
 * Exercises SaveVoicemailActivity as an ACTION_SEND target. The shared content URI's bytes are
 * registered with the shadow content resolver. They are written through MediaStore under the
 * display name from the voicemailname extra, then read back and compared. Cancel must leave the
 * resolver with no inserts. The MIME map and the Music directory's mount state are set so the save
 * finds an audio type and a mounted volume.
 */
package com.orange.vvm.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.database.Cursor;
import android.webkit.MimeTypeMap;

import androidx.test.core.app.ApplicationProvider;

import com.orange.vvm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** The share target: an audio file shared to the app is saved under the name given. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30)
public class ShareTargetFlowsTest {

    @Test
    public void sharedAudioIsSavedUnderItsName() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS);
        // Another app's content URI; the resolver returns the registered bytes for it.
        Uri shared = Uri.parse("content://com.example.recorder/voicemail/7");
        // The AMR header followed by three payload bytes, compared byte for byte after saving.
        byte[] audio = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        resolver.registerInputStream(shared, new ByteArrayInputStream(audio));
        // the device's storage and its MIME table
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("amr", "audio/amr");
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), Environment.MEDIA_MOUNTED);

        // Shared as octet-stream: the name extra, not the type, carries the amr extension.
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, shared).putExtra("com.orange.vvm.extra.voicemailname", "Mum_20240101_0930.amr");
        SaveVoicemailActivity activity = Robolectric.buildActivity(SaveVoicemailActivity.class, share).setup().get();
        activity.findViewById(R.id.positive_button).performClick();

        assertTrue(activity.isFinishing());
        // Finds the saved row by display name; column 0 is the id and column 1 the relative path.
        try (Cursor saved = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.RELATIVE_PATH},
                MediaStore.Audio.Media.DISPLAY_NAME + "=?", new String[]{"Mum_20240101_0930.amr"}, null)) {
            assertTrue(saved.moveToFirst());
            // Saved under Music/ plus the app's old voicemail directory; any trailing slash is
            // stripped before comparing.
            assertEquals(Environment.DIRECTORY_MUSIC + File.separator + app.getString(R.string.old_voicemail_directory),
                    saved.getString(1).replaceAll("/$", ""));
            // Reading through the row's URI proves the content was written, not only the row.
            Uri file = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, saved.getLong(0));
            try (InputStream in = app.getContentResolver().openInputStream(file)) {
                assertArrayEquals(audio, in.readAllBytes());
            }
        }
    }

    @Test
    public void cancelSavesNothing() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS);
        // No name extra: cancel is pressed before any name matters.
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.recorder/voicemail/7"));
        SaveVoicemailActivity activity = Robolectric.buildActivity(SaveVoicemailActivity.class, share).setup().get();
        activity.findViewById(R.id.negative_button).performClick();

        assertTrue(activity.isFinishing());
        // Nothing at all was inserted through the resolver.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }
}
