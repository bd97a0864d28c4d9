/*
 * Runs a timed download or upload throughput test against one server. Each test first
 * authenticates and resets the counters, then submits a sampler, four transfer workers and a rate
 * monitor to one thread pool. Workers feed byte counts through addBytes into pendingBytes and
 * totalBytes, and the first worker to run stamps startTime. The sampler turns pendingBytes into
 * DataSlice samples every 200 ms, while the monitor posts a rate to the main thread every 40 ms
 * for 15 s. Download rates come from a trimmed mean of samples; upload rates come from totalBytes
 * over elapsed time. At the end the monitor reports the raw rate and calls reset(), which stops
 * the transfer model and shuts the pool down; setServer must be called before a test starts.
 */
package cn.obvetro.speedtest.stsdk.core;

import android.os.Handler;
import android.os.Looper;

import cn.obvetro.speedtest.stsdk.SdkConfig;
import cn.obvetro.speedtest.stsdk.SpeedtestCallback;
import cn.obvetro.speedtest.stsdk.bean.DataSlice;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.measure.model.Transfer;
import cn.obvetro.speedtest.stsdk.error.SdkAccessException;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;
import cn.obvetro.speedtest.stsdk.unit.UnitConverter;
import cn.obvetro.speedtest.stsdk.util.CollectionUtils;
import cn.obvetro.speedtest.stsdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class DownUpRateModel2 implements RateTestController {

  /**
   * Supplies the download and upload URLs and the id sent with results; either test throws
   * IllegalArgumentException while it is null.
   */
  private ServerListsBean server;
  /**
   * Performs the actual transfers and reports progress through listeners; it is started in the
   * constructor and stopped by reset() while the pool is still alive.
   */
  private Transfer testModel;

  /**
   * Rejects a second concurrent download; set in testDownload and cleared by reset(), after which
   * download workers stop resubmitting themselves.
   */
  private boolean downloading;
  private boolean uploading;

  /**
   * Holds the sampler, the monitor and the workers: 4 workers, 1 sampler and 1 monitor match the 6
   * core threads. It is replaced in resetState because a shut-down pool accepts no new tasks.
   */
  private ExecutorService executor = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS, 60, TimeUnit.SECONDS,
      new LinkedBlockingQueue<Runnable>());

  private Handler handler;
  /**
   * Submitted to the pool as a plain Runnable, so the pool thread calls its run(), which delegates
   * to the SampleRecorder; the same recorder instance serves every test.
   */
  private Thread samplerThread;
  /**
   * Copy-on-write, so the rate sources can read and copy it on other threads while the sampler
   * appends; cleared by resetState.
   */
  private List<DataSlice> samples = new CopyOnWriteArrayList<>();

  private long refreshIntervalMs = 40; // 速率刷新间隔 40ms
  private long sampleIntervalMs = 200;  // 采样间隔
  /**
   * -1 means no worker has begun; until a worker sets it, the sampler records nothing and the
   * upload rate source returns 0.
   */
  private AtomicLong startTime = new AtomicLong(-1); // 开始监测时间
  private AtomicLong lastSampleTime = new AtomicLong(-1); // 上一次采样点的时间

  private AtomicBoolean started = new AtomicBoolean(false); // 是否有线程启动

  /**
   * Also serves as the lock object the sampler holds while it builds a slice.
   */
  private AtomicLong pendingBytes = new AtomicLong(0);  // 待写入采样点的字节数
  /**
   * Whole-test byte count that the sampler never reduces, which is why the upload rate is an
   * average since startTime.
   */
  private AtomicLong totalBytes = new AtomicLong();

  private CertificationManager networkChecker; // 校验模块
  private ResultUploader resultUploader; // 上传模块

  public static final String TAG = "DownUpRateModel2";

  public static final int BUFFER_SIZE = 1024 * 10;
  /**
   * Workers started per test; each one submits exactly one replacement when it ends, so four stay
   * active until the flag is cleared or the pool shuts down.
   */
  public static final int WORKER_COUNT = 4;
  public static final int MAX_THREADS = 6;

  /**
   * testModel is started at once, so the transfer model is live before any test, and the handler
   * is bound to the main looper so callbacks reach the UI thread whichever thread builds this
   * object.
   */
  public DownUpRateModel2(Transfer testModel) {
    samplerThread = new Thread(new SampleRecorder());
    samplerThread.setPriority(Thread.MAX_PRIORITY);
    this.testModel = testModel;
    this.testModel.start();
    this.handler = new Handler(Looper.getMainLooper());

    this.networkChecker = new CertificationManager();
    this.resultUploader = new ResultUploader();
  }

  /**
   * Sample standard deviation with n − 1 in the denominator: rates 2, 4, 6 with average 4 give
   * sqrt((4 + 0 + 4) / 2) = 2.
   */
  private double standardDeviation(List<DataSlice> samples, double average) {
    double variance = 0.0;

    for (int i = 0; i < samples.size(); i++) {
      variance += (samples.get(i).getRate() - average) * (samples.get(i).getRate() - average);
    }
    return Math.sqrt(variance / (samples.size() - 1));
  }

  /**
   * Called from each worker's progress listener, possibly on several threads at once; atomic adds
   * let workers count without taking the sampler's lock on pendingBytes.
   */
  private void addBytes(long bytes) {
    pendingBytes.addAndGet(bytes);  // 原子操作
    // 统计总传输量
    totalBytes.addAndGet(bytes);
  }

  private void postToMain(Runnable runnable) {
    handler.post(runnable);
  }

  /**
   * Computes bytes per second from slices. With more than 3 slices it sorts a copy by DataSlice's
   * natural order and keeps only indices size/10 up to size*2/3, dropping the first tenth and the
   * last third. With 1 to 3 slices all of them are used, and null or empty input gives 0. Example:
   * 30 slices keep indices 3 to 19, which is 17 slices.
   */
  private double calculateRate(List<DataSlice> data) {
    double sumData = 0, sumTime = 0;
    if (CollectionUtils.isEmpty(data)) {

      return 0.0;
    } else if (data.size() > 3) {
      List<DataSlice> data2 = new ArrayList<>(data);
      Collections.sort(data2);
      int min = data.size() / 10;
      if (min < 0) {
        min = 0;
      }
      // max is at most size*2/3, so subList stays in range; with 4 slices, min is 0 and max is 2.
      int max = data.size() * 2 / 3;
      if (max > data2.size()) {
        max = data2.size();
      }
      // 根据规则截取数据
      List<DataSlice> data3 = data2.subList(min, max);
      for (DataSlice slice : data3) {
        sumData += slice.getDataByte();
        sumTime += slice.getTimeInterval();
      }
    } else {

      for (DataSlice slice : data) {
        sumData += slice.getDataByte();
        sumTime += slice.getTimeInterval();
      }
    }

    // Intervals are in milliseconds, hence the division by 1000: 500000 bytes over 2000 ms give
    // 250000 B/s.
    double result = (sumData / (sumTime / 1000)); // 结果单位: B/s
    Logger.log("下载结果上报----> " + data);
    Logger.log("下载结果数据----> sum data:" + sumData + ", sum time:" + sumTime + ", result rate:" + result);

    return result;
  }

  /**
   * Uses the same band as calculateRate but needs more than 5 slices; with 5 or fewer it returns
   * 0. Example: 6 slices keep indices 0 to 3, which is four slices, so a rate is returned.
   */
  private double calculateTrimmedRate(List<DataSlice> samples) {
    double sumOfBytes = 0, sumOfTime = 0;
    if (CollectionUtils.isEmpty(samples))
      return 0;
    if (samples.size() < 5)
      return 0;
    if (samples.size() > 5) {
      List<DataSlice> sortedSamples = new ArrayList<>(samples);
      Collections.sort(sortedSamples);
      List<DataSlice> trimmedList =
          sortedSamples.subList(samples.size() / 10, samples.size() * 2 / 3);
      if (!CollectionUtils.isEmpty(trimmedList)) {
        if (trimmedList.size() < 3)
          return sumOfBytes;
        for (int i = 0; i < trimmedList.size(); i++) {
          sumOfBytes += trimmedList.get(i).getDataByte();
          sumOfTime += trimmedList.get(i).getTimeInterval();
        }
        // sumOfBytes is reused to hold the result in B/s.
        sumOfBytes = sumOfBytes / (sumOfTime / 1000);
      }
    }
    return sumOfBytes;
  }

  /**
   * Authentication comes first, so a failure throws before any counter or the executor is touched.
   * A fresh executor is needed because reset() shuts the previous one down; one still running is
   * shut down here before it is replaced.
   */
  private void resetState() throws SdkAccessException {

    if (!networkChecker.authenticate()) {
      throw new SdkAccessException();
    }

    // Clearing started lets the first worker of the new test stamp startTime again.
    this.pendingBytes.set(0); // 待写入采样数据
    this.totalBytes.set(0);
    this.startTime.set(-1);
    this.started.set(false);
    this.lastSampleTime.set(-1); // 最后一次采样点时间
    this.samples.clear();

    this.executor.shutdownNow();
    this.executor = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS, 60, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>());
  }

  /**
   * Arithmetic mean of slice rates; an empty list leaves count at 0 and the result is NaN.
   */
  public double averageRate(List<DataSlice> samples) {
    double sum = 0d;
    int count = 0;
    for (int i = 0; i < samples.size(); i++) {
      sum += samples.get(i).getRate();
      count++;
    }
    return sum / count;
  }

  /**
   * Lets RateMonitor work without knowing how a rate is computed: getRate gives the caller's unit
   * for progress and end callbacks, and getRawRate gives UnitConverter's default unit for the
   * reported result.
   */
  interface RateSource {
    double getRate();

    double getRawRate();
  }

  /**
   * Clearing both flags ends worker resubmission. While the pool is alive it also stops testModel
   * and interrupts every pool thread, which ends the sampler and monitor loops. RateMonitor calls
   * it on the main thread after onEnd, or on its own thread after an error.
   */
  @Override
  public void reset() {
    Logger.log("|||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||");
    Logger.log("-------------------------------DownUpRateModel#destroy--------------------------");
    Logger.log("|||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||");

    this.downloading = false;
    this.uploading = false;

    this.started = new AtomicBoolean(false);

    // An already shut-down pool skips this block, so a second reset() does not stop testModel
    // again.
    if (this.executor != null && !this.executor.isShutdown()) {

      try {
        testModel.stop();
        this.executor.shutdownNow();
        Logger.log("--destroy--结束");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // startTime and samples are left as they are until resetState clears them at the next test.
    this.totalBytes.set(0);
  }

  /**
   * Authentication and the server check throw before the flag is set. A download already running
   * is reported through onError on the main thread rather than thrown. resetState must run before
   * anything is submitted, because it swaps in the fresh pool.
   */
  @Override
  public void testDownload(final SpeedtestCallback callback,
                           final SpeedUnit unit) throws SdkAccessException {

    if (!networkChecker.authenticate()) {
      throw new SdkAccessException();
    }

    if (server == null) {
      throw new IllegalArgumentException("Server List not allow empty!!!");
    }

    if (downloading) {

      postToMain(new Runnable() {
        @Override
        public void run() {
          callback.onError(new IllegalStateException("download is running!!"));
        }
      });

      return;
    }
    // 下载监测启动
    downloading = true;
    // 开始监测前初始化数据
    resetState();
    // 启动采样线程, 监测下载数据
    executor.submit(samplerThread);
    // 启动下载线程
    for (int i = 0; i < WORKER_COUNT; i++) {
      // Every worker downloads the same URL and keeps resubmitting itself until reset().
      executor.submit(new DownloadWorker(server.getDownloadUrl()));
    }
    // 启动速率实时刷新线程
    RateMonitor monitor = new RateMonitor(15000, callback, new RateSource() {
      @Override
      public double getRate() {
        return UnitConverter.convert(unit, calculateRate(samples));
      }

      @Override
      public double getRawRate() {
        return UnitConverter.convertDefault(calculateRate(samples));
      }
    }, RateMonitor.MODE_DOWNLOAD);
    executor.execute(monitor);
  }

  public void setServer(ServerListsBean server) {
    this.server = server;
  }

  public ServerListsBean getServer() {
    return server;
  }

  /**
   * Same start sequence as testDownload, but its rate source divides totalBytes by the time since
   * startTime instead of using samples. It returns 0 before the first worker starts and during the
   * first 200 ms. Example: 3000000 bytes after 1500 ms give 2000000 B/s before unit conversion.
   */
  @Override
  public void testUpload(final SpeedtestCallback callback, final SpeedUnit unit) throws SdkAccessException {

    if (!networkChecker.authenticate()) {
      throw new SdkAccessException();
    }

    if (server == null) {
      throw new IllegalArgumentException("Server List not allow empty!!!");
    }

    if (uploading) {
      postToMain(new Runnable() {
        @Override
        public void run() {
          callback.onError(new IllegalStateException("upload is running!!"));
        }
      });

      return;
    } else {
      Logger.log("线程池打印---> " + executor);
    }
    // 监测启动
    uploading = true;
    // 数据初始化
    resetState();

    Logger.log("线程池打印---> " + executor);
    // 启动计数类线程, 按采样间隔对数据进行采样
    executor.submit(samplerThread);
    // 启动上传线程
    for (int i = 0; i < WORKER_COUNT; i++) {
      executor.submit(new UploadWorker(server.getUploadUrl()));
    }
    // 启动速率刷新线程
    RateMonitor monitor = new RateMonitor(15000, callback, new RateSource() {
      @Override
      public double getRate() {
        if (startTime.get() == -1) {
          return 0;
        } else if (System.currentTimeMillis() - startTime.get() < sampleIntervalMs) {
          return 0;
        } else {
          return UnitConverter.convert(unit, totalBytes.get() / ((double) (System.currentTimeMillis() - startTime.get()) / 1000));
        }
      }

      @Override
      public double getRawRate() {
        if (startTime.get() == -1) {
          return 0;
        } else if (System.currentTimeMillis() - startTime.get() < sampleIntervalMs) {
          return 0;
        } else {
          return UnitConverter.convertDefault(totalBytes.get() / ((double) (System.currentTimeMillis() - startTime.get()) / 1000));
        }
      }
    }, RateMonitor.MODE_UPLOAD);
    executor.execute(monitor);
  }

  /**
   * Every sampleIntervalMs (200 ms) it turns the pending bytes into one DataSlice. The first slice
   * measures from startTime and later ones from the previous sample. When no bytes arrived,
   * nothing is recorded and the interval keeps growing into the next slice.
   */
  class SampleRecorder implements Runnable {
    // 这一段代码, 指的是采样的过程
    @Override
    public void run() {

      // The loop ends when shutdownNow interrupts it.
      while (true) {
        try {
          // 对要采样的数据进行设定时间间隔后进行采样, 毫秒级别
          try {
            // Sleeping first means no slice is taken until at least 200 ms after the task starts;
            // an interrupt during the sleep ends the task.
            Thread.sleep(sampleIntervalMs);
          } catch (InterruptedException e) {
            return;
          }

          // No worker has started yet, so there is no reference time for an interval.
          if (startTime.get() == -1) {
            continue;
          }

          // Skips the first sampleIntervalMs after start so the first slice is not too short.
          if (System.currentTimeMillis() - startTime.get() < sampleIntervalMs) {
            continue;
          }

          // 将采样点加入到数据域中, 在这个过程中采用, 对象锁,
          synchronized (pendingBytes) {
            DataSlice slice = new DataSlice();
            // 获取当前的时间与上一次采样的时间差
            slice.setTimeInterval(lastSampleTime.get() == -1 ? System.currentTimeMillis() - startTime.get() :
                                      System.currentTimeMillis() - lastSampleTime.get());
            // 存放上一次采样间隔内传输的总byte数
            slice.setDataByte(pendingBytes.get());
            // 计算上一次采样间隔内的速率
            if (slice.getDataByte() > 0) {
              slice.calculateRate();
              // 将采样点加入到样本数组中
              samples.add(slice);
              // 记录此次采样点的最后更新时间
              lastSampleTime.set(System.currentTimeMillis());
              // 清空采样点: only the recorded bytes, since workers add without the lock
              pendingBytes.addAndGet(-slice.getDataByte());

            }
          }

        } catch (Exception e) {
          // Any other exception is logged and the loop goes on to the next interval.
          e.printStackTrace();
        }

      }
    }
  }

  /**
   * Posts the rate every refreshIntervalMs (40 ms). After durationMs it uploads the raw rate once,
   * posts onEnd, and resets on the main thread.
   */
  class RateMonitor implements Runnable {

    // 这一段代码, 指的是对速率的刷新, 迟滞可以设定的时间内完成回调

    public static final int MODE_DOWNLOAD = 1;
    public static final int MODE_UPLOAD = 2;

    private long durationMs;  // 测试持续时间

    /**
     * Separate from the outer startTime: it marks when the monitor began, not when a worker began,
     * and only bounds the test duration.
     */
    private long startTime = 0;

    private SpeedtestCallback callback;

    private RateSource rateSource; // 速率数据来源

    /**
     * Selects which ResultUploader call reports the final rate.
     */
    private int mode = MODE_DOWNLOAD;

    public RateMonitor(long durationMs, SpeedtestCallback callback,
                       RateSource rateSource, int mode) {
      this.durationMs = durationMs;
      this.rateSource = rateSource;
      this.callback = callback;
      this.mode = mode;
      // Checked in the constructor, so a bad duration fails before the task reaches the pool.
      if (durationMs <= 0)
        throw new IllegalArgumentException("time is illegal!!");
    }

    @Override
    public void run() {
      // 记录startTime的时间
      startTime = System.currentTimeMillis();

      // Posted before the first sleep, so onStart reaches the main thread ahead of every
      // onProcess.
      postToMain(new Runnable() {
        @Override
        public void run() {
          callback.onStart();
        }
      });

      // The inner catch hands every Exception on to the outer error path, which resets and calls
      // onError; an interrupt from reset() or shutdownNow ends the loop without a result.
      while (true) {
        try {
          // 休眠设定的时间
          try {

            try {
              Thread.sleep(refreshIntervalMs);
            } catch (InterruptedException e) {
              return;
            }
            // 向用户的定时回调监测信息
            postToMain(new Runnable() {
              @Override
              public void run() {
                // getRate runs on the main thread when the message is handled, not when it is
                // posted.
                callback.onProcess(rateSource.getRate());
              }
            });

            // With 15000 ms and 40 ms sleeps, roughly 375 progress posts come before the end.
            if (System.currentTimeMillis() - startTime < durationMs) {
              continue;
            }
            // 获取到结束信号之后开始上传速率信息!!!
            if (this.mode == MODE_DOWNLOAD) {
              // The report is sent on the pool thread before onEnd is posted, so a slow request
              // delays onEnd. The server id is wrapped in brackets as the nodes value.
              resultUploader.uploadDownloadResult("[" + server.getId() + "]",
                                                  rateSource.getRawRate(),
                                                  SdkConfig.appKey);
            } else if (this.mode == MODE_UPLOAD) {
              resultUploader.uploadUploadResult("[" + server.getId() + "]",
                                                rateSource.getRawRate(),
                                                SdkConfig.appKey);
            }

            postToMain(new Runnable() {
              @Override
              public void run() {
                // onEnd reads the rate once more; reset() then runs on the main thread and
                // interrupts the pool threads.
                callback.onEnd(rateSource.getRate());
                reset();
              }
            });

            return;

          } catch (Exception e) {
            e.printStackTrace();
            throw e;
          }
        } catch (final Exception e) {
          // Here reset() runs on the monitor's own thread, so shutdownNow interrupts it; the
          // method returns right after posting onError.
          reset();                        // 出现异常的时候也会销毁线程

          postToMain(new Runnable() {
            @Override
            public void run() {
              callback.onError(e);
            }
          });

          return;
        }
      }
    }
  }

  /**
   * One upload task: the first worker to run stamps startTime, then the worker transfers through
   * testModel and feeds addBytes. Whether the transfer ends normally or throws, it submits a
   * replacement while uploading is true and the pool is open.
   */
  class UploadWorker implements Runnable {
    // 这一段代码, 指的是对运行的上传任务进行添加采样

    private String url;

    public UploadWorker(String url) {
      this.url = url;
    }

    @Override
    public void run() {

      try {

        // getAndSet lets a single worker enter; the check for a value of 0 or less keeps an
        // existing startTime untouched.
        if (!started.getAndSet(true)) {
          synchronized (startTime) {
            if (startTime.longValue() <= 0)
              startTime.set(System.currentTimeMillis());
          }
        }

        Logger.log("上传线程开启");

        testModel.upload(url, new Transfer.ProgressListener() {
          @Override
          public void onProgress(long progress) {
            addBytes(progress);
          }
        });

        if (uploading && executor != null && !executor.isShutdown()) {
          executor.submit(new UploadWorker(url));
        }
      } catch (Exception e) {

        Logger.log("测速线程Upload发生异常-->" + e.getCause());
        Logger.logError(e);
        if (uploading && executor != null && !executor.isShutdown()) {
          executor.submit(new UploadWorker(url));
        }

      }
    }
  }

  /**
   * Same life cycle as UploadWorker for downloads: a replacement follows a normal end or an
   * exception, so a failing URL is retried until reset().
   */
  class DownloadWorker implements Runnable {
    // 这一段代码, 指的是启动一个下载任务, 并进行采样

    private String url;

    public DownloadWorker(String url) {
      this.url = url;
    }

    @Override
    public void run() {

      try {

        if (!started.getAndSet(true)) {
          synchronized (startTime) {
            if (startTime.longValue() <= 0)
              startTime.set(System.currentTimeMillis());
          }
        }

        Logger.log("下载线程开启");

        testModel.download(url, new Transfer.ProgressListener() {
          @Override
          public void onProgress(long progress) {
            addBytes(progress);
          }
        });

        if (downloading && !executor.isShutdown()) {
          executor.submit(new DownloadWorker(url));
        }
      } catch (Exception e) {

        Logger.log("测速线程Download发生异常-->" + e.getCause());
        e.printStackTrace();

        if (downloading && !executor.isShutdown()) {
          executor.submit(new DownloadWorker(url));
        }
      }
    }
  }

}
