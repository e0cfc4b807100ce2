package com.orange.vvm.activities.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.orange.vvm.R;

/**
 * Basic dialog fragment that add a smaller dialog size and a dismiss button.
 */
public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Resize dialog to 90% width / height of the screen.
	 */
	protected void resizeDialog() {
		// Before the dialog is created there is no window to size.
		if (getDialog() == null) {
			return;
		}
		// For example, a 1080 by 1920 pixel display gives a 972 by 1728 dialog.
		int width = (int) Math.round(getResources().getDisplayMetrics().widthPixels * 0.90);
		int height = (int) Math.round(getResources().getDisplayMetrics().heightPixels * 0.90);
		getDialog().getWindow().setLayout(width, height);
	}

	protected void setupDismissButton(View v) {
		v.findViewById(R.id.dismiss_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the dismiss button is handled; clicks on any other view are ignored.
			case R.id.dismiss_button:
				dismiss();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Adjust dialog style
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Sized in onStart, because the dialog exists by this point, while in onCreate getDialog()
		// still returns null.
		resizeDialog();
	}
}
