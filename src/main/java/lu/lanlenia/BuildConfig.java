package lu.lanlenia;

public final class BuildConfig {
    public static final String APPLICATION_ID = "lu.lanlenia";
    public static final String BUILD_TYPE = "debug";

    public static final boolean DEBUG = Boolean.parseBoolean("true");
    // A run or test points the clients at another backend with -Dlanlenia.api.base.url=...
    public static final String API_BASE_URL = System.getProperty("lanlenia.api.base.url", "https://api.news-backend.example/");
    public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "0.3.0-qual";
}
