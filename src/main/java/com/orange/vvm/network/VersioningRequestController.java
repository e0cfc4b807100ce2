package com.orange.vvm.network;

import android.content.Context;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.orange.vvm.R;
import com.orange.vvm.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class that will launch versioning Request, and notify caller by a callback.
 */
public class VersioningRequestController extends BaseRequestController {

    /**
     * Instantiates a new versioning request controller.
     *
     * @param callback
     *            the callback
     * @param context
     *            the context
     */
    public VersioningRequestController(ResponseCallback callback, Context context) {

        // The versioning path resource is a format string, filled with the version name and then
        // the device API level, and appended to the server base.
        logger = Logger2.forClass(VersioningRequestController.class);
        tag = "VersioningRequestController";

        this.context = context;
        this.callback = callback;

        // versioning request
        int apiLevel = Build.VERSION.SDK_INT;
        // This version name is fixed here and is not read from the package.
        String versionName = "6.4.10";
        logger.info("version : " + versionName);
        String versionApiLevel = String.format(this.context.getResources().getString(R.string.erable_versioning_url),
                versionName, apiLevel);

        String url = String.format("%s%s", context.getResources().getString(R.string.erable_server), versionApiLevel);
        logger.info("url : " + url);

        // create Json to give in parameter to JsonObjectRequest even if no parameters
        JSONObject parameters = new JSONObject();
        // method 0 is GET
        request = new CustomJsonRequest(0, url, parameters, this, this);

        // Set the action timeout
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

        // set tag to be able to cancel a request
        request.setTag(tag);
    }

    @Override
    public void onResponse(Object response) {

        // The base implementation does nothing.
        super.onResponse(response);

        logger.info("onResponse : " + response);

        VersioningResult vr = null;

        try {
            JSONObject jsonObject = (JSONObject) response;
            // vr is created before parsing, so a JSONException still leaves a result. A missing
            // "type" leaves type 0, and a missing later field leaves the remaining strings null.
            vr = new VersioningResult();

            vr.type = jsonObject.getInt("type");
            // A type of 0 leaves content, store, backup and lastVersion null.
            if (vr.type != 0) {
                vr.content = jsonObject.getString("content");
                vr.store = jsonObject.getString("store");
                vr.backup = jsonObject.getString("backup");
                vr.lastVersion = jsonObject.getString("lastversion");
                logger.info(String.format(
                        "Parsed result : type = %d ; content = %s ; store = %s ; backup = %s ; lastVersion = %s",
                        vr.type, vr.content, vr.store, vr.backup, vr.lastVersion));
            }
        } catch (JSONException e) {
                e.printStackTrace();
        }

        // Inform caller only if two notified attributes are not null
        if (callback != null && vr != null) {
            // Runs whenever vr was created, including after a parse error, so callers may receive
            // a partly filled result.
            callback.onSuccess(vr);
        }
    }
}
