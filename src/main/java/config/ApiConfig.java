/*
 * Holds one mutable static base URL and returns it with a trailing slash added when missing.
 */
package config;

/** The site's base URL; the system property kdol.baseUrl points it elsewhere (a local server). */
public final class ApiConfig {
    /**
     * Read once when the class loads, so later changes to the property are not seen.
     */
    public static String baseUrl = System.getProperty("kdol.baseUrl", "https://www.kdol.me");

    private ApiConfig() {}

    /** Retrofit's form: the same URL ending with a slash. */
    public static String getBaseUrl() {
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }
}
