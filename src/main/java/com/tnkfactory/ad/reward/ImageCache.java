/*
 * Fetches remote images and video frames and keeps them as files named after the last URL segment,
 * under a tnkad folder in either the app cache or the external Pictures directory. Image loads
 * compare the cache file's modification time with the caller's lastModified. They read the file
 * when it is new enough and otherwise make a conditional HTTPS request, rewriting the file on a
 * full response. Video URLs yield one frame, stored as a JPEG under the video's file name.
 * loadCachedAndPurge also deletes cache files older than 21 days, at most once a day.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.common.TlsSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * 원격 이미지를 로컬에 캐시하는 유틸리티
 */
public class ImageCache {

    /**
     * 캐시된 리소스에 최신 정보가 있다면
     *   캐시 파일을 읽어 Bitmap을 만들어 리턴한다.
     * 없다면
     *   리소스를 가져와 Bitmap으로 만들고 캐시한다.
     *
     * @param lastModified milliseconds since January 1, 1970 GMT. 없으면 0
     */
    public static Bitmap loadExternal(Context context, String imageUrl, long lastModified) {
        String filename = fileNameOf(imageUrl);
        if (filename == null) return null;

        // If the external file can't be built it is null, and loadBitmap's catch-all then logs and
        // returns null.
        return loadBitmap(getExternalFile(context, filename), imageUrl, lastModified);
    }

    /**
     * 캐시된 리소스에 최신 정보가 있다면
     *   캐시 파일을 읽어 Bitmap을 만들어 리턴한다.
     * 없다면
     *   리소스를 가져와 Bitmap으로 만들고 캐시한다.
     * 이후 오래된 캐시 파일을 정리한다.
     *
     * @param lastModified milliseconds since January 1, 1970 GMT. 없으면 0
     */
    public static Bitmap loadCachedAndPurge(Context context, String imageUrl, long lastModified) {
        String filename = fileNameOf(imageUrl);
        if (filename == null) return null;

        File cache = getCacheFileOrNull(context, filename);
        Bitmap b = loadBitmap(cache, imageUrl, lastModified);
        // Purging runs after the load whatever it returned; within this class it is the only
        // caller of purgeCache.
        purgeCache(context);

        return b;
    }

    /**
     * 캐시된 리소스에 Bitmap을 만들어 리턴한다.
     * 캐시된 파일이 없다면 리소스를 가져와 Bitmap으로 만들어 리턴한다.
     * @param frameMicrosec 동영상의 몇초에서 frame을 가져올지. microseconds
     */
    public static Bitmap loadCached(Context context, String videoUrl, long frameMicrosec) {
        String filename = fileNameOf(videoUrl);
        if (filename == null) return null;

        // A null file from getCacheFile ends in readVideoFrame's RuntimeException catch, which
        // returns null.
        File cache = getCacheFile(context, filename);
        Bitmap b = readVideoFrame(cache, videoUrl, frameMicrosec);

        return b;
    }

    private static Bitmap loadBitmap(File cache, String imageUrl, long lastModified) {
        Bitmap bm = null;
        InputStream is = null;
        try {
            boolean fromCache = false;

            // Stays 0 for a missing or empty file; that rules out the cache shortcut below and is
            // also URLConnection's default If-Modified-Since value.
            long cacheLastModified = 0;
            if (cache.exists() && cache.length() > 0) {
                cacheLastModified = cache.lastModified();
            }

            // The file is used without a request only when a lastModified is given and the file is
            // at least that new. For example, lastModified 1000 with file time 1500 reads the
            // file, while lastModified 0 always goes to the network.
            if (lastModified != 0 && cacheLastModified >= lastModified) {
                fromCache = true;
                is = new FileInputStream(cache);
                bm = BitmapFactory.decodeStream(is);
            }

            if (!fromCache) { // download
                URL url = new URL(imageUrl);
                // Only https URLs pass this cast; any other scheme throws ClassCastException,
                // which the catch-all turns into a null result.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setConnectTimeout(AdConstants.connectTimeout);
                conn.setReadTimeout(AdConstants.readTimeout);
                conn.setSSLSocketFactory(new TlsSocketFactory());
                conn.setIfModifiedSince(cacheLastModified);

                // A 200 decodes the body and rewrites the file, giving it a fresh modification
                // time for later comparisons. A 304 decodes the existing file. Any other code
                // leaves the result null.
                int respCode = conn.getResponseCode();
                if (respCode == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    byte[] data = Utils.readBytes(is);
                    bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    Utils.writeBytes(data, cache);
                } else if (respCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    is = new FileInputStream(cache);
                    bm = BitmapFactory.decodeStream(is);
                }
                fromCache = true;
            }

            if (!fromCache) {
                bm = BitmapFactory.decodeStream(is);
            }
        } catch (Throwable e) {
            // Any failure, errors included, is logged and becomes a null bitmap; the stream is
            // still closed below.
            Logger.e("fad : error reading image " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return bm;
    }

    private static Bitmap readVideoFrame(File videoCache, String videoUrl, long frameMicrosec) {
        InputStream is = null;
        Bitmap b = null;
        MediaMetadataRetriever mmr = null;
        try {
            boolean fromCache = false;

            // A non-empty file is taken as the cached frame and decoded as an image, so
            // frameMicrosec is ignored once a frame is stored: a later request for another time in
            // the same video returns the first frame.
            if (videoCache.exists() && videoCache.length() > 0) {
                fromCache = true;
                is = new FileInputStream(videoCache);
            }

            if (!fromCache) { // download
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(videoUrl, new HashMap<String, String>());
                // OPTION_CLOSEST picks the frame nearest the given time rather than the nearest
                // sync frame.
                b = mmr.getFrameAtTime(frameMicrosec, MediaMetadataRetriever.OPTION_CLOSEST);

                // 프레임 이미지 캐싱
                if (b != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Quality 100 JPEG; the file keeps the video's name but holds an image.
                    b.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    byte[] image = bos.toByteArray();

                    Utils.writeBytes(image, videoCache);
                }
            } else {
                b = BitmapFactory.decodeStream(is);
            }
        } catch (FileNotFoundException fnfe) {
            Logger.e("RTI FNFE " + fnfe.toString());
        } catch (IllegalArgumentException iae) {
            Logger.e("RTI IE " + iae.toString());
        } catch (RuntimeException re) {
            Logger.e("RTI RE " + re.toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

                // The retriever exists only on the download path and is released whatever happened
                // there.
                if (mmr != null) {
                    mmr.release();
                }
            } catch (IOException e) {

            } catch (RuntimeException re) {
                Logger.e("RTI RE " + re.toString());
            }
        }

        return b;
    }

    private final static String FOLDER_NAME = "tnkad";

    private static File getCacheFile(Context context, String filename) {
        try {
            File cacheDir = new File(context.getCacheDir(), FOLDER_NAME);
            if (!cacheDir.exists()) cacheDir.mkdirs();
            return new File(cacheDir, filename);
        } catch (Exception e) {
            Log.e("TNK_AD", "GTICF " + e.toString());
            return null;
        }
    }

    private static File getExternalFile(Context context, String filename) {
        try {
            File externalDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), FOLDER_NAME);
            if (!externalDir.exists()) externalDir.mkdirs();
            return new File(externalDir, filename);
        } catch (Exception e) {
            Log.e("TNK_AD", "GFCF " + e.toString());
            return null;
        }

    }

    private static File getCacheFileOrNull(Context context, String filename) {
        try {
            File cacheDir = new File(context.getCacheDir(), FOLDER_NAME);
            if (!cacheDir.exists()) cacheDir.mkdirs();
            return new File(cacheDir, filename);
        } catch (Exception e) {
            Log.e("TNK_AD", "GICF " + e.toString());
            return null;
        }
    }

    private static String fileNameOf(String url) {
        try {
            if (url == null || url.length() <= 0) return null;
            // Everything after the last slash, e.g. img/a.png gives a.png; a URL with no slash is
            // used whole, and any query string stays in the name.
            return url.substring(url.lastIndexOf("/") + 1);
        } catch (Exception e) {
            Logger.e("GFFU " + url + " : " + e.toString());
        }

        return null;
    }

    private static void purgeCache(Context context) {
        long now = System.currentTimeMillis();
        long lastPurgeTime = TrackingUtils.getCachePurgeTime(context);
        long purgeInterval = 24 * 60 * 60 * 1000;
        // Runs at most once per 86,400,000 ms (one day), measured from the time TrackingUtils last
        // stored.
        if (now - lastPurgeTime < purgeInterval) return; // 1일 주기

        Log.d("TNK_AD", "## fad cache purge.");

        try {
            // 21 days back, i.e. now minus 1,814,400,000 ms; files last modified before that are
            // deleted.
            long threshold = now - purgeInterval * 21;

            File dir = new File(context.getCacheDir(), FOLDER_NAME);
            // listFiles gives null when the folder is missing. The loop's NullPointerException is
            // then caught and the purge time is still updated, so the next attempt waits another
            // day.
            File[] files = dir.listFiles();
            for (File f : files) {
                if (!f.exists() || !f.isFile()) continue; // 없거나 디렉터리면 패스
                if (f.lastModified() < threshold) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            Logger.e("PICF " + e.toString());
        }

        TrackingUtils.updateCachePurgeTime(context);
    }
}
