/*
 * A process-wide singleton that owns one Volley request queue and an image loader on that queue,
 * backed by an in-memory bitmap cache.
 */
package com.orange.essentials.appsplus.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static Context appContext;
    private static RequestManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        // Only the first caller's context is kept, since later getInstance calls return the
        // existing instance; it must be set before getRequestQueue runs, because that method reads
        // it.
        appContext = context;
        requestQueue = getRequestQueue();
        imageLoader = new CachingImageLoader(requestQueue, new BitmapLruCache());
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) instance = new RequestManager(context);
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created lazily from the application context.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
