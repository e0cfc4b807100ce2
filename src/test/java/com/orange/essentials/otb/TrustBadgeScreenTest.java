/*
 * Checks that the trust badge screen, opened after consent, lists the app's elements and usage
 * terms with statuses drawn from the shadowed permission grants. It also checks that flipping the
 * usage-statistics switch reaches listeners both as an element change and as a Didomi preference
 * change. Permissions and consent are set before OtbActivity is built. A listener on the shared
 * TrustBadgeManager singleton records every reported change as a "TYPE=value" string. The private
 * status helper finds a row by its displayed name and reads that row's status text.
 */
package com.orange.essentials.otb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.orange.essentials.otb.manager.BadgeListener;
import com.orange.essentials.otb.manager.TrustBadgeManager;
import com.orange.essentials.otb.model.TrustBadgeElement;
import com.orange.essentials.otb.model.type.DidomiType;
import com.orange.essentials.otb.model.type.ElementType;
import com.orange.vvm.R;

import io.didomi.ConsentFlowTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The trust badge screen with the elements and terms the main screen gives TrustBadgeManager. */
@RunWith(RobolectricTestRunner.class)
public class TrustBadgeScreenTest {

    @Test
    public void listsTheAppsElementsAndTermsAndReportsASwitchedElement() throws Exception {
        // Order matters here: the device, the permissions and the consent are all set up before
        // the activity is built, so its rows are created from this state.
        ConsentFlowTest.deviceWithStorage();
        Application app = ApplicationProvider.getApplicationContext();
        // Contacts is granted and the microphone is refused, so the status asserts below expect
        // "granted" and "not granted" for those two rows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ConsentFlowTest.startAndAgree();
        List<String> changes = new ArrayList<>();
        // Both reporting callbacks write to the same list, so the asserts can look for either kind
        // of change. The mutualization and temporary callbacks record nothing, which leaves only
        // confirmed changes in the list.
        TrustBadgeManager.INSTANCE.addBadgeListener(new BadgeListener() {
            public void onBadgeChange(TrustBadgeElement element, boolean value, AppCompatActivity activity) {
                changes.add(element.getElementType() + "=" + value);
            }
            public void onDidomiMutualizationReceived(String purposeId, boolean value) { }
            public void onDidomiPreferenceChange(DidomiType type, boolean value, AppCompatActivity activity) {
                changes.add(type + "=" + value);
            }
            public void onDidomiPreferenceChangeTemporary(DidomiType type, boolean value, AppCompatActivity activity) { }
        });

        OtbActivity otb = Robolectric.buildActivity(OtbActivity.class).setup().get();
        RecyclerView list = otb.findViewById(R.id.otb_list);
        // Looks up a row for each of the six element names and for the usage terms title; the
        // views these lookups return are not used.
        for (int name : new int[]{R.string.otb_phone_name, R.string.otb_contacts_name, R.string.otb_sms_name,
                R.string.otb_microphone_name, R.string.otb_storage_name, R.string.otb_usage_statistics_name}) {
            ConsentFlowTest.childWithText(list, R.id.otb_element_name, otb.getString(name));
        }
        ConsentFlowTest.childWithText(list, R.id.otb_term_title, otb.getString(R.string.my_otb_terms_usage_title));
        assertEquals(otb.getString(R.string.otb_granted), status(list, R.string.otb_contacts_name));
        assertEquals(otb.getString(R.string.otb_not_granted), status(list, R.string.otb_microphone_name));
        // Usage statistics starts out enabled once the consent flow has been agreed.
        assertEquals(otb.getString(R.string.otb_enabled), status(list, R.string.otb_usage_statistics_name));

        // Clicking the switch on the statistics row turns it off. settle then lets the resulting
        // work run before the checks.
        View statistics = ConsentFlowTest.childWithText(list, R.id.otb_element_name, otb.getString(R.string.otb_usage_statistics_name));
        ((SwitchCompat) statistics.findViewById(R.id.otb_element_switch)).performClick();
        ConsentFlowTest.settle();

        // One click must appear as two entries: IMPROVEMENT_PROGRAM=false and STATISTICS=false.
        // The whole list is the failure message.
        assertTrue(changes.toString(), changes.contains(ElementType.IMPROVEMENT_PROGRAM + "=false"));
        assertTrue(changes.toString(), changes.contains(DidomiType.STATISTICS + "=false"));
        assertEquals(otb.getString(R.string.otb_disabled), status(list, R.string.otb_usage_statistics_name));
    }

    /**
     * Finds the row whose name text matches the given string resource and returns that row's
     * status text.
     */
    private static String status(RecyclerView list, int name) {
        View row = ConsentFlowTest.childWithText(list, R.id.otb_element_name, list.getContext().getString(name));
        return ((TextView) row.findViewById(R.id.otb_element_status)).getText().toString();
    }
}
