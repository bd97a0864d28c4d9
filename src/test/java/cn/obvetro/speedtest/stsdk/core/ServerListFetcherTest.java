/*
 * Tests how ServerListFetcher fetches the server list and caches it in PrefsStore. A first fetch
 * calls /sdk with type "single", brower "0" and a signature of those two values plus the
 * timestamp. Later fetches are served from the cache until its stored time is older than
 * CACHE_VALID_MS, and then the list is fetched again. A refused code or an HTTP 500 makes
 * fetchServerList return null and leaves the cached list as it was.
 */
package cn.obvetro.speedtest.stsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.crypto.SignUtil;
import cn.obvetro.speedtest.stsdk.util.PrefsStore;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServerListFetcherTest {
    private BackendStandIn backend;
    private Application app;
    private ServerListFetcher fetcher;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // Each test starts from a successful list response: code 0 with HTTP 200.
        backend.listCode = 0;
        backend.listStatus = 200;
        app = RuntimeEnvironment.getApplication();
        fetcher = new ServerListFetcher(app);
    }

    /**
     * Makes the cache look older by moving its stored time back by ms, without waiting in real
     * time.
     */
    private void ageCache(long ms) {
        PrefsStore prefs = PrefsStore.getInstance(app);
        prefs.putLong(ServerListCache.CACHE_TIME_KEY, prefs.getLong(ServerListCache.CACHE_TIME_KEY) - ms);
    }

    @Test
    public void listIsFetchedThenServedFromCacheForThreeMinutes() throws Exception {
        int before = backend.received("/sdk").size();
        List<ServerListsBean> servers = fetcher.fetchServerList();

        assertEquals(1, servers.size());
        assertEquals("1", servers.get(0).getId());
        assertEquals(BackendStandIn.TEST_SERVER + "/ping", servers.get(0).getPingUrl());
        assertEquals(BackendStandIn.TEST_SERVER + "/download", servers.get(0).getDownloadUrl());
        assertEquals(BackendStandIn.TEST_SERVER + "/upload", servers.get(0).getUploadUrl());
        Map<String, String> params = backend.received("/sdk").get(before).params;
        assertEquals("single", params.get("type"));
        assertEquals("0", params.get("brower"));
        assertEquals(SignUtil.sign("single", "0", params.get("timestamp")), params.get("sign"));

        // Moved back by CACHE_VALID_MS minus 5000, the cache is still valid, so the /sdk count
        // does not change.
        ageCache(ServerListCache.CACHE_VALID_MS - 5000);
        assertEquals(BackendStandIn.TEST_SERVER + "/upload", fetcher.fetchServerList().get(0).getUploadUrl());
        assertEquals(before + 1, backend.received("/sdk").size());

        // Another 10000 puts it 5000 past the limit, so this fetch goes to /sdk again.
        ageCache(10000);
        assertEquals(1, fetcher.fetchServerList().size());
        assertEquals(before + 2, backend.received("/sdk").size());
    }

    @Test
    public void refusedOrFailedRequestGivesNullAndKeepsCache() throws Exception {
        fetcher.fetchServerList();
        String cached = PrefsStore.getInstance(app).getString(ServerListCache.SERVER_LIST_KEY);
        // Aging by the full validity period makes the next fetch go to the network.
        ageCache(ServerListCache.CACHE_VALID_MS);

        backend.listCode = 10020;
        assertNull(fetcher.fetchServerList());
        backend.listCode = 0;
        backend.listStatus = 500;
        assertNull(fetcher.fetchServerList());

        // Neither failure overwrites the stored list string.
        assertEquals(cached, PrefsStore.getInstance(app).getString(ServerListCache.SERVER_LIST_KEY));
    }
}
