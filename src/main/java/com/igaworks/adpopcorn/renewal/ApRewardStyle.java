package com.igaworks.adpopcorn.renewal;

/** The host app's choices for the native offerwall screen. */
public class ApRewardStyle {
    /** Title of the offerwall's title bar; null for the default title. */
    public static String offerwallTitle;
    /** Main colour of the offerwall's page (the web offerwall's theme); the SDK's blue by default. */
    public static int mainOfferwallColor = 0xFF4268EC;
    /** Tab selected when the offerwall opens. */
    public static int startTabIndex = 0;
    /** Draw under the status and navigation bars, padding the content by their insets. */
    public static boolean enableEdgeToEdge = false;
    /** Special offers also rotate in the header banner. */
    public static boolean useSpecialOffer = true;
}
