/*
 * Tests PingTester against BackendStandIn. A normal measurement sends five pings, loses none and
 * gives a ping and jitter below 1000, and its result is uploaded with nodes, ping, jitter and
 * loss. A ping whose body never arrives counts as lost and is left out of the jitter. A ping URL
 * the backend does not serve gives an unsuccessful result whose error is an SdkException.
 */
package cn.obvetro.speedtest.stsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.obvetro.speedtest.stsdk.bean.PingData;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.error.SdkException;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PingTesterTest {

    @Test
    public void pingsFirstServerAndUploadsResult() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        ServerListsBean server = new ServerListFetcher(RuntimeEnvironment.getApplication()).fetchServerList().get(0);
        // Requests are counted before and after measuring, because the backend's log also holds
        // requests from earlier in the test.
        int pings = backend.received("/ping").size();

        PingData data = new PingTester().measurePing(server);

        assertTrue(data.isSuccess());
        assertEquals(5, backend.received("/ping").size() - pings);
        assertEquals(0f, data.getPckLoss(), 0f);
        assertTrue(data.getPing() >= 0 && data.getPing() < 1000);
        assertTrue(data.getJitter() >= 0 && data.getJitter() < 1000);

        // The node list is the server id in brackets, "[1]" here, and "key-1" is the app key sent
        // with the result.
        new ResultUploader().uploadPingResult("[" + server.getId() + "]", data, "key-1");
        Map<String, String> stored = backend.received("/api/v2/result/store").get(0).params;
        assertEquals("[1]", stored.get("nodes"));
        // Each stored value must equal the String.valueOf text of the measured float.
        assertEquals(String.valueOf(data.getPing()), stored.get("ping"));
        assertEquals(String.valueOf(data.getJitter()), stored.get("jitter"));
        assertEquals(String.valueOf(data.getPckLoss()), stored.get("loss"));
    }

    @Test
    public void unreadBodyIsLostAndLeftOutOfJitter() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        ServerListsBean server = new ServerListFetcher(RuntimeEnvironment.getApplication()).fetchServerList().get(0);
        // the first ping's body never comes, so its read times out; every ping takes 400 ms
        backend.pingStalls = 1;
        backend.pingDelayMs = 400;
        try {
            PingData data = new PingTester().measurePing(server);

            assertTrue(data.isSuccess());
            assertEquals(0.2f, data.getPckLoss(), 0f);
            // A jitter below 60 shows that the timed-out ping's time was left out; the 400 ms
            // delay is added to every ping equally.
            assertTrue("jitter " + data.getJitter(), data.getJitter() < 60);
        } finally {
            backend.pingDelayMs = 0;
        }
    }

    @Test
    public void failingPingUrlGivesUnsuccessfulResult() throws Exception {
        BackendStandIn.start();
        ServerListsBean server = new ServerListsBean();
        // A bare bean with only a ping URL is enough, because measurePing reads nothing else from
        // it.
        server.setPingUrl(BackendStandIn.TEST_SERVER + "/no-such-path");

        PingData data = new PingTester().measurePing(server);

        assertFalse(data.isSuccess());
        assertTrue(data.getErrorExp() instanceof SdkException);
    }
}
