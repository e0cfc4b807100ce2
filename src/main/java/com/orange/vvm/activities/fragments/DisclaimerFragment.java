/*
 * Dialog showing the disclaimer layout with the shared dismiss button, sized and styled by
 * BaseDialogFragment. Each resume logs a "cgu_from_disclaimer" view to the application's event
 * bus, so returning to the dialog logs again.
 */
package com.orange.vvm.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;

public class DisclaimerFragment extends BaseDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_disclaimer, container, false);
		setupDismissButton(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		OrangeVoicemailApplication.getEventBus().logViewItem(getActivity(), "cgu_from_disclaimer");
	}
}
