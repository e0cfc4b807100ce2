/*
 * Shows the V2T subscription or cancellation page in a WebView, signed in with the session cookie
 * from the API held by OrangeAuthenticationActivity. onCreate shows a waiting screen and reads the
 * subscribe flag from the launch intent. It then starts InitRequestController with this activity
 * as its ResponseCallback. onSuccess matches the user's commercial segment against the lists in
 * the response to pick a brand, then either opens the matching page through openUrl or shows the
 * incompatible-contract text. openUrl attaches and configures the WebView, copies the identity
 * cookie into CookieManager and loads the page; onDestroy destroys the WebView.
 */
package com.orange.vvm.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.orange.authentication.lowLevelApi.api.LowLevelAuthenticationIdentity;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApi;
import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiException;
import com.orange.vvm.OrangeVoicemailActivity;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.network.InitRequestController;
import com.orange.vvm.network.ResponseCallback;
import com.orange.vvm.network.UcsLists;
import com.orange.vvm.util.Logger2;

public class SubscribeV2TWebView extends OrangeVoicemailActivity implements ResponseCallback {

    private final Logger2 logger = Logger2.forClass(getClass());

    private ImageView splashImage;
    private ProgressBar webProgressBar;
    private TextView waitText;
    private TextView loadingText;
    private RelativeLayout webViewContainer;
    /**
     * Created in onCreate but added to the layout only in openUrl; clearWebView sets it to null in
     * onDestroy.
     */
    private WebView webView;
    /**
     * True opens the subscription page and false the cancellation page; it stays true when the
     * intent has no extra.
     */
    private boolean subscribe=true;
    private ProgressBar progressBar;

    /**
     * Brand chosen in onSuccess from the commercial segment. OTHERS means no list matched, or no
     * identity, segment or list was available.
     */
    private enum BrandType {
        ORANGE,
        SOSH,
        OTHERS
    }

    /**
     * Removes the child views and destroys the WebView, then drops the reference so that
     * onSuccess, which checks for null, cannot use a destroyed view.
     */
    private void clearWebView() {

        logger.info("clearWebViewResource");
        if (webView!=null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Attaches the WebView to the container and wires its clients and settings. It loads url only
     * if an identity can be found; without one, the view is attached, nothing is loaded, and the
     * waiting screen stays.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void openUrl(final String url) {

        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webViewContainer.addView(webView);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);
                logger.info("### onLoadResource ### " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                logger.info("### onPageFinished ### " + url);

                // Once any page finishes loading, the splash, texts and spinner are hidden and the
                // web content is shown.
                splashImage.setVisibility(View.GONE);
                waitText.setVisibility(View.GONE);
                webProgressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                webViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                logger.info("### onPageStart ### " + url);
            }
        });

        // JavaScript and DOM storage are enabled for the pages, and caching is turned off so that
        // each visit fetches fresh content.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);

        this.progressBar = findViewById(R.id.progress_bar);
        // Tints the page-load bar with the app's main colour.
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.main_orange), PorterDuff.Mode.SRC_IN);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                logger.info("webChromeClient - onProgressChanged " + progress);
                SubscribeV2TWebView.this.progressBar.setProgress(progress);
                // The bar mirrors the 0 to 100 load progress: at 40 it is visible at 40 percent,
                // and at 100 it is hidden.
                if (progress < 100 ) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });


        // Prefers the current session identity and falls back to the last stored one. Exceptions
        // from either call are printed and treated as no identity; a null API makes both calls
        // throw NullPointerException, which the catches absorb in the same way.
        final ClientAuthenticationApi api = OrangeAuthenticationActivity.getAuthenticationApi();

        LowLevelAuthenticationIdentity identity = null;

        try {
            identity = api.getCurrentSessionIdentity();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (identity == null) {

            try {
                identity = api.getLastStoredIdentity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (identity != null) {
            final String name = identity.getCookieName();
            final String value = identity.getCookieValue();
            final String domain = identity.getCookieDomain();
            final String path = identity.getCookiePath();

            // Builds a cookie string from the identity: for name n, value v, domain d, path p and
            // expiry e it reads "n=v; domain=d; path=p; Max-Age=e;".
            final String cookie = name + "=" + value + "; domain=" + domain + "; path=" + path + "; Max-Age=" + identity.getCookieExpiryDate() + ";";

            // the cookie value is a session secret and is kept out of the log
            logger.info("cookie : " + name + "=***; domain=" + domain + "; path=" + path);
            // The cookie is stored for the page URL before loadUrl, so the first request already
            // carries it.
            syncCookie(getApplicationContext(), url, cookie);

            try {
                webView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the wait text with the incompatible-contract message and hides the loading widgets;
     * the splash image stays and no page is loaded.
     */
    private void showIncompatibleContract() {

        logger.info("manageIncompatibleContract");

        waitText.setText(getString(R.string.v2t_incompatible_contract_text));
        loadingText.setVisibility(View.GONE);
        webProgressBar.setVisibility(View.GONE);
    }

    /**
     * v2t is stored as the subscribe extra: true opens the subscription page and false the
     * cancellation page.
     */
    public static void launch(final Context context, final boolean v2t) {

        final Intent launchIntent = new Intent(context, SubscribeV2TWebView.class);
        launchIntent.putExtra("subscribe", v2t);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

    private void syncCookie(final Context context, final String url, final String cookies) {

        logger.info("syncCookie " + url);

        // Below Lollipop, CookieSyncManager must be created before CookieManager is used; from
        // Lollipop onward this step is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager.getInstance().setCookie(url, cookies);
    }

    @Override
    public void onSuccess(final Object response) {

        logger.info("onVolleyResponse");

        // Returns early if the activity is finishing or its WebView has been destroyed, because
        // the response can arrive after onDestroy.
        if (isFinishing() || webView == null) {
            return;
        }

        // The response is cast to UcsLists. A null list set leaves the brand as OTHERS.
        final UcsLists ucsLists = (UcsLists) response;
        BrandType brandType = BrandType.OTHERS;

        LowLevelAuthenticationIdentity identity = null;

        try {
            // Only the current session identity is used here, without the stored-identity fallback
            // that openUrl has; a null identity leads to OTHERS.
            identity = OrangeAuthenticationActivity.getAuthenticationApi().getCurrentSessionIdentity();
        } catch (ClientAuthenticationApiException e) {
            e.printStackTrace();
        }

        if (identity != null && ucsLists != null) {
            final String userCommercialSegment = identity.getCommercialSegment();
            logger.info("authent : ucs : " + userCommercialSegment);

            if (userCommercialSegment != null) {
                // Sosh segments are checked before Orange ones
                for (final String segment : ucsLists.soshUcs) {
                    if (userCommercialSegment.equals(segment)) {
                        logger.info("authent : commSegment equality : " + segment);
                        brandType = BrandType.SOSH;
                        break;
                    }
                }

                // For example, a segment present in both lists yields SOSH, because the ORANGE
                // list is searched only when no SOSH entry matched.
                if (brandType != BrandType.SOSH) {
                    for (final String segment : ucsLists.orangeUcs) {
                        if (userCommercialSegment.equals(segment)) {
                            logger.info("authent : commSegment equality : " + segment);
                            brandType = BrandType.ORANGE;
                            break;
                        }
                    }
                }
            }
        }

        // ORANGE and SOSH open different subscription pages but the same cancellation page; OTHERS
        // shows the incompatible-contract text instead.
        switch (brandType) {

            case ORANGE:
                if (subscribe) {
                    openUrl("https://m.boutique.orange.fr/mobile/options/appels-sms/messagerie-vocale-sms?waml_webview=true");
                } else {
                    openUrl("https://espaceclientv3.orange.fr/index.php?operation=resilierOptionMobile&page=resiliation-option-mobile-confirmation&waml_webview=true&codeopt=V2T02");
                }
                break;

            case SOSH:
                if (subscribe) {
                    openUrl("https://m.shop.sosh.fr/mobile/options/appels-sms/messagerie-vocale-sms?waml_webview=TRUE");
                } else {
                    openUrl("https://espaceclientv3.orange.fr/index.php?operation=resilierOptionMobile&page=resiliation-option-mobile-confirmation&waml_webview=true&codeopt=V2T02");
                }
                break;

            case OTHERS:
                showIncompatibleContract();
                break;
        }
    }

    /**
     * Only logs the failure; the waiting screen stays as it is.
     */
    @Override
    public void onError(final VolleyError error) {

        logger.error("onVolleyError");
    }

    @Override
    public void onBackPressed() {

        // Back first steps back through the page history and finishes the screen only when there
        // is no history left.
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        logger.info("onCreate");

        setContentView(R.layout.subscribe_v2t_webview);

        final Intent intent = getIntent();
        if (intent != null) {
            subscribe = intent.getBooleanExtra("subscribe", true);
        }
        final Toolbar toolbar = findViewById(R.id.toolbar_webview_activity);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.authentication_title);
            }
        }

        splashImage = findViewById(R.id.web_splash_image);
        webProgressBar = findViewById(R.id.web_pb);
        waitText = findViewById(R.id.tv_wait);
        loadingText = findViewById(R.id.tv_loading);

        webProgressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        webViewContainer = findViewById(R.id.webview_container);
        // Built from the application context and kept detached until openUrl, so that it exists
        // before the init response can reach onSuccess.
        webView = new WebView(getApplicationContext());

        OrangeVoicemailApplication.getEventBus().logEvent(this, "erable_init_request", null);

        // The init response is delivered to this activity's onSuccess or onError.
        new InitRequestController(this, this).resend();

        logger.info("launch initReq");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        logger.info("onDestroy");
        clearWebView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // Up behaves like Back: it steps back through the page history and finishes the screen
            // only when there is none.
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();
        }

        return true;
    }

    @Override
    protected void onResume() {

        super.onResume();

        OrangeVoicemailApplication.getEventBus().logViewItem(this, "vvm_subscribe_v2t_webview");
    }
}
