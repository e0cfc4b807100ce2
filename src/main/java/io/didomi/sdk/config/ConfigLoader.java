/*
 * Loads the SDK configuration in three steps and keeps the results in package-visible fields for
 * the rest of the SDK. load first obtains the app configuration from a custom URL, from an
 * endpoint URL built from the key and language, or in local-only mode. It then reads the bundled
 * master config asset, and finally downloads and parses the IAB vendor list for TCF v1 or v2. The
 * IAB version is decided from the loaded app configuration, so each later step relies on earlier
 * ones having set cachedConfig, masterConfig, vendorMapper and vendorListProcessor. Repeated loads
 * reuse any config, master config or vendor list already held, while device storage disclosures
 * are fetched separately per vendor.
 */
package io.didomi.sdk.config;

import android.app.Application;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.Log;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.model.DeviceStorageDisclosures;
import io.didomi.sdk.model.VendorTcfV1;
import io.didomi.sdk.model.VendorTcfV2;
import io.didomi.sdk.remote.GSONInterfaceAdapter;
import io.didomi.sdk.remote.RemoteFile;
import io.didomi.sdk.remote.RemoteFilesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class ConfigLoader {

    /**
     * Seven days in seconds (7 × 86400 = 604800), used as the cache duration of the downloaded IAB
     * vendor list.
     */
    private static final int CACHE_DURATION_SECONDS = (int)TimeUnit.DAYS.toSeconds(7);
    private RemoteFilesHelper remoteFilesHelper;
    private ContextHelper contextHelper;
    private String configUrl;
    private String configFileName;
    /**
     * True only when the last fresh config load took the endpoint URL branch; updateCacheState
     * copies it into the IAB active flag.
     */
    private boolean fetchedRemotely = false;
    private Boolean localOnly;
    private String endpointKey;
    private String language;

    /**
     * Set by load and kept for later loads; vendor list processing maps purpose IDs to names
     * through it.
     */
    DidomiMasterConfig masterConfig;

    /**
     * When non-null, loadIabVendorList skips the download and only reprocesses this list.
     */
    IabVendorList vendorList;

    /**
     * Recreated on every load, before the master config and vendor list are loaded.
     */
    VendorIdMapper vendorMapper;

    VendorListProcessor vendorListProcessor;

    /**
     * App configuration from the first successful loadCachedConfig; most getters here dereference
     * it, so they need load to have set it.
     */
    DidomiConfig cachedConfig;

    public ConfigLoader(RemoteFilesHelper fileHelper, ContextHelper contextHelper, String apiKey, @Nullable String configFileName, @Nullable String configUrl, @Nullable String languageFileName, Boolean localOnly, String language) {
        this.remoteFilesHelper = fileHelper;
        this.contextHelper = contextHelper;
        this.endpointKey = apiKey;
        // A null file name falls back to didomi_config.json, which is passed as the fallback file
        // of each config RemoteFile.
        this.configFileName = configFileName != null ? configFileName : "didomi_config.json";
        this.configUrl = configUrl;
        this.localOnly = localOnly;
        this.language = language;
    }

    private DidomiConfig loadCachedConfig() {
        // A config already held is returned without downloading, but its IAB active flag is
        // rewritten from the current fetchedRemotely value.
        if (cachedConfig != null) {
            updateCacheState(cachedConfig);
            return cachedConfig;
        }

        DidomiConfig config;
        RemoteFile remoteConfigFile;

        // Reset before choosing a source so that only the endpoint branch below marks the result
        // as remote.
        fetchedRemotely = false;
        if (this.configUrl != null) {
            // There is a custom configuration URL
            remoteConfigFile = new RemoteFile(this.configUrl, true, "didomi_config_cache.json", 3600, this.configFileName);
        } else if (!this.localOnly) {
            // We load the configuration from the remote endpoint
            String configUrl = this.contextHelper.buildConfigUrl(this.endpointKey, this.language);
            remoteConfigFile = new RemoteFile(configUrl, true, "didomi_config_cache.json", 3600, this.configFileName);
            fetchedRemotely = true;
        } else {
            // We load the configuration from the local cache
            remoteConfigFile = new RemoteFile(null, false, "didomi_config_cache.json", 3600, this.configFileName);
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Vendor is an interface, so this adapter tells Gson to build VendorTcfV1 objects wherever
        // a Vendor appears.
        gsonBuilder.registerTypeAdapter(Vendor.class, new GSONInterfaceAdapter<Vendor>(VendorTcfV1.class));
        String configJson = remoteFilesHelper.download(remoteConfigFile);
        // Gson returns null for a null download; updateCacheState then skips it, and load fails at
        // isIabV2Enabled with its generic configuration error.
        config = gsonBuilder.create().fromJson(configJson, DidomiConfig.class);

        updateCacheState(config);

        return config;
    }

    private IabVendorList parseVendorListV1(String vendorListJson) {
        IabVendorList loadedVendorList;
        GsonBuilder gsonBuilder = new GsonBuilder();
        loadedVendorList = gsonBuilder.registerTypeAdapter(Vendor.class, new GSONInterfaceAdapter<Vendor>(VendorTcfV1.class)).create()
                .fromJson(vendorListJson, VendorListV1.class);
        // Gson fills only the v1 sets, so the id maps that getVendors and getFeatures return are
        // built here; vendorListProcessor must already exist, which load ensures.
        vendorListProcessor.restoreMaps(((VendorListV1)loadedVendorList));
        return loadedVendorList;
    }

    private IabVendorList loadIabVendorList(boolean isIabV2Enabled) throws Exception {
        IabVendorList loadedVendorList;
        // Relative path handed to contextHelper.buildUrl, e.g. v2 when TCF v2 is on; the cache key
        // and fallback file name follow the same version.
        String vendorListUrl = "v" + (isIabV2Enabled ? "2" : "1");
        String vendorListCacheKey = isIabV2Enabled ? "didomi_iab_config_v2" : "didomi_iab_config";
        String vendorListFileName = isIabV2Enabled ? "didomi_iab_config_v2.json" : "didomi_iab_config.json";
        if (this.vendorList == null) {
            // We load the vendor list from a local cached file or from remote if configured
            String defaultVendorListJson = downloadIabVendorList(vendorListUrl, vendorListCacheKey, vendorListFileName);

            // Parse the vendor list based on the version
            if (isIabV2Enabled) {
                loadedVendorList = parseVendorListV2(defaultVendorListJson);
            } else {
                loadedVendorList = parseVendorListV1(defaultVendorListJson);
            }
        } else {
            loadedVendorList = this.vendorList;
        }

        // Process the vendor list
        vendorListProcessor.processVendorList(masterConfig, vendorMapper, loadedVendorList, isIabV2Enabled);

        return loadedVendorList;
    }

    private DidomiMasterConfig loadMasterConfigV1(Application application) throws Exception {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(DidomiMasterConfig.class, new GSONInterfaceAdapter<>(MasterConfigV1.class));
        gsonBuilder.registerTypeAdapter(Vendor.class, new GSONInterfaceAdapter<Vendor>(VendorTcfV1.class));

        // Both master config versions read this same asset; only the target class, and so which
        // JSON keys are read, differs.
        String masterConfigJson = readAsset(application, "didomi_master_config.json");
        return gsonBuilder.create()
                .fromJson(masterConfigJson, MasterConfigV1.class);
    }

    private DidomiMasterConfig loadMasterConfig(Application application, boolean isIabV2Enabled) throws Exception {
        DidomiMasterConfig loadedMasterConfig;

        // A master config from an earlier load is returned even if the IAB version has changed
        // since.
        if (masterConfig != null) {
            loadedMasterConfig = masterConfig;
        } else if (isIabV2Enabled) {
            loadedMasterConfig = loadMasterConfigV2(application);
        } else {
            loadedMasterConfig = loadMasterConfigV1(application);
        }

        return loadedMasterConfig;
    }

    private String downloadIabVendorList(String vendorListUrl, String vendorListCacheKey, String vendorListFileName) throws Exception {
        String vendorListJson;
        // Reads cachedConfig, so this must run after loadCachedConfig; an updated vendor list
        // counts as required only when IAB is also enabled.
        boolean isRequireUpdatedGvl = cachedConfig.getApp().getVendors().getIab().isEnabled()
                && cachedConfig.getApp().getVendors().getIab().isRequireUpdatedGvl();
        // The configured timeout is in seconds: 5 becomes 5000 ms, and 0 stays 0, which together
        // with a required update sets the last RemoteFile flag.
        int timeoutInMillis = cachedConfig.getApp().getVendors().getIab().getUpdateGvlTimeout() * 1000;
        // When IAB requires an updated vendor list, no fallback file name is passed. The last flag
        // is true only when it does and the timeout is 0.
        RemoteFile defaultVendorListFile = new RemoteFile(contextHelper.buildUrl(vendorListUrl), true, vendorListCacheKey, ConfigLoader.CACHE_DURATION_SECONDS, isRequireUpdatedGvl ? null : vendorListFileName, false, timeoutInMillis, (timeoutInMillis == 0) && isRequireUpdatedGvl);
        vendorListJson = remoteFilesHelper.download(defaultVendorListFile);
        // A missing vendor list aborts loading; load wraps this in its generic error.
        if (vendorListJson == null) {
            Log.warn("Unable to download the IAB vendors list");
            throw new Exception("Unable to download the IAB vendors list");
        }
        return vendorListJson;
    }

    private void updateCacheState(DidomiConfig config) {
        if (config != null) {
            // The active flag mirrors whether the config came from the built endpoint URL; a
            // custom URL or a local-only load leaves it false.
            config.getApp().getVendors().getIab().active = fetchedRemotely;
        }
    }

    private IabVendorList parseVendorListV2(String defaultVendorListJson) {
        IabVendorList loadedVendorList;
        GsonBuilder gsonBuilder = new GsonBuilder();
        loadedVendorList = gsonBuilder.registerTypeAdapter(Vendor.class, new GSONInterfaceAdapter<Vendor>(VendorTcfV2.class)).create()
                .fromJson(defaultVendorListJson, VendorListV2.class);
        // No map rebuilding is needed for v2 because Gson reads vendors and features as id-keyed
        // objects straight into the maps.
        return loadedVendorList;
    }

    private DidomiMasterConfig loadMasterConfigV2(Application application) throws Exception {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(DidomiMasterConfig.class, new GSONInterfaceAdapter<>(MasterConfigV2.class));
        gsonBuilder.registerTypeAdapter(Vendor.class, new GSONInterfaceAdapter<Vendor>(VendorTcfV1.class));

        String masterConfigJson = readAsset(application, "didomi_master_config.json");
        return gsonBuilder.create()
                .fromJson(masterConfigJson, MasterConfigV2.class);
    }

    public void loadDeviceStorage(Vendor vendor) {
        String deviceStorageUrl = vendor.getDeviceStorageDisclosureUrl();
        // Vendors without a disclosure URL keep whatever disclosures they already had.
        if (deviceStorageUrl == null) {
            return;
        }
        // No cache key, zero cache duration and no fallback file are given for disclosures.
        RemoteFile deviceStorageFile = new RemoteFile( deviceStorageUrl, true, null, 0, null);
        String deviceStorageStr = remoteFilesHelper.download(deviceStorageFile);

        Gson gson = new GsonBuilder().create();
        DeviceStorageDisclosures deviceStorageDisclosures;
        try {
            deviceStorageDisclosures = gson.fromJson(deviceStorageStr, DeviceStorageDisclosures.class);
        } catch (Exception ex) {
            // Try to prevent JSON issues in vendor disclosures
            Log.warn("Error while loading vendor device storage disclosures : " + ex);
            // Malformed JSON is logged and then handled the same as having no disclosures.
            deviceStorageDisclosures = null;
        }
        // The vendor ends up with either null or an object whose disclosures are all valid; a
        // single invalid entry discards the whole object.
        vendor.setDeviceStorageDisclosures(deviceStorageDisclosures == null || deviceStorageDisclosures.allDisclosuresValid() ? deviceStorageDisclosures : null);
    }

    public String getEndpointKey() {
        return this.endpointKey;
    }

    public DidomiConfig getCachedConfig() {
        return cachedConfig;
    }

    @Nullable
    public String getConfigUrl() {
        // Returns the base URL from the loaded app configuration, not the configUrl given to the
        // constructor, so it needs load to have run.
        return getCachedConfig().getApp().getBaseUrl();
    }

    /**
     * Get the IAB vendor list
     */
    public IabVendorList getVendorList() {
        return vendorList;
    }

    public DidomiMasterConfig getMasterConfig() {
        return masterConfig;
    }

    /**
     * Load the configuration, the master config and the IAB vendor list
     * @throws Exception if the configuration could not be loaded
     */
    public void load(Application application) throws Exception {
        try {
            // First, we load the configuration
            cachedConfig = loadCachedConfig();

            // A fresh mapper and processor on every call; the v1 parser and the processing step
            // below both use the processor.
            vendorMapper = new VendorIdMapper();
            vendorListProcessor = new VendorListProcessor();

            boolean isIabV2Enabled = isIabV2Enabled();

            // Load the master config
            masterConfig = loadMasterConfig(application, isIabV2Enabled);

            vendorList = loadIabVendorList(isIabV2Enabled);

        } catch (Exception ex) {
            // A failure in any step is logged with its cause and rethrown as a plain Exception
            // that carries only a generic message.
            Log.e("Unable to load the configuration for the Didomi SDK", ex);
            throw new Exception("Unable to load the configuration for the Didomi SDK");
        }
    }

    @Nullable
    public static String readAsset(Application application, String assetFileName) throws Exception {
        // Starts empty, so an empty asset yields an empty string.
        String assetJson = "";
        BufferedReader masterConfigReader = null;
        try {
            masterConfigReader = new BufferedReader(new InputStreamReader(application.getAssets().open(assetFileName)));
            String mLine;
            while ((mLine = masterConfigReader.readLine()) != null) {
                // Line breaks are dropped, not replaced, so the lines are joined directly.
                assetJson = assetJson.concat(mLine);
            }
        } catch (IOException e) {
            Log.e("Unable to read the configuration file", e);
            // A missing or unreadable asset is logged and rethrown as a plain Exception.
            throw new Exception("Unable to read the configuration file");
        } finally {
            if (masterConfigReader != null) {
                try {
                    masterConfigReader.close();
                } catch (IOException e) {
                    // A close failure is only logged, so the content read so far is still
                    // returned.
                    Log.e("Unable to close the stream reader for the configuration file", e);
                }
            }
        }
        return assetJson;
    }

    /**
     * Whether a vendor's details list its purposes in one section. With IAB TCF v2 they are shown by
     * legal basis (consent, legitimate interest) instead.
     */
    public boolean shouldShowVendorPurposes() {
        return !isIabV2Enabled();
    }

    public boolean isIabV1Enabled() {
        // Both version checks read cachedConfig and need IAB enabled plus that version listed;
        // whether both can be true depends on hasVersion.
        return getCachedConfig().getApp().getVendors().getIab().isEnabled() && getCachedConfig().getApp().getVendors().getIab().hasVersion(1);
    }

    public boolean isIabV2Enabled() {
        return getCachedConfig().getApp().getVendors().getIab().isEnabled() && getCachedConfig().getApp().getVendors().getIab().hasVersion(2);
    }
}
