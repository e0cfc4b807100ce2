/*
 * Opens AppInfoActivity with the "Portrait" action as a Robolectric activity and checks the about
 * menu's six entries. It also covers the licences page loaded into a WebView, links handed to the
 * browser, back navigation and the trust badge entry. Menu rows are read through the title text
 * views under ViewIds.listLayout. A tap clicks the item layout of the row at a title's index, then
 * idles the main looper so posted fragment work runs. The AboutMenu singleton's static field is
 * cleared by reflection before each test.
 */
package com.orange.settings.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.orange.essentials.otb.OtbActivity;
import com.orange.vvm.activities.AppInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The about screen as the main screen's drawer opens it: AppInfoActivity (action "Portrait")
 * hosting ESSAboutContainerFragment with the menu res/xml/menu.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Before
    public void newProcess() throws Exception {
        // AboutMenu is a process-wide singleton: each test's application gets its own
        Field instance = AboutMenu.class.getDeclaredField("instance");
        // The field is private and static, so it needs setAccessible, and it is set with a null
        // target.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static ActivityController<AppInfoActivity> open() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), AppInfoActivity.class).setAction("Portrait");
        // setup takes the activity through create, start and resume. The idle that follows runs
        // work posted during those steps.
        ActivityController<AppInfoActivity> controller = Robolectric.buildActivity(AppInfoActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Returns one title per child of the list, in display order; each child must contain an
     * itemTitle TextView.
     */
    private static List<String> menuTitles(AppCompatActivity activity) {
        LinearLayout list = activity.findViewById(ViewIds.listLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(ViewIds.itemTitle)).getText().toString());
        }
        return titles;
    }

    private static void tap(AppCompatActivity activity, String title) {
        LinearLayout list = activity.findViewById(ViewIds.listLayout);
        // The title has to be in the menu: otherwise indexOf returns -1 and no row is found to
        // click.
        list.getChildAt(menuTitles(activity).indexOf(title)).findViewById(ViewIds.itemLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutMenuOpensAPageWhoseLinksGoToTheBrowser() {
        AppInfoActivity activity = open().get();
        assertEquals("About", activity.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("App info", "New features", "Legal notice", "Open-source licences", "Terms of use", "Trust badge"),
                menuTitles(activity));

        tap(activity, "Open-source licences");
        assertEquals("Open-source licences", activity.getSupportActionBar().getTitle().toString());
        WebView page = activity.findViewById(ViewIds.webViewId);
        // The page HTML is the data from the WebView's most recent loadDataWithBaseURL call.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Open-source licences</h1>"));
        assertTrue(html.contains("href=\"file:///android_asset/styles_lollipop.css\""));

        // The WebViewClient is called directly, as the WebView would call it for a tapped link.
        // The activity should answer by starting an ACTION_VIEW intent for that address.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.apache.org/licenses/LICENSE-2.0");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", browser.getDataString());

        // back goes from the page to the menu, not out of the screen
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back must leave the activity running with all six menu entries listed and the menu
        // container visible again.
        assertFalse(activity.isFinishing());
        assertEquals(6, menuTitles(activity).size());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.menuContainer).getVisibility());
    }

    @Test
    public void trustBadgeEntryOpensTheBadgeAndComesBackToTheMenu() {
        ActivityController<AppInfoActivity> controller = open();
        AppInfoActivity activity = controller.get();

        tap(activity, "Trust badge");
        Intent badge = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtbActivity.class.getName(), badge.getComponent().getClassName());

        // the badge screen covers the about screen, then back returns to it
        controller.pause().stop();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("About", activity.getSupportActionBar().getTitle().toString());
        assertEquals(6, menuTitles(activity).size());

        // the pages' links still reach the browser
        tap(activity, "Open-source licences");
        WebView page = activity.findViewById(ViewIds.webViewId);
        // After the round trip, a link on a newly opened page must still start a browser intent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.apache.org/licenses/LICENSE-2.0");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
