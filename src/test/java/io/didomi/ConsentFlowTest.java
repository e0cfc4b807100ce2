/*
 * Drives the consent flow as the main screen runs it, under Robolectric. Each test sets up the
 * main activity, waits for the consent SDK's background configuration load with awaitConsentSdk,
 * clicks buttons in the notice, the preferences fragments or the TV activities, and calls settle
 * after each click. It then checks the purpose statuses through TrustBadgeManager, the app's
 * improvement program flag and the apps tracking field. The SDK and TrustBadgeManager hold their
 * state in singletons. To start from stored choices as a new process would, one test clears the
 * SDK's static instance by reflection.
 */
package io.didomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.orange.essentials.appsplus.manager.AppsPlusManager;
import com.orange.essentials.otb.OtbActivity;
import com.orange.essentials.otb.manager.DidomiListener;
import com.orange.essentials.otb.manager.TrustBadgeManager;
import com.orange.essentials.otb.model.type.DidomiType;
import com.orange.vvm.R;
import com.orange.vvm.activities.VoicemailsActivity;
import com.orange.vvm.dependency.DependencyResolver;

import io.didomi.sdk.BackgroundExecutor;
import io.didomi.sdk.ConsentNoticePopupFragment;
import io.didomi.sdk.Didomi;
import io.didomi.sdk.PreferencesFragment;
import io.didomi.sdk.TVNoticeDialogActivity;
import io.didomi.sdk.TVPreferencesDialogActivity;
import io.didomi.sdk.switchlibrary.RMSwitch;
import io.didomi.sdk.switchlibrary.RMTristateSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The consent flow as the main screen runs it: TrustBadgeManager starts the consent SDK on its
 * bundled config, the notice shows at the first start, the choices are stored and applied to the
 * app's statistics (the improvement program, which drives analytics and the apps tracking).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test sees mounted external storage.
        deviceWithStorage();
    }

    public static void deviceWithStorage() {
        // Sets the state of the shared music directory's volume to mounted, so code that checks
        // external storage finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), Environment.MEDIA_MOUNTED);
    }

    /** Waits for the SDK's configuration load (background thread), then runs the main looper. */
    public static void awaitConsentSdk() throws InterruptedException {
        // The countdown is queued on the SDK's BackgroundExecutor behind work already submitted
        // there. Its reaching zero is taken as the load having run, and the test fails if this
        // takes more than 20 seconds.
        CountDownLatch loaded = new CountDownLatch(1);
        BackgroundExecutor.getInstance().execute(loaded::countDown);
        assertTrue(loaded.await(20, TimeUnit.SECONDS));
        // Callbacks the load posted back to the main thread run here.
        settle();
    }

    public static void settle() {
        // Advances the main looper's clock by 300 ms and runs every task due within it, delayed
        // posts included, so dialogs and fragment transactions finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Searches only the activity's top-level support fragments and returns the first one of the
     * type that is still added. Null means none is shown, and tests use that to check that a
     * dialog closed.
     */
    public static <T extends Fragment> T find(AppCompatActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * A RecyclerView creates its rows only when measured and laid out, so it is laid out at 1080
     * by 1920 first. Only rows that fit in that area are searched. contentEquals compares
     * characters, so styled text still matches. When no row matches, the AssertionError names the
     * text.
     */
    public static View childWithText(RecyclerView list, int textId, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static boolean improvementProgram() {
        // The flag is read from the app's stored settings, which the consent choices are expected
        // to update.
        return DependencyResolver.getInstance().getNetworkClient().isImprovementProgram();
    }

    /** Whether the recommended apps' tracking, which follows the statistics consent, is on. */
    private static boolean appsTracking() throws Exception {
        // The private field is read by reflection, so renaming it breaks this helper.
        Field tracking = AppsPlusManager.class.getDeclaredField("trackingEnabled");
        tracking.setAccessible(true);
        return tracking.getBoolean(AppsPlusManager.getInstance());
    }

    /** The main screen after its consent SDK is ready; the notice is agreed to when asked. */
    public static VoicemailsActivity startAndAgree() throws InterruptedException {
        // setup() creates, starts and resumes the activity. The notice fragment must exist after
        // the SDK load, or the click fails with a NullPointerException.
        VoicemailsActivity activity = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        awaitConsentSdk();
        find(activity, ConsentNoticePopupFragment.class).requireView().findViewById(R.id.notice_agree_button).performClick();
        settle();
        return activity;
    }

    /**
     * Records the name of each callback in the order it arrives; the tests check only whether a
     * name is present.
     */
    public static class Recorder implements DidomiListener {
        final List<String> calls = new ArrayList<>();

        public void ready() { calls.add("ready"); }
        public void error(String message) { calls.add("error"); }
        public void showNotice(AppCompatActivity activity) { calls.add("showNotice"); }
        public void hideNotice(AppCompatActivity activity) { calls.add("hideNotice"); }
        public void consentChanged(AppCompatActivity activity) { calls.add("consentChanged"); }
        public void preferencesClickAgreeToAll(AppCompatActivity activity) { calls.add("agreeToAll"); }
        public void preferencesClickDisagreeToAll(AppCompatActivity activity) { calls.add("disagreeToAll"); }
        public void preferencesClickSaveChoices(AppCompatActivity activity) { calls.add("saveChoices"); }
        public void preferencesClickViewVendors(AppCompatActivity activity) { calls.add("viewVendors"); }
    }

    @Test
    public void firstStartShowsTheNoticeAndAgreeingStoresConsentAndTurnsAnalyticsOn() throws Exception {
        VoicemailsActivity activity = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        Recorder recorder = new Recorder();
        // The listener is added after setup but before the SDK load finishes, so callbacks from
        // the load and from the click are recorded.
        TrustBadgeManager.INSTANCE.addDidomiListener(recorder);
        awaitConsentSdk();

        // the app's ready() shows the notice: no consent yet, and the app keeps its statistics off
        ConsentNoticePopupFragment notice = find(activity, ConsentNoticePopupFragment.class);
        assertNotNull(notice);
        assertFalse(improvementProgram());

        notice.requireView().findViewById(R.id.notice_agree_button).performClick();
        settle();

        // After agreeing, the notice is closed, the statistics and social network purposes are
        // agreed, no consent is left to collect, and both statistics consumers are on.
        assertNull(find(activity, ConsentNoticePopupFragment.class));
        assertTrue(recorder.calls.contains("consentChanged"));
        assertTrue(recorder.calls.contains("hideNotice"));
        assertTrue(TrustBadgeManager.INSTANCE.getPurposeStatus(DidomiType.STATISTICS));
        assertTrue(TrustBadgeManager.INSTANCE.getPurposeStatus(DidomiType.SOCIAL_NETWORK));
        assertFalse(TrustBadgeManager.INSTANCE.isDidomiHasToCollectConsent());
        assertTrue(improvementProgram());
        assertTrue(appsTracking());
    }

    /** Android 11: the preferences, opened from the trust badge screen, change a stored choice and show it when reopened. */
    @Test
    @Config(sdk = 30)
    public void refusingStatisticsInThePreferencesTurnsAnalyticsOffAndReopenedTheyShowTheStoredChoices() throws Exception {
        VoicemailsActivity main = startAndAgree();
        assertTrue(improvementProgram());

        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer's badge item starts OtbActivity. Robolectric only records the intent, so the
        // activity is built from it by hand.
        drawer.getMenu().performIdentifierAction(R.id.badge_nav_menu_item, 0);
        Intent badge = shadowOf(main).getNextStartedActivity();
        assertEquals(OtbActivity.class.getName(), badge.getComponent().getClassName());
        OtbActivity otb = Robolectric.buildActivity(OtbActivity.class, badge).setup().get();

        PreferencesFragment preferences = manageConsents(otb);
        RMTristateSwitch statistics = purposeSwitch(preferences, "Usage statistics");
        // After agreeing to all, the statistics switch stands at STATE_RIGHT, and one click moves
        // it to STATE_LEFT.
        assertEquals(RMTristateSwitch.STATE_RIGHT, statistics.getState());
        statistics.performClick();
        assertEquals(RMTristateSwitch.STATE_LEFT, statistics.getState());
        preferences.requireView().findViewById(R.id.preferences_save_button).performClick();
        settle();

        assertNull(find(otb, PreferencesFragment.class));
        assertFalse(TrustBadgeManager.INSTANCE.getPurposeStatus(DidomiType.STATISTICS));
        // Refusing statistics must leave the other purposes as agreed.
        assertTrue(TrustBadgeManager.INSTANCE.getPurposeStatus(DidomiType.CUSTOM_ORANGE_EXPERIENCE));
        assertFalse(improvementProgram());
        assertFalse(appsTracking());

        // reopened, the preferences show the stored mix
        preferences = manageConsents(otb);
        assertEquals(RMTristateSwitch.STATE_LEFT, purposeSwitch(preferences, "Usage statistics").getState());
        assertEquals(RMTristateSwitch.STATE_RIGHT, purposeSwitch(preferences, "Personalised experience").getState());
        // Disagreeing to all then moves the remaining agreed purpose to STATE_LEFT as well.
        preferences.requireView().findViewById(R.id.preferences_disagree_button).performClick();
        settle();
        preferences = manageConsents(otb);
        assertEquals(RMTristateSwitch.STATE_LEFT, purposeSwitch(preferences, "Personalised experience").getState());
    }

    private static PreferencesFragment manageConsents(OtbActivity otb) {
        // Clicks the trust badge list row whose action text is the manage-consents string, then
        // returns the preferences fragment, or null if none opened.
        childWithText(otb.findViewById(R.id.otb_list), R.id.otb_action, otb.getString(R.string.otb_manage_consents)).performClick();
        settle();
        return find(otb, PreferencesFragment.class);
    }

    private static RMTristateSwitch purposeSwitch(PreferencesFragment preferences, String title) {
        // Purpose rows are found by the titles the SDK shows, such as "Usage statistics".
        View row = childWithText(preferences.requireView().findViewById(R.id.preferences_purposes_list), R.id.purpose_item_title, title);
        return row.findViewById(R.id.purpose_item_switch);
    }

    @Test
    public void theNextStartReadsTheStoredChoicesAndDoesNotShowTheNotice() throws Exception {
        ActivityController<VoicemailsActivity> first = Robolectric.buildActivity(VoicemailsActivity.class).setup();
        awaitConsentSdk();
        // The first start refuses, so a refusal is what gets stored.
        find(first.get(), ConsentNoticePopupFragment.class).requireView().findViewById(R.id.notice_disagree_button).performClick();
        settle();
        first.pause().stop().destroy();

        // a new process: the SDK starts again from what was stored
        Field instance = Didomi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        VoicemailsActivity next = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        awaitConsentSdk();

        // The stored refusal must keep the notice hidden and statistics off.
        assertNull(find(next, ConsentNoticePopupFragment.class));
        assertFalse(TrustBadgeManager.INSTANCE.isDidomiHasToCollectConsent());
        assertFalse(TrustBadgeManager.INSTANCE.getPurposeStatus(DidomiType.STATISTICS));
        assertFalse(improvementProgram());
    }

    /** Learn more: a purpose accepted alone turns statistics on, the purposes left open ask again. */
    @Test
    public void purposesLeftOpenInThePreferencesAreAskedAgain() throws Exception {
        VoicemailsActivity activity = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        awaitConsentSdk();
        find(activity, ConsentNoticePopupFragment.class).requireView().findViewById(R.id.notice_learn_more_button).performClick();
        settle();

        PreferencesFragment preferences = find(activity, PreferencesFragment.class);
        RMTristateSwitch statistics = purposeSwitch(preferences, "Usage statistics");
        // STATE_MIDDLE means no choice has been made yet; one click moves the switch to agreed
        // before saving.
        assertEquals(RMTristateSwitch.STATE_MIDDLE, statistics.getState());
        statistics.performClick();
        preferences.requireView().findViewById(R.id.preferences_save_button).performClick();
        settle();

        assertNull(find(activity, PreferencesFragment.class));
        assertNull(find(activity, ConsentNoticePopupFragment.class));
        assertTrue(TrustBadgeManager.INSTANCE.getPurposeStatus(DidomiType.STATISTICS));
        assertTrue(improvementProgram());
        // Consent is still to be collected, because the other purposes were left open.
        assertTrue(TrustBadgeManager.INSTANCE.isDidomiHasToCollectConsent());
    }

    /** The vendor list, here read from its cached copy, is kept by vendor id. */
    @Test
    public void theVendorListIsKeptByVendorId() throws Exception {
        File cached = new File(ApplicationProvider.getApplicationContext().getFilesDir(), "didomi/didomi_iab_config");
        // mkdirs returns false if the folder already exists, so the test expects an empty files
        // directory.
        assertTrue(cached.getParentFile().mkdirs());
        // The cached vendor list is written before the activity starts, so the SDK's load can read
        // it.
        Files.write(cached.toPath(), "{\"vendorListVersion\":1,\"vendors\":[{\"id\":3,\"name\":\"A partner\"}],\"features\":[]}"
                .getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(VoicemailsActivity.class).setup();
        awaitConsentSdk();

        // Vendors are held in a map keyed by the id as a string, so id 3 is found under "3".
        assertEquals("A partner", Didomi.getInstance().getConfigurationRepository().getVendorList().getVendors().get("3").getName());
    }

    /** On a TV the notice and the preferences are activities of their own. */
    @Test
    public void onATvTheNoticeAndThePreferencesAreScreensOfTheirOwn() throws Exception {
        // FEATURE_LEANBACK marks the device as a TV, and the notice is then started as an activity
        // instead of a fragment.
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        VoicemailsActivity main = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        awaitConsentSdk();

        Intent noticeIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(TVNoticeDialogActivity.class.getName(), noticeIntent.getComponent().getClassName());
        TVNoticeDialogActivity notice = Robolectric.buildActivity(TVNoticeDialogActivity.class, noticeIntent).setup().get();
        notice.findViewById(R.id.tv_notice_partners_button).performClick();
        Intent preferencesIntent = shadowOf(notice).getNextStartedActivity();
        // The partners button opens the preferences with OPEN_VENDORS set to true.
        assertTrue(preferencesIntent.getBooleanExtra("OPEN_VENDORS", false));
        TVPreferencesDialogActivity preferences = Robolectric.buildActivity(TVPreferencesDialogActivity.class, preferencesIntent).setup().get();
        preferences.findViewById(R.id.tv_preferences_agree_button).performClick();
        settle();

        // Agreeing in the preferences finishes both TV screens and agrees to statistics.
        assertTrue(preferences.isFinishing());
        assertTrue(notice.isFinishing());
        assertTrue(TrustBadgeManager.INSTANCE.getPurposeStatus(DidomiType.STATISTICS));
        assertTrue(improvementProgram());
    }

    /** On a TV, a purpose switched on in the preferences and saved is consented to. */
    @Test
    public void onATvAPurposeSwitchedOnAndSavedIsConsentedTo() throws Exception {
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        VoicemailsActivity main = Robolectric.buildActivity(VoicemailsActivity.class).setup().get();
        awaitConsentSdk();
        TVNoticeDialogActivity notice = Robolectric.buildActivity(TVNoticeDialogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        notice.findViewById(R.id.tv_notice_learn_more_button).performClick();
        // On a TV, each screen is again built by hand from the intent the previous one started.
        TVPreferencesDialogActivity preferences = Robolectric.buildActivity(TVPreferencesDialogActivity.class, shadowOf(notice).getNextStartedActivity()).setup().get();

        RMSwitch statistics = childWithText(preferences.findViewById(R.id.tv_preferences_list), R.id.purpose_item_title, "Usage statistics")
                .findViewById(R.id.purpose_item_switch);
        // On a TV the purpose is a two-state switch that starts unchecked; one click turns it on
        // before saving.
        assertFalse(statistics.isChecked());
        statistics.performClick();
        preferences.findViewById(R.id.tv_preferences_save_button).performClick();
        settle();

        assertTrue(TrustBadgeManager.INSTANCE.getPurposeStatus(DidomiType.STATISTICS));
        assertTrue(improvementProgram());
    }
}
