/*
 * Flattens a list of AppList groups into one rows list that mixes AppList headers and AppInfo
 * entries, and serves it to a RecyclerView. getItemViewType maps each row to code 1 or 2,
 * onCreateViewHolder inflates the matching layout, and each holder's bind reads its own row back
 * out of rows by position. App rows check at bind time whether the package is installed, which
 * decides whether the main button launches the app or opens its store page. They load the icon
 * through the shared Volley ImageLoader and report opens, store visits and shares to
 * AppsPlusManager's stat listener and markers. The adapter-level lastShareTime throttles share
 * taps across all rows.
 */
package com.orange.essentials.appsplus.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.snackbar.Snackbar;
import com.orange.essentials.appsplus.AppsPlusDrawables;
import com.orange.essentials.appsplus.AppsPlusIds;
import com.orange.essentials.appsplus.AppsPlusLayouts;
import com.orange.essentials.appsplus.AppsPlusStrings;
import com.orange.essentials.appsplus.log.AppsPlusLogger;
import com.orange.essentials.appsplus.manager.AppsPlusManager;
import com.orange.essentials.appsplus.manager.PackageUtils;
import com.orange.essentials.appsplus.model.AppInfo;
import com.orange.essentials.appsplus.model.AppList;
import com.orange.essentials.appsplus.network.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class AppsPlusAdapter extends RecyclerView.Adapter<AppsPlusAdapter.BaseViewHolder> {

    /**
     * Flattened display list in adapter-position order; each element is either an AppList header
     * or an AppInfo app row.
     */
    private final List<Object> rows = new ArrayList<>();
    private ArrayList<AppList> sourceItems;
    /**
     * Time in ms of the last accepted share tap. It is kept on the adapter, not the holder, so the
     * 1.2 s throttle covers taps on different rows too.
     */
    private long lastShareTime = 0;

    public AppsPlusAdapter(ArrayList<AppList> items) {
        setSourceItems(items);
    }

    /**
     * Rebuilds rows from sourceItems in order. A group whose source equals "section" adds itself
     * as a header and then its apps; any other group adds only its apps. Example: [section A with
     * 2 apps, group B with 1 app] gives rows [A, app, app, app] and a count of 4. A null
     * sourceItems leaves zero rows.
     */
    private void refreshRows() {
        AppsPlusLogger.info("AppsPlusAdapter - Refreshing adapter data");
        // Clearing first stops a repeated call from appending the same rows twice.
        this.rows.clear();
        if(sourceItems == null) {
            return;
        }
        for (AppList session : sourceItems) {
            if (session.source.equals("section")) {
                rows.add(session);
            }
            // Apps of a non-section group are added with no header of their own, so they follow
            // the previous group's rows directly.
            rows.addAll(session.apps);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // onCreateViewHolder returns null for any view type other than 1 or 2, so a holder can
        // arrive here as null.
        if (holder != null) {
            holder.bind(position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        BaseViewHolder holder = null;
        // These cases must match the codes from getItemViewType; any other type leaves holder
        // null.
        switch (type) {
            case 1:
                View viewSession = LayoutInflater.from(parent.getContext()).inflate(AppsPlusLayouts.layoutSession, parent, false);
                holder = new SessionViewHolder(viewSession);
                break;
            case 2:
                View viewApp = LayoutInflater.from(parent.getContext()).inflate(AppsPlusLayouts.layoutApp, parent, false);
                holder = new AppViewHolder(viewApp);
                break;
        }
        return holder;
    }

    /**
     * Replaces the source groups and rebuilds rows at once. A null list is accepted and gives zero
     * rows.
     */
    public void setSourceItems(ArrayList<AppList> sourceItems) {
        this.sourceItems = sourceItems;
        refreshRows();
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for an AppList header, 2 for an AppInfo row and 0 for anything else.
        // onCreateViewHolder depends on these exact codes.
        Object object = rows.get(position);
        if (object instanceof AppList) {
            return 1;
        } else if (object instanceof AppInfo) {
            return 2;
        }
        return 0;
    }

    /**
     * Common base so onBindViewHolder can pass just the position; each subclass casts
     * rows.get(position) to its own row type.
     */
    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    private class SessionViewHolder extends BaseViewHolder {
        private final TextView sessionTitleView;

        public SessionViewHolder(View itemView) {
            super(itemView);

            sessionTitleView = itemView.findViewById(AppsPlusIds.sessionTitleId);
        }

        @Override
        public void bind(int position) {
            // The cast holds because only AppList rows get view type 1, and only type 1 creates
            // this holder.
            AppList session = (AppList) rows.get(position);

            AppsPlusLogger.info("AppsPlusAdapter - Showing Session - App list Session: " + session.title);

            sessionTitleView.setText(session.title);
        }
    }

    private class AppViewHolder extends BaseViewHolder {
        private final TextView titleView;
        private final TextView descriptionView;
        private final NetworkImageView iconView;
        private final Button installButton;
        private final Button shareButton;
        private final CardView cardView;
        /**
         * Set again on every bind from the package check. The click listener reads this field when
         * tapped, so it sees the value from the latest bind.
         */
        private Boolean installed;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.installed = false;

            titleView = itemView.findViewById(AppsPlusIds.titleId);
            descriptionView = itemView.findViewById(AppsPlusIds.descriptionId);
            iconView = itemView.findViewById(AppsPlusIds.iconId);
            shareButton = itemView.findViewById(AppsPlusIds.shareId);
            installButton = itemView.findViewById(AppsPlusIds.installId);
            cardView = itemView.findViewById(AppsPlusIds.cardId);
        }

        /**
         * Reports the share to the stat listener first, then opens a system chooser for a
         * plain-text ACTION_SEND carrying the app's label. The stat is sent even when the chooser
         * then fails, which shows the share error snackbar.
         */
        private void shareApp(final AppInfo app) {
            String title = itemView.getContext().getString(AppsPlusStrings.shareLabel);
            String text = app.getLabel(itemView.getContext());

            AppsPlusManager.getInstance().getStatListener().onAppShared(app);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);

            try {
                Intent chooser = Intent.createChooser(intent, title);
                itemView.getContext().startActivity(chooser);
                AppsPlusLogger.info("AppsPlusAdapter - Share button tap: open sharing chooser - success - app: " + app.name);
            } catch (Exception e) {
                showErrorSnackbar(AppsPlusStrings.shareErrorMessage);
                AppsPlusLogger.info("AppsPlusAdapter - Share button tap: open sharing chooser - failed - app: " + app.name);
            }
        }

        /**
         * First treats app.version as the store link URI. If no activity handles it, it retries
         * with a market details URI built from app.name. Any other exception from the first
         * attempt skips that retry and goes straight to the install error snackbar.
         */
        private void openInStore(final AppInfo app) {
            try {
                itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.version)));
                AppsPlusLogger.info("AppsPlusAdapter - Install button tap - Store redirection success - Link: " + app.version);

            } catch (ActivityNotFoundException e) {
                // Fallback
                try {
                    itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.name)));
                    AppsPlusLogger.info("AppsPlusAdapter - Install button tap - Store redirection success - Link: market://details?id=" + app.name);
                } catch (Exception fallbackError) {
                    showErrorSnackbar(AppsPlusStrings.installErrorMessage);
                    AppsPlusLogger.error("AppsPlusAdapter - Install button tap - Store redirection failed - App: " + app.name);
                }

            } catch (Exception e) {
                showErrorSnackbar(AppsPlusStrings.installErrorMessage);
                AppsPlusLogger.error("AppsPlusAdapter - Install button tap - Store redirection failed - App: " + app.name);
            }
        }

        /**
         * Long snackbar saying the app is disabled, with a settings action. The action opens that
         * package's details screen, and if no activity handles that, the general application list
         * settings; the second launch is not wrapped in a try.
         */
        private void showDisabledSnackbar(final String packageName) {
            Snackbar snackbar = Snackbar.make(itemView, AppsPlusStrings.appDisabledMessage, Snackbar.LENGTH_LONG);

            snackbar.setAction(AppsPlusStrings.settingsAction, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // ACTION_APPLICATION_DETAILS_SETTINGS picks the app from a package: scheme
                        // URI.
                        intent.setData(Uri.parse("package:" + packageName));
                        itemView.getContext().startActivity(intent);
                        AppsPlusLogger.info("AppsPlusAppsPlusAdapter - App disabled SnackBar: open application details settings - success - app: " + packageName );

                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        itemView.getContext().startActivity(intent);
                        AppsPlusLogger.info("AppsPlusAppsPlusAdapter - App disabled SnackBar: open application details settings - failed (opening generic settings instead) - app: " + packageName );
                    }
                }
            }).show();
        }

        private void showErrorSnackbar(int messageId) {
            Snackbar snackbar = Snackbar.make(itemView, messageId, Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        @Override
        public void bind(int position) {
            // The cast holds because only AppInfo rows get type 2. app is final so the listeners
            // created below capture this row's app; they are replaced on every bind.
            final AppInfo app = (AppInfo) AppsPlusAdapter.this.rows.get(position);
            AppsPlusLogger.info("AppsPlusAdapter - Showing Application - App: " + app.name);

            titleView.setText(app.author);
            descriptionView.setText(app.description);

            cardView.setContentDescription(app.author);
            iconView.setContentDescription(app.author);
            shareButton.setContentDescription(itemView.getContext().getString(AppsPlusStrings.shareLabel) + " " + app.author);

            // Checking on every bind lets the button label follow installs or removals once the
            // row is bound again.
            this.installed = PackageUtils.isAppInstalled(itemView.getContext(), app.name);
            if (this.installed) {
                installButton.setText(AppsPlusStrings.openLabel);
                installButton.setContentDescription(itemView.getContext().getString(AppsPlusStrings.openLabel) + " " + app.author);
            } else {
                installButton.setText(AppsPlusStrings.installLabel);
                installButton.setContentDescription(itemView.getContext().getString(AppsPlusStrings.installLabel) + " " + app.author);
            }

            // The icon is requested only for a non-empty URL. The default and error images both
            // use the same app icon drawable.
            if (app.iconUrl != null && !app.iconUrl.equals("")) {
                ImageLoader imageLoader = RequestManager.getInstance(itemView.getContext()).getImageLoader();
                iconView.setImageUrl(app.iconUrl, imageLoader);
                iconView.setDefaultImageResId(AppsPlusDrawables.appIcon);
                iconView.setErrorImageResId(AppsPlusDrawables.appIcon);
            }

            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppsPlusLogger.info("AppsPlusAdapter - Install/open button tap - App: " + app.name);
                    if (installed) {
                        // Any exception from starting this intent, whatever its cause, is handled
                        // below by checking whether the package is disabled.
                        Intent intent = itemView.getContext().getPackageManager().getLaunchIntentForPackage(app.name);

                        try {
                            itemView.getContext().startActivity(intent);
                            AppsPlusLogger.info("AppsPlusAdapter - Open App tap - Success - App: " + app.name);

                        } catch (Exception e) {
                            if(PackageUtils.isAppDisabled(itemView.getContext(), app.name)) {
                                showDisabledSnackbar(app.name);
                                AppsPlusLogger.info("AppsPlusAdapter - Open App tap failed - App is disabled: " + app.name );
                            } else {
                                showErrorSnackbar(AppsPlusStrings.openErrorMessage);
                                AppsPlusLogger.info("AppsPlusAdapter - Open App tap failed - Unknown error - App: " + app.name);
                            }
                        }

                        // onAppOpened is reported whether or not the launch above succeeded.
                        AppsPlusManager.getInstance().getStatListener().onAppOpened(app);

                    } else {
                        openInStore(app);
                        AppsPlusManager.getInstance().sendMarkerWithValue("store", app.name);
                        AppsPlusManager.getInstance().getStatListener().onStoreOpened(app);
                    }
                }
            });

            // A card tap goes to the store even for an installed app.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppsPlusLogger.info("AppsPlusAdapter - Card Tap - App: " + app.name);
                    openInStore(app);
                    AppsPlusManager.getInstance().sendMarkerWithValue("store", app.name);
                    AppsPlusManager.getInstance().getStatListener().onStoreOpened(app);
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppsPlusLogger.info("AppsPlusAdapter - Share button tap - App: " + app.name);
                    // Example: taps at 10000 ms and 10900 ms; the second is dropped since 900 <
                    // 1200, and a tap at 11300 ms is accepted since 1300 >= 1200.
                    long currentTime = System.currentTimeMillis();
                    // ignore repeated taps within 1.2 seconds
                    if ((currentTime - lastShareTime) < 1200L) {
                        return;
                    }
                    // Only accepted taps move the window, so a burst of taps is measured from the
                    // last share that went through.
                    lastShareTime = currentTime;
                    shareApp(app);
                    // The shared marker is sent after shareApp returns, even if opening the
                    // chooser failed.
                    AppsPlusManager.getInstance().sendMarkerWithValue("shared", app.name);
                }
            });
        }
    }
}
