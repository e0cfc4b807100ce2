/*
 * Gathers the R.id values the about screens look up, grouped by the layout that holds each view.
 * The about code refers to views only through these constants.
 */
package com.orange.settings.about;

import com.orange.vvm.R;

/**
 * View ids of the about layouts (AboutLayouts).
 */
public final class ViewIds {

    // page (AboutLayouts.layoutContainer)
    public static final int containerId = R.id.containerId;
    public static final int webViewId = R.id.webViewId;
    public static final int improveLayoutId = R.id.improveLayoutId;
    public static final int switchId = R.id.switchId;
    // menu (AboutLayouts.layoutSwitchRow) and its rows (AboutLayouts.layoutTabPage)
    public static final int listLayout = R.id.listLayout;
    public static final int itemLayout = R.id.itemLayout;
    public static final int itemTitle = R.id.itemTitle;
    public static final int titleView = R.id.titleView;
    public static final int versionView = R.id.versionView;
    public static final int switchRow = R.id.switchRow;
    // container (AboutLayouts.layoutFragment)
    public static final int menuContainer = R.id.menuContainer;
    public static final int secondaryContainer = R.id.secondaryContainer;
}
