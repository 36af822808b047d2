/*
 * Loads featured images for ad items on a background thread and caches them per app id as soft
 * references. display() either fills an ImageView from the cache at once or records the view as
 * waiting and posts message 1. That message lazily starts a LoaderThread, which loads each waiting
 * item in state 0 and then posts message 2 back. Message 2 fills the waiting views and schedules
 * another round if any remain. While paused, no round starts and finished loads are dropped.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 광고 아이템의 피쳐드 이미지 로더
 */
class FeaturedImageLoader implements Handler.Callback {
    /**
     * Bound to the creating thread's looper; message 1 starts a load round and message 2 applies
     * its results.
     */
    private final Handler handler;
    /**
     * Per app id load state, also read and replaced by the worker thread.
     */
    private final ConcurrentHashMap<Long, CacheEntry> entries = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<ImageView, AdItem> views = new ConcurrentHashMap<>();
    private Context context;
    private LoaderThread loaderThread;
    private boolean paused;
    private boolean scheduled;

    public FeaturedImageLoader(Context context) {
        this.context = context;
        handler = new Handler(this);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (!views.isEmpty()) {
            scheduleLoad();
        }
    }

    private void scheduleLoad() {
        if (!scheduled) {
            scheduled = true;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs on the worker thread. While paused, the result is dropped and the entry stays at 1; the
     * next applyCached for that app resets it to 0 so it is loaded again. A null bitmap still
     * gives state 2, which is shown as an empty view.
     */
    private void storeBitmap(long appId, Bitmap bitmap) {
        if (paused) return;

        CacheEntry entry = new CacheEntry();
        entry.state = 2;
        if (bitmap != null) {
            try {
                entry.bitmap = new SoftReference<>(bitmap);
            } catch (OutOfMemoryError e) {
                // ignore
            }
        }
        entries.put(appId, entry);
    }

    /**
     * True when the view now shows the final result. A missing entry is created at 0. A state-2
     * entry whose soft reference was cleared, or any entry still waiting or loading, clears the
     * view and is set to 0 for the next round.
     */
    private boolean applyCached(ImageView view, long appId) {
        CacheEntry entry = entries.get(appId);
        if (entry == null) {
            entry = new CacheEntry();
            entries.put(appId, entry);
        } else {
            if (entry.state == 2) {
                if (entry.bitmap == null) {
                    view.setImageDrawable(null);
                    return true;
                }

                Bitmap bitmap = entry.bitmap.get();
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    return true;
                } else {
                    entry.bitmap = null;
                }
            }
        }
        view.setImageDrawable(null);
        entry.state = 0;

        return false;
    }

    /**
     * A null ad or a cache hit drops the view from the waiting map, so a reused view is not later
     * given an older ad's image.
     */
    public void display(ImageView view, AdItem ad) {
        if (ad == null) {
            view.setImageDrawable(null);
        } else if (!applyCached(view, ad.getAppId())) {
            views.put(view, ad);
            if (!paused) {
                scheduleLoad();
            }
            return;
        }

        views.remove(view);
    }

    /**
     * Setting state 1 keeps a second view with the same app id from queuing it twice.
     */
    private void collectPending(ArrayList<AdItem> imageLoads) {
        imageLoads.clear();

        for (AdItem ad : views.values()) {
            CacheEntry entry = entries.get(ad.getAppId());
            if (entry != null && entry.state == 0) {
                entry.state = 1;
                imageLoads.add(ad);
            }
        }
    }

    private void evictUnused() {
        for (Iterator<ImageView> iterator = views.keySet().iterator(); iterator.hasNext();) {
            ImageView view = iterator.next();
            AdItem ad = views.get(view);
            if (applyCached(view, ad.getAppId())) {
                iterator.remove();
            }
        }

        if (!views.isEmpty()) {
            scheduleLoad();
        }
    }

    private class LoaderThread extends HandlerThread implements Handler.Callback {
        private final ArrayList<AdItem> pending = new ArrayList<>();
        private Handler workHandler;

        public LoaderThread() {
            super("TnkAdFeaturedImageLoader");
        }

        public void enqueue() {
            if (workHandler == null) {
                workHandler = new Handler(getLooper(), this);
            }
            workHandler.sendEmptyMessage(0);
        }

        @Override
        public boolean handleMessage(Message msg) {
            loadPendingImages();
            handler.sendEmptyMessage(2);
            return true;
        }

        /**
         * Loads one at a time in collection order; anything left in the list afterwards is stored
         * as loaded without a bitmap so it is not collected again.
         */
        private void loadPendingImages() {
            collectPending(pending);

            int count = pending.size();
            if (count == 0) {
                return;
            }

            AdItem[] imageLoads = pending.toArray(new AdItem[pending.size()]);

            for (int i = 0; i < count; i++) {
                AdItem ad = imageLoads[i];
                Bitmap bitmap = ad.loadFeaturedImage(context);
                storeBitmap(ad.getAppId(), bitmap);
                pending.remove(ad);
            }

            for (int i = 0, N = pending.size(); i < N; i++) {
                AdItem ad = pending.get(i);
                storeBitmap(ad.getAppId(), null);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Cleared first so that a display() during this round can post the next one.
                scheduled = false;
                if (!paused) {
                    if (loaderThread == null) {
                        loaderThread = new LoaderThread();
                        loaderThread.start();
                    }
                    loaderThread.enqueue();
                }
                return true;

            case 2:
                if (!paused) {
                    evictUnused();
                }
                return true;
        }

        return false;
    }

    private static class CacheEntry {
        // 0: 로드 대기, 1: 로드 중, 2: 로드 완료
        int state;
        SoftReference<Bitmap> bitmap;
    }

}
