/*
 * Downloads an advert file into AppConfig.advertPath on a background thread, and runs a download
 * speed test over two connections. The advert path stores the name of the last fully saved file
 * under the "advert_name" preference and skips the download while that file is still on disk. It
 * retries failures through the static retryCount, and a read loop stops once the static
 * downloadEnabled flag is cleared. The speed test opens two connections to the configured URL and
 * reads them on DownloadSpeedThread workers that share one ThreadSafeCounter. It polls every 10
 * ms, feeds running byte totals to a SpeedGatherer and reports to a listener, so
 * setSpeedTestConfig must run before startSpeedTest.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.privilin.hmcp.AppConfig;
import com.privilin.hmcp.utils.SpeedGatherer.SpeedTestConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AdvertDownloader {

    /**
     * Static, so it is shared by every instance; startSpeedTest dereferences it, and if it is null
     * the test lands in its catch block and reports a zero result.
     */
    static SpeedTestConfig speedTestConfig;

    /**
     * Shared by all downloads and by their recursive retries; it is reset to 0 on success, or once
     * it reaches the limit of 4 in the worker's finally block.
     */
    public static int retryCount = 0;
    /**
     * Read after every chunk of an advert download; this class only ever assigns it false, which
     * happens in the finally block when a download was stopped or the retries ran out.
     */
    public static boolean downloadEnabled = true;

    /**
     * The config is stored before it is logged, so a null argument is still stored and then throws
     * on the log line.
     */
    public static void setSpeedTestConfig(SpeedTestConfig speedTestConfig) {
        AdvertDownloader.speedTestConfig = speedTestConfig;
        HmcpLogUtil.info("FileDownloadUtil", "url: " + speedTestConfig.url
                + ", " + speedTestConfig.threadCount
                + "standardDeviationCoefficient = " + speedTestConfig.ratio
                + ",    skipNumber: " + speedTestConfig.skipCount
                + ", peakRateCoefficient " + speedTestConfig.scale);
    }

    public static void downloadAdvert(final Context context, final String url, final String name) {
        // An empty URL also clears the saved name, so no advert on disk is treated as current
        // afterwards.
        if (TextUtils.isEmpty(url)) {
            HmcpLogUtil.info("FileDownloadUtil", "advert_url_isEmpty");
            PrefsStore.getInstance(context).putString("advert_name", "");
            return;
        }

        // The path is a plain string concatenation, so name is used as a file name inside
        // advertPath exactly as given.
        final String filePath = AppConfig.advertPath + name;
        final File file = new File(filePath);
        final String savedName = PrefsStore.getInstance(context).getString("advert_name", "");
        // The skip needs both conditions: a file left by an interrupted download never had its
        // name saved, so it is fetched again.
        if (file.exists() && savedName.equals(name)) {
            HmcpLogUtil.info("FileDownloadUtil", "advert_file_exists");
            return;
        }

        StatsReporter.recordEvent("12024");
        // Incremented on the caller's thread before the worker starts, so each retry started from
        // the catch block counts as one more attempt.
        retryCount++;
        Thread thread = new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                OutputStream os = null;
                try {
                    File dir = new File(AppConfig.advertPath);
                    // The previous advert is kept until the new one completes; if it is already
                    // gone, the preference is cleared and oldFile is set to null so the success
                    // path does not try to delete it.
                    File oldFile = new File(AppConfig.advertPath + savedName);
                    if (!oldFile.exists()) {
                        PrefsStore.getInstance(context).putString("advert_name", "");
                        oldFile = null;
                    }
                    if (!dir.exists()) {
                        // mkdir creates only the last level of the path, so the parent of
                        // advertPath must already exist.
                        dir.mkdir();
                    }
                    file.createNewFile();
                    URL fileUrl = new URL(url);

                    // 打开连接
                    URLConnection conn = fileUrl.openConnection();
                    // 获得长度
                    int contentLength = conn.getContentLength();
                    HmcpLogUtil.info("FileDownloadUtil", "advert_file_len = " + contentLength);

                    //获得输入流
                    is = conn.getInputStream();
                    // The stream is copied in 1 KB chunks, and downloadEnabled is tested after
                    // each read, so clearing it stops the copy within one chunk and drops the
                    // chunk just read.
                    byte data[] = new byte[1024];
                    int len = 0;
                    os = new FileOutputStream(filePath);

                    // 读取到的数据
                    while ((len = is.read(data)) != -1 && downloadEnabled) {
                        os.write(data, 0, len);
                    }
                    // After the loop the flag tells a complete stream from a stopped one; a
                    // stopped download deletes its partial file and leaves the preference
                    // untouched.
                    if (downloadEnabled) {
                        HmcpLogUtil.info("FileDownloadUtil", "advert_download_finshed =" + filePath);
                        if (oldFile != null && oldFile.exists()) {
                            oldFile.delete();
                        }

                        // The name is saved only after the full copy, which is what makes the
                        // existence check at the top of downloadAdvert reliable.
                        PrefsStore.getInstance(context).putString("advert_name", name);
                        StatsReporter.recordEvent("12025");
                        retryCount = 0;
                    } else {
                        file.delete();
                        HmcpLogUtil.info("FileDownloadUtil", "stop_advert_download");
                    }
                } catch (Exception e) {
                    HmcpLogUtil.info("FileDownloadUtil", "advertDownloadFile Exception " + retryCount);
                    e.printStackTrace();
                    // The partial file is removed before any retry, so each attempt writes from
                    // empty.
                    if (file != null) {
                        file.delete();
                    }
                    // A retry is started only while fewer than 4 attempts have been counted and
                    // downloads are still enabled; it runs on a new thread while this one goes on
                    // to its finally block.
                    if (retryCount < 4 && downloadEnabled) {
                        downloadAdvert(context, url, name);
                    }
                    StatsReporter.recordEvent("12026");
                    StatsReporter.recordEncodedUrl("advertDownloadFile1::" + e.toString());
                } finally {
                    // This also runs after a success, where retryCount is already 0, so it only
                    // fires after a stop or once the count reaches 4. It then disables all later
                    // downloads and records the failure event.
                    if (!downloadEnabled || retryCount >= 4) {
                        retryCount = 0;
                        downloadEnabled = false;
                        StatsReporter.recordEvent("12026");
                    }
                    HmcpLogUtil.info("FileDownloadUtil", "advertDownloadFile finally " + retryCount);

                    // The streams are closed on every path, including after a retry has been
                    // started.
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StatsReporter.recordEncodedUrl("advertDownloadFile2::" + e.toString());
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * An instance field, so each AdvertDownloader has its own cancel flag; setting it true from
     * another thread ends the running test on its next 10 ms poll and makes it report 0.
     */
    public boolean cancelled = false;

    /**
     * The value passed is bytes per second divided by 1000; a test that throws reports (0, null).
     */
    public interface SpeedTestListener {
        void onSpeedTestResult(float speedMBS, SpeedGatherer sg);
    }

    public void startSpeedTest(final Context context, final SpeedTestListener listener) {
        // Reset so that a cancel left over from an earlier test does not end this one at once.
        cancelled = false;

        Thread thread = new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                OutputStream os = null;
                try {
                    int speedThreadCount = 2;
                    // The config's threadCount is used as the test length in seconds, for example
                    // 5 gives 5000 ms.
                    long maxElapsedMillis = speedTestConfig.threadCount * 1000;
                    URLConnection[] urls = new URLConnection[speedThreadCount];
                    ThreadSafeCounter callback;

                    // Both connections are opened, and their headers requested through
                    // getContentLength, before the start time is taken, so connection setup is not
                    // counted in the measured time.
                    for (int i = 0; i < urls.length; i++) {
                        URL fileUrl = new URL(speedTestConfig.url);

                        // 打开连接
                        URLConnection conn = fileUrl.openConnection();
                        // 获得长度
                        int contentLength = conn.getContentLength();
                        HmcpLogUtil.info("FileDownloadUtil", "speedTest_file_len = " + contentLength + ",    url: " + fileUrl);
                        urls[i] = conn;
                    }

                    callback = new ThreadSafeCounter();
                    List<DownloadSpeedThread> tasks = new ArrayList<DownloadSpeedThread>();
                    long startTimeMillis = System.currentTimeMillis();
                    HmcpLogUtil.info("FileDownloadUtil", "CloudTest>> speed start time: " + startTimeMillis);
                    for (int i = 0; i < urls.length; i++) {
                        DownloadSpeedThread dst = new DownloadSpeedThread(urls[i], callback);
                        tasks.add(dst);
                        dst.start();
                    }

                    // One gatherer is built per skip number; the array holds only 100, and only
                    // the gatherer at index 0 is reported.
                    int[] skipNumbers = { 100 };
                    List<SpeedGatherer> speedGatherers = new ArrayList<SpeedGatherer>();
                    for (int i = 0; i < skipNumbers.length; i++) {
                        SpeedGatherer sg = new SpeedGatherer(skipNumbers[i], startTimeMillis, speedTestConfig);
                        speedGatherers.add(sg);
                    }

                    long elapsedMillis = 0;
                    boolean done = false;
                    long totalBytes;
                    do {
                        // While time remains and the test is not cancelled, each pass sleeps 10
                        // ms; otherwise every worker is asked to stop and the loop is marked done.
                        if (elapsedMillis < maxElapsedMillis && !cancelled) {
                            Thread.sleep(10);
                        } else {
                            // Time is up or the test was cancelled: stop all download threads
                            for (int i = 0; i < tasks.size(); i++) {
                                DownloadSpeedThread dst = tasks.get(i);
                                dst.requestStop();
                            }
                            done = true;
                        }

                        // The counter reaches the worker count only when every worker has finished
                        // or stopped its stream; a worker that could not open its stream never
                        // increments it, so the loop then runs until time is up.
                        if (callback.get() == tasks.size()) {
                            done = true;
                        }

                        // Joining before the final sample ensures the last byte totals are
                        // complete when they are summed below.
                        if (done) {
                            for (DownloadSpeedThread dst : tasks) {
                                dst.join();
                            }
                        }

                        long currentTimeMillis = System.currentTimeMillis();
                        elapsedMillis = currentTimeMillis - startTimeMillis;

                        // The totals are summed fresh on each pass and sampled with the same
                        // timestamp, so the last sample covers all the bytes read.
                        totalBytes = 0;
                        for (int i = 0; i < tasks.size(); i++) {
                            totalBytes += tasks.get(i).getTotalBytes();
                        }

                        for (int i = 0; i < speedGatherers.size(); i++) {
                            SpeedGatherer sg = speedGatherers.get(i);
                            sg.addSample(currentTimeMillis, totalBytes);
                        }
                    } while (!done);

                    // For example, 3,000,000 bytes in 5000 ms gives 600,000 per second, which is
                    // passed on as 600; a cancelled test gives 0 but still passes the gatherer.
                    float speedKBS = !cancelled ? totalBytes / (elapsedMillis / 1000.0f) : 0.0f;

                    SpeedGatherer speedGatherer = speedGatherers.get(0);
                    listener.onSpeedTestResult(speedKBS / 1000, speedGatherer);
                } catch (Exception e) {
                    // Any failure, such as a missing config or a bad URL, is reported as 0 with no
                    // gatherer.
                    if (listener != null) {
                        listener.onSpeedTestResult(0, null);
                    }
                    e.printStackTrace();
                    StatsReporter.recordEncodedUrl("FileDownloadUtil::speedTest::" + e.toString());
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        StatsReporter.recordEncodedUrl("FileDownloadUtil::speedTest::" + e.toString());
                    }
                }
            }
        };

        thread.start();
    }
}
