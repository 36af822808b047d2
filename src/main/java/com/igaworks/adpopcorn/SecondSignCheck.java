/*
 * Reports true as soon as any of three fixed filesystem paths exists, and false if none does.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import java.io.File;

/** sign_2: the device is rooted (an su binary is where root tools put it). The offerwall then refuses. */
public class SecondSignCheck {
    private static final String[] PATHS = {"/system/bin/su", "/system/xbin/su", "/system/app/Superuser.apk"};

    public static boolean check(Context context) {
        for (String path : PATHS) {
            // Only existence is tested; the file is never opened or run, and the first path found
            // ends the search.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
