/*
 * An LRU bitmap cache for Volley's image loader, whose size is counted in kilobytes.
 */
package com.orange.essentials.appsplus.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        this(getDefaultCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    public static int getDefaultCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // One eighth of the heap limit: a 256 MB max heap gives 262144 KB and so a 32768 KB cache.
        return maxMemory/8;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // A 100 by 100 RGB_565 bitmap has 200-byte rows, so it counts as 20000 / 1024 = 19 KB.
        return value.getRowBytes() * value.getHeight() / 1024;
    }
}
