/*
 * Loads images in the background and shows them on an ImageView. load checks a shared LruCache
 * first; on a miss, one of three worker threads downloads and decodes the image, caches it, and
 * posts the result to the main thread. show sets the bitmap only if the view's tag is empty or
 * equal to the URL, then calls the listener. init is called lazily by load, and release clears the
 * cache but leaves the worker threads running.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads campaign images from their URLs off the main thread, keeps them in a memory cache and sets
 * them on the view, unless the view has meanwhile been tagged with another URL (a reused row).
 */
public class ImageLoader {
    public interface ImageLoadListener {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * Used to post results back to the main thread, because views may be changed only there.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static LruCache<String, Bitmap> cache;
    private static ExecutorService workers;

    public static synchronized void init(Context context) {
        if (cache == null) {
            // The cache is limited to 8 MB counted by each bitmap's byte count; when it is full,
            // the least recently used images are evicted first.
            cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            // Runs at most three downloads at a time; further loads wait in the executor's queue.
            workers = Executors.newFixedThreadPool(3);
        }
    }

    /** Fetches the image into the cache, for a view that will show it later. */
    public static void load(Context context, String url, int width, int height) {
        load(context, url, null, width, height, null);
    }

    /** width and height (px) bound the decoded size; 0 keeps the image's own. */
    public static void load(Context context, String url, ImageView view, int width, int height, ImageLoadListener listener) {
        // A null or empty URL returns at once, and the listener is never called.
        if (url == null || url.length() == 0) {
            return;
        }
        init(context);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            // On a cache hit, show runs on the calling thread before load returns, with no
            // posting.
            show(url, view, cached, listener);
            return;
        }
        workers.execute(() -> {
            Bitmap bitmap = fetch(url, width, height);
            // A failed download or decode caches nothing and never calls the listener.
            if (bitmap != null) {
                cache.put(url, bitmap);
                MAIN.post(() -> show(url, view, bitmap, listener));
            }
        });
    }

    private static void show(String url, ImageView view, Bitmap bitmap, ImageLoadListener listener) {
        // An untagged view always receives the bitmap; a view tagged with a different URL is left
        // alone, but the listener is still called.
        if (view != null && (view.getTag() == null || url.equals(view.getTag()))) {
            view.setImageBitmap(bitmap);
        }
        if (listener != null) {
            listener.onLoaded(bitmap);
        }
    }

    private static Bitmap fetch(String url, int width, int height) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 10 seconds; the exception is caught
            // below, and the result is null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Scales only when the image is larger than the bounds, and then to exactly width
                // by height, ignoring the aspect ratio: a 200 x 100 image bounded by 80 x 80
                // becomes 80 x 80.
                if (bitmap != null && width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
                    return Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                return bitmap;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Drops the cached images (the screen that showed them is gone). */
    public static synchronized void release(Context context) {
        if (cache != null) {
            // Empties the cache but keeps the cache object and the worker pool, so later loads
            // work without calling init again.
            cache.evictAll();
        }
    }
}
