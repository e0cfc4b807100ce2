/*
 * Shows status and error messages in two ways. One fills a status view the caller has already laid
 * out, setting its text, icon and up to two buttons, and can hide it again after five seconds. The
 * other builds a modal dialog with two buttons. Timed hiding fires on a java.util.Timer thread and
 * posts the visibility change back to the activity's UI thread.
 */
package com.orange.vvm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.vvm.R;

import java.util.Timer;
import java.util.TimerTask;

public class ErrorModals {
	private static final Logger2 LOG = Logger2.forClass(ErrorModals.class);

	/**
	 * A null view makes the call do nothing; otherwise the view must contain R.id.content and
	 * R.id.button_1, while R.id.status_icon may be absent.
	 */
	public static void showStatusWithTimeout(final Activity activity, final View view, final int text, final boolean popupInfo, final boolean timeout, final int button1, final View.OnClickListener l1) {
		if (view == null) {
			return;
		}
		final TextView msg = view.findViewById(R.id.content);
		msg.setText(text);
		final ImageView icon = view.findViewById(R.id.status_icon);
		if (icon != null) {
			// popupInfo true picks the info icon, false the warning icon.
			final int resId = popupInfo ? R.drawable.ic_baseline_info_24 : R.drawable.ic_baseline_warning_24;
			icon.setImageResource(resId);
		}
		final Button b1 = view.findViewById(R.id.button_1);
		// A resource id of 0 or less hides the button instead of labelling it, so callers pass 0
		// for no button.
		if (button1 > 0) {
			b1.setText(button1);
			b1.setOnClickListener(l1);
		} else {
			b1.setVisibility(View.GONE);
		}

		// The view is made visible only after its text, icon and button are set.
		view.setVisibility(View.VISIBLE);

		if (timeout) {
			// Each call makes its own Timer, whose thread runs the task once after 5000 ms; the
			// task then cancels the Timer so that thread ends.
			final Timer countdown = new Timer();
			countdown.schedule(new TimerTask() {
				@Override
				public void run() {
					// The Timer thread is not the UI thread, and views may only be changed on the
					// UI thread, so the hide is posted through runOnUiThread.
					activity.runOnUiThread(() -> hideView(view));
					countdown.cancel();
				}

				private void hideView(final View view) {
					view.setVisibility(View.GONE);
					cancel();
				}
			}, 5000);
		}
	}

	/**
	 * Same as showStatusWithTimeout without the timer, so the view stays visible until the caller
	 * hides it.
	 */
	public static void showStatus(final Activity activity, final View view, final int text, final boolean popupInfo, final int button1, final View.OnClickListener l1) {
		showStatusWithTimeout(activity, view, text, popupInfo, false, button1, l1);
	}

	public static void showSimpleErrorModal(final Activity activity, final int message, final int buttonLeft, final int buttonRightName, final View.OnClickListener buttonRightListener) {
		// Returns without showing anything when the activity is finishing, since a dialog cannot
		// be shown on it then.
		if (activity != null && activity.isFinishing()) {
			LOG.info("showSimpleErrorModal() : activity is finishing... cancel showing alert dialog");
			return;
		}

		final LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View alertDialogView = factory.inflate(R.layout.alert_dialog_material_simple, null);

		final Dialog alertDialog = new AlertDialog.Builder(activity, R.style.Dialog)
				.setView(alertDialogView)
				.create();

		final View title = alertDialogView.findViewById(R.id.title);
		// The title is hidden, so only the message and the two buttons appear.
		title.setVisibility(View.GONE);
		final TextView content = alertDialogView.findViewById(R.id.content);
		content.setText(message);

		final Button negativeButton = alertDialogView.findViewById(R.id.negative_button);
		negativeButton.setText(buttonLeft);
		// The left button only dismisses the dialog.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});

		final Button positiveButton = alertDialogView.findViewById(R.id.positive_button);
		positiveButton.setText(buttonRightName);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The caller's listener runs before the dismiss; a null listener just dismisses.
				if (buttonRightListener != null) {
					buttonRightListener.onClick(v);
				}
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});

		// Back presses and outside touches do not close the dialog, so it closes only through its
		// buttons.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		// A transparent window background lets the inflated layout's own background show instead
		// of the default dialog frame.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.show();

		// hack to remove padding from parent of dialog layout
		((ViewGroup)alertDialogView.getParent()).setPadding(0,0,0,0);
	}

	/**
	 * Works like showStatusWithTimeout with a second button, R.id.button_2, that has its own
	 * listener and is also hidden when its id is 0 or less.
	 */
	public static void showStatusWithTwoButtons(final Activity activity, final View view, final int text, final boolean popupInfo, final boolean timeout, final int button1, final int button2, final View.OnClickListener l1, final View.OnClickListener l2) {
		if (view == null) {
			return;
		}
		final TextView msg = view.findViewById(R.id.content);
		msg.setText(text);
		final ImageView icon = view.findViewById(R.id.status_icon);
		if (icon != null) {
			final int resId = popupInfo ? R.drawable.ic_baseline_info_24 : R.drawable.ic_baseline_warning_24;
			icon.setImageResource(resId);
		}
		final Button b1 = view.findViewById(R.id.button_1);
		if (button1 > 0) {
			b1.setText(button1);
			b1.setOnClickListener(l1);
		} else {
			b1.setVisibility(View.GONE);
		}
		final Button b2 = view.findViewById(R.id.button_2);
		if (button2 > 0) {
			b2.setText(button2);
			b2.setOnClickListener(l2);
		} else {
			b2.setVisibility(View.GONE);
		}

		view.setVisibility(View.VISIBLE);

		if (timeout) {
			final Timer countdown = new Timer();
			countdown.schedule(new TimerTask() {
				@Override
				public void run() {
					// Here the Timer is cancelled on its own thread before the hide is posted to
					// the UI thread.
					countdown.cancel();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view.setVisibility(View.GONE);
							cancel();
						}
					});
				}
			}, 5000);
		}
	}
}
