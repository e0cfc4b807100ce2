/*
 * Robolectric tests drive the sign-in flow started from the app. It goes from the subscribe
 * screen's connect button through the identifier and password screens, then on to the subscribe
 * web page. SignInServer is started once for the class, while AppBackendServer is started and
 * stopped around each test. Helpers move from screen to screen by popping the next started intent
 * and building that activity with it. Because network answers arrive on other threads, the main
 * looper is pumped until a condition holds. The tests cover a successful sign-in with its session
 * cookie, an unlisted segment, a malformed identifier, a wrong password, a blocked account,
 * airplane mode, a temporary password and removing a stored account.
 */
package com.orange.authentication.manager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.orange.authentication.InstalledProviders;
import com.orange.vvm.R;
import com.orange.vvm.activities.OrangeAuthenticationActivity;
import com.orange.vvm.activities.SubscribeV2TWebView;
import com.orange.vvm.activities.VoicemailsActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import standin.AppBackendServer;
import standin.SignInServer;

/** The V2T sign-in (com.orange.authentication screens) opened from the app, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 30, shadows = InstalledProviders.class)
// the JDK's TLS with the run's trust store reaches the stand-in; Robolectric's Conscrypt breaks its EC setup
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInTest {

    /**
     * The account key on SignInServer; it also reads that account's session cookie in the first
     * test.
     */
    private static final String MSISDN = "33612345678";
    /**
     * Static because one server serves every test of the class.
     */
    private static SignInServer sso;
    private AppBackendServer backend;
    private Application app;

    @BeforeClass
    public static void startSignInServer() throws Exception {
        // Started and made the run's sign-in server before the first test, and stopped after the
        // last one.
        sso = SignInServer.start();
        sso.useForThisRun();
    }

    @AfterClass
    public static void stopSignInServer() {
        sso.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // an installed app is signed: its SSO account store checks the signature
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // Every test starts with this account in segment GP. A test that needs another segment
        // adds the account again before signing in.
        sso.addAccount(MSISDN, "password", "GP");
        // A new backend for each test, stopped in tearDown.
        backend = AppBackendServer.start(8089);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the main looper until done holds (the sign-in and init requests answer on Volley's threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so an already true condition returns at
        // once. Otherwise the loop runs up to 500 rounds of looper idle plus a 20 ms sleep, which
        // is about ten seconds at least, before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked again after the loop, so a condition that turns true in the last round still
        // passes.
        if (!done.getAsBoolean()) {
            fail("timed out");
        }
    }

    private <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call uses up one started
        // activity; none started gives a null intent and the test fails there. The activity is
        // built with that same intent, so its extras reach the new screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The subscribe screen's connect button: the identifier screen. */
    private LoginActivity connect(OrangeAuthenticationActivity subscribe) {
        subscribe.findViewById(R.id.bt_connect).performClick();
        return next(LoginActivity.class);
    }

    private LoginActivity connect() {
        return connect(Robolectric.buildActivity(OrangeAuthenticationActivity.class).setup().get());
    }

    /** Types the identifier and the password, submits, and waits for the stand-in's answer. */
    private PasswordActivity submit(LoginActivity login, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_field)).setText("0612345678");
        // A valid identifier makes the login screen start the password screen, which next()
        // expects.
        login.findViewById(R.id.login_next).performClick();
        PasswordActivity screen = next(PasswordActivity.class);
        ((EditText) screen.findViewById(R.id.loginPass)).setText(password);
        screen.findViewById(R.id.submit).performClick();
        // The wait ends when the password screen finishes (success) or when the latest dialog is
        // no longer a progress dialog (an error dialog is shown). A null latest dialog also ends
        // it, since null is not an instance of ProgressDialog.
        await(() -> screen.isFinishing() || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return screen;
    }

    /** A password sign-in; the identifier screen gets the password screen's result. */
    private PasswordActivity signIn(LoginActivity login) throws Exception {
        PasswordActivity screen = submit(login, "password");
        // A successful sign-in finishes the password screen.
        assertTrue(screen.isFinishing());
        // Robolectric does not carry results between activities built separately. This line feeds
        // the password screen's result code and intent back to the login screen, as the answer to
        // the request it started, and that is what makes the login screen finish.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private static String shownMessage() {
        // The test fails if the latest dialog is not showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling after the click runs the work it posted, such as starting an activity or removing
        // an account, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup webContainer(SubscribeV2TWebView page) {
        return page.findViewById(R.id.webview_container);
    }

    @Test
    public void signInFromTheMainScreenOpensTheShopPageWithTheSessionCookie() throws Exception {
        // The external music directory is marked as mounted before the main screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                Environment.MEDIA_MOUNTED);
        VoicemailsActivity main = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.v2t_nav_menu_item, 0);
        // The drawer item starts the subscribe screen, whose connect button leads on to the
        // identifier screen.
        LoginActivity login = connect(next(OrangeAuthenticationActivity.class));

        PasswordActivity screen = signIn(login);
        // The result extra carries the identifier typed in submit.
        assertEquals("0612345678", shadowOf(screen).getResultIntent().getStringExtra("EXTRA_AUTHENTICATION_ACCOUNT_SUCCESS"));
        assertTrue(login.isFinishing());

        // the option is not paid for: the subscribe page of the segment's brand (GP is in the backend's first brand list)
        SubscribeV2TWebView page = next(SubscribeV2TWebView.class);
        // The page adds its web view only after the backend has answered, so the test waits for a
        // child to appear.
        await(() -> webContainer(page).getChildCount() > 0);
        String shop = "https://m.boutique.orange.fr/mobile/options/appels-sms/messagerie-vocale-sms?waml_webview=true";
        assertEquals(shop, shadowOf((WebView) webContainer(page).getChildAt(0)).getLastLoadedUrl());
        // The session cookie from SignInServer is set in CookieManager for the shop URL under the
        // name wassup.
        assertEquals("wassup=" + sso.cookieOf(MSISDN), CookieManager.getInstance().getCookie(shop));
    }

    @Test
    public void aSegmentOutsideTheBackendListsIsAnIncompatibleContract() throws Exception {
        // Replaces the account's segment with one that the backend's brand lists do not contain.
        sso.addAccount(MSISDN, "password", "ENTREPRISE");
        signIn(connect());
        SubscribeV2TWebView page = next(SubscribeV2TWebView.class);
        TextView wait = page.findViewById(R.id.tv_wait);
        String incompatible = app.getString(R.string.v2t_incompatible_contract_text);
        // The page shows the incompatible-contract text in its wait view and never adds a web
        // view.
        await(() -> incompatible.contentEquals(wait.getText()));
        assertEquals(0, webContainer(page).getChildCount());
    }

    @Test
    public void anIdentifierThatIsNeitherAnEmailNorAMobileNumberIsRefusedOnTheField() {
        LoginActivity login = connect();
        ((EditText) login.findViewById(R.id.login_field)).setText("06 12");
        login.findViewById(R.id.login_next).performClick();
        // A value containing a space is neither an email nor a mobile number, so the field shows
        // the format error and no screen is started.
        assertEquals(app.getString(R.string.identifier_invalid_format),
                ((TextInputLayout) login.findViewById(R.id.login_text_input)).getError().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheSignInErrorAndStaysOnThePasswordScreen() throws Exception {
        // The error dialog shows the need-login message; the password screen stays open, and
        // nothing else is started.
        PasswordActivity screen = submit(connect(), "wrong");
        assertEquals(app.getString(R.string.f_need_login), shownMessage());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aBlockedAccountIsToldSo() throws Exception {
        // The third argument, a renewal URL, is not needed for this state.
        sso.setState(MSISDN, SignInServer.State.BLOCKED, null);
        submit(connect(), "password");
        assertEquals(app.getString(R.string.f_blocked), shownMessage());
    }

    @Test
    public void airplaneModeOffersTheSettingsInsteadOfSigningIn() throws Exception {
        // Airplane mode on and Wi-Fi off; the sign-in then shows a dialog offering the settings,
        // and its positive button opens the system settings.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        submit(connect(), "password");
        assertEquals(app.getString(R.string.fingerprint_prompt_settings), shownMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aTemporaryPasswordOpensTheServersRenewalPage() throws Exception {
        sso.setState(MSISDN, SignInServer.State.TEMPORARY_PASSWORD, "https://password.example/renew?id=1");
        submit(connect(), "password");
        assertEquals(app.getString(R.string.box_temporary_message, "Acme"), shownMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        WebViewForgottenPassword page = next(WebViewForgottenPassword.class);
        // The renewal URL already has a query, so the page appends webViewMode after an ampersand.
        assertEquals("https://password.example/renew?id=1&webViewMode=1.0",
                shadowOf((WebView) page.findViewById(R.id.wv_forgotten)).getLastLoadedUrl());
    }

    @Test
    public void aStoredAccountIsListedAndCanBeRemoved() throws Exception {
        // The same subscribe activity is used for both connects, so the second identifier screen
        // opens after a sign-in that has stored the account.
        OrangeAuthenticationActivity subscribe = Robolectric.buildActivity(OrangeAuthenticationActivity.class).setup().get();
        signIn(connect(subscribe));
        // Uses up the subscribe page started after the sign-in, so the next next() finds the login
        // screen.
        next(SubscribeV2TWebView.class);

        LoginActivity login = connect(subscribe);
        SsoSelectorListFragment accounts = login.getSsoSelectorListFragment();
        // One stored account is listed and the stored-account message is visible.
        assertEquals(1, accounts.getListAdapter().getCount());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_sso_message).getVisibility());
        ListView list = accounts.getListView();
        View row = accounts.getListAdapter().getView(0, null, list);
        assertEquals("0612345678", ((TextView) row.findViewById(R.id.sso_selector_title)).getText().toString());

        // a long press expands the row; tapping the expanded row asks to remove the account
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        list.performItemClick(row, 0, 0);
        assertEquals(app.getString(R.string.sso_delete_identity_prompt, "Acme"), shownMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        // After the removal is confirmed, the list is empty and the message is hidden.
        assertEquals(0, accounts.getListAdapter().getCount());
        assertEquals(View.GONE, login.findViewById(R.id.layout_sso_message).getVisibility());
    }
}
