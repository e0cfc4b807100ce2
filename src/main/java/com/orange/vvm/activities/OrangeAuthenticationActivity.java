/*
 * Shows the screen from which the user starts subscribing to or unsubscribing from the V2T option,
 * and opens SubscribeV2TWebView once sign-in succeeds. onCreate reads the stored V2T status to
 * choose the subscribe or unsubscribe layout. It then builds a two-screen ClientAuthenticationApi
 * and stores it in a static field, which SubscribeV2TWebView later reads through
 * getAuthenticationApi. Tapping the connect button configures that API from resources and calls
 * signInWithUI with this activity, which implements the listener callbacks OnAuthenticationSuccess
 * and OnAuthenticationError. Each step records an event on the application's event bus.
 */
package com.orange.vvm.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.voicemail.control.VoicemailStore;

import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationIdentity;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApi;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiAnalyticsListener;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiConfiguration;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiException;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiListener;
import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiImplTwoScreen;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.util.AssistantUtils;
import com.orange.vvm.util.Logger2;

import java.util.HashMap;
import java.util.Iterator;

public class OrangeAuthenticationActivity extends AppCompatActivity implements ClientAuthenticationApiListener, ClientAuthenticationApiAnalyticsListener  {

	/**
	 * Shared by all instances. Each onCreate overwrites it with the API that instance creates, so
	 * it holds the API of the most recently created screen. It stays null until the first
	 * onCreate.
	 */
	private static ClientAuthenticationApi authenticationApi;
	/**
	 * Target of the ACTION_VIEW intent sent when the video button is tapped.
	 */
	public static String helpVideoUrl = "https://www.youtube.com/watch?v=OM4purpGxOA";

	/**
	 * True when the stored V2T status is "A". It selects the layout and the click event name, and
	 * its negation is passed to SubscribeV2TWebView as the subscribe flag.
	 */
	private boolean isSubscribed = false;

	private final Logger2 logger = Logger2.forClass(OrangeAuthenticationActivity.class);

	private ScrollView mainScrollView;
	private TextView moreTextView;

	/**
	 * The API this instance created itself. onDestroy detaches the listener from this instance
	 * even if a newer screen has already replaced the static field.
	 */
	private ClientAuthenticationApi ownAuthenticationApi;

	/**
	 * Returns null until some instance of this activity has run onCreate.
	 */
	protected static ClientAuthenticationApi getAuthenticationApi() {
		return authenticationApi;
	}

	/**
	 * Writes the identity's fields, cookie metadata (not the value), available types, origins,
	 * hierarchical levels and any raw fields to the log. It does nothing if either the static API
	 * or the identity is null, and it swallows every exception so that logging cannot interrupt
	 * sign-in.
	 */
	private void logIdentity(final LowLevelAuthenticationIdentity identity){
		try {
			if (authenticationApi == null || identity == null)
				return;

			logger.info("high Level authentication API version :" + authenticationApi.getApiVersion());
			//log user datas
			logger.info("**********");
			logger.info("is mobile :" + identity.isMobileType());
			logger.info("display name :" + identity.getDisplayName());
			logger.info("msisdn :" + identity.getMsisdn());
			logger.info("user given login :" + identity.getUserGivenLogin());
			logger.info("is storable :" + identity.isStorable());
			logger.info("hierarchical level :" + identity.getHierarchicalLevel());
			logger.info("user id :" + identity.getUserId());
			logger.info("user's commercial segment :" + identity.getCommercialSegment());
			logger.info("type :" + identity.getType());
			logger.info("origin :" + identity.getOrigin());
			logger.info("usso uri :" + identity.getUssoUri());
			logger.info("isMobileImplicitAuthenticationOrigin :" + identity.isMobileImplicitAuthenticationOrigin());
			logger.info("isMonobalImplicitAuthenticationOrigin :" + identity.isMonobalImplicitAuthenticationOrigin());
			logger.info("isCollectiveImplicitAuthenticationOrigin :" + identity.isCollectiveImplicitAuthenticationOrigin());
			logger.info("isLoginPasswordAuthenticationOrigin :" + identity.isLoginPasswordAuthenticationOrigin());

			logger.info("**********");
			logger.info("wasssup cookie dump :");
			logger.info("name :" + identity.getCookieName());
			// the session cookie value is a secret and is not logged
			logger.info("value :***");
			logger.info("domain :" + identity.getCookieDomain());
			logger.info("expirydate :" + identity.getCookieExpiryDate());
			logger.info("path :" + identity.getCookiePath());
			logger.info("cookie secure :" + identity.isCookieSecure());

			logger.info("**********");
			logger.info("availables types :");

			for (int i = 0; i < identity.getAvailableTypes().length; i++) {
				logger.info("type :" + identity.getAvailableTypes()[i]);
			}

			logger.info("**********");
			logger.info("avalaibles origins :");

			for (int i = 0; i < identity.getAvailableOrigins().length; i++) {
				logger.info("origin :" + identity.getAvailableOrigins()[i]);
			}

			logger.info("**********");
			logger.info("avalaibles hierarchical levels :");

			for (int i = 0; i < identity.getAvailableHierarchicalLevel().length; i++) {
				logger.info("hierarchical level :" + identity.getAvailableHierarchicalLevel()[i]);
			}

			logger.info("**********");

			// The raw fields are logged only when the map exists and has at least one key; each
			// key's value is fetched through getRawWassupValue and written as one "key:value"
			// line.
			if (identity.getRawWassupFields() != null)
				if (identity.getRawWassupFields().keySet().size() > 0) {
					final Iterator<String> it = identity.getRawWassupFields().keySet().iterator();
					final StringBuilder sb = new StringBuilder();
					while (it.hasNext()) {
						final String key = it.next();
						sb.append(key).append(":").append(identity.getRawWassupValue(key)).append(" \n");
					}
					logger.info("raw wassup fields :");
					logger.info(sb.toString());
				}
		}
		catch(Exception e){
			//pass
		}

	}
	/**
	 * FLAG_ACTIVITY_NEW_TASK allows a context that is not an activity to start this screen.
	 */
	public static void launch(Context context) {
		final Intent launchIntent = new Intent(context, OrangeAuthenticationActivity.class);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(launchIntent);
	}
	/**
	 * Only records the error on the event bus; the screen and its enabled connect button stay as
	 * they were.
	 */
	@Override
	public void OnAuthenticationError(String arg0) {

		OrangeVoicemailApplication.getEventBus().logEvent(this, "authentication_error", null);
	}

	/**
	 * Logs the session identity, then opens SubscribeV2TWebView with !isSubscribed, so an option
	 * that is already active leads to the cancellation page. It then marks the application as
	 * activated. If reading the identity throws, the error is only printed and the web view is
	 * still launched.
	 */
	@Override
	public void OnAuthenticationSuccess(String arg0) {
		logger.info("OnAuthenticationSuccess");
		LowLevelAuthenticationIdentity currentSessionIdentity;
		try {
			currentSessionIdentity = authenticationApi.getCurrentSessionIdentity();
			logger.error("current identity");
			logIdentity(currentSessionIdentity);
		} catch (ClientAuthenticationApiException e1) {
			e1.printStackTrace();
		}

		SubscribeV2TWebView.launch(this, !isSubscribed);

		OrangeVoicemailApplication.setActivated(true);
		OrangeVoicemailApplication.getEventBus().logEvent(this, "authentication_success", null);
	}

	/**
	 * Analytics listener registered at the end of onCreate; the event map is not read, and one
	 * fixed event name is logged.
	 */
	@Override
	public void authenticationEventDidOccur(HashMap arg0) {

		OrangeVoicemailApplication.getEventBus().logEvent(this, "authent_event_occur", null);
	}


	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Order matters here: isSubscribed must be set before setContentView because it picks the
	 * layout. The API is created at the end, before any tap on the connect button can read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.info("onCreate");

		// The store may be null. Every link of the status chain is null-checked, so a missing
		// value leaves isSubscribed false and shows the subscribe layout.
		final VoicemailStore preferenceStore = DependencyResolver.getInstance().getPreferenceStore();

		// status "A": the option is already active, so the screen offers unsubscription
		if (preferenceStore != null && preferenceStore.getServiceStatus() != null && preferenceStore.getServiceStatus().getV2tStatus() != null
				&& preferenceStore.getServiceStatus().getV2tStatus().equalsIgnoreCase("A")) {

			isSubscribed = true;
		}

		if (!isSubscribed)
			setContentView(R.layout.activity_orange_subscribe);
		else
			setContentView(R.layout.activity_orange_unsubscribe);

		final Toolbar toolbar = findViewById(R.id.toolbar_authentication_activity);
		if (toolbar != null) {
			setSupportActionBar(toolbar);

			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setTitle(R.string.authentication_title);

			}
		}

		mainScrollView = findViewById(R.id.main_view);

		moreTextView = findViewById(R.id.more);
		if (moreTextView != null) {
			// Tapping the more link reveals the details view, scrolls to the bottom of the scroll
			// view and greys the link; it does nothing if the layout has no details view.
			moreTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View details =findViewById(R.id.details);
					if (details!=null) {
						details.setVisibility(View.VISIBLE);

						mainScrollView.smoothScrollTo(0, mainScrollView.getBottom());
						moreTextView.setTextColor(getResources().getColor(R.color.grey_background));
					}
				}
			});
		}

		// Both layouts must contain bt_connect and video_btn, because they are used without null
		// checks.
		TextView bt = findViewById(R.id.bt_connect);
		bt.setEnabled(true);

		if (isSubscribed) {
			// Removing the transformation method shows the unsubscribe label exactly as written,
			// without any transformation the button style would apply.
			bt.setTransformationMethod(null);
		}

		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LowLevelAuthenticationIdentity currentSessionIdentity;
				LowLevelAuthenticationIdentity lastStoredIdentity;

				// Identity logging and the click event share one try block. If the API is null or
				// a call throws, the event is skipped, but the sign-in below is still started when
				// the API exists.
				try {

					lastStoredIdentity = authenticationApi.getLastStoredIdentity();
					currentSessionIdentity = authenticationApi.getCurrentSessionIdentity();

					logger.error("current identity");
					logIdentity(currentSessionIdentity);

					logger.error("last identity");
					logIdentity(lastStoredIdentity);

					if (!isSubscribed) {
						OrangeVoicemailApplication.getEventBus().logEvent(OrangeAuthenticationActivity.this, "click_subscribe_v2t", null);

					} else {
						OrangeVoicemailApplication.getEventBus().logEvent(OrangeAuthenticationActivity.this, "click_unsubscribe_v2t", null);

					}

				} catch (Exception e) {
					// pass
				}


				// Each tap builds a fresh configuration from resource values, adds the extra
				// authentication parameter, installs it and then opens the sign-in UI with this
				// activity as the caller.
				if (authenticationApi!=null) {
					try {
						final ClientAuthenticationApiConfiguration config = authenticationApi.createAuthenticationConfiguration();

						config.setCountryHeader(getResources().getString(R.string.country_header));
						config.setAuthenticationPlatform(getResources().getString(R.string.authentication_platform));
						config.setForgottenUrl(getResources().getString(R.string.forgotten_url));
						config.setServiceId(getResources().getString(R.string.service_id));
						config.setOrangeDesign(getResources().getBoolean(R.bool.orange_design));
						config.setDefaultStaySignedOptIn(getResources().getBoolean(R.bool.default_stay_signed_opt_in));

						config.addExtraAuthenticationParameter("mss");

						authenticationApi.setAuthenticationConfiguration(config);
						authenticationApi.signInWithUI(OrangeAuthenticationActivity.this);
					} catch (final Exception e) {
						logger.error("sign-in could not be started: " + e);
					}

				}
            }
        });

		final ImageButton ibWebView = findViewById(R.id.video_btn);
		ibWebView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpVideoUrl));

				// The viewer is started only when AssistantUtils.canHandleIntent accepts the
				// intent; otherwise the tap does nothing.
				if (AssistantUtils.canHandleIntent(OrangeAuthenticationActivity.this, intent)) {
					startActivity(intent);
				}
			}
		});

		// A new API is built from the application context on every onCreate, so a recreated screen
		// replaces the instance that SubscribeV2TWebView reads.
		ClientAuthenticationApi authentAPI = new ClientAuthenticationApiImplTwoScreen(getApplicationContext());

		authenticationApi = authentAPI;
		ownAuthenticationApi = authentAPI;

		if (authenticationApi!=null)
			authenticationApi.setAnalyticsListener(this);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
		logger.info("onDestroy");

		// Detaching the listener stops the API this screen created from keeping a reference to
		// this destroyed activity.
		if (ownAuthenticationApi != null)
			ownAuthenticationApi.setAnalyticsListener(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up/Home acts, by finishing the screen; every item is reported as handled because
        // the method always returns true.
        switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            finish();
	            break;
        }

        return true;
    }

	@Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
		// Records a screen view each time the screen returns to the foreground.
		OrangeVoicemailApplication.getEventBus().logViewItem(this, "vvm_subscribe_v2t_home");
    }


}
