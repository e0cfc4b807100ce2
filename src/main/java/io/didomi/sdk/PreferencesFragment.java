/*
 * A full-screen dialog fragment that shows the purpose and vendor choices in two RecyclerViews and
 * switches between them with one toggle button. onCreate takes two view models built from the SDK
 * singleton's repositories: one for purposes and the global actions, one for vendors. onCreateView
 * wires the lists and buttons and opens on the page named by the OPEN_VENDORS argument. Switch
 * changes come back through onItemClick and onPurposeClick, and row clicks through the PurposeList
 * callbacks; each rebuilds the purpose rows from the model. The showingCategory flag, set when a
 * category is opened, decides what Back and the refresh show.
 */
package io.didomi.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.vvm.R;

import io.didomi.sdk.consentui.ConsentViewModel;
import io.didomi.sdk.consentui.PurposeCategory;
import io.didomi.sdk.consentui.PurposeClickListener;
import io.didomi.sdk.event.PreferencesClickViewPurposesEvent;
import io.didomi.sdk.event.PreferencesClickViewVendorsEvent;
import io.didomi.sdk.legaltype.VendorSelection;
import io.didomi.sdk.legaltype.VendorsViewModel;
import io.didomi.sdk.switchlibrary.RMTristateSwitch;
import io.didomi.sdk.ui.ViewModelFactory;
import io.didomi.sdk.ui.helpers.AppNameViewHelper;
import io.didomi.sdk.utils.extension.FragmentKt;

import kotlin.Unit;

/**
 * The preferences screen, full screen over the notice: the purposes with their tri-state switches
 * (refuse, not chosen, accept), the partners (vendors) with theirs, and the agree-to-all,
 * disagree-to-all and save buttons, which store the choices and close the notice and this screen.
 * Back closes it without saving (or leaves a category's purposes).
 */
public class PreferencesFragment extends AppCompatDialogFragment implements PurposeClickListener, PurposeList.PurposeListCallbacks {
    private static final String TAG = "io.didomi.dialog.PREFERENCES";
    private static final String OPEN_VENDORS = "OPEN_VENDORS";

    private ConsentViewModel model;
    private VendorsViewModel vendorsModel;
    private PurposeList purposeList;
    private RecyclerView purposesView;
    private RecyclerView vendorsView;
    private Button viewVendorsButton;
    private boolean showingCategory;

    /**
     * The starting page goes in the arguments rather than a constructor, so it survives fragment
     * recreation; the TAG names the shown instance in the fragment manager.
     */
    public static PreferencesFragment show(FragmentManager fragmentManager, boolean openVendors) {
        PreferencesFragment fragment = new PreferencesFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(OPEN_VENDORS, openVendors);
        fragment.setArguments(arguments);
        fragment.show(fragmentManager, TAG);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Didomi didomi = Didomi.getInstance();
        if (savedInstanceState == null) {
            // The vendor choices are shared by the purposes and vendors models: start from the
            // stored ones.
            VendorSelection.Companion.getInstance().clearAll();
        }
        // The models are created between the reset above and the load below. When restoring from
        // saved state, both steps are skipped, so the selections made before the recreation are
        // neither cleared nor reloaded.
        model = ViewModelFactory.createNoticeFactory(didomi.getConfigurationRepository(), didomi.getEventsRepository(),
                didomi.getVendorRepository(), didomi.getLanguagesHelper(), didomi.getConsentRepository(),
                didomi.getContextHelper()).getModelForFragment(this);
        vendorsModel = ViewModelFactory.createBannerFactory(didomi.getConfigurationRepository(), didomi.getEventsRepository(),
                didomi.getVendorRepository(), didomi.getLanguagesHelper()).getModelForFragment(this);
        if (savedInstanceState == null) {
            model.loadVendorSelections();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back is consumed only on key up and only while a category is open, and it returns to the
        // top list. In every other case the listener returns false and the dialog handles Back
        // itself, which cancels it and reaches onCancel.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && showingCategory) {
                showPurposes();
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setting the layout in onStart, after the dialog has been created and shown, makes the
        // window fill the screen instead of using the theme's dialog size; getDialog() is null
        // when the fragment runs without a dialog.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.didomi_fragment_preferences, container, false);
        AppNameViewHelper.applyLogoOrName(view, model.getPurposeDescription());
        ((TextView) view.findViewById(R.id.preferences_message)).setText(model.getPreferencesMessage());

        purposesView = view.findViewById(R.id.preferences_purposes_list);
        purposesView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fragment serves as both the switch listener and the selection callbacks of the list.
        // The first item list is built here and rebuilt by showPurposes below.
        purposeList = new PurposeList(model, this, this);
        purposesView.setAdapter(purposeList);
        purposeList.setItems(model.buildItemsList(requireContext()));

        vendorsView = view.findViewById(R.id.preferences_vendors_list);
        vendorsView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The vendor adapter reads the vendors model on every count and bind, so
        // notifyDataSetChanged is enough to refresh it.
        vendorsView.setAdapter(new VendorsAdapter());

        viewVendorsButton = view.findViewById(R.id.preferences_view_vendors_button);
        viewVendorsButton.setOnClickListener(v -> {
            // The visibility of the vendors list is the only page state. The button fires the
            // event of the page it opens, then switches to that page.
            if (vendorsView.getVisibility() == View.VISIBLE) {
                model.dispatchEvent(new PreferencesClickViewPurposesEvent());
                showPurposes();
            } else {
                model.dispatchEvent(new PreferencesClickViewVendorsEvent());
                showVendors();
            }
        });

        Button agree = view.findViewById(R.id.preferences_agree_button);
        agree.setText(model.getAgreeToAllText());
        agree.setOnClickListener(v -> model.agreeToAllAndClose());
        Button disagree = view.findViewById(R.id.preferences_disagree_button);
        disagree.setText(model.getDisagreeAllText());
        disagree.setOnClickListener(v -> model.disagreeToAllAndClose());
        Button save = view.findViewById(R.id.preferences_save_button);
        save.setText(model.getSaveButtonText());
        save.setBackground(model.getPrimaryButtonBackground());
        save.setTextColor(model.getTextColor());
        save.setOnClickListener(v -> model.saveChoicesAndClose());

        // requireArguments relies on creation through show(). Choosing the initial page also sets
        // the list visibility and the button label.
        if (requireArguments().getBoolean(OPEN_VENDORS)) {
            showVendors();
        } else {
            showPurposes();
        }

        // When the SDK reports the preferences as no longer visible, the dialog closes.
        // dismissAllowingStateLoss avoids an exception if this arrives after the fragment's state
        // has been saved.
        FragmentKt.registerStateFlow(this, Didomi.getInstance().getNoticeDisplay().observePreferencesVisible(), visible -> {
            if (!visible) {
                dismissAllowingStateLoss();
            }
            return Unit.INSTANCE;
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Didomi.getInstance().hidePreferences();
    }

    private void showPurposes() {
        // Leaving a category clears the flag first, so Back is no longer consumed and
        // refreshPurposes builds the top list. The items are rebuilt from the model's current
        // state.
        showingCategory = false;
        purposeList.setItems(model.buildItemsList(requireContext()));
        purposesView.setVisibility(View.VISIBLE);
        vendorsView.setVisibility(View.GONE);
        viewVendorsButton.setText(model.getViewPartnersText());
    }

    private void showVendors() {
        // notifyDataSetChanged rebinds every vendor row, so each switch shows the vendors model's
        // current state before the list appears.
        showingCategory = false;
        vendorsView.getAdapter().notifyDataSetChanged();
        purposesView.setVisibility(View.GONE);
        vendorsView.setVisibility(View.VISIBLE);
        viewVendorsButton.setText(Didomi.getInstance().getLanguagesHelper().getTranslation("view_all_purposes").toUpperCase());
    }

    /**
     * The states of the rows follow the changed purposes (a category shows the common state of
     * its purposes).
     */
    private void refreshPurposes() {
        // Posting runs the rebuild after the switch callback that triggered it has returned, so
        // the adapter is not reset while that row's listener or a RecyclerView layout pass is
        // still running. The selected category is read at that later moment.
        purposesView.post(() -> {
            PurposeCategory category = model.getSelectedCategoryLiveData().getValue();
            purposeList.setItems(showingCategory && category != null
                    ? model.getCategoryItemsFor(category) : model.buildItemsList(requireContext()));
        });
    }

    @Override
    public void onItemClick(PurposeCategory category, int state) {
        // The model applies the category's new switch state, then the rows are redrawn.
        model.applyCategoryAction(category, state);
        refreshPurposes();
    }

    @Override
    public void onPurposeClick(Purpose purpose, int state) {
        // This follows the same path as a category switch, for a single purpose row.
        model.applyPurposeSelectionWithEvent(purpose, state);
        refreshPurposes();
    }

    @Override
    public void onPurposeSelected() {
        // Reads the purpose chosen by the row click; if none is set, nothing is shown. The alert
        // is an information dialog whose OK button only closes it.
        Purpose purpose = model.getSelectedPurposeLiveData().getValue();
        if (purpose != null) {
            new AlertDialog.Builder(requireContext())
                    .setTitle(model.getPurposeName(purpose))
                    .setMessage(model.getPurposeLabel(purpose))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onCategorySelected() {
        // Opening a category replaces the list content with its purposes in place. The flag keeps
        // later refreshes on this category and lets Back leave it.
        PurposeCategory category = model.getSelectedCategoryLiveData().getValue();
        if (category != null) {
            showingCategory = true;
            purposeList.setItems(model.getCategoryItemsFor(category));
        }
    }

    /**
     * One row per vendor: its name and its consent switch.
     */
    private class VendorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // The count and the rows come straight from the vendors model, so the list always
            // reflects its current vendors without keeping a copy.
            return vendorsModel.getVendors().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass. Rows hold no fields and
            // look up their views on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.didomi_item_vendor, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Vendor vendor = vendorsModel.getVendors().get(position);
            ((TextView) holder.itemView.findViewById(R.id.vendor_item_name)).setText(vendor.getName());
            RMTristateSwitch stateSwitch = holder.itemView.findViewById(R.id.vendor_item_switch);
            // A recycled row still carries the observer of the vendor it showed before. Removing
            // it first keeps setState and later toggles from reaching that vendor, and stops
            // observers from piling up.
            stateSwitch.removeSwitchObservers();
            stateSwitch.setState(vendorsModel.getVendorConsentState(vendor));
            stateSwitch.addSwitchObserver((switchView, state) -> {
                // Each toggle stores the vendor's new state, then tells the vendors model that a
                // vendor changed.
                vendorsModel.applyVendorStateChange(vendor, state);
                vendorsModel.notifyVendorChanged();
            });
        }
    }
}
