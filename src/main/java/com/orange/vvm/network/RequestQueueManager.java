package com.orange.vvm.network;

import android.content.Context;

/**
 * Holds one process-wide Volley queue. Only the first context passed to getInstance is kept; later
 * ones are ignored.
 */
public class RequestQueueManager {

    /** For Singleton instantiation. */
    private static RequestQueueManager instance = null;

    /** Request queue used by all requests that use this context. */
    private com.android.volley.RequestQueue requestQueue;

    /** Application Context, needed to retrieve cache directory. */
    private static Context context;

    /**
     * The Request queue manager constructor.
     *
     * @param context
     *            the context
     */
    private RequestQueueManager(final Context context) {
        // The static context must be set before getRequestQueue runs, because the cache directory
        // is read from it.
        RequestQueueManager.context = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Gets the single instance of RequestQueueManager.
     *
     * @param context
     *            the context
     *
     * @return single instance of RequestQueueManager
     */
    public static synchronized RequestQueueManager getInstance(final Context context) {

        if (null == instance) {
            instance = new RequestQueueManager(context);
        }

        return instance;
    }

    /**
     * Gets the request queue.
     *
     * @return the request queue
     */
    public com.android.volley.RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built only once, so later calls return the same started queue. 10 * 1024 * 1024 caps
            // the disk cache at 10485760 bytes.
            com.android.volley.toolbox.DiskBasedCache cache =
                new com.android.volley.toolbox.DiskBasedCache(context.getCacheDir(), 10 * 1024 * 1024); // 10Mb cache max
            com.android.volley.toolbox.BasicNetwork network =
                new com.android.volley.toolbox.BasicNetwork(new com.android.volley.toolbox.HurlStack());
            requestQueue = new com.android.volley.RequestQueue(cache, network);
            // Volley dispatches nothing until the queue is started.
            requestQueue.start();
        }
        return requestQueue;
    }
}
