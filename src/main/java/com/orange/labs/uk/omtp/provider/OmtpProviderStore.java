package com.orange.labs.uk.omtp.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.orange.vvm.util.Logger2;

import library.omtp.client.api.protocol.version.ProtocolVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the known voicemail platforms and which one is current, in the "stack_providers"
 * preferences (JSON). Providers are told apart by their name.
 */
public class OmtpProviderStore {

    private static final Logger2 LOG = Logger2.forClass(OmtpProviderStore.class);

    private static final String KEY_PROVIDERS = "providers";
    private static final String KEY_CURRENT = "current_provider";

    private final SharedPreferences preferences;

    public OmtpProviderStore(Context context) {
        preferences = context.getSharedPreferences("stack_providers", Context.MODE_PRIVATE);
    }

    /**
     * The current provider: the one last updated, else the first of the list; null when none is
     * stored.
     */
    public synchronized OmtpProviderInfo getProviderInfo() {
        List<OmtpProviderInfo> providers = getProviders();
        String current = preferences.getString(KEY_CURRENT, null);
        for (OmtpProviderInfo info : providers) {
            if (current != null && current.equals(info.getProviderName())) {
                return info;
            }
        }
        return providers.isEmpty() ? null : providers.get(0);
    }

    public synchronized List<OmtpProviderInfo> getProviders() {
        List<OmtpProviderInfo> providers = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(KEY_PROVIDERS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                providers.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            LOG.warnWithThrowable("getProviders() : unreadable providers, none returned", e);
            providers.clear();
        }
        return providers;
    }

    /**
     * Stores the provider (in place of the one of the same name) and makes it the current one.
     */
    public synchronized boolean update(OmtpProviderInfo info) {
        if (info == null) {
            return false;
        }
        List<OmtpProviderInfo> providers = getProviders();
        boolean replaced = false;
        for (int i = 0; i < providers.size(); i++) {
            if (sameName(providers.get(i), info)) {
                providers.set(i, info);
                replaced = true;
            }
        }
        if (!replaced) {
            providers.add(info);
        }
        return save(providers, info.getProviderName());
    }

    /**
     * Removes the provider of the same name; false when none was stored.
     */
    public synchronized boolean remove(OmtpProviderInfo info) {
        if (info == null) {
            return false;
        }
        List<OmtpProviderInfo> providers = getProviders();
        List<OmtpProviderInfo> kept = new ArrayList<>();
        for (OmtpProviderInfo stored : providers) {
            if (!sameName(stored, info)) {
                kept.add(stored);
            }
        }
        if (kept.size() == providers.size()) {
            return false;
        }
        String current = preferences.getString(KEY_CURRENT, null);
        return save(kept, current != null && current.equals(info.getProviderName()) ? null : current);
    }

    /**
     * Replaces the stored providers with the list. The current provider stays current if the
     * list holds it.
     */
    public synchronized boolean updateList(ArrayList<OmtpProviderInfo> list) {
        if (list == null) {
            return false;
        }
        String current = preferences.getString(KEY_CURRENT, null);
        boolean keepCurrent = false;
        for (OmtpProviderInfo info : list) {
            keepCurrent |= current != null && current.equals(info.getProviderName());
        }
        return save(list, keepCurrent ? current : null);
    }

    private static boolean sameName(OmtpProviderInfo a, OmtpProviderInfo b) {
        return a.getProviderName() == null ? b.getProviderName() == null
                : a.getProviderName().equals(b.getProviderName());
    }

    private boolean save(List<OmtpProviderInfo> providers, String current) {
        JSONArray array = new JSONArray();
        try {
            for (OmtpProviderInfo info : providers) {
                array.put(toJson(info));
            }
        } catch (JSONException e) {
            LOG.warnWithThrowable("save() : providers not stored", e);
            return false;
        }
        return preferences.edit()
                .putString(KEY_PROVIDERS, array.toString())
                .putString(KEY_CURRENT, current)
                .commit();
    }

    private static JSONObject toJson(OmtpProviderInfo info) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("providerName", info.getProviderName());
        json.put("clientType", info.getClientType());
        json.put("protocolVersion", info.getProtocolVersion() != null ? info.getProtocolVersion().name() : null);
        json.put("smsNumber", info.getSmsNumber());
        json.put("port", info.getPort());
        json.put("voicemailNumber", info.getVoicemailNumber());
        json.put("secondaryNumber", info.getSecondaryNumber());
        json.put("dateFormat", info.getDateFormat());
        json.put("secure", info.isSecure());
        return json;
    }

    private static OmtpProviderInfo fromJson(JSONObject json) {
        String version = json.optString("protocolVersion", null);
        return new OmtpProviderInfo.Builder()
                .setProviderName(json.optString("providerName", null))
                .setClientType(json.optString("clientType", null))
                .setProtocolVersion(version != null ? ProtocolVersion.valueOf(version) : null)
                .setSmsNumber(json.optString("smsNumber", null))
                .setPort((short) json.optInt("port"))
                .setVoicemailNumber(json.optString("voicemailNumber", null))
                .setSecondaryNumber(json.optString("secondaryNumber", null))
                .setDateFormat(json.optString("dateFormat", null))
                .setSecure(json.optBoolean("secure"))
                .build();
    }
}
