/*
 * Every field is static and shared by the whole process, so a value, once set, holds for every ad
 * until it is changed.
 */
package com.tnkfactory.ad;

/** Style settings that the app may set before it opens an ad; 0 or null means the SDK's own. */
public class TnkStyle {
    /** String resources shown in place of the server's run and install messages. */
    public static int resIdToastMessageCPE = 0;
    public static int resIdToastMessageCPI = 0;
    /**
     * Colours are ARGB ints; 0 leaves the SDK's own colour.
     */
    public static int privacyAgreeBtnColor = 0;
    public static int privacyAgreeBtnTextColor = 0;
    public static String privacyExtraText = null;

    public static class AdInterstitial {
        /**
         * On by default, unlike the other settings, whose default is 0 or null.
         */
        public static boolean showTnkLogo = true;
        /** Size popups by the activity's window rather than the whole screen. */
        public static boolean useWindowMode = false;
    }
}
