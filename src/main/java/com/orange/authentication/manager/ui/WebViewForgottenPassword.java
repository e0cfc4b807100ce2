/*
 * Activity that hosts a WebView for the forgotten-password journey by default, or for a
 * personalization journey when a non-empty "url" extra is given. After each page load it injects
 * scripts that edit the page and report its state to JsBridge, which is exposed as "api" and shows
 * alerts. The journey ends as succeeded when a URL containing webview_action=closewebview starts
 * loading, or as canceled on a back press in the activity or the loading dialog. Both outcomes are
 * sent to AnalyticsRule with the time elapsed since onCreate.
 */
package com.orange.authentication.manager.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orange.vvm.R;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;

/**
 * Embedded web view for the forgotten password and personalization journeys.
 */

public class WebViewForgottenPassword extends Activity {

	/**
	 * Shown in onCreate, then dismissed and set to null on the first page finish, on a load
	 * exception or in onPause.
	 */
	private ProgressDialog progressDialog;
	private String login;
	/**
	 * Set to this in onCreate, so the inner classes can reach the activity.
	 */
	private WebViewForgottenPassword activity;
	private String url;
	private boolean designMode;
	private WebView webView;
	/**
	 * Set to true in onCreate, then to false when a "url" extra is present; it selects the
	 * analytics event names.
	 */
	private boolean lostPasswordJourney;
	/**
	 * Timestamp in milliseconds used to compute journey durations.
	 */
	private long startTime;

	protected WebViewForgottenPassword getHostActivity() {
		return activity;
	}

	/**
	 * Back always leaves the activity as canceled; it never navigates back within the web history.
	 */
	public void onBackPressed() {
		this.endJourney();
		this.activity.finish();
	}

	public class JsBridge {
		@JavascriptInterface
		public void getResultIfAny(String result) {
			Activity activity = getHostActivity();
			String alertMsg;
			if (result.equals("DONE")) {
				alertMsg = activity.getString(R.string.sso_forgo_password_done_dialog_label);
				AlertDialogHelper.showAlertDialog(activity, alertMsg, 1, designMode);
			} else if (result.equals("COOKIE")) {
				alertMsg = activity.getString(R.string.sso_forgo_password_cookie_dialog_label);
				AlertDialogHelper.showAlertDialog(activity, alertMsg, 0, designMode);
			} else if (result.equals("MAX")) {
				alertMsg = activity.getString(R.string.sso_forgo_password_max_dialog_label);
				AlertDialogHelper.showAlertDialog(activity, alertMsg, 0, designMode);
			}
		}
	}

	/**
	 * Reports a canceled end with elapsed time, e.g. 45000 ms when the user backs out 45 s after
	 * onCreate.
	 */
	private void endJourney() {
		if (lostPasswordJourney) {
			AnalyticsRule.sendUserAction(activity.getApplicationContext(), System.currentTimeMillis() - startTime,
					"didEndLostPasswordJourney", null, "lostPasswordJourney");
			AnalyticsRule.sendAnalyticsJob(activity.getApplicationContext(), "didEndLostPasswordJourney", "canceled", "lostPasswordJourney");
		} else {
			AnalyticsRule.sendUserAction(activity.getApplicationContext(), System.currentTimeMillis() - startTime,
					"didEndPersonalizationJourney", null, "personalizationJourney");
			AnalyticsRule.sendAnalyticsJob(activity.getApplicationContext(), "didEndPersonalizationJourney", "canceled", "personalizationJourney");
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The "mode" extra defaults to false, which locks the screen to portrait; true leaves the
		// orientation free.
		boolean noNewActivityOnFP = getIntent().getBooleanExtra("mode", false);
		designMode = getIntent().getBooleanExtra("design", true);
		setContentView(R.layout.web_view_forgotten_password);
		if (!noNewActivityOnFP) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		activity = this;

        login = getIntent().getStringExtra("login");
		url = getIntent().getStringExtra("url");

		webView = findViewById(R.id.wv_forgotten);

		WebSettings wsetting = webView.getSettings();
		// JavaScript is needed both for the injected scripts and for calls into the bridge.
		wsetting.setJavaScriptEnabled(true);

		// The name "api" must match the api.getResultIfAny calls in the injected scripts.
		webView.addJavascriptInterface(new JsBridge(), "api");

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				// Only the first finished page closes the spinner; later pages find it null.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;

				// Reports COOKIE when the Htitle element reads Information, otherwise RESUME,
				// which the bridge ignores.
				view.loadUrl("javascript: function checkCookie() {var header = document.getElementById('Htitle');if (header.innerHTML=='Information'){return 'COOKIE'}return 'RESUME';};api.getResultIfAny(checkCookie());");

				// javascript injections
				view.loadUrl("javascript: var headerDiv = document.getElementById('w2gh');headerDiv.parentNode.removeChild(headerDiv);");

				// removes a button from the page unless it declares the webview mode
				String js_no_header = "javascript: var no_header = true;var metalist = document.getElementsByTagName('meta');for (var i = 0, n = metalist.length; i < n; i++){" +
						"   if (((metalist[i].getAttribute('http-equiv')=='pragma'))&&(metalist[i].getAttribute('content')=='webViewMode:1.0')){ no_header = false;}" +
						"}if (no_header){" +
						"  var backButton = document.getElementsByClassName('button');";
				if (url.contains("Step2IP") || url.contains("Step2NSRU") || url.contains("Step2INP")) {
					js_no_header += "   backButton[0].removeChild(backButton[1]);";
				} else {
					if (url.contains("StepBlacklist")) {
						AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.sso_forgo_password_max_dialog_label), 0, designMode);
						return;
					}
					if (url.contains("StepError")) {
						AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.sso_forgo_password_error_dialog_label), 0, designMode);
						return;
					}
					if (!(url.contains("StepOTP?"))) {
						if (url.contains("CheckOTP?")) {
							view.loadUrl(js_no_header + "backButton[0].removeChild(backButton[2]);" + "}");
							// Returns ERROR if any span is styled red, MAX if a strong element has
							// the maximum-sends text, otherwise DONE; the bridge then shows the
							// matching alert.
							view.loadUrl("javascript: function checkError() {"
                                    // 1st look if there are error level alerts
                                    +"var spanlist = document.getElementsByTagName('span');"
                                    +"for (var i = 0, n = spanlist.length; i < n; i++){"
                                    +"  if (spanlist[i].getAttribute('style')=='color: red;')   {"
                                    +"   return 'ERROR';"
                                    +"}}"
                                    // 2nd look if there are warning level alerts
                                    +"var stronglist = document.getElementsByTagName('strong');"
                                    +"for (var i = 0, n = stronglist.length; i < n; i++) {"
                                    +"  if(stronglist[i].textContent=='Nombre maximum d\u2019envois atteint') {" // no encapsulation needed for occurences of single quotes here
                                    +"   return 'MAX';"
                                    +"}}"
                                    +"return 'DONE';"
                                    +"};api.getResultIfAny(checkError());");
							// The CheckOTP script was already closed and sent, so the common tail
							// below must be skipped.
							return;
						}
					}
					js_no_header += "backButton[0].removeChild(backButton[2]);";
				}
				// Closes the if (no_header) block opened in the script.
				js_no_header += "}";
				view.loadUrl(js_no_header);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The close marker ends the journey as succeeded and finishes the activity, while
				// the matching canceled report comes only from back presses.
				if (url.contains("webview_action=closewebview")) {
					UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                    sanitizer.getValue("login");
					if (lostPasswordJourney) {
						AnalyticsRule.sendUserAction(activity.getApplicationContext(), System.currentTimeMillis() - startTime,
								"didEndLostPasswordJourney", "succeeded", "lostPasswordJourney");
						AnalyticsRule.sendAnalyticsJob(activity.getApplicationContext(), "didEndLostPasswordJourney", "succeeded", "lostPasswordJourney");
					} else {
						AnalyticsRule.sendUserAction(activity.getApplicationContext(), System.currentTimeMillis() - startTime,
								"didEndPersonalizationJourney", "succeeded", "personalizationJourney");
						AnalyticsRule.sendAnalyticsJob(activity.getApplicationContext(), "didEndPersonalizationJourney", "succeeded", "personalizationJourney");
					}
                    activity.finish();
				}
			}

		});

		// identify the kind of process in order to log appropriately
		lostPasswordJourney = true; //forgot password

		// A LoadingDialog rather than a plain ProgressDialog, so that back during loading also
		// ends the journey.
		progressDialog = new LoadingDialog(this);
		progressDialog.setMessage(activity.getString(R.string.sso_loader_label));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		try {
			// An empty url loads the configured forgotten-password URL with the encoded login
			// appended after "&", e.g. login "a b" becomes "&login=a%20b", so that base URL is
			// expected to already carry a query string.
			if (TextUtils.isEmpty(url)) {
				ClientAuthenticationApiConfigImpl configuration = ClientAuthenticationApiImplTwoScreen.getConfiguration();
				webView.loadUrl(configuration.getForgottenUrl()
						+ "&login=" + Uri.encode(login));
			} else {
				// The personalization URL likewise gets "&webViewMode=1.0" appended, so it must
				// already contain a query string.
				lostPasswordJourney = false; // personalization journey
				webView.loadUrl(url
                        +"&webViewMode=1.0");
			}

		} catch (Exception e) {
			// On any exception an error alert with code 2 is shown and the spinner is removed.
			AlertDialogHelper.showAlertDialog(this, getString(R.string.sso_forgo_password_error_dialog_label), 2, designMode);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The spinner is not shown again on resume, even if the page is still loading.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	private class LoadingDialog extends ProgressDialog {
		public LoadingDialog(Context context) {
			super(context);
		}
		@Override
		public void onBackPressed() {
			endJourney();
			this.cancel();
			activity.finish();
		}
	}
}
