/*
 * Shows the app list in an auto-fitting grid with a progress spinner, an empty view and a
 * no-connection snackbar, and acts as the AppListListener that AppsPlusManager calls back.
 * onCreateView inflates the layout and finds the views, then onActivityCreated builds the grid and
 * an empty adapter. onStart asks the manager for the list only while the adapter holds no items.
 * onAppListReceived fills the adapter, and refreshUi swaps the spinner for the list or the empty
 * view. A connectivity receiver is registered from onNetworkStateChanged and unregistered on
 * update requests and in onStop, with receiverRegistered as the shared guard.
 */
package com.orange.essentials.appsplus.adapter;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.orange.essentials.appsplus.AppsPlusAttributes;
import com.orange.essentials.appsplus.AppsPlusIds;
import com.orange.essentials.appsplus.AppsPlusLayouts;
import com.orange.essentials.appsplus.AppsPlusStrings;
import com.orange.essentials.appsplus.callback.AppListListener;
import com.orange.essentials.appsplus.log.AppsPlusLogger;
import com.orange.essentials.appsplus.manager.AppsPlusManager;
import com.orange.essentials.appsplus.manager.AppsPlusNetworkChangeReceiver;
import com.orange.essentials.appsplus.model.AppList;
import com.orange.vvm.R;

import java.util.ArrayList;

public class AppsPlusFragment extends Fragment implements AppListListener {

    /**
     * Built with this fragment as its listener; it is registered with the context only once
     * onNetworkStateChanged sees state 1 while the fragment is visible.
     */
    private final AppsPlusNetworkChangeReceiver networkReceiver = new AppsPlusNetworkChangeReceiver(this);
    private View rootView;
    private View emptyView;
    private View progressView;
    private RecyclerView recyclerView;
    private AppsPlusAdapter adapter;
    /**
     * Guards against registering or unregistering twice. Set only after a successful register, and
     * cleared after a successful unregister and in onStop.
     */
    private boolean receiverRegistered = false;

    /**
     * Reads colorAccent through a styled-attribute array, returning 0 if no colour is found, and
     * recycles the array before returning.
     */
    private int getAccentColor() {
        TypedValue typedValue = new TypedValue();
        TypedArray a = getContext().obtainStyledAttributes(typedValue.data,
                new int[]{R.attr.colorAccent});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * The spinner is always hidden. An empty adapter shows the empty view and hides the grid;
     * otherwise the grid is shown. It must run after the adapter holds the new items, because it
     * decides on getItemCount.
     */
    private void refreshUi() {
        AppsPlusLogger.info("AppsPlusFragment - RefreshUI");
        progressView.setVisibility(View.GONE);
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void registerNetworkReceiver() {
        if (!receiverRegistered) {
            try {
                // If registration throws, the flag stays false, so a later state change can try
                // again.
                getContext().registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                receiverRegistered = true;
                AppsPlusLogger.info("AppsPlusFragment - Register AppsPlusConnectivityChangeReceiver - Success");
            } catch (Exception e) {
                AppsPlusLogger.error("AppsPlusFragment - Register AppsPlusConnectivityChangeReceiver - Failed: " + e);
            }
        }
    }

    @Override
    public void onNetworkStateChanged(int state) {
        // The snackbar is shown on every call while the fragment is visible, whatever the state
        // value.
        if (this.isVisible()) {
            final AppListListener listener = this;
            showNoInternetSnackbar(listener);
        }
        // Registration happens only for state 1, only while visible and only if not yet
        // registered; the class lock serialises it across all instances.
        if (!receiverRegistered && state == 1 && this.isVisible()) {
            synchronized (AppsPlusFragment.class) {
                registerNetworkReceiver();
            }
        }
    }

    // Shows a snackbar whose retry action requests the app list again
    private void showNoInternetSnackbar(final AppListListener listener) {
        Snackbar.make(rootView, AppsPlusStrings.noInternetMessage, Snackbar.LENGTH_LONG)
                .setAction(AppsPlusStrings.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry passes the fragment itself, so the result comes back through
                        // onAppListReceived.
                        AppsPlusManager.getInstance().refreshAppList(listener);
                    }
                })
                .show();
        AppsPlusLogger.info("AppsPlusFragment - SnackBar Internet Error showed");
    }

    /**
     * A failure is only logged. The flag is reset here after a successful unregister, and in onStop.
     */
    private void unregisterNetworkReceiver() {
        if (receiverRegistered) {
            try {
                getContext().unregisterReceiver(networkReceiver);
                receiverRegistered = false;
                AppsPlusLogger.info("AppsPlusFragment - Unregister AppsPlusConnectivityChangeReceiver - Success");
            } catch (Exception e) {
                AppsPlusLogger.error("AppsPlusFragment - Unregister AppsPlusConnectivityChangeReceiver - Failed: " + e);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = getContext();
        recyclerView = rootView.findViewById(AppsPlusIds.recyclerView);
        // Column width is in dp: a grid 1280 dp wide gets 1280 / 320 = 4 columns.
        final GridLayoutManager layoutManager = new AutoFitGridLayoutManager(context, 320);
        layoutManager.setSpanSizeLookup(new AutoFitGridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 3 columns, a type 1 item fills all 3 cells of its row and a type 2 item
                // takes one cell.
                switch (adapter.getItemViewType(position)) {
                    case 1:
                        return layoutManager.getSpanCount();
                    case 2:
                        return 1;
                    default:
                        return -1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Created without source items; onAppListReceived supplies them later through
        // setSourceItems.
        adapter = new AppsPlusAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppsPlusLayouts.layoutAppExtra, container, false);
        // Records a viewList marker with the manager each time the view is created.
        AppsPlusManager.getInstance().sendMarker("viewList");
        emptyView = rootView.findViewById(AppsPlusIds.emptyView);

        progressView = rootView.findViewById(AppsPlusIds.progressContainer);
        ProgressBar progressBar = progressView.findViewById(AppsPlusIds.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_IN);
        return rootView;
    }

    @Override
    public void onResume() {
        // Redraws all items from the adapter's current data before the fragment resumes.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is requested only when nothing is loaded yet, so a restart that already has
        // items keeps them without a new fetch.
        if (adapter.getItemCount() == 0) {
            progressView.setVisibility(View.VISIBLE);
            AppsPlusManager.getInstance().refreshAppList(this);
        }
        AppsPlusLogger.info("AppsPlusFragment - onStart - Request Apps Plus List refresh");
    }

    @Override
    public void onStop() {
        unregisterNetworkReceiver();
        // The flag is cleared even if unregistering failed, so the next state change can register
        // afresh.
        receiverRegistered = false;
        super.onStop();
    }

    // New AppList received
    @Override
    public void onAppListReceived(ArrayList<AppList> appListResponse, boolean isFallback) {
        AppsPlusLogger.info("AppsPlusFragment - new AppList received");
        // Items are set before refreshUi so that its empty check sees the new count; isFallback is
        // not used here.
        adapter.setSourceItems(appListResponse);
        refreshUi();
        adapter.notifyDataSetChanged();
    }

    // If AppList update is requested
    @Override
    public void onAppListUpdateRequested() {
        AppsPlusLogger.info("AppsPlusFragment - onRequestAppListUpdate");

        // The spinner stays visible until the next onAppListReceived hides it through refreshUi.
        progressView.setVisibility(View.VISIBLE);
        unregisterNetworkReceiver();
    }
}
