/*
 * Checks that ping, download and upload each first ask the backend to check the app's licence, and
 * that a refusal ends all three. Each job must report exactly one error, delivered on the main
 * looper with the backend's message, and no start, progress or result callback. Each of the three
 * check requests must carry the app key, the secret, a timestamp in seconds and a SHA-1 signature.
 * The server list is never requested, because the refusal comes first.
 */
package cn.obvetro.speedtest.stsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.obvetro.speedtest.stsdk.bean.PingData;
import cn.obvetro.speedtest.stsdk.crypto.SignUtil;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;

import com.brivarex.k.dpcs.Await;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SpeedtestInterfaceTest {
    /**
     * Callbacks are added from SDK threads while the test thread polls size, so a list safe for
     * concurrent reads and writes is used.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private void onError(Throwable e) {
        // Each entry records whether it ran on the main looper, so the assertion below also checks
        // the thread.
        calls.add((Looper.myLooper() == Looper.getMainLooper() ? "main: " : "other: ") + e.getMessage());
    }

    private final SpeedtestCallback rateCallback = new SpeedtestCallback() {
        public void onStart() {
            calls.add("onStart");
        }

        public void onEnd(double value) {
            calls.add("onEnd");
        }

        public void onProcess(double process) {
            calls.add("onProcess");
        }

        public void onError(Throwable e) {
            SpeedtestInterfaceTest.this.onError(e);
        }
    };

    @Test
    public void everyJobEndsAtTheRefusedLicenceCheck() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        SpeedtestInterface sdk = new SpeedtestInterface(RuntimeEnvironment.getApplication(), "key-1", "secret-1");

        sdk.getPing(new PingCallback() {
            public void onResult(PingData result) {
                calls.add("onResult");
            }

            public void onError(Exception e) {
                SpeedtestInterfaceTest.this.onError(e);
            }
        });
        sdk.getDownload(rateCallback, SpeedUnit.Mbps);
        sdk.getUpload(rateCallback, SpeedUnit.KBps);

        // Waits up to 10000 ms for three entries, one per job, whichever kind they are.
        Await.until(() -> calls.size() == 3, 10000);
        for (String error : calls) {
            // Because every entry must equal this error line, any onStart, onProcess, onEnd or
            // onResult entry fails the test.
            assertEquals("main: key is illegal access speedtest sdk!! code is 1", error);
        }
        List<BackendStandIn.Received> checks = backend.received("/api/v2/sdk/app/check");
        assertEquals(3, checks.size());
        for (BackendStandIn.Received check : checks) {
            Map<String, String> params = check.params;
            assertEquals("key-1", params.get("app_id"));
            assertEquals("secret-1", params.get("key"));
            // The timestamp is in seconds and must be within 60 of now.
            assertTrue(Math.abs(Long.parseLong(params.get("timestamp")) - System.currentTimeMillis() / 1000) < 60);
            // The signature is recomputed here from the key, the secret and the timestamp the
            // request actually sent.
            assertEquals(SignUtil.sign("key-1", "secret-1", params.get("timestamp")), params.get("sign"));
        }
        // No /sdk request is made, so the refused check stops each job before the server list is
        // fetched.
        assertTrue(backend.received("/sdk").isEmpty());
    }
}
