package com.orange.vvm.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.orange.vvm.R;
import com.orange.vvm.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class that will launch Init Request, and notify caller by a callback
 */
public class InitRequestController extends BaseRequestController {

    /**
     * Constructor.
     *
     * @param callback
     *            the callback
     * @param context
     *            the context
     */
    public InitRequestController(ResponseCallback callback, Context context) {

        // Builds a GET request from the server base joined with the init path. Nothing is queued
        // until resend() is called.
        logger = Logger2.forClass(InitRequestController.class);
        // The same tag is set on the request so that cancelRequests() finds it.
        tag = "InitRequestController";

        this.context = context;
        this.callback = callback;

        // init request with standard action timeout
        String url = String.format("%s%s", context.getResources().getString(R.string.erable_server),
                this.context.getResources().getString(R.string.erable_init_url));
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

    /**
     * Expects a "ucs" object holding "sosh" and "orange" string arrays. For example
     * {"ucs":{"sosh":["a"],"orange":[]}} gives one Sosh entry and an empty Orange list.
     */
    @Override
    public void onResponse(Object response) {

        logger.info("onResponse : " + response);

        // Stays null on any parse failure, which suppresses the success callback; onError is
        // called instead.
        UcsLists ucsLists = null;

        try {
            // A missing or non-object "ucs" throws JSONException and leaves ucsLists null.
            JSONObject jsonUcs = ((JSONObject) response).getJSONObject("ucs");
            if (jsonUcs != null) {

                // Save Sosh Ucs
                JSONArray jsonListSoshUcs = jsonUcs.getJSONArray("sosh");
                List<String> listSoshUcs = new ArrayList<>();
                for (int i = 0; i < jsonListSoshUcs.length(); i++) {
                    // Array elements are expected to be strings.
                    String ucs = (String) jsonListSoshUcs.get(i);
                    listSoshUcs.add(ucs);
                }
                logger.info("listSoshUcs size : " + listSoshUcs.size());

                // Save Orange Ucs
                JSONArray jsonListOrangeUcs = jsonUcs.getJSONArray("orange");
                List<String> listOrangeUcs = new ArrayList<>();
                for (int i = 0; i < jsonListOrangeUcs.length(); i++) {
                    String ucs = (String) jsonListOrangeUcs.get(i);
                    listOrangeUcs.add(ucs);
                }
                logger.info("listOrangeUcs size : " + listOrangeUcs.size());

                // Built only after both arrays parse, so the callback never receives a half-filled
                // object.
                ucsLists = new UcsLists();
                ucsLists.soshUcs = listSoshUcs;
                ucsLists.orangeUcs = listOrangeUcs;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(new ParseError(e));
            }
        }

        // Inform caller only if two notified attributes are not null
        if (callback != null && ucsLists != null) {
            callback.onSuccess(ucsLists);
        }
    }
}
