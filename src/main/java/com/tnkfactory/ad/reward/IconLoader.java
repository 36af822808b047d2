/*
 * Loads icons into ImageViews in the background, keyed by a decimal offer id or by a URL. loadIcon
 * and loadIconByUrl either show a cached bitmap at once or record the view's key and post MSG_LOAD
 * to the handler of the creating thread. That message lazily starts one HandlerThread, which
 * claims every READY key still wanted by some view and resolves it through IconCache. It then
 * stores a DONE entry and posts MSG_COMPLETE, so the creating thread shows finished bitmaps and
 * reschedules for views still waiting. pause stops passes and drops results, and resume restarts
 * pending work.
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
import java.util.Map;

class IconLoader implements Handler.Callback {
    /**
     * READY means wanted but unclaimed, LOADING means claimed by the loader thread, and DONE means
     * finished. A DONE entry without bitmapRef means nothing loaded, so the view stays blank with
     * no retry.
     */
    private static class CacheEntry {
        final static int STATE_READY = 0;
        final static int STATE_LOADING = 1;
        final static int STATE_DONE = 2;
        int state;
        SoftReference<Bitmap> bitmapRef;
    }

    /**
     * Per-key state, shared by the creating thread and the loader thread.
     */
    private final ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<>();
    /**
     * The key each view is still waiting for; a reused view keeps only its latest key, so a stale
     * result never lands on it.
     */
    private final ConcurrentHashMap<ImageView, String> viewKeys = new ConcurrentHashMap<>();
    /**
     * timeLimit per offer-id key, read by the loader thread for loadFreshFileBitmap; a later
     * request for the same offer replaces it.
     */
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();
    private static final int MSG_LOAD = 1;
    private static final int MSG_COMPLETE = 2;
    private final Handler handler = new Handler(this);
    /**
     * Lets repeated scheduleLoad calls share one queued MSG_LOAD until handleMessage clears it.
     */
    private boolean loadScheduled;
    private boolean paused;
    private LoaderThread loaderThread;
    private Context context;

    public IconLoader(Context context) {
        this.context = context;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (!viewKeys.isEmpty()) {
            scheduleLoad();
        }
    }

    public void loadIcon(ImageView view, long offerId, long timeLimit) {
        // offerId 0 clears the view and falls through to drop any pending key for it.
        if (offerId == 0) {
            view.setImageDrawable(null);
        } else {
            expiries.put(String.valueOf(offerId), timeLimit);
            if (!showCachedIcon(view, String.valueOf(offerId))) {
                viewKeys.put(view, String.valueOf(offerId));
                if (!paused) {
                    scheduleLoad();
                }
                return;
            }
        }

        // Reached when the icon was shown or the id was 0; without this removal an earlier pending
        // key could later overwrite the view.
        viewKeys.remove(view);
    }

    public void loadIconByUrl(ImageView view, String url) {
        if (url == null) {
            view.setImageDrawable(null);
        } else if (!showCachedIcon(view, url)) {
            viewKeys.put(view, url);
            if (!paused) {
                scheduleLoad();
            }
            return;
        }

        viewKeys.remove(view);
    }

    private void releaseLoadedViews() {
        // Views whose icon is now shown are dropped from the waiting set. Any key not DONE,
        // including one still LOADING, is reset to READY by showCachedIcon, so a later pass may
        // claim it again.
        Iterator<ImageView> iterator = viewKeys.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            if (showCachedIcon(view, viewKeys.get(view))) {
                iterator.remove();
            }
        }

        if (!viewKeys.isEmpty()) {
            scheduleLoad();
        }
    }

    /**
     * Shows the cached icon for the key on the view when its loading is done.
     * Otherwise clears the view and marks the entry as ready to be loaded.
     * Returns true when no further loading is needed for the view.
     */
    private boolean showCachedIcon(ImageView view, String key) {
        // A new key gets a fresh entry that ends READY, and a DONE entry whose bitmap the VM
        // cleared also drops to READY so it is loaded again.
        CacheEntry entry = entries.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            entries.put(key, entry);
        } else if (entry.state == CacheEntry.STATE_DONE) {
            SoftReference<Bitmap> softRef = entry.bitmapRef;
            if (softRef == null) {
                view.setImageDrawable(null);
                return true;
            }

            Bitmap bmp = softRef.get();
            if (bmp != null) {
                view.setImageBitmap(bmp);
                return true;
            }
            entry.bitmapRef = null;
        }

        view.setImageDrawable(null);

        entry.state = CacheEntry.STATE_READY;
        return false;
    }

    private void scheduleLoad() {
        if (!loadScheduled) {
            loadScheduled = true;
            // Runs later on the handler's thread, after the current work on that thread finishes.
            handler.sendEmptyMessage(MSG_LOAD);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD: {
                loadScheduled = false;
                if (!paused) {
                    if (loaderThread == null) {
                        // The loader thread is created on the first load and reused from then on.
                        loaderThread = new LoaderThread();
                        loaderThread.start();
                    }
                    loaderThread.requestLoad();
                }
                return true;
            }

            case MSG_COMPLETE: {
                if (!paused) {
                    // Results are not applied while paused; resume reschedules for views still
                    // waiting.
                    releaseLoadedViews();
                }
                return true;
            }
        }
        return false;
    }

    private void putResult(String key, Bitmap bitmap) {
        // Runs on the loader thread. When paused the result is dropped and the entry stays LOADING
        // until showCachedIcon resets it after resume.
        if (paused)
            return;

        // A new entry replaces the shared one instead of changing it in place.
        CacheEntry entry = new CacheEntry();
        entry.state = CacheEntry.STATE_DONE;
        if (bitmap != null) {
            try {
                entry.bitmapRef = new SoftReference<>(bitmap);
            } catch (java.lang.OutOfMemoryError e) {
                // ignore
            }
        }
        entries.put(key, entry);
    }

    /**
     * Runs on the loader thread. Marking a key LOADING stops later passes from claiming it again,
     * and a key wanted by two views is added once because the second view sees LOADING.
     */
    private boolean collectPending(ArrayList<String> pending) {
        pending.clear();
        boolean empty = true;
        for (String key : viewKeys.values()) {
            CacheEntry entry = entries.get(key);
            if (entry != null && entry.state == CacheEntry.STATE_READY) {
                entry.state = CacheEntry.STATE_LOADING;
                pending.add(key);
                empty = false;
            }
        }
        return !empty;
    }

    private class LoaderThread extends HandlerThread implements Handler.Callback {
        private final ArrayList<String> pendingUrls = new ArrayList<>();
        private Handler handler;

        public LoaderThread() {
            super("TnkAdIconLoader");
        }

        public void requestLoad() {
            // Created on the first request; HandlerThread.getLooper waits until the thread's
            // looper is ready.
            if (handler == null) {
                handler = new Handler(getLooper(), this);
            }
            handler.sendEmptyMessage(0);
        }

        @Override
        public boolean handleMessage(Message msg) {
            loadPending();
            // Posted after every pass, even one that claimed nothing.
            IconLoader.this.handler.sendEmptyMessage(MSG_COMPLETE);

            return true;
        }

        private void loadPending() {
            boolean hasPending = collectPending(pendingUrls);
            if (!hasPending) {
                return;
            }

            String[] keys = pendingUrls.toArray(new String[pendingUrls.size()]);

            for (String key : keys) {
                Bitmap result = null;
                // Keys starting with "http" are URLs; every other key must be a decimal offer id
                // for Long.parseLong.
                if (key.startsWith("http")) {
                    // 1. 로컬이미지 로드
                    result = IconCache.getInstance().loadBitmapByUrl(context, key);
                    // 2. 로컬에 없으면 서버에서 다운로드
                    if (result == null) {
                        // Passing 0 as the offer id makes downloadBitmap store the image under the
                        // URL file name.
                        result = IconCache.getInstance().downloadBitmap(context, 0, key);
                    }

                } else {
                    long offerId = Long.parseLong(key);
                    // 1. 로컬이미지가 최신이면 로드
                    if (expiries != null) {
                        result = IconCache.getInstance().loadFreshFileBitmap(context, offerId, expiries.get(key));
                    }

                    // 2. db에 있는 버전을 로드
                    if (result == null) {
                        // The database path also rewrites the file, so the next fresh-file check
                        // for this offer can pass.
                        result = IconCache.getInstance().loadBitmap(context, offerId);
                    }
                }

                IconLoader.this.putResult(key, result);

                pendingUrls.remove(key);
            }

            // keys still left in the list are marked done without a bitmap
            for (String key : pendingUrls) {
                IconLoader.this.putResult(key, null);
            }
        }
    }

}
