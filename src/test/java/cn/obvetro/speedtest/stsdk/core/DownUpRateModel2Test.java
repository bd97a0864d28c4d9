/*
 * Drives a DownUpRateModel2 directly, reaching its private fields and methods through reflection.
 * run() fetches the first server from BackendStandIn, sets the model's private flag for the mode
 * and submits a sample recorder, WORKER_COUNT workers and a rate monitor to the model's own
 * executor. One callback records each event together with the thread it ran on. The tests check
 * that events come in the order start, process, end, all on the main looper. They also check that
 * a result is stored, that the rate pooling gives the expected numbers, and that destroying the
 * SDK stops a running download.
 */
package cn.obvetro.speedtest.stsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.obvetro.speedtest.stsdk.SpeedtestCallback;
import cn.obvetro.speedtest.stsdk.SpeedtestInterface;
import cn.obvetro.speedtest.stsdk.bean.DataSlice;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.measure.model.HttpTransfer;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;
import cn.obvetro.speedtest.stsdk.unit.UnitConverter;

import com.brivarex.k.dpcs.Await;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

/**
 * Runs what testDownload and testUpload start once the licence check has passed, which it never
 * does here: the sampler, four workers and the rate monitor, on the model's own executor.
 */
@RunWith(RobolectricTestRunner.class)
public class DownUpRateModel2Test {
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * getDeclaredField looks only at the owner's own class, so the field must be declared there,
     * not inherited.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Reflective failures are rethrown unchecked, so the helper can be used inside RateSource
     * methods that declare no exceptions.
     */
    private static double calculateRate(DownUpRateModel2 model, List<DataSlice> samples) {
        try {
            Method method = DownUpRateModel2.class.getDeclaredMethod("calculateRate", List.class);
            method.setAccessible(true);
            return (double) method.invoke(model, samples);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each event is stored as "<thread> <kind> <value>"; the tests later cut the value out by
     * fixed prefix length.
     */
    private final SpeedtestCallback callback = new SpeedtestCallback() {
        private String thread() {
            return Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ";
        }

        public void onStart() {
            events.add(thread() + "start");
        }

        public void onEnd(double value) {
            events.add(thread() + "end " + value);
        }

        public void onProcess(double process) {
            events.add(thread() + "process " + process);
        }

        public void onError(Throwable e) {
            events.add(thread() + "error " + e);
        }
    };

    /** Starts the run behind the check; mode is RateMonitor.MODE_DOWNLOAD or MODE_UPLOAD. */
    private ExecutorService run(final DownUpRateModel2 model, int mode, long durationMs, final SpeedUnit unit)
            throws Exception {
        // The first server has the backend's /download and /upload URLs that the workers below
        // use.
        ServerListsBean server = new ServerListFetcher(RuntimeEnvironment.getApplication()).fetchServerList().get(0);
        model.setServer(server);
        // Mode 1 sets the private downloading flag and any other mode sets uploading, both forced
        // to true directly.
        Field running = DownUpRateModel2.class.getDeclaredField(mode == 1 ? "downloading" : "uploading");
        running.setAccessible(true);
        running.setBoolean(model, true);
        // The samples list is shared: the sample recorder fills it and the RateSource below reads
        // it for every rate.
        final List<DataSlice> samples = field(model, "samples");
        ExecutorService executor = field(model, "executor");
        // The sampler is submitted before the workers, so it is already queued when their first
        // bytes arrive.
        executor.submit(model.new SampleRecorder());
        for (int i = 0; i < DownUpRateModel2.WORKER_COUNT; i++) {
            executor.submit(mode == 1 ? model.new DownloadWorker(server.getDownloadUrl())
                    : model.new UploadWorker(server.getUploadUrl()));
        }
        // getRate converts the pooled rate into the requested unit, and getRawRate always converts
        // it into Mbps, whatever unit is requested.
        executor.execute(model.new RateMonitor(durationMs, callback, new DownUpRateModel2.RateSource() {
            public double getRate() {
                return UnitConverter.convert(unit, calculateRate(model, samples));
            }

            public double getRawRate() {
                return UnitConverter.convertDefault(calculateRate(model, samples));
            }
        }, mode));
        // The executor is returned so callers can check that the model shut it down once the test
        // ended.
        return executor;
    }

    @Test
    public void downloadAndUploadReportRatesOnMainLooperAndStoreResult() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        String[] stored = {"download", "upload"};
        // Each pass builds a fresh model, so samples, flags and the executor from the download
        // pass do not affect the upload pass.
        for (int mode = 1; mode <= 2; mode++) {
            events.clear();
            DownUpRateModel2 model = new DownUpRateModel2(new HttpTransfer());
            // The 1200 ms duration keeps each pass short; rates are asked for in KBps.
            ExecutorService executor = run(model, mode, 1200, SpeedUnit.KBps);

            // The end event is the last one the callback receives, so the wait polls for it, with
            // a 10000 ms limit.
            Await.until(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith("main end"), 10000);
            assertEquals("main start", events.get(0));
            double processMax = 0;
            for (String event : events.subList(1, events.size() - 1)) {
                assertTrue(event, event.startsWith("main process "));
                // "main process " is 13 characters long, so substring(13) is the reported value;
                // below, "main end " is 9.
                processMax = Math.max(processMax, Double.parseDouble(event.substring(13)));
            }
            assertTrue(processMax > 0);
            assertTrue(Double.parseDouble(events.get(events.size() - 1).substring(9)) > 0);
            // By the time the end event is reported the executor has been shut down, and it must
            // finish within 2 seconds.
            assertTrue(executor.isShutdown());
            assertTrue(executor.awaitTermination(2, TimeUnit.SECONDS));
            List<BackendStandIn.Received> results = backend.received("/api/v2/result/store");
            // nodes is "[1]" because the stored result names the server whose id is 1; the rate
            // goes under "download" or "upload".
            assertEquals("[1]", results.get(results.size() - 1).params.get("nodes"));
            assertTrue(Double.parseDouble(results.get(results.size() - 1).params.get(stored[mode - 1])) > 0);
        }
        // Every worker makes at least one request, so each path sees at least WORKER_COUNT of
        // them.
        assertTrue(backend.received("/download").size() >= DownUpRateModel2.WORKER_COUNT);
        assertTrue(backend.received("/upload").size() >= DownUpRateModel2.WORKER_COUNT);
    }

    @Test
    public void calculateRateTrimsSortedSamples() {
        DownUpRateModel2 model = new DownUpRateModel2(new HttpTransfer());
        List<DataSlice> ten = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            ten.add(new DataSlice(i * 1000, 1000));
        }
        List<DataSlice> three = Arrays.asList(new DataSlice(1000, 1000), new DataSlice(3000, 1000),
                new DataSlice(2000, 2000));
        for (DataSlice slice : ten) {
            // Each slice's own rate is computed first, because the fastest-first sort compares
            // those rates.
            slice.calculateRate();
        }
        for (DataSlice slice : three) {
            slice.calculateRate();
        }

        // ten samples, fastest first, keep indices 1..5: rates 9000 down to 5000 B/s
        assertEquals(7000, calculateRate(model, ten), 1e-9);
        // three or fewer: all of them
        assertEquals(1500, calculateRate(model, three), 1e-9);
        // With no samples the result is exactly 0.
        assertEquals(0, calculateRate(model, new ArrayList<DataSlice>()), 0);
    }

    @Test
    public void destroyStopsTestInFlight() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        // A 50 ms delay per chunk keeps the download running long enough for destroy to interrupt
        // it.
        backend.chunkDelayMs = 50;
        try {
            SpeedtestInterface sdk = new SpeedtestInterface(RuntimeEnvironment.getApplication(), "key-1", "secret-1");
            // The SDK's own model is taken from its private speedTester, so sdk.destroy() acts on
            // the model this test runs.
            DownUpRateModel2 model = field(field(sdk, "speedTester"), "rateTester");
            // With a duration of 15000 ms the monitor would not end on its own within the test's
            // waits.
            run(model, 1, 15000, SpeedUnit.Mbps);
            AtomicLong totalBytes = field(model, "totalBytes");
            Await.until(() -> totalBytes.get() > 0, 5000);

            sdk.destroy();

            // The first 300 ms let work already in flight settle before the counts are taken.
            Await.idleFor(300);
            int downloads = backend.received("/download").size();
            long bytes = totalBytes.get();
            events.clear();
            // For a further 600 ms there must be no new download request, no new bytes and no
            // callback at all.
            Await.idleFor(600);
            assertEquals(downloads, backend.received("/download").size());
            assertEquals(bytes, totalBytes.get());
            assertTrue(events.toString(), events.isEmpty());
        } finally {
            // The delay is reset in finally so it does not carry over to other tests, even when an
            // assertion fails.
            backend.chunkDelayMs = 0;
        }
    }
}
