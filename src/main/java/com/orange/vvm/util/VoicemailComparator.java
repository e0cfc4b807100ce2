/*
 * Orders voicemails with unarchived ones first, then important ones first, then newest first.
 */
package com.orange.vvm.util;

import com.orange.labs.uk.omtp.voicemail.Voicemail;

import java.util.Comparator;

public class VoicemailComparator implements Comparator<Voicemail> {
	@Override
	public int compare(final Voicemail v1, final Voicemail v2) {
		int ret;

		final Boolean firstBoolean = !v1.isArchivedConfirmed();
		final Boolean secondBoolean = !v2.isArchivedConfirmed();
		// Boolean true sorts above false, so comparing second to first puts true first: unarchived
		// v1 against archived v2 gives -1.
		ret = secondBoolean.compareTo(firstBoolean);
		if (ret != 0) {
			return ret;
		}

		final Boolean firstBooleanImp = v1.isImportantConfirmed();
		final Boolean secondBooleanImp = v2.isImportantConfirmed();
		ret = secondBooleanImp.compareTo(firstBooleanImp);
		if (ret != 0) {
			return ret;
		}

		// Example: v1 at 100 and v2 at 200 give 100 > 0, so the result is 1 and v1 sorts after the
		// newer v2.
		final long variance = v2.getTimestamp() - v1.getTimestamp();
		if (variance > 0) {
			ret = 1;
		} else {
			if (variance == 0) {
				ret = 0;
			} else
				ret = -1;
		}
		return ret;

	}
}
