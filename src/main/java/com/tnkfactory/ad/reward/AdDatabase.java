/*
 * Keeps ad icons in a one-table SQLite database, one row per app id, behind a single process-wide
 * helper. getInstance builds the helper on the application context, and IconDao.getIcon reads a
 * row from it. On a miss, getIcon asks the server through ApiProvider's client and stores any
 * non-empty answer, so later calls for that app id are answered from the database.
 */
package com.tnkfactory.ad.reward;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's local database: ad icons by app id, filled from the server's image data on first use. */
class AdDatabase extends SQLiteOpenHelper {
    /**
     * Shared by every caller; getInstance is synchronized so two threads can't each build their
     * own.
     */
    private static AdDatabase instance;
    private final Context context;

    private AdDatabase(Context context) {
        super(context, "tnk_ad.db", null, 1);
        this.context = context;
    }

    static synchronized AdDatabase getInstance(Context context) {
        // The application context is kept, not the caller's, so an activity passed here isn't held
        // for the life of the process.
        if (instance == null) instance = new AdDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE icon (app_id INTEGER PRIMARY KEY, image BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    RewardManager getRewardManager() {
        return ApiProvider.getInstance(context).getRewardManager();
    }

    IconDao getIconDao() {
        return new IconDao();
    }

    class IconDao {
        /** The app's icon, from the database, else from the server (then kept); null when neither has it. */
        byte[] getIcon(long appId) {
            // Try-with-resources closes the cursor before the server is asked, and also on the
            // early return of a found row.
            try (Cursor c = getReadableDatabase().rawQuery("SELECT image FROM icon WHERE app_id = ?", new String[]{String.valueOf(appId)})) {
                if (c.moveToFirst()) return c.getBlob(0);
            }
            byte[] image = ApiProvider.getInstance(context).getApi().requestImageData(appId);
            if (image != null && image.length > 0) {
                ContentValues v = new ContentValues();
                v.put("app_id", appId);
                v.put("image", image);
                // CONFLICT_REPLACE keeps one row per app id even when two threads fetched the same
                // icon at once.
                getWritableDatabase().insertWithOnConflict("icon", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            return image;
        }
    }
}
