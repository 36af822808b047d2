/*
 * Loads small images by file name for the SDK's views and keeps them in one shared map keyed by
 * that name. loadBitmap tries three sources in turn: a drawable of the host app, the app's assets,
 * then the class loader's resources. Each source is decoded as RGB_565. loadBitmapIntoView checks
 * the map first, loads on a miss and puts the result on an ImageView, and clearCache empties the
 * map.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.WeakHashMap;

public class BitmapLoader {
	/**
	 * Keys are held weakly, so an entry can disappear once nothing else references its path
	 * string; a lookup then misses and the image is loaded again.
	 */
	private static WeakHashMap<String, Bitmap> cache = new WeakHashMap<String, Bitmap>();

	public static Bitmap loadBitmap(Context context, String path) {
		if (path == null || path.equals(""))
			return null;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = 1;

		InputStream is = null;
		
		try {
			// The drawable name is the path without its last extension, e.g.
			// "igaw_ap_ic_close.png" becomes "igaw_ap_ic_close".
			String id = (!path.contains(".")) ? path : path.substring(0,
					path.lastIndexOf("."));

			int resId = context.getResources().getIdentifier(id, "drawable",
					context.getPackageName());

			// getIdentifier returns 0 when no such drawable exists, so only a found id uses this
			// source.
			if (resId > 0) {
				is = context.getResources().openRawResource(resId);
				Bitmap img = BitmapFactory.decodeStream(is, null, opt);
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return img;		
			}
		} catch (Exception e) {
			// fall back to the assets
		}

		// Reached when no drawable matched or reading it threw; a missing asset throws here and
		// moves on to the class loader lookup.
		try {
			is = context.getResources().getAssets()
					.open("igaworks/adpopcorn/res/" + path);
			Bitmap img = BitmapFactory.decodeStream(is, null, opt);
			if (is != null) {
				is.close();
			}
			return img;
		} catch (Exception e) {
			// fall back to the resources packed in the jar
		}
		
		try {
			String pathInJar = "com/igaworks/adpopcorn/res/" + path;

			is = context.getClassLoader().getResourceAsStream(pathInJar);
			Bitmap img = BitmapFactory.decodeStream(is, null, opt);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return img;
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap loadBitmapIntoView(Context context, String path,
			ImageView iv, boolean setBg) {
		Bitmap res = null;
		try {
			// Only non-null bitmaps are stored, so a name that failed to load is tried again on
			// every call.
			if (cache != null && cache.containsKey(path))
				res = cache.get(path);
			else{
				res = loadBitmap(context, path);
				if(res != null){
					if (cache == null)
						cache = new WeakHashMap<String, Bitmap>();
					cache.put(path, res);	
				}
			}

			if (res != null && iv != null)
				if (setBg)
					iv.setBackgroundDrawable(new BitmapDrawable(res));
				else
					iv.setImageBitmap(res);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// The cached bitmaps are only dropped from the map, not recycled: a view may still be
			// drawing one of them.
			try {
				Iterator<String> iter = cache.keySet().iterator();
				if (iter != null && iter.hasNext()) {
					String key = iter.next();
					Bitmap cacheBmp = cache.get(key);
					if (cacheBmp != null) {
						cache.remove(key);
					}
				}

				cache.clear();
				System.gc();
			} catch (Exception ie) {
				System.gc();
			}
			// After an OutOfMemoryError the map is emptied, a collection is requested and null is
			// returned; other exceptions return whatever was loaded before the throw.
			res = null;
		} catch (Exception e) {
		}
		return res;
	}

	public static void clearCache() {
		try {
			if (cache != null) {
				// The keys are copied to an array first, so removing entries does not disturb
				// iteration over the live key set.
				Object[] keyList = cache.keySet().toArray();
				for (int i = 0; i < keyList.length; i++) {
					String key = (String) keyList[i];
					Bitmap img = cache.get(key);
					if (img != null)
						cache.remove(key);
				}

				cache.clear();
			}
		} catch (Exception e) {
			if (cache != null)
				cache.clear();
		}
	}
}
