/*
 * Starts AliveService directly and times its heartbeats as they arrive at BackendStandIn. The
 * first beat goes out within a second, later beats follow the 1 s "next" period from each answer,
 * and answers with next 0 or no next at all leave that period in place.
 */
package com.brivarex.k.dpcs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivarex.k.dpcs.Await;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AliveServiceTest {

    /**
     * Milliseconds between the arrivals of beat i-1 and beat i. For example, arrivals at 1000 and
     * 2050 give 1050, inside the 800–1800 window used below.
     */
    private static long gap(List<BackendStandIn.Received> beats, int i) {
        return beats.get(i).at - beats.get(i - 1).at;
    }

    @Test
    public void heartbeatFollowsTheServersPeriod() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        new UserInfo(app).setUid("uid-7");
        AppInfo.getInstance().setUuid("device-7");
        // Every answer to /app/alive now tells the client to send again after 1 s.
        backend.next = 1L;
        long started = System.currentTimeMillis();

        AliveService.getInstance(app).startAlive();

        Await.until(() -> backend.received("/app/alive").size() >= 3, 6000);
        List<BackendStandIn.Received> beats = backend.received("/app/alive");
        assertTrue(beats.get(0).at - started < 1000);
        assertEquals("uid-7", beats.get(0).params.get("uid"));
        assertEquals("device-7", beats.get(0).params.get("uuid"));
        assertEquals("official", beats.get(0).params.get("chan"));
        assertEquals("android", beats.get(0).params.get("systype"));
        for (int i = 1; i < 3; i++) {
            // The window allows about 200 ms early and 800 ms late around the 1000 ms period, for
            // scheduling and request time.
            assertTrue("gap " + gap(beats, i), gap(beats, i) > 800 && gap(beats, i) < 1800);
        }

        // an answer with next 0, then one without next, keeps the one-second period
        backend.next = 0L;
        // With a 4 s timeout, these waits would fail if the client fell back to a longer period
        // such as the 10 s default.
        Await.until(() -> backend.received("/app/alive").size() >= 5, 4000);
        backend.next = null;
        Await.until(() -> backend.received("/app/alive").size() >= 7, 4000);
        beats = backend.received("/app/alive");
        for (int i = 3; i < 7; i++) {
            assertTrue("gap " + gap(beats, i), gap(beats, i) > 800 && gap(beats, i) < 1800);
        }
    }
}
