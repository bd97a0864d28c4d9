/*
 * Runs a usage example under Robolectric: it starts ping, download and upload together, waits,
 * then destroys the SDK. Each callback only prints, so the test checks nothing beyond the absence
 * of an exception. BackendStandIn is started first so that the SDK's requests have a server to
 * reach.
 */
package cn.obvetro.speedtest.stsdk;

import android.content.Context;

import cn.obvetro.speedtest.stsdk.bean.PingData;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;

import com.brivarex.k.dpcs.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

/** The README's SDK example, run under Robolectric against the stand-in; prints each callback. */
@RunWith(RobolectricTestRunner.class)
public class SpeedtestExample {

    // --- the README example: an app's code that uses the SDK ---
    static SpeedtestInterface startTests(Context context) {
        // The credentials are placeholder text for an app to replace with its own key and secret.
        SpeedtestInterface speedtest = new SpeedtestInterface(context, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        speedtest.getPing(new PingCallback() {
            public void onResult(PingData result) {
                System.out.println("ping onResult: " + result);
            }

            public void onError(Exception e) {
                System.out.println("ping onError: " + e.getMessage());
            }
        });
        // Both rate tests ask for Mbps, which matches the "Mbps" label that printing() adds to
        // each value.
        speedtest.getDownload(printing("download"), SpeedUnit.Mbps);
        speedtest.getUpload(printing("upload"), SpeedUnit.Mbps);
        return speedtest; // call speedtest.destroy() when the screen goes away
    }

    /**
     * Builds a callback that prefixes each line with the test's name, so interleaved output from
     * download and upload can be told apart.
     */
    static SpeedtestCallback printing(final String test) {
        return new SpeedtestCallback() {
            public void onStart() {
                System.out.println(test + " onStart");
            }

            public void onProcess(double rate) {
                System.out.println(test + " onProcess: " + rate + " Mbps");
            }

            public void onEnd(double rate) {
                System.out.println(test + " onEnd: " + rate + " Mbps");
            }

            public void onError(Throwable e) {
                System.out.println(test + " onError: " + e.getMessage());
            }
        };
    }
    // --- end of the example ---

    @Test
    public void run() throws Exception {
        BackendStandIn.start();
        SpeedtestInterface speedtest = startTests(RuntimeEnvironment.getApplication());
        // Callbacks arrive asynchronously, so the test idles for 3000 ms to let them print before
        // tearing down.
        Await.idleFor(3000);
        // destroy runs after the wait, so any test still running is stopped before the test method
        // returns.
        speedtest.destroy();
    }
}
