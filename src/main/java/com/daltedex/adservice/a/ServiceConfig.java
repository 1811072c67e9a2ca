/*
 * Shared compile-time constants: identity strings attached to requests, retry and timeout
 * settings, cache and batch limits, delay intervals, and the primary and backup endpoint URLs. The
 * primitive and String constants are static final, so Java inlines them into the classes that read
 * them, and changing one means recompiling those classes too.
 */
package com.daltedex.adservice.a;

public class ServiceConfig {

    /**
     * Properties of this package
     */
    public static final String PACKAGE_NAME = "com.daltedex.adservice";
    public static final String PLATFORM = "Android";
    /**
     * Sent as the ch parameter of the type=1 stat report.
     */
    public static final String CHANNEL = "acme.adservice.android.public";
    public static final String EMPTY_PARAM = "";
    public static final String PRODUCT_CODE = "ADC001004000";
    /**
     * Sent as the v parameter of that same report.
     */
    public static final String VERSION_NAME = "2.0.1";
    public static final String EMPTY_SUFFIX = "";

    public static final int MAX_RETRIES = 3;
    /**
     * Per-attempt timeout for NetworkUtil.sendJsonRequest, which allows zero retries, so this is
     * the whole wait.
     */
    public static final int REQUEST_TIMEOUT_MS = 3000;
    public static final float DEFAULT_BACKOFF_MULTIPLIER = 1.0f;

    public static final int MAX_CACHE_COUNT = 1000000;
    public static final int BATCH_SIZE = 1000;
    /**
     * 10 × 1024 × 1024 = 10485760 bytes; the disk limit below is three times that.
     */
    public static final int MAX_CACHE_BYTES = 10 * 1024 * 1024;
    public static final int MAX_DISK_BYTES = 30 * 1024 * 1024;

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_NONE = 0;
    public static final int SHORT_DELAY_MS = 500;
    public static final int DEFAULT_INTERVAL_MS = 1000;
    public static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * 1000 + 500 = 1500 ms.
     */
    public static final int DEFAULT_DELAY_MS = DEFAULT_INTERVAL_MS + SHORT_DELAY_MS;
    /**
     * Caps RetryStringRequest re-queues, so a report is sent once plus up to three resends.
     */
    public static final int RETRY_LIMIT = 3;

    public static final int MIN_INTERVAL_MS = 1000;

    public static final int MAX_CONCURRENT = 5;
    public static final int ONE_MB = 1 * 1024 * 1024;

    public static final Integer[] SUPPORTED_TYPES = new Integer[]{1, 101, 100};

    /**
     * Urls
     */
    public static final String BASE_URL = "http://ws2.acmeservice.example";
    /**
     * Endpoint strings end in '?' so a query string can be appended directly.
     */
    public static final String AD_UNION_URL = BASE_URL + "/ad/union?";
    public static final String AD_UNION_BACKUP_URL = "http://203.0.113.35:8895/ad/union?";
    public static final String NEWS_FEEDS_BACKUP_URL = "http://203.0.113.35:8888/news/feeds?";
    public static final String NEWS_FEEDS_URL = BASE_URL + "/news/feeds?";

    public static final String TEST_API_URL = "http://203.0.113.51:8001/testapi.html";

    public static final String AD_TRANSFORM_URL = BASE_URL + "/ad/transform?";
    public static final String NEWS_TRANSFORM_URL = BASE_URL + "/news/transform?";

    public static final String PLATFORM_GET_URL = BASE_URL
            + "/advertise/platform/get";
    public static final String PLATFORM_GET_BACKUP_URL = "http://203.0.113.35:8887/advertise/platform/get";

    /**
     * These stat endpoints differ only in type: NetworkUtil uses type 1 for ad stats, 2 for
     * response times, 3 for exposures and 4 for ranks.
     */
    public static final String SSP_STAT_URL_TYPE1 = "http://ws2.acmeservice.example/ad/sspstat?type=1";
    public static final String SSP_STAT_URL_TYPE2 = "http://ws2.acmeservice.example/ad/sspstat?type=2";
    public static final String SSP_STAT_URL_TYPE3 = "http://ws2.acmeservice.example/ad/sspstat?type=3";
    public static final String SSP_STAT_URL_TYPE4 = "http://ws2.acmeservice.example/ad/sspstat?type=4";
    public static final String SSP_STAT_URL_TYPE5 = "http://ws2.acmeservice.example/ad/sspstat?type=5";

}
