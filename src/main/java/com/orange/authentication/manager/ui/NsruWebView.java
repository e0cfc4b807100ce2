/*
 * Activity that shows a URL in a JavaScript-enabled WebView behind a spinner dialog. The dialog
 * goes away when a page finishes loading, when loading throws, or when the activity pauses. The
 * URL comes from the "url" intent extra, or from the NSRU configuration when that extra is empty.
 * Starting to load any URL containing "webview_action=closewebview" finishes the activity, and
 * back pressed in the dialog or in the activity also closes it.
 */
package com.orange.authentication.manager.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orange.vvm.R;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;

/**
 * This activity shows the NSRU page in a web view.
 */
public class NsruWebView extends Activity {
	/**
	 * Self reference, so the anonymous WebViewClient and the inner dialog class can finish this
	 * activity.
	 */
	private NsruWebView activity = this;
	private WebView webView;
	private boolean designMode;
	private ProgressDialog progressDialog;
	private String url;
	
    private class LoadingDialog extends ProgressDialog {

        LoadingDialog(Context context) {
            super(context);
        }

        @Override
        public void onBackPressed() {
            // Back while loading cancels the spinner and also closes the whole screen, not just
            // the dialog.
            cancel();
            activity.finish();
        }
    }
	
	@Override
	public void onBackPressed() {
		activity.finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		boolean tabletMode = this.getIntent().getBooleanExtra("mode", false);
		// Defaults to true; it is only passed on to AlertDialogHelper when loading fails.
		this.designMode = this.getIntent().getBooleanExtra("design", true);
		setContentView(R.layout.nsru_layout);
			
		// Unless the "mode" extra is true, the screen is locked to portrait.
		if (!tabletMode)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		url = this.getIntent().getStringExtra("url");
		webView = findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.contains("webview_action=closewebview")){
					activity.finish();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Cleared so that onPause and the error path do not dismiss it a second time.
				progressDialog = null;
			}
		});

		progressDialog = new LoadingDialog(this);
		progressDialog.setMessage(activity.getString(R.string.progress_message));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		// An absent or empty "url" extra falls back to the configured NSRU URL.
		if (TextUtils.isEmpty(url))
			url = ClientAuthenticationApiImplTwoScreen.getConfiguration().getNsruConfiguration().getUrl().toString();

		try {
			webView.loadUrl(url);
		} catch (Exception e) {
			// A load exception shows an error alert and removes the spinner; the activity stays
			// open.
			AlertDialogHelper.showAlertDialog(this, getString(R.string.loading_error),
					2, this.designMode);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}

	}
	
	@Override
	public void onPause(){
		super.onPause();
		// If the page has not finished loading, the spinner is removed on pause, and a later
		// onPageFinished finds null and skips it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
