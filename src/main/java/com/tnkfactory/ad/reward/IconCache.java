/*
 * Caches offer icons and URL images as bitmaps in two tiers. The first is a process-wide map of
 * soft references keyed by offer id or by URL file name; the second is image files in a "tnkad"
 * folder under the app cache directory. Each load checks memory first, then the file. Offer icons
 * are read from file only if the file is new enough; otherwise they come from the icon database,
 * and URL images fall back to an HTTPS download, with both paths writing back into both tiers.
 * purgeOldFiles deletes files unmodified for four weeks, at most once per day, with the last run
 * time kept through AdHelper.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.common.TlsSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class IconCache {

	/**
	 * Keys are the decimal offer id or the last path segment of an image URL, so both kinds share
	 * one key space. Soft references let the VM drop bitmaps under memory pressure, and every
	 * access locks on this map.
	 */
	private final Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Created lazily by getInstance, with no locking.
	 */
	private static IconCache INSTANCE = null;

	private void putMemoryBitmapByKey(String key, Bitmap b) {
		synchronized (bitmapCache) {
			bitmapCache.put(key, new SoftReference<Bitmap>(b));
		}
	}

	private void putMemoryBitmap(long offerId, Bitmap b) {
		putMemoryBitmapByKey(String.valueOf(offerId), b);
	}

	/**
	 * Returns null both for a key never stored and for one whose soft reference the VM has
	 * cleared.
	 */
	private Bitmap getMemoryBitmap(String key) {
		synchronized (bitmapCache) {
			SoftReference<Bitmap> ref = bitmapCache.get(key);
			return (ref != null) ? ref.get() : null;
		}
	}

	private Bitmap getCachedBitmap(long offerId) {
		return getMemoryBitmap(String.valueOf(offerId));
	}

	/** DB 이미지를 로드한다. 메모리 캐쉬와 파일에 적재한다. */
	public Bitmap loadBitmap(Context context, long offerId) {
		// Decodes icon bytes stored in the database; a missing row returns null, and any exception
		// is logged and also yields null. On success saveBitmap rewrites the file, which renews
		// the modification time that loadFreshFileBitmap checks.
		Bitmap bm = null;
		try {
			byte[] b = AdDatabase.getInstance(context).getIconDao().getIcon(offerId);
			if (b != null) {
				bm = BitmapFactory.decodeByteArray(b, 0, b.length, null);
				saveBitmap(context, offerId, bm);
			}
		} catch (Exception e) {
			Logger.e("icon : error reading image " + e.toString());
		}
		return bm;
	}

	/**
	 * A live, unrecycled memory hit is returned without any time check. The file is used only when
	 * lastModified >= timeLimit; for example, with timeLimit 1000 a file written at 999 is skipped
	 * and null is returned, so the caller falls back to the database.
	 */
	public Bitmap loadFreshFileBitmap(Context context, long offerId, long timeLimit) {
		Bitmap cachedBmp = getCachedBitmap(offerId);
		if (cachedBmp != null && !cachedBmp.isRecycled()) {
			return cachedBmp;
		}

		Bitmap bm = null;
		File file = getIconFile(context, offerId);
		if (file.exists() && file.lastModified() >= timeLimit) {
			bm = BitmapFactory.decodeFile(file.getPath());
			if (bm != null) {
				putMemoryBitmap(offerId, bm);
			}
		}
		return bm;
	}

	/**
	 * Unlike the offer path, the file's age is not checked here. A file hit is promoted to memory,
	 * and null means neither tier holds the image, which leaves the download to the caller.
	 */
	public Bitmap loadBitmapByUrl(Context context, String url) {
		final String fileName = fileNameFromUrl(url);
		Bitmap cachedBmp = getMemoryBitmap(fileName);
		if (cachedBmp == null) {
			File file = getFileByName(context, fileName);
			if (file.exists()) {
				cachedBmp = BitmapFactory.decodeFile(file.getPath());
				if (cachedBmp != null) {
					putMemoryBitmapByKey(fileName, cachedBmp);
				}
			}
		}
		return cachedBmp;
	}

	/**
	 * Only HTTP 200 is decoded; any other code returns null and leaves both tiers untouched. A
	 * positive offerId stores under the offer key and tnk_<id>.png, otherwise under the URL file
	 * name, so loadBitmapByUrl finds it later. The raw downloaded bytes are written, not a
	 * re-encoded bitmap.
	 */
	public Bitmap downloadBitmap(Context context, long offerId, String url) {
		Bitmap bmp = null;
		try {
			HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			urlConnection.setSSLSocketFactory(new TlsSocketFactory());

			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConnection.getInputStream();
				byte[] bytes = Utils.readBytes(is);
				is.close();

				bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				File file;
				if (offerId > 0) {
					putMemoryBitmap(offerId, bmp);
					file = getIconFile(context, offerId);
				} else {
					final String fileName = fileNameFromUrl(url);
					putMemoryBitmapByKey(fileName, bmp);
					file = getFileByName(context, fileName);
				}
				Utils.writeBytes(bytes, file);
			}

		} catch (Exception | AssertionError e ) {
			Logger.e("icon : error reading image " + e.toString());
		}
		return bmp;
	}

	private void saveBitmap(Context context, long offerId, Bitmap bitmap) {
		// Memory is filled first, so the bitmap is served even if the file write fails. PNG is
		// lossless, so the quality of 100 has no effect.
		putMemoryBitmap(offerId, bitmap);

		File file = getIconFile(context, offerId);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (final Exception e) {
			// ignore
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (final IOException e) {
				// ignore
			}
		}
	}

	public static IconCache getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new IconCache();
		}
		return INSTANCE;
	}

	public void purgeOldFiles(Context context) {
		// 86400000 ms is 24 hours, so calls within a day of the last purge return at once.
		if (System.currentTimeMillis() - AdHelper.getIconPurgeTime(context) < 86400000L) {
			return; // nothing to do
		}

		Logger.d("## icon cache purge.");

		try {
			// 4주 이전(4주간 사용되지 않은 이미지)
			final long purgeLimit = System.currentTimeMillis() - 2419200000L;
			// Age is measured by modification time, so a file that is only read from disk still
			// expires.
			for (File file : getCacheDir(context).listFiles()) {
				if (file.exists() && file.isFile() && file.lastModified() < purgeLimit) {
					file.delete();
				}
			}
		} catch (Exception e) {
			Logger.e("PCF " + e.toString());
		}

		// Runs even after a logged exception, so a failed pass is not retried until the next day.
		AdHelper.updateIconPurgeTime(context);
	}

	/**
	 * Creates the folder on demand whenever any file path is built.
	 */
	private File getCacheDir(Context context) {
		File f = new File(context.getCacheDir(), "tnkad");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	private File getIconFile(Context context, long offerId) {
		return getFileByName(context, "tnk_" + offerId + ".png");
	}

	private File getFileByName(Context context, String name) {
		return new File(getCacheDir(context), name);
	}

	/**
	 * Returns what follows the last '/': "a/b/c.png" gives "c.png", a string with no '/' is
	 * returned whole, and null or empty input returns null.
	 */
	private static String fileNameFromUrl(String fileUrl) {
		try {
			if ((fileUrl != null) && (fileUrl.length() > 0)) {
				return fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
			}
		} catch (Exception e) {
			Logger.e("GFFU " + fileUrl + " : " + e.toString());
		}
		return null;
	}
}
