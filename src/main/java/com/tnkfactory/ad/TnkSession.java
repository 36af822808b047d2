/*
 * A static facade that forwards the app's calls to AdWallApi and TrackingUtils; it holds no state
 * of its own.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

import com.tnkfactory.ad.reward.AdWallApi;
import com.tnkfactory.ad.reward.TrackingUtils;

/** The TNK SDK's entry points: the user's settings and the offer wall. */
public final class TnkSession {
    private TnkSession() {}

    /** The name the app knows the user by, sent with every server call (AdWallApi.setUserName). */
    public static void setUserName(Context context, String name) {
        AdWallApi.setUserName(context, name);
    }

    /** Opens the full-screen offer wall of all reward ads. */
    public static void showAdList(Activity activity) {
        // Gives only the list type ALL; the other arguments are null or 0.
        AdWallApi.openAdWall(activity, null, AdListType.ALL, null, 0);
    }

    public static void setUserAge(Context context, int age) {
        // The age is passed on as it is.
        TrackingUtils.setUserBirth(context, age);
    }

    public static void setUserGender(Context context, TnkCode gender) {
        // The gender goes on as its text, such as "M" or "F", not as TnkCode.getCode().
        TrackingUtils.setUserSex(context, gender.toString());
    }
}
