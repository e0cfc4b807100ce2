/*
 * Keeps the consent choices in memory and in shared preferences, round-tripping them through one
 * JSON token. The constructor calls load(), so userChoices is never null once an AppConfig exists.
 * update() builds a fresh UserChoices from the caller's sets, compares it by ids with the current
 * one, and calls save() only on a change. save() writes UserChoices.toJSON() plus a "last_sync"
 * field, and load() reads the same fields back, resolving each stored id through the
 * VendorRepository. The nested UserChoices holds eight id-keyed maps in insertion order, plus
 * created and updated dates.
 */
package io.didomi.sdk;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.didomi.sdk.config.DidomiConfig;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The user's consent choices, stored as a JSON token in the app's shared preferences (key
 * "didomi_token"), so that they survive restarts. Ids the current config no longer knows are dropped
 * when the token is read. A token older than the configured consent duration, or last updated before
 * the config's "ignoreConsentBefore" date, is read as no choice at all.
 */
public class AppConfig {
    private static final String TOKEN_KEY = "didomi_token";

    private final SharedPreferences preferences;
    private final VendorRepository vendorRepository;
    private final DidomiConfig config;
    /**
     * Replaced as a whole by update() and load(), never edited in place by AppConfig itself.
     */
    private UserChoices userChoices;
    /**
     * Held in memory only: a value given to setLastSyncDate reaches the preferences on the next
     * save(), whether that comes from update() or a direct call.
     */
    private Date lastSyncDate;

    public AppConfig(SharedPreferences preferences, VendorRepository vendorRepository, DidomiConfig config) {
        this.preferences = preferences;
        this.vendorRepository = vendorRepository;
        this.config = config;
        load();
    }

    public UserChoices getUserChoices() {
        return userChoices;
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(Date lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    /**
     * The purposes the user takes no decision on: the essential ones.
     */
    public Set<Purpose> getExcludedPurposes() {
        // The LinkedHashSet keeps the repository's purpose order and drops repeats.
        Set<Purpose> excluded = new LinkedHashSet<>();
        for (Purpose purpose : vendorRepository.getPurposes()) {
            if (purpose.isEssential()) {
                excluded.add(purpose);
            }
        }
        return excluded;
    }

    /**
     * The given set less the excluded purposes; the set itself is changed and returned.
     */
    public Set<Purpose> filterPurposes(Set<Purpose> purposes) {
        purposes.removeAll(getExcludedPurposes());
        return purposes;
    }

    /**
     * Replaces the stored choices; returns whether they changed.
     */
    public boolean update(Set<Purpose> enabledPurposes, Set<Purpose> disabledPurposes,
                          Set<Purpose> enabledLegIntPurposes, Set<Purpose> disabledLegIntPurposes,
                          Set<Vendor> enabledVendors, Set<Vendor> disabledVendors,
                          Set<Vendor> enabledLegIntVendors, Set<Vendor> disabledLegIntVendors) {
        UserChoices choices = new UserChoices();
        putAll(choices.enabledPurposes, enabledPurposes);
        putAll(choices.disabledPurposes, disabledPurposes);
        putAll(choices.enabledLegIntPurposes, enabledLegIntPurposes);
        putAll(choices.objectedPurposes, disabledLegIntPurposes);
        putAllVendors(choices.enabledVendors, enabledVendors);
        putAllVendors(choices.disabledVendors, disabledVendors);
        putAllVendors(choices.additionalVendors, enabledLegIntVendors);
        putAllVendors(choices.requiredVendors, disabledLegIntVendors);
        // Only the id sets are compared, never dates or object fields, so repeating the same
        // choices returns false without touching created, updated or the preferences. With an
        // empty store and all-null or all-empty arguments, the choices match and nothing is saved.
        if (choices.sameChoicesAs(userChoices)) {
            return false;
        }
        // Choices made from an empty state get a new creation date, while later changes keep the
        // old one. Example: after load() drops an expired token, userChoices is empty, so the next
        // change starts a new created date.
        choices.created = userChoices.isEmpty() ? DateHelper.now() : userChoices.created;
        choices.updated = DateHelper.now();
        userChoices = choices;
        save();
        return true;
    }

    private static void putAll(Map<String, Purpose> map, Collection<Purpose> purposes) {
        if (purposes != null) {
            for (Purpose purpose : purposes) {
                // Entries are keyed by getId(), so two objects with the same id leave one entry,
                // the later one.
                map.put(purpose.getId(), purpose);
            }
        }
    }

    private static void putAllVendors(Map<String, Vendor> map, Collection<Vendor> vendors) {
        if (vendors != null) {
            for (Vendor vendor : vendors) {
                map.put(vendor.getId(), vendor);
            }
        }
    }

    public void save() {
        JSONObject token = userChoices.toJSON();
        try {
            // The sync date is added here, outside UserChoices.toJSON(), because only AppConfig
            // holds it.
            token.put("last_sync", DateHelper.toISOString(lastSyncDate));
        } catch (JSONException e) {
            Log.e("Unable to store the sync date", e);
        }
        // apply() writes in the background; the in-memory userChoices is already current when this
        // returns.
        preferences.edit().putString(TOKEN_KEY, token.toString()).apply();
    }

    private void load() {
        // Starting from empty choices means any early return or parse failure below leaves no
        // recorded choice.
        userChoices = new UserChoices();
        String stored = preferences.getString(TOKEN_KEY, null);
        if (stored == null) {
            return;
        }
        try {
            JSONObject token = new JSONObject(stored);
            // This is read before the validity checks, so an expired or undated token still
            // restores lastSyncDate.
            lastSyncDate = DateHelper.parseDate(token.optString("last_sync", null));
            Date created = DateHelper.parseDate(token.optString("created", null));
            Date updated = DateHelper.parseDate(token.optString("updated", null));
            // A token missing either date counts as no choice, the same as an expired one.
            if (created == null || updated == null || isExpired(updated)) {
                return;
            }
            UserChoices choices = new UserChoices();
            choices.created = created;
            choices.updated = updated;
            readPurposes(token.optJSONObject("purposes"), choices.enabledPurposes, choices.disabledPurposes);
            readPurposes(token.optJSONObject("purposes_li"), choices.enabledLegIntPurposes, choices.objectedPurposes);
            readVendors(token.optJSONObject("vendors"), choices.enabledVendors, choices.disabledVendors);
            readVendors(token.optJSONObject("vendors_li"), choices.additionalVendors, choices.requiredVendors);
            // Assigned only after all four sections are read, so a failure partway through never
            // leaves a half-filled userChoices.
            userChoices = choices;
        } catch (JSONException e) {
            Log.e("Unable to read the stored consent", e);
        }
    }

    private boolean isExpired(Date updated) {
        // Integer division truncates to whole seconds. Example: updated two days ago gives 172800;
        // with a duration of 86400 that is expired. An age exactly equal to the duration is not,
        // since the test is strictly greater.
        long ageSeconds = (DateHelper.now().getTime() - updated.getTime()) / 1000;
        // With no ignoreConsentBefore date only the age counts; with one, a token updated even a
        // second before it is expired however recent.
        Date ignoreBefore = config.getUser().getIgnoreConsentBefore();
        return ageSeconds > config.getApp().getConsentDurationSeconds()
                || (ignoreBefore != null && updated.before(ignoreBefore));
    }

    private void readPurposes(JSONObject status, Map<String, Purpose> enabled, Map<String, Purpose> disabled) {
        if (status == null) {
            return;
        }
        // An id listed both as enabled and disabled lands in both maps; nothing here reconciles
        // the two.
        for (String id : ids(status.optJSONArray("enabled"))) {
            // For an id the current config no longer knows, getPurpose returns null and the id is
            // skipped, so the next save() writes the token without it.
            Purpose purpose = vendorRepository.getPurpose(id);
            if (purpose != null) {
                enabled.put(id, purpose);
            }
        }
        for (String id : ids(status.optJSONArray("disabled"))) {
            Purpose purpose = vendorRepository.getPurpose(id);
            if (purpose != null) {
                disabled.put(id, purpose);
            }
        }
    }

    private void readVendors(JSONObject status, Map<String, Vendor> enabled, Map<String, Vendor> disabled) {
        if (status == null) {
            return;
        }
        for (String id : ids(status.optJSONArray("enabled"))) {
            Vendor vendor = vendorRepository.getVendor(id);
            if (vendor != null) {
                enabled.put(id, vendor);
            }
        }
        for (String id : ids(status.optJSONArray("disabled"))) {
            Vendor vendor = vendorRepository.getVendor(id);
            if (vendor != null) {
                disabled.put(id, vendor);
            }
        }
    }

    /**
     * optString turns non-string entries into text (a number 12 becomes "12"), and the set drops
     * repeated ids while keeping first-seen order.
     */
    private static Set<String> ids(JSONArray array) {
        Set<String> ids = new LinkedHashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        }
        return ids;
    }

    /**
     * The stored choices: purposes and vendors enabled or disabled, for consent and for legitimate
     * interest (an objected purpose is a refused legitimate interest; the additional and required
     * vendors are the vendors whose legitimate interest is accepted or refused).
     */
    public static class UserChoices {
        /**
         * Keyed by id, which is all that sameChoicesAs and toJSON use; the values are the objects
         * from the repository or from the caller.
         */
        private final Map<String, Purpose> enabledPurposes = new LinkedHashMap<>();
        private final Map<String, Purpose> disabledPurposes = new LinkedHashMap<>();
        private final Map<String, Purpose> enabledLegIntPurposes = new LinkedHashMap<>();
        private final Map<String, Purpose> objectedPurposes = new LinkedHashMap<>();
        private final Map<String, Vendor> enabledVendors = new LinkedHashMap<>();
        private final Map<String, Vendor> disabledVendors = new LinkedHashMap<>();
        private final Map<String, Vendor> additionalVendors = new LinkedHashMap<>();
        private final Map<String, Vendor> requiredVendors = new LinkedHashMap<>();
        private Date created;
        private Date updated;

        /**
         * Returns the live map, not a copy, so changes made through any of these getters show up
         * in the next save() and in sameChoicesAs.
         */
        public Map<String, Purpose> getEnabledPurposes() {
            return enabledPurposes;
        }

        public Map<String, Purpose> getDisabledPurposes() {
            return disabledPurposes;
        }

        public Map<String, Purpose> getEnabledLegIntPurposes() {
            return enabledLegIntPurposes;
        }

        public Map<String, Purpose> getObjectedPurposes() {
            return objectedPurposes;
        }

        public Map<String, Vendor> getEnabledVendors() {
            return enabledVendors;
        }

        public Map<String, Vendor> getDisabledVendors() {
            return disabledVendors;
        }

        public Map<String, Vendor> getAdditionalVendors() {
            return additionalVendors;
        }

        public Map<String, Vendor> getRequiredVendors() {
            return requiredVendors;
        }

        public Date getCreated() {
            return created;
        }

        public Date getUpdated() {
            return updated;
        }

        /**
         * Dates are ignored: an instance with dates but no entries still counts as empty, which is
         * how update() decides to start a new created date.
         */
        public boolean isEmpty() {
            return enabledPurposes.isEmpty() && disabledPurposes.isEmpty() && enabledLegIntPurposes.isEmpty()
                    && objectedPurposes.isEmpty() && enabledVendors.isEmpty() && disabledVendors.isEmpty()
                    && additionalVendors.isEmpty() && requiredVendors.isEmpty();
        }

        private boolean sameChoicesAs(UserChoices other) {
            return enabledPurposes.keySet().equals(other.enabledPurposes.keySet())
                    && disabledPurposes.keySet().equals(other.disabledPurposes.keySet())
                    && enabledLegIntPurposes.keySet().equals(other.enabledLegIntPurposes.keySet())
                    && objectedPurposes.keySet().equals(other.objectedPurposes.keySet())
                    && enabledVendors.keySet().equals(other.enabledVendors.keySet())
                    && disabledVendors.keySet().equals(other.disabledVendors.keySet())
                    && additionalVendors.keySet().equals(other.additionalVendors.keySet())
                    && requiredVendors.keySet().equals(other.requiredVendors.keySet());
        }

        /**
         * The token as stored: {"purposes": {"enabled": [...], "disabled": [...]}, "purposes_li",
         * "vendors", "vendors_li", "created", "updated"}.
         */
        public JSONObject toJSON() {
            // On a JSONException the partly filled token is still returned, and save() stores it
            // as is.
            JSONObject token = new JSONObject();
            try {
                token.put("purposes", status(enabledPurposes.keySet(), disabledPurposes.keySet()));
                token.put("purposes_li", status(enabledLegIntPurposes.keySet(), objectedPurposes.keySet()));
                token.put("vendors", status(enabledVendors.keySet(), disabledVendors.keySet()));
                token.put("vendors_li", status(additionalVendors.keySet(), requiredVendors.keySet()));
                token.put("created", DateHelper.toISOString(created));
                token.put("updated", DateHelper.toISOString(updated));
            } catch (JSONException e) {
                Log.e("Unable to build the consent token", e);
            }
            return token;
        }

        /**
         * The arrays keep the maps' insertion order, so the stored lists follow the order in which
         * the ids were added.
         */
        private static JSONObject status(Collection<String> enabled, Collection<String> disabled) throws JSONException {
            JSONObject status = new JSONObject();
            status.put("enabled", new JSONArray(enabled));
            status.put("disabled", new JSONArray(disabled));
            return status;
        }
    }
}
