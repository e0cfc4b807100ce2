/*
 * Builds a ViewModelProvider factory that carries the constructor dependencies for one ViewModel
 * class. Each static create...Factory method stores the target class plus its dependencies in a
 * fixed positional order. getModelForFragment or getModelForActivity then asks ViewModelProviders
 * for that class. When no instance is stored yet, the provider calls create, which matches the
 * requested class and casts the stored arguments back by position. The argument order in each
 * factory method must therefore match the order its branch in create reads them, or a
 * ClassCastException surfaces at creation time.
 */
package io.didomi.sdk.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import io.didomi.sdk.AppConfig;
import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.VendorRepository;
import io.didomi.sdk.config.ConfigLoader;
import io.didomi.sdk.consentui.AdditionalDataProcessingViewModel;
import io.didomi.sdk.consentui.ConsentViewModel;
import io.didomi.sdk.consentui.ItemViewModel;
import io.didomi.sdk.consentui.PurposesViewModel;
import io.didomi.sdk.event.EventBus;
import io.didomi.sdk.legaltype.DisclosureViewModel;
import io.didomi.sdk.legaltype.LegIntViewModel;
import io.didomi.sdk.legaltype.VendorDisclosureFormatter;
import io.didomi.sdk.legaltype.VendorsViewModel;
import io.didomi.sdk.notice.BaseViewModel;
import io.didomi.sdk.tv.notice.NoticeViewModel;
import io.didomi.sdk.notice.UIStateRepository;
import io.didomi.sdk.user.UserIdStore;
import io.didomi.sdk.userinfo.UserInformationViewModel;

public class ViewModelFactory<ModelType extends ViewModel> extends ViewModelProvider.NewInstanceFactory {

    /**
     * The class the getModel methods request from the provider; create itself branches on its
     * parameter, not on this field.
     */
    private final Class<ModelType> modelClass;
    /**
     * Dependencies in the order the matching create branch reads them; an index past the end
     * throws ArrayIndexOutOfBoundsException.
     */
    private final Object[] arguments;

    /**
     * Private, so instances come only from the typed static methods that fix each class's argument
     * order.
     */
    private ViewModelFactory(Class<ModelType> modelClass, Object... arguments) {
        this.modelClass = modelClass;
        this.arguments = arguments;
    }

    /**
     * Pairs BaseViewModel with loader, event bus and languages helper at indexes 0 to 2.
     */
    public static ViewModelFactory<BaseViewModel> createDialogStateFactory (
            ConfigLoader configurationRepository,
            EventBus eventBus,
            LanguagesHelper languagesHelper) {
        return new ViewModelFactory<>(BaseViewModel.class, configurationRepository, eventBus, languagesHelper);
    }

    /**
     * ItemViewModel takes the same three dependencies, in the same order, as BaseViewModel.
     */
    public static ViewModelFactory<ItemViewModel> createTabStateFactory (
            ConfigLoader configurationRepository,
            EventBus eventBus,
            LanguagesHelper languagesHelper) {
        return new ViewModelFactory<>(ItemViewModel.class, configurationRepository, eventBus, languagesHelper);
    }
    /**
     * DisclosureViewModel has a VendorRepository at index 1 where the BaseViewModel trio has an
     * EventBus.
     */
    public static ViewModelFactory<DisclosureViewModel> createDetailFactory (
            ConfigLoader configurationRepository,
            VendorRepository vendorRepository,
            LanguagesHelper languagesHelper) {

        return new ViewModelFactory<>(DisclosureViewModel.class,
                configurationRepository, vendorRepository, languagesHelper);
    }
    /**
     * ConsentViewModel needs six dependencies, with the vendor repository at index 2, ahead of the
     * languages helper.
     */
    public static ViewModelFactory<ConsentViewModel> createNoticeFactory(
            ConfigLoader configurationRepository,
            EventBus eventBus,
            VendorRepository vendorRepository,
            LanguagesHelper languagesHelper,
            AppConfig appConfig,
            ContextHelper contextHelper) {

        return new ViewModelFactory<>(ConsentViewModel.class,
                configurationRepository, eventBus, vendorRepository, languagesHelper, appConfig, contextHelper);
    }

    /**
     * NoticeViewModel adds a UIStateRepository at index 3 after the BaseViewModel trio.
     */
    public static ViewModelFactory<NoticeViewModel> createDetailStateFactory (
            ConfigLoader configurationRepository,
            EventBus eventBus,
            LanguagesHelper languagesHelper,
            UIStateRepository uiStateRepository) {

        return new ViewModelFactory<>(NoticeViewModel.class, configurationRepository, eventBus, languagesHelper, uiStateRepository);
    }

    /**
     * AdditionalDataProcessingViewModel reads indexes 0 to 2 as loader, event bus and languages
     * helper.
     */
    public static ViewModelFactory<AdditionalDataProcessingViewModel> createPanelFactory(
            ConfigLoader configurationRepository,
            EventBus eventBus,
            LanguagesHelper languagesHelper) {

        return new ViewModelFactory<>(AdditionalDataProcessingViewModel.class,
                configurationRepository, eventBus, languagesHelper);
    }


    /**
     * VendorDisclosureFormatter is built from the same three arguments, in the same order, as
     * DisclosureViewModel.
     */
    public static ViewModelFactory<VendorDisclosureFormatter> createVendorFactory(
            ConfigLoader configurationRepository,
            VendorRepository vendorRepository,
            LanguagesHelper languagesHelper) {

        return new ViewModelFactory<>(VendorDisclosureFormatter.class,
                configurationRepository, vendorRepository, languagesHelper);
    }
    /**
     * PurposesViewModel takes the six arguments in ConsentViewModel's order.
     */
    public static ViewModelFactory<PurposesViewModel> createPreferenceFactory(
            ConfigLoader configurationRepository,
            EventBus eventBus,
            VendorRepository vendorRepository,
            LanguagesHelper languagesHelper,
            AppConfig appConfig,
            ContextHelper contextHelper) {

        return new ViewModelFactory<>(PurposesViewModel.class,
                configurationRepository, eventBus, vendorRepository, languagesHelper, appConfig, contextHelper);
    }

    /**
     * Six arguments are stored, but the LegIntViewModel branch in create reads only the first
     * four, so appConfig and contextHelper are never passed on.
     */
    public static ViewModelFactory<LegIntViewModel> createConsentFactory(
            ConfigLoader configurationRepository,
            EventBus eventBus,
            VendorRepository vendorRepository,
            LanguagesHelper languagesHelper,
            AppConfig appConfig,
            ContextHelper contextHelper) {

        return new ViewModelFactory<>(LegIntViewModel.class,
                configurationRepository, eventBus, vendorRepository, languagesHelper, appConfig, contextHelper);
    }

    /**
     * UserInformationViewModel has its own order: loader, app config, context helper, languages
     * helper, then the user ID store, with no event bus.
     */
    public static ViewModelFactory<UserInformationViewModel> createSettingsFactory(
            ConfigLoader configurationRepository,
            AppConfig appConfig,
            ContextHelper contextHelper,
            LanguagesHelper languagesHelper,
            UserIdStore userIdStore) {

        return new ViewModelFactory<>(UserInformationViewModel.class,
                configurationRepository, appConfig, contextHelper, languagesHelper, userIdStore);
    }
    /**
     * VendorsViewModel takes loader, event bus, vendor repository and languages helper at indexes
     * 0 to 3.
     */
    public static ViewModelFactory<VendorsViewModel> createBannerFactory(
            ConfigLoader configurationRepository,
            EventBus eventBus,
            VendorRepository vendorRepository,
            LanguagesHelper languagesHelper) {

        return new ViewModelFactory<>(VendorsViewModel.class,
                configurationRepository, eventBus, vendorRepository, languagesHelper);
    }
    // region Create

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> ModelClass) {

        // Classes are compared by identity, so a subclass of a listed ViewModel matches no branch
        // and drops to the fallback below. Each branch assumes the factory came from the method
        // for that class; for example, a factory from createDetailFactory asked for BaseViewModel
        // would cast a VendorRepository to EventBus and throw.
        if (ModelClass == BaseViewModel.class) {
            return (T) new BaseViewModel(
                    (ConfigLoader) arguments[0],
                    (EventBus) arguments[1],
                    (LanguagesHelper) arguments[2]);
        }
        if (ModelClass == NoticeViewModel.class) {
            return (T) new NoticeViewModel(
                    (ConfigLoader) arguments[0],
                    (EventBus) arguments[1],
                    (LanguagesHelper) arguments[2],
                    (UIStateRepository) arguments[3]);
        }
        if (ModelClass == ConsentViewModel.class) {
            return (T) new ConsentViewModel(
                    (ConfigLoader) arguments[0],
                    (EventBus) arguments[1],
                    (VendorRepository) arguments[2],
                    (LanguagesHelper) arguments[3],
                    (AppConfig) arguments[4],
                    (ContextHelper) arguments[5]);
        }
        if (ModelClass == ItemViewModel.class) {
            return (T) new ItemViewModel(
                    (ConfigLoader) arguments[0],
                    (EventBus) arguments[1],
                    (LanguagesHelper) arguments[2]);
        }
        if (ModelClass == AdditionalDataProcessingViewModel.class) {
            return (T) new AdditionalDataProcessingViewModel(
                    (ConfigLoader) arguments[0],
                    (EventBus) arguments[1],
                    (LanguagesHelper) arguments[2]);
        }
        if (ModelClass == PurposesViewModel.class) {
            return (T) new PurposesViewModel(
                    (ConfigLoader) arguments[0],
                    (EventBus) arguments[1],
                    (VendorRepository) arguments[2],
                    (LanguagesHelper) arguments[3],
                    (AppConfig) arguments[4],
                    (ContextHelper) arguments[5]);
        }

        if (ModelClass == VendorsViewModel.class) {
            return (T) new VendorsViewModel(
                    (ConfigLoader) arguments[0],
                    (EventBus) arguments[1],
                    (VendorRepository) arguments[2],
                    (LanguagesHelper) arguments[3]);
        }
        if (ModelClass == UserInformationViewModel.class) {
            return (T) new UserInformationViewModel(
                    (ConfigLoader) arguments[0],
                    (AppConfig) arguments[1],
                    (ContextHelper) arguments[2],
                    (LanguagesHelper) arguments[3],
                    (UserIdStore) arguments[4]);
        }
        if (ModelClass == DisclosureViewModel.class) {
            return (T) new DisclosureViewModel(
                    (ConfigLoader) arguments[0],
                    (VendorRepository) arguments[1],
                    (LanguagesHelper) arguments[2]);
        }
        if (ModelClass == VendorDisclosureFormatter.class) {
            return (T) new VendorDisclosureFormatter(
                    (ConfigLoader) arguments[0],
                    (VendorRepository) arguments[1],
                    (LanguagesHelper) arguments[2]);
        }
        if (ModelClass == LegIntViewModel.class) {
            return (T) new LegIntViewModel(
                    (ConfigLoader) arguments[0],
                    (EventBus) arguments[1],
                    (VendorRepository) arguments[2],
                    (LanguagesHelper) arguments[3]);
        }

        // Any other class goes to NewInstanceFactory, which instantiates it reflectively through a
        // public no-argument constructor and fails if there is none.
        return super.create(ModelClass);
    }
    // endregion

    // region GetViewModel

    public ModelType getModelForFragment(Fragment fragment) {
        // The provider is scoped to the fragment's ViewModelStore, so repeated calls return the
        // stored instance and create runs only on the first request; a later factory with
        // different arguments is then ignored.
        return ViewModelProviders.of(fragment, this).get(modelClass);
    }

    /**
     * Scoped to the activity instead, so every caller using the same activity gets the same
     * instance.
     */
    public ModelType getModelForActivity(FragmentActivity fragmentActivity) {
        return ViewModelProviders.of(fragmentActivity, this).get(modelClass);
    }
    // endregion
}
