/*
 * Exposes the R.id values of the apps list's views as constants under this package. They cover the
 * section title and the app row's title, description, icon, share and install views, plus the
 * card, recycler, empty view and progress views.
 */
package com.orange.essentials.appsplus;

import com.orange.vvm.R;

/**
 * View ids of the apps list layouts.
 */
public final class AppsPlusIds {

    public static final int sessionTitleId = R.id.sessionTitleId;
    public static final int titleId = R.id.titleId;
    public static final int descriptionId = R.id.descriptionId;
    public static final int iconId = R.id.iconId;
    public static final int shareId = R.id.shareId;
    public static final int installId = R.id.installId;
    public static final int cardId = R.id.cardId;
    public static final int recyclerView = R.id.recyclerView;
    public static final int emptyView = R.id.emptyView;
    public static final int progressContainer = R.id.progressContainer;
    public static final int progressBar = R.id.progressBar;
}
