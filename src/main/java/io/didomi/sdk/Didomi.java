package io.didomi.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import io.didomi.sdk.callback.ConsentEventListener;
import io.didomi.sdk.config.ConfigLoader;
import io.didomi.sdk.event.ConsentChangedEvent;
import io.didomi.sdk.event.ErrorEvent;
import io.didomi.sdk.event.EventBus;
import io.didomi.sdk.event.HideNoticeEvent;
import io.didomi.sdk.event.ReadyEvent;
import io.didomi.sdk.event.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.notice.NoticeDisplay;
import io.didomi.sdk.notice.NoticeDisplayFactory;
import io.didomi.sdk.notice.UIStateRepository;
import io.didomi.sdk.ui.ConfigurationChecks;
import io.didomi.sdk.ui.helpers.LocalizedResources;
import io.didomi.sdk.user.UserIdStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Entry point of the consent SDK. initialize loads the configuration in the background (the app
 * config, the master config and the IAB vendor list: from the consent server when one is given,
 * else from the bundled assets), then dispatches a ReadyEvent, or an ErrorEvent when the
 * configuration cannot be loaded. Until then the members that need the configuration throw
 * DidomiNotReadyException.
 */
public class Didomi {
    private static Didomi instance;

    private final EventBus eventBus = new EventBus();
    private final List<Runnable> readyCallbacks = new ArrayList<>();
    private Application application;
    private volatile boolean ready;
    private ConfigLoader configLoader;
    private ContextHelper contextHelper;
    private LanguagesHelper languagesHelper;
    private VendorRepository vendorRepository;
    private AppConfig consentRepository;
    private UserIdStore userIdStore;
    private NoticeDisplay noticeDisplay;
    private final UIStateRepository uiStateRepository = new UIStateRepository();

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    /**
     * Starts loading the configuration for this application; a second call for the same
     * application does nothing.
     *
     * @param localConfigurationPath asset of the app config, "didomi_config.json" when null
     * @param remoteConfigurationURL address of the app config, or null
     * @param apiBaseUrl address of the consent server, or null to read the bundled files only
     * @param disableRemoteConfig read the app config from the cache or the assets only
     * @param languageCode language of the texts, or null for the device language
     */
    public synchronized void initialize(Application application, String apiKey, String localConfigurationPath,
                                        String remoteConfigurationURL, String apiBaseUrl, boolean disableRemoteConfig,
                                        String languageCode) {
        if (this.application == application) {
            return;
        }
        this.application = application;
        this.ready = false;
        this.contextHelper = new ContextHelper(application, apiBaseUrl);
        final ConfigLoader loader = new ConfigLoader(new io.didomi.sdk.remote.RemoteFilesHelper(application), contextHelper,
                apiKey, localConfigurationPath, remoteConfigurationURL, null, disableRemoteConfig, languageCode);
        this.configLoader = loader;
        BackgroundExecutor.getInstance().execute(() -> {
            try {
                loader.load(application);
                onConfigurationLoaded(application, loader, languageCode);
            } catch (Exception e) {
                Log.e("Unable to initialize the SDK", e);
                eventBus.dispatch(new ErrorEvent(e.getMessage()));
            }
        });
    }

    private void onConfigurationLoaded(Application application, ConfigLoader loader, String languageCode) {
        List<Runnable> callbacks;
        synchronized (this) {
            if (this.application != application) {
                return;
            }
            languagesHelper = new LanguagesHelper(loader.getCachedConfig(),
                    new LocalizedResources(application.getResources(), contextHelper, languageCode), languageCode);
            vendorRepository = new VendorRepository(loader, languagesHelper);
            vendorRepository.initVendors();
            vendorRepository.initPurposes();
            consentRepository = new AppConfig(PreferenceManager.getDefaultSharedPreferences(application), vendorRepository, loader.getCachedConfig());
            userIdStore = new UserIdStore(PreferenceManager.getDefaultSharedPreferences(application));
            noticeDisplay = new NoticeDisplayFactory(contextHelper, loader.getCachedConfig()).createNoticeDisplay();
            ready = true;
            callbacks = new ArrayList<>(readyCallbacks);
            readyCallbacks.clear();
        }
        eventBus.dispatch(new ReadyEvent());
        for (Runnable callback : callbacks) {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Runs the callback on the main thread once the SDK is ready: at once (posted) when it already
     * is, else after its ReadyEvent.
     */
    public void onReady(Runnable callback) {
        synchronized (this) {
            if (!ready) {
                readyCallbacks.add(callback);
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private void checkReady() {
        if (!ready) {
            throw new DidomiNotReadyException();
        }
    }

    public void addEventListener(ConsentEventListener listener) {
        eventBus.addListener(listener);
    }

    public void removeEventListener(ConsentEventListener listener) {
        eventBus.removeListener(listener);
    }

    public EventBus getEventsRepository() {
        return eventBus;
    }

    public ConfigLoader getConfigurationRepository() {
        return configLoader;
    }

    public ContextHelper getContextHelper() {
        return contextHelper;
    }

    public LanguagesHelper getLanguagesHelper() {
        return languagesHelper;
    }

    public VendorRepository getVendorRepository() {
        return vendorRepository;
    }

    public AppConfig getConsentRepository() {
        return consentRepository;
    }

    public UserIdStore getUserIdStore() {
        return userIdStore;
    }

    public UIStateRepository getUIStateRepository() {
        return uiStateRepository;
    }

    public NoticeDisplay getNoticeDisplay() {
        return noticeDisplay;
    }

    /**
     * The app's drawable "didomi_logo", shown on the consent screens in place of the app name; 0
     * when the app has none.
     */
    public int getLogoResourceId() {
        return application == null ? 0 : contextHelper.getDrawableId(application, "didomi_logo");
    }

    /**
     * Whether the user still has to be asked: the notice is enabled and some purpose or vendor that
     * needs consent has no stored choice (none stored yet, or the stored one expired).
     */
    public boolean shouldConsentBeCollected() throws DidomiNotReadyException {
        checkReady();
        if (!ConfigurationChecks.isNoticeRequired(configLoader, false)) {
            return false;
        }
        AppConfig.UserChoices choices = consentRepository.getUserChoices();
        for (Purpose purpose : vendorRepository.getConsentPurposes()) {
            if (!purpose.isEssential() && !choices.getEnabledPurposes().containsKey(purpose.getId())
                    && !choices.getDisabledPurposes().containsKey(purpose.getId())) {
                return true;
            }
        }
        for (Vendor vendor : vendorRepository.getVendors()) {
            if (!vendor.getPurposeIds().isEmpty() && !choices.getEnabledVendors().containsKey(vendor.getId())
                    && !choices.getDisabledVendors().containsKey(vendor.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the user consented to the purpose (essential purposes always are), false when they
     * refused it, null when they did not choose.
     */
    public Boolean getUserConsentStatusForPurpose(String purposeId) throws DidomiNotReadyException {
        checkReady();
        Purpose purpose = vendorRepository.getPurpose(purposeId);
        if (purpose != null && purpose.isEssential()) {
            return true;
        }
        AppConfig.UserChoices choices = consentRepository.getUserChoices();
        if (choices.getEnabledPurposes().containsKey(purposeId)) {
            return true;
        }
        return choices.getDisabledPurposes().containsKey(purposeId) ? Boolean.FALSE : null;
    }

    public Boolean getUserConsentStatusForVendor(String vendorId) throws DidomiNotReadyException {
        checkReady();
        AppConfig.UserChoices choices = consentRepository.getUserChoices();
        if (choices.getEnabledVendors().containsKey(vendorId)) {
            return true;
        }
        return choices.getDisabledVendors().containsKey(vendorId) ? Boolean.FALSE : null;
    }

    /**
     * Stores the user's choices; when they changed and sendEvent is set, dispatches a
     * ConsentChangedEvent. Returns whether they changed.
     */
    public boolean setUserStatus(Set<Purpose> enabledPurposes, Set<Purpose> disabledPurposes,
                                 Set<Purpose> enabledLegIntPurposes, Set<Purpose> disabledLegIntPurposes,
                                 Set<Vendor> enabledVendors, Set<Vendor> disabledVendors,
                                 Set<Vendor> enabledLegIntVendors, Set<Vendor> disabledLegIntVendors,
                                 boolean sendEvent) throws DidomiNotReadyException {
        checkReady();
        boolean changed = consentRepository.update(enabledPurposes, disabledPurposes, enabledLegIntPurposes,
                disabledLegIntPurposes, enabledVendors, disabledVendors, enabledLegIntVendors, disabledLegIntVendors);
        if (changed && sendEvent) {
            eventBus.dispatch(new ConsentChangedEvent());
        }
        return changed;
    }

    /**
     * setUserStatus by ids; unknown ids are ignored, null sets are empty.
     */
    public boolean updateConsentStatus(Set<String> enabledPurposeIds, Set<String> disabledPurposeIds,
                                       Set<String> enabledLegIntPurposeIds, Set<String> disabledLegIntPurposeIds,
                                       Set<String> enabledVendorIds, Set<String> disabledVendorIds,
                                       Set<String> enabledLegIntVendorIds, Set<String> disabledLegIntVendorIds,
                                       boolean sendEvent) throws DidomiNotReadyException {
        checkReady();
        return setUserStatus(purposes(enabledPurposeIds), purposes(disabledPurposeIds), purposes(enabledLegIntPurposeIds),
                purposes(disabledLegIntPurposeIds), vendors(enabledVendorIds), vendors(disabledVendorIds),
                vendors(enabledLegIntVendorIds), vendors(disabledLegIntVendorIds), sendEvent);
    }

    private Set<Purpose> purposes(Set<String> ids) {
        Set<Purpose> purposes = new HashSet<>();
        if (ids != null) {
            for (String id : ids) {
                Purpose purpose = vendorRepository.getPurpose(id);
                if (purpose != null) {
                    purposes.add(purpose);
                }
            }
        }
        return purposes;
    }

    private Set<Vendor> vendors(Set<String> ids) {
        Set<Vendor> vendors = new HashSet<>();
        if (ids != null) {
            for (String id : ids) {
                Vendor vendor = vendorRepository.getVendor(id);
                if (vendor != null) {
                    vendors.add(vendor);
                }
            }
        }
        return vendors;
    }

    /**
     * The notice's agree button: every purpose and vendor enabled, for consent and legitimate
     * interest.
     */
    public boolean setUserAgreeToAll() throws DidomiNotReadyException {
        checkReady();
        return setUserStatus(vendorRepository.getConsentPurposes(), new HashSet<>(), vendorRepository.getLegitimateInterestPurposes(),
                new HashSet<>(), vendorRepository.getVendors(), new HashSet<>(), vendorRepository.getLegitimateInterestVendors(),
                new HashSet<>(), true);
    }

    /**
     * The notice's disagree button: every purpose and vendor refused; legitimate interest too when
     * the notice config says so.
     */
    public boolean setUserDisagreeToAll() throws DidomiNotReadyException {
        checkReady();
        boolean denyLegInt = configLoader.getCachedConfig().getNotice().getDenyAppliesToLI();
        Set<Purpose> legIntPurposes = vendorRepository.getLegitimateInterestPurposes();
        Set<Vendor> legIntVendors = vendorRepository.getLegitimateInterestVendors();
        return setUserStatus(new HashSet<>(), vendorRepository.getConsentPurposes(),
                denyLegInt ? new HashSet<>() : legIntPurposes, denyLegInt ? legIntPurposes : new HashSet<>(),
                new HashSet<>(), vendorRepository.getVendors(),
                denyLegInt ? new HashSet<>() : legIntVendors, denyLegInt ? legIntVendors : new HashSet<>(), true);
    }

    public void showNotice(FragmentActivity activity) throws DidomiNotReadyException {
        checkReady();
        noticeDisplay.showNotice(activity);
        eventBus.dispatch(new ShowNoticeEvent());
    }

    public void hideNotice() throws DidomiNotReadyException {
        checkReady();
        if (noticeDisplay.observeNoticeVisible().getValue()) {
            noticeDisplay.hideNotice();
            eventBus.dispatch(new HideNoticeEvent());
        }
    }

    public void showPreferences(FragmentActivity activity, boolean openVendors) throws DidomiNotReadyException {
        checkReady();
        noticeDisplay.showPreferences(activity, openVendors);
    }

    public void hidePreferences() throws DidomiNotReadyException {
        checkReady();
        noticeDisplay.hidePreferences();
    }
}
