package config;

/** The site's base URL; the system property kdol.baseUrl points it elsewhere (a local server). */
public final class ApiConfig {
    public static String baseUrl = System.getProperty("kdol.baseUrl", "https://www.kdol.me");

    private ApiConfig() {}

    public static String getBaseUrl() {
        return baseUrl;
    }
}
