/*
 * Shows one about page, either as local HTML in a WebView or as a native improve-program layout
 * with a switch. onCreateView inflates the container layout using the theme from AboutMenu.
 * onStart then finds the views through the activity, reads the tab id from a parent TabProvider,
 * wires the switch to save its state in SharedPreferences and notify the listener, configures the
 * WebView, and shows AboutMenu's URL for that tab. Link taps inside the page are not followed in
 * the WebView but are passed to the ContainerListener. onDestroyView detaches and destroys the
 * WebView.
 */
package com.orange.settings.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AboutFragment extends Fragment {

    /**
     * Implemented by a parent fragment to report which tab this page shows; without one, tabId
     * stays 0.
     */
    public interface TabProvider {
        int getTabId();
    }

    private final Logger logger = Logger.getLogger(AboutFragment.class.getName());

    private WebView webView;

    private LinearLayout improveLayout;

    private SwitchCompat switchView;

    /**
     * Set in onStart; loadHtml, restoreSwitchState and the switch listener read it, so they depend
     * on onStart having run.
     */
    private Activity activity;
    private ViewGroup container;

    private int tabId;

    /**
     * Optional; when null, link taps and switch changes have no effect outside this fragment.
     */
    private ESSAboutContainerFragment.ContainerListener listener;

    /**
     * Reads every line and appends a newline after each, so non-empty output ends with a newline.
     * A read error stops reading and adds one newline after whatever was read. All three streams
     * are closed in finally, and a close failure is only logged.
     */
    private String readStream(InputStream is) {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String read;
        StringBuilder builder = new StringBuilder();

        try {
            while ((read = br.readLine()) != null) {
                builder.append(read).append("\n");
            }
        } catch (IOException ex) {
            builder.append("\n");
        } finally {
            try {
                br.close();
                isr.close();
                is.close();
            } catch (IOException ex) {
                logger.log(Level.CONFIG, ex.getMessage());
            }
        }

        return builder.toString();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // Turns on JavaScript and built-in zoom, hides the on-screen zoom controls, turns off
        // scroll bars and does not use a wide viewport.
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        settings.setUseWideViewPort(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After a page loads, waits 70 ms on the current looper and then shows the view
                // and turns built-in zoom off.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                        webView.getSettings().setBuiltInZoomControls(false);
                    }
                }, 70);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onWebError(errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    listener.onUrlChanged(url);
                }

                return true;
            }
        });
    }

    /**
     * Detaches the view from its container, then clears its children and destroys it. Null checks
     * cover a view destroyed before onStart set these fields.
     */
    private void releaseWebView() {
        if (container != null && webView != null) {
            container.removeView(webView);
        }

        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private String loadHtml(String path, String replaceThis, String withThis) {
        String html = "";
        if (path.contains("/raw/")) {
            path = path.replace("file:///android_res/raw/", "");
            path = path.replace(".html", "");
            InputStream inputStream = activity.getResources().openRawResource(activity.getResources().getIdentifier("raw/" + path, "raw", activity.getPackageName()));
            html = readStream(inputStream);
            html = html.replace(replaceThis, withThis);
        } else {
            try {
                FileInputStream in = activity.openFileInput(path);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();

                // Lines are joined with no separator, unlike readStream.
                for (String line = null; (line = bufferedReader.readLine()) != null; ) {
                    sb.append(line);
                }

                String content = sb.toString();
                content = content.replace(replaceThis, withThis);
                in.close();
                bufferedReader.close();
                return content;
            } catch (IOException e) {
                // unreadable file: fall back to empty content
            }
        }

        return html;
    }

    /**
     * Reads the stored flag, defaulting to false when it was never saved, and shows it on the
     * switch.
     */
    private void restoreSwitchState() {
        Context context = getActivity();
        SharedPreferences prefs = context.getSharedPreferences(getResources().getString(StringRes.prefsName), Context.MODE_PRIVATE);
        boolean value = prefs.getBoolean(activity.getResources().getString(StringRes.prefKey), false);
        switchView.setChecked(value);
    }

    /**
     * The value CUSTOM_IMPROVE_PROGRAM shows the native switch layout and hides the WebView; any
     * other value is treated as a path for loadHtml. The stylesheet name in the page is rewritten
     * to its packaged asset URL because the page is loaded with an empty base URL.
     */
    public void showPage(String url) {
        if (url.equals("CUSTOM_IMPROVE_PROGRAM")) {
            improveLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            improveLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            String data = loadHtml(url, "styles_lollipop.css", "file:///android_asset/styles_lollipop.css");
            webView.requestFocus(View.FOCUS_DOWN);
            webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        }
    }

    public void setListener(ESSAboutContainerFragment.ContainerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity().getApplicationContext();
        AboutMenu aboutMenu = AboutMenu.getInstance(context);
        int themeResId = aboutMenu.getThemeResId();

        LayoutInflater themeInflater = inflater.cloneInContext(new ContextThemeWrapper(context, themeResId));
        return themeInflater.inflate(AboutLayouts.layoutContainer, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        releaseWebView();
    }

    /**
     * Empty hook called for WebView load errors; a subclass can override it.
     */
    public void onWebError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onStart() {
        // Order matters: fields are set first, then the switch is wired and restored, the WebView
        // configured, and only then the page shown.
        super.onStart();

        activity = getActivity();

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof TabProvider) {
            tabId = ((TabProvider) parentFragment).getTabId();
        }

        // Views are found through the activity, not this fragment's view, so they must already be
        // in the activity's hierarchy by onStart.
        container = activity.findViewById(ViewIds.containerId);
        webView = activity.findViewById(ViewIds.webViewId);
        improveLayout = activity.findViewById(ViewIds.improveLayoutId);
        switchView = activity.findViewById(ViewIds.switchId);

        // Both branches install the same listener logic.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // isPressed limits writes to user toggles. setChecked from restoreSwitchState
                    // does not press the switch, so restoring neither saves again nor notifies the
                    // listener.
                    if (compoundButton.findViewById(ViewIds.switchId).isPressed()) {
                        SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(StringRes.prefsName), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(activity.getResources().getString(StringRes.prefKey), b);
                        editor.apply();
                        // Reads the value back right after apply so the switch shows what was
                        // stored.
                        restoreSwitchState();
                        if (listener != null) {
                            listener.onDetailChanged(b);
                        }
                    }
                }
            });
        } else {
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (compoundButton.findViewById(ViewIds.switchId).isPressed()) {
                        SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(StringRes.prefsName), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(activity.getResources().getString(StringRes.prefKey), b);
                        editor.apply();
                        restoreSwitchState();
                        if (listener != null) {
                            listener.onDetailChanged(b);
                        }
                    }
                }
            });
        }

        // Sets the switch from storage before the page is chosen, so the improve layout opens with
        // the saved state.
        restoreSwitchState();

        configureWebView();

        AboutMenu aboutMenu = AboutMenu.getInstance(activity);
        // The URL is chosen by tabId, which is 0 when no TabProvider parent exists.
        String url = aboutMenu.getUrl(tabId);
        showPage(url);
    }
}
