/*
 * Dialog with the mode information layout and the shared dismiss button.
 */
package com.orange.vvm.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.vvm.R;

public class ModeMoreInfoFragment extends BaseDialogFragment {

	/**
	 * Only the width follows the 90% rule of the base class; the height wraps the content, e.g. a
	 * 1080-pixel-wide screen gives a 972-pixel-wide dialog exactly as tall as its layout.
	 */
	@Override
	protected void resizeDialog() {
		if (getDialog() == null) {
			return;
		}
		int width = (int) Math.round(getResources().getDisplayMetrics().widthPixels * 0.90);
		getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_mode_more_info, container, false);
		setupDismissButton(view);
		return view;
	}
}
