/*
 * Reports true as soon as any of three fixed package names is installed, and false if none is.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

/** sign_3: an app that hooks other apps' code is installed. The offerwall then refuses. */
public class ThirdSignCheck {
    private static final String[] PACKAGES = {"de.robv.android.xposed.installer", "org.lsposed.manager", "com.saurik.substrate"};

    public static boolean check(Context context) {
        for (String name : PACKAGES) {
            try {
                // A missing package makes getApplicationInfo throw NameNotFoundException. Every
                // exception is taken to mean not installed, and the loop moves to the next name.
                context.getPackageManager().getApplicationInfo(name, 0);
                return true;
            } catch (Exception notInstalled) {
                // next
            }
        }
        return false;
    }
}
