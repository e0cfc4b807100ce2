package app.voicemail.omtp.shared.core.util;

import android.content.ContentValues;

import com.orange.labs.uk.omtp.voicemail.Voicemail;

import static com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.VoicemailColumn.HAS_CONTENT;
import static com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.VoicemailColumn._DISPLAY_NAME;

/**
 * Adds to a voicemail's values the columns its field-by-field conversion leaves out: the content
 * flag and the display name of its file.
 */
public final class ContentValuesFiller {

    private ContentValuesFiller() {
    }

    /**
     * The content flag is only ever raised here: a full write built from a voicemail read before
     * its content was saved must not clear the flag the content writer set (clearContent does
     * that).
     */
    public static void fill(Voicemail voicemail, ContentValues values) {
        if (voicemail.hasContent()) {
            values.put(HAS_CONTENT.getLabel(), 1);
        }
        if (voicemail.hasFileName() && !values.containsKey(_DISPLAY_NAME.getLabel())) {
            values.put(_DISPLAY_NAME.getLabel(), voicemail.getFileName());
        }
    }
}
