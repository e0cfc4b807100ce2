/*
 * Holds one process-wide About configuration: the menu pages parsed from an XML resource, the
 * layout mode, the container listener, the display name and subtitle, and the SharedPreferences
 * file that the About screens share. The static instance is created lazily by getInstanceWithMenu
 * or getInstance, so every fragment that calls them sees the same object until getInstanceWithMenu
 * replaces it. loadPages must run before any title or URL lookup, because pages stays null until
 * then. Title and URL lookups fall back to the entry at getCurrentIndex, then to an empty string.
 */
package com.orange.settings.about;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class AboutMenu {

    // One menu row: the displayed title, already resolved from a string resource when needed, and
    // the URL or action key stored with it.
    class PageEntry {
        private final String title;
        private final String url;

        PageEntry(String title, String url){
            this.title = title;
            this.url = url;
        }
    }

    // The single shared instance. getInstanceWithMenu replaces it instead of changing it, so code
    // still holding the previous object keeps using that one.
    @SuppressLint("StaticFieldLeak")
    private static AboutMenu instance = null;
    private static final Logger LOGGER = Logger.getLogger(AboutMenu.class.getName());

    private List<PageEntry> pages;
    private ESSAboutContainerFragment.ContainerListener listener = null;
    private int themeResId = -1;
    private LayoutMode mode;
    private String appName = "application name";
    private String subtitle = "" ;
    private SharedPreferences prefs;

    // Layout of the menu and its content
    public enum LayoutMode {
        PORTRAIT(0), /*Menu displayed in portrait orientation > always*/
        LANDSCAPE(1), /*Menu displayed in landscape orientation > always*/
        SWITCH_SMARTPHONE(2), /*Single pane, orientation left to the device*/
        SWITCH_TABLET(3); /*Layout follows the device orientation*/

        private final int code;
        LayoutMode(int code) {
            this.code = code;
        }

        /**
         * Linear search over the four constants by their code. For example, fromCode(2) returns
         * SWITCH_SMARTPHONE, while a code outside 0 to 3 throws IllegalArgumentException.
         */
        static LayoutMode fromCode(int c) {
            for(LayoutMode a: LayoutMode.values()) {
                if(a.code == c) {
                    return a;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    // Creates the instance on first use with no listener and PORTRAIT mode; later calls ignore the
    // context and return the same object.
    public static AboutMenu getInstance(final Context context) {
        if (instance == null) {
            instance = new AboutMenu(context, null, -1, null);
        }
        return instance;
    }

    // Keeps the existing instance only when its theme id equals the argument; otherwise a new
    // instance replaces it, dropping its pages, listener, mode and name.
    protected static AboutMenu getInstanceWithMenu(final Context context, int themeResId) {
        if (instance == null) {
            instance = new AboutMenu(context, null, themeResId, null);
        } else if (instance.getThemeResId() != themeResId) {
            instance = new AboutMenu(context, null, themeResId, null);
        }
        return instance;
    }

    private AboutMenu(Context context, final ESSAboutContainerFragment.ContainerListener listener, int menuRes, LayoutMode mode) {
        LOGGER.log(Level.CONFIG, "" + menuRes);
        // The stored theme id is AboutStrings.aboutTitle whatever menuRes is passed; menuRes is
        // only written to the log.
        int listResId  = AboutStrings.aboutTitle;
        themeResId = listResId;
        this.listener = listener;


        // Both factory methods pass null, so instances they create start in PORTRAIT.
        if (mode == null) {
            this.mode =  LayoutMode.PORTRAIT;
        } else {
            this.mode = mode;
        }

        // Each construction writes first_launch = true, so a fresh instance makes the container
        // open on its menu.
        try {
            prefs = context.getSharedPreferences("AboutPrefsFile", Context.MODE_PRIVATE);
            // Reset the first launch flag
            prefs.edit().putBoolean("first_launch", true).apply();
        }catch(NullPointerException ne){
            // A null context lands here, leaving prefs null for every later getPrefs caller.
            LOGGER.log(Level.WARNING, ne.getMessage());
        }

    }

    public String getAppName() {
        return appName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    protected LayoutMode getMode() {
        return mode;
    }

    protected ESSAboutContainerFragment.ContainerListener getListener() {
        return listener;
    }

    /**
     * @param index (list index)
     * @return @String at index resource or default empty value
     */
    protected String getTitle(int index) {
        // An out-of-range index, such as -1 or pages.size(), falls back to the title at
        // getCurrentIndex (0); with an empty list the result is "".
        if(index >= 0 && index < pages.size()) {
            return pages.get(index).title;
        }

        return getDefaultTitle();
    }
    /**
     * @param index (list index)
     * @return @String at index or default empty value
     */
    protected String getUrl(int index) {
        if(index >= 0 && index < pages.size()) {
            return pages.get(index).url;
        }
        return getDefaultUrl();
    }

    // Builds a new list in page order on each call, so callers can keep it without seeing later
    // reloads.
    protected List<String> getTitles() {

        List<String> titles = new ArrayList<>();
        for(PageEntry pe : pages) {
            titles.add(pe.title);
        }
        return titles;
    }


    protected SharedPreferences getPrefs() {
        return prefs;
    }
    protected int getThemeResId() {
        return themeResId;
    }

    /**
     * get Default title
     */
    private String getDefaultTitle() {
        // getCurrentIndex is 0, so a non-empty list yields the first page's title, and the
        // recursion through getTitle stops because index 0 is then in range.
        if(getCurrentIndex() >= 0 && getCurrentIndex() < pages.size()) {
            return getTitle(getCurrentIndex());
        }else{
            return "";
        }
    }

    /**
     * get Default URL
     */
    private String getDefaultUrl() {
        if(getCurrentIndex() >= 0 && getCurrentIndex() < pages.size()) {
            return getUrl(getCurrentIndex());
        }else{
            return "";
        }
    }

    // Loads the menu pages from an XML resource
    public void loadPages(Context context, int resId) {
        // A null context leaves pages as it was, including null; otherwise the previous list is
        // replaced.
        if(context != null) {
            pages = new ArrayList<>();

            XmlResourceParser xmlParser = context.getResources().getXml(resId);
            int eventType;
            try {
                // The first next() moves past START_DOCUMENT. The loop then visits every event and
                // reacts only to start tags named page, at any depth.
                xmlParser.next();
                eventType = xmlParser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && xmlParser.getName().equals("page")) {

                        String title = xmlParser.getAttributeValue(null, "name");
                        String url = xmlParser.getAttributeValue(null, "url");

                        //Here we need to get the real value to localize menu !
                        if (title.startsWith("R.string.")){
                            // A name such as "R.string.about_help" becomes "about_help", is looked
                            // up as a string resource of this package and stored as its localized
                            // text. Other names are stored verbatim, and the url attribute is kept
                            // as written.
                            title = title.replace("R.string.","");
                            int resID = context.getResources().getIdentifier(title , "string", context.getPackageName());
                            pages.add(new PageEntry(context.getString(resID), url));
                        }else{
                            pages.add(new PageEntry(title, url));
                        }
                    }

                    eventType = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                // On a parse or read error, the pages read before it are kept; the finally block
                // closes the parser in every case.
                LOGGER.log(Level.WARNING, e.getMessage());
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, e.getMessage());
            } finally {
                xmlParser.close();
            }
        }
    }

    /**
     * set Application Name in the menu
     */
    public void setAppName(String value) {
        this.appName = value;
    }

    protected void setMode(LayoutMode value) {
        this.mode = value;
    }

    protected void setListener(ESSAboutContainerFragment.ContainerListener listener) {
        this.listener = listener;
    }

    protected int getCurrentIndex() {
        // Because this is 0, the title and URL fallbacks and the container's first-launch
        // selection all point at the first page.
        return 0;
    }
}
