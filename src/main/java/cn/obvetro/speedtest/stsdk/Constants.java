/*
 * Groups shared constants: printf-style number formats plus base host and API path strings, all
 * implicitly public static final as interface fields.
 */
package cn.obvetro.speedtest.stsdk;

public interface Constants {

    /**
     * With String.format, 3.14159 gives "3.14" here and "3.1" with ONE_DECIMAL_FORMAT.
     */
    public String TWO_DECIMAL_FORMAT = "%.2f";
    public String ONE_DECIMAL_FORMAT = "%.1f";


    // base url
    interface Hosts{

        String NODES_HOST = "https://servers.netgauge.example";
        String FORGE_HOST = "https://console.netgauge.example";



    }

    interface ApiPaths{
        String API_ROOT = "/sdk";

        String CHECK_KEY_PATH = "/api/v2/sdk/app/check";
        // /api/v2/result/store
        String STORE_RESULT_PATH = "/api/v2/result/store";

    }
}
