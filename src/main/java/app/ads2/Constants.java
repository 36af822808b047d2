/*
 * Holds four process-wide static strings, each starting empty and reassignable.
 */
package app.ads2;

public abstract class Constants {
    public static String sdkVersion = "";
    public static String sdkExtra = "";
    public static String adid = "";
    public static String sid = "";
}
