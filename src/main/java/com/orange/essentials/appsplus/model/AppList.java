/*
 * A titled, serializable group of apps; the list reference is final but its contents are mutable,
 * and source starts as unknown.
 */
package com.orange.essentials.appsplus.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AppList implements Serializable {

    public final ArrayList<AppInfo> apps;
    public String title;
    public String source;

    public AppList() {
        this.apps = new ArrayList<>();
        title = "";
        source = "unknown";
    }
}
