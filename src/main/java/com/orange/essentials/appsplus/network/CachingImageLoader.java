/*
 * An image loader that decodes downloaded images as RGB_565 and rewrites each successful
 * response's cache entry. Images are then served from Volley's cache with fixed soft and hard
 * expiry times instead of the server's. Success and failure are routed back to the base
 * ImageLoader by cache key, which lets it complete the pending request for that key.
 */
package com.orange.essentials.appsplus.network;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

public class CachingImageLoader extends ImageLoader {

    public CachingImageLoader(RequestQueue requestQueue, ImageLoader.ImageCache imageCache) {
        super(requestQueue, imageCache);
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth,
                                            int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        }) {
            @Override
            public Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                // retrieve network response
                Response<Bitmap> baseResult = super.parseNetworkResponse(response);
                // failed responses are returned unchanged
                if (!baseResult.isSuccess()) {
                    return baseResult;
                }
                // else change cache duration policy, soft expiry after 1h
                long now = System.currentTimeMillis();
                Cache.Entry imageCacheEntry = baseResult.cacheEntry;
                // Both expiry times are measured from when the response is parsed on this device.
                imageCacheEntry.softTtl = now + 3600000L;
                // Between softTtl and ttl, Volley returns the cached image and refreshes it in the
                // background; only after ttl does it wait for the network again.
                imageCacheEntry.ttl = now + 1471228928L;
                // return cache entry while keeping previous params and content
                return Response.success(baseResult.result, imageCacheEntry);
            }
        };
    }
}
