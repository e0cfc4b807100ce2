/*
 * Shows a customer-care contact form in a WebView with JavaScript enabled. It loads a fixed form
 * address followed by a query string built from the session account, the IMSI, Build fields and
 * the app version name. onCreate takes the form subject from the intent's object extra, builds the
 * URL once, turns spaces into %20 and loads it. onResume sets the up arrow and title and logs a
 * help_support view, and both back and home simply finish.
 */
package com.orange.vvm.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import app.voicemail.account.Account;
import app.voicemail.control.VoicemailStore;

import com.orange.vvm.OrangeVoicemailActivity;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.util.DeviceInfo;

/**
 * Activity made to contact Customer Care
 */
public class ContactActivity extends OrangeVoicemailActivity{

    WebView webView;
    VoicemailStore userSession;
    String url;

    /**
     * Each value is inserted through %1$s, which prints null as the text null. Example: with no
     * session, the string contains AccountId= empty and Mode=null.
     */
    private String buildQueryString(final Activity activity, VoicemailStore sessionService, String object) {

        String dualSim = DeviceInfo.getMccMncList(activity);
        String imsi = DeviceInfo.getImsi(this);
        Account account;
        String accountId = "";
        // accountId stays empty unless the session, its service status and the account id are all
        // present.
        if (sessionService != null && (account = sessionService.getServiceStatus()) != null && account.getAccountId() != null)
            accountId = account.getAccountId();
        String mode = sessionService != null ? sessionService.getSyncMode().getValue() : null;
        // Despite the variable name, this holds the app version name from DeviceInfo, and it is
        // sent as the Version parameter.
        String osVersion = DeviceInfo.getAppVersionName(this);
        StringBuilder builder = new StringBuilder();

        builder.append(String.format("?Object=%1$s", object));
        builder.append(String.format("&AccountId=%1$s", accountId));
        builder.append(String.format("&IMSI=%1$s", imsi));
        builder.append(String.format("&Manufacturer=%1$s", Build.MANUFACTURER));
        builder.append(String.format("&Brand=%1$s", Build.BRAND));
        builder.append(String.format("&Model=%1$s",Build.MODEL));
        builder.append(String.format("&Device=%1$s",Build.DEVICE));
        builder.append(String.format("&Product=%1$s",Build.PRODUCT));
        builder.append(String.format("&Hardware=%1$s",Build.HARDWARE));

        // The DualSIM parameter is left out entirely when DeviceInfo returns null for the MCC/MNC
        // list.
        if (dualSim != null) {
            builder.append(String.format("&DualSIM=%1$s", dualSim));
        }
        builder.append(String.format("&SDK=%1$s", Build.VERSION.SDK_INT));
        builder.append(String.format("&Release=%1$s", Build.VERSION.RELEASE));
        builder.append(String.format("&Codename=%1$s", Build.VERSION.CODENAME));
        builder.append(String.format("&Version=%1$s", osVersion));
        builder.append(String.format("&Mode=%1$s", mode));

        return builder.toString();
    }

    @Override
    public void onResume(){
        super.onResume();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.contact_title);
        OrangeVoicemailApplication.getEventBus().logViewItem(this, "help_support");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if(id == android.R.id.home){
            //Go back
            finish();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DependencyResolver injector = DependencyResolver.getInstance();
        userSession = injector.getPreferenceStore();
        // getExtras() is used without a null check, so the starting intent must carry extras. A
        // missing object key gives null, which is sent as Object=null.
        String storedObject = getIntent().getExtras().getString("object");

        setContentView(R.layout.activity_contact);

        //Set custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_contact_activity);
        if(toolbar != null){
            this.setSupportActionBar(toolbar);
            if(getSupportActionBar() != null){
                getSupportActionBar().setTitle(R.string.contact_title);
            }
        }

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        url = "https://contact-forms.example/1780";
        url += buildQueryString(this, userSession, storedObject);
        // replaceAll takes a regular expression, but a single space matches literally, so every
        // space in the whole URL becomes %20.
        url = url.replaceAll(" ","%20");
        String logMessage = "onCreate() : url = " + url;
        webView.loadUrl(url);

    }

    @Override
    public void onBackPressed(){
        this.finish();
    }
}
