package com.orange.labs.uk.omtp.voicemail;

import com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.VoicemailColumn;

/**
 * The criteria the stack selects local voicemails by.
 */
public final class VoicemailFilters {

    private VoicemailFilters() {
    }

    /**
     * The voicemails read (true) or not read yet (false).
     */
    public static VoicemailCriteria byReadState(final boolean isRead) {
        return new VoicemailCriteria() {
            @Override
            public String toSelection() {
                return VoicemailColumn.IS_READ.getLabel() + " = ?";
            }

            @Override
            public String[] getSelectionArgs() {
                return new String[] {isRead ? "1" : "0"};
            }
        };
    }
}
