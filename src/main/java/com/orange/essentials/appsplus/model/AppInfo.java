/*
 * A serializable record of one app, with empty non-null defaults, an HTML-stripped description and
 * a display label.
 */
package com.orange.essentials.appsplus.model;

import android.content.Context;
import android.text.Html;

import com.orange.essentials.appsplus.AppsPlusStrings;

import java.io.Serializable;
import java.util.Date;

public class AppInfo implements Serializable {
    public String type;
    public String author;
    public String name;
    public String iconUrl;
    public String version;
    public String description;
    public Date date;

    public AppInfo() {
        this.type = "application";
        author = "";
        name = "";
        iconUrl = "";
        version = "";
        description = "";
        date = new Date();
    }

    public void setDescription(String description) {
        // Html.fromHtml drops markup and decodes entities, so the 400-character cap applies to the
        // visible text; any longer text is cut at character 400.
        this.description = Html.fromHtml(description).toString();
        if (this.description.length() > 400) {
            this.description = this.description.substring(0, 400);
        }
    }

    public String getLabel(Context context) {
        // Set the label
        String appLabel;
        // An empty author counts as missing. In both branches a space and the version follow, so
        // an author with version 2.1 yields the author label followed by " 2.1".
        if (author != null && !author.equalsIgnoreCase("")) {
            appLabel = context.getString(AppsPlusStrings.labelWithAuthor, author);
            appLabel += " " + version;
        } else {
            appLabel = context.getString(AppsPlusStrings.labelWithoutAuthor);
            appLabel += " " + version;
        }
        return appLabel;
    }
}
