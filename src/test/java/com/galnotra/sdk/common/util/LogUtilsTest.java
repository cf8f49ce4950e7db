/*
 * Checks LogUtils from the outside. Each call goes straight to logcat under "LILITH_" plus its
 * tag, and is queued on a cache thread. A file thread then appends it to the current hourly file,
 * either on postWriteTask or once enough lines are cached. Reports (re, crash) also give a JSON
 * record under the "LogManager" tag. Tests drive both HandlerThreads by hand through drain, so
 * every step runs when the test chooses.
 */
package com.galnotra.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The Application that LogUtils writes for is the one the SDK was initialised with at app start. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {
    /**
     * Matches the time prefix of every file line: two digits, dash, two digits, a space, then
     * hours, minutes and seconds with three digits of milliseconds and a space.
     */
    private static final String LINE = "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} ";

    @Before
    public void setUp() throws Exception {
        // Log files live under external storage, so it is reported as mounted before LogUtils
        // resolves its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LogUtils.setDebug(true);
        // Drains, flushes and drains again, so lines left by an earlier test are written out
        // before the directory is emptied; otherwise they would land in this test's file.
        drain();
        LogUtils.postWriteTask();
        drain();
        File[] old = LogUtils.getLogFile(0).getParentFile().listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Cleared last, so logcat lines from the setup never count in a test's assertions.
        ShadowLog.clear();
    }

    /** Waits until LogUtils' cache thread, then its file thread, have done what was posted. */
    private static void drain() throws Exception {
        // Order matters: the cache thread hands its lines to the file thread, so the file thread
        // is idled second to pick up what the first one just posted.
        for (String name : new String[] {"mSubThread", "mFileThread"}) {
            Field field = LogUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            shadowOf(((HandlerThread) field.get(null)).getLooper()).idle();
        }
    }

    private static List<String> fileLines() throws Exception {
        File file = LogUtils.getLogFile(0);
        // Gives an empty list while no line has reached the current file yet.
        return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static JSONObject record(String kind) throws Exception {
        // Takes the first LogManager line that starts with the kind and parses the JSON from its
        // first '{' on.
        String line = logs("LogManager").stream().filter(msg -> msg.startsWith(kind)).findFirst().get();
        return new JSONObject(line.substring(line.indexOf('{')));
    }

    @Test
    public void levelsGoToLogcatAndToTheHourlyFile() throws Exception {
        LogUtils.v("net", "m0");
        LogUtils.d("net", "m1");
        LogUtils.i("net", "m2");
        LogUtils.w("net", "m3");
        LogUtils.e("net", "m4");
        LogUtils.wtf("net", "m5");
        assertEquals(List.of("m0", "m1", "m2", "m3", "m4", "m5"), logs("LILITH_net"));
        assertEquals(Log.VERBOSE, ShadowLog.getLogsForTag("LILITH_net").get(0).type);
        drain();
        // After the drain all six lines sit in the cache and the file is still empty: a few lines
        // alone do not trigger a write.
        assertEquals(6, LogUtils.getCacheList().size());
        assertTrue(fileLines().isEmpty());
        LogUtils.postWriteTask();
        drain();
        List<String> lines = fileLines();
        // Hourly file named log_sdk_ with year, month, day and hour, under the app's Android/data
        // directory in lilith_sdk/log.
        assertTrue(LogUtils.getLogFile(0).getPath(), LogUtils.getLogFile(0).getPath().matches(
                ".*/Android/data/com\\.solravik\\.vgame\\.gp\\.global/lilith_sdk/log/log_sdk_\\d{4}_\\d\\d_\\d\\d_\\d\\d"));
        assertEquals(6, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(LINE + "V/net: m0"));
        assertTrue(lines.get(5), lines.get(5).matches(LINE + "WTF/net: m5"));

        for (int i = 0; i < 20; i++) {
            LogUtils.d("net", "line " + i);
        }
        drain();
        // Six earlier lines plus twenty new ones make 26, enough to flush without postWriteTask;
        // the file then holds all 26 and the cache is empty.
        assertEquals(26, fileLines().size());
        assertTrue(LogUtils.getCacheList().isEmpty());

        LogUtils.setDebug(false);
        // With debug off, d returns Integer.MIN_VALUE and the line goes neither to logcat nor to
        // the cache.
        assertEquals(Integer.MIN_VALUE, LogUtils.d("net", "hidden"));
        drain();
        assertFalse(logs("LILITH_net").contains("hidden"));
        assertTrue(LogUtils.getCacheList().isEmpty());
    }

    @Test
    public void reportGoesToLogManagerAndFlushesEvenWithDebugOff() throws Exception {
        LogUtils.setDebug(false);
        // The trailing true makes re emit a second LogManager line, "post " plus the same record,
        // as checked below.
        LogUtils.re("pay", "order 7 paid", new JSONObject().put("order", 7), true);
        JSONObject record = record("insertLog");
        assertEquals("pay", record.getString("type"));
        assertEquals("order 7 paid", record.getString("info"));
        assertEquals("mobile", record.getString("net_type"));
        assertEquals(7, record.getJSONObject("context").getInt("order"));
        assertEquals("post " + record, logs("LogManager").get(1));
        assertEquals(List.of("order 7 paid"), logs("LILITH_pay"));
        drain();
        // The report reached the file with only a drain and no postWriteTask, even with debug off;
        // report lines carry the level "E[R]".
        assertTrue(fileLines().get(0).matches(LINE + "E\\[R]/pay: order 7 paid"));

        ShadowLog.clear();
        LogUtils.re("pay", "");
        LogUtils.re("", "no type");
        // An empty message or an empty type gives no LogManager record; the empty message still
        // goes to logcat under its tag.
        assertTrue(logs("LogManager").isEmpty());
        assertEquals(List.of(""), logs("LILITH_pay"));

        LogUtils.re("db", "write failed", new IllegalStateException("disk\nfull"));
        JSONObject error = record("insertLog");
        // The throwable's message is appended after ";" and its newline becomes "|"; with no JSON
        // argument the record has no "context", and without the trailing flag there is no "post"
        // line, so exactly one line.
        assertEquals("write failed;disk|full", error.getString("info"));
        assertFalse(error.has("context"));
        assertEquals(1, logs("LogManager").size());
    }

    @Test
    public void crashReportsOneLineTraceWithThreadContext() throws Exception {
        // A null throwable is reported nowhere.
        LogUtils.crash(3, "main", null);
        assertTrue(logs("LogManager").isEmpty());

        LogUtils.crash(5, "GLThread", new RuntimeException("outer", new IllegalArgumentException("inner")));
        JSONObject crash = record("insertCrash");
        assertEquals("crash", crash.getString("type"));
        String info = crash.getString("info");
        assertTrue(info, info.startsWith("java.lang.RuntimeException: outer|  at "));
        assertTrue(info, info.contains("|Caused by: java.lang.IllegalArgumentException: inner|  at "));
        // The whole stack trace, causes included, is flattened into one line, with "|" in place of
        // each line break.
        assertFalse(info.contains("\n"));
        assertEquals(5, crash.getJSONObject("context").getLong("thread_id"));
        assertEquals("GLThread", crash.getJSONObject("context").getString("thread_name"));
    }

    @Test
    public void newHourlyFileDropsOldestFilesUntilUnderTenMiB() throws Exception {
        File dir = LogUtils.getLogFile(0).getParentFile();
        dir.mkdirs();
        File oldest = new File(dir, "log_sdk_2026_01_01_00");
        File older = new File(dir, "log_sdk_2026_01_01_01");
        for (File file : new File[] {oldest, older}) {
            try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
                // Two files of 6 MiB each make 12 MiB, above the 10 MiB limit.
                data.setLength(6L * 1024 * 1024);
            }
        }
        // Ages of two and one hours make the file named oldest also the least recently modified.
        oldest.setLastModified(System.currentTimeMillis() - 7_200_000);
        older.setLastModified(System.currentTimeMillis() - 3_600_000);

        LogUtils.re("start", "new hour");
        drain();
        assertFalse(oldest.exists());
        assertTrue(older.exists());
        // Opening the new hour's file deleted only the oldest file: one 6 MiB file remains, which
        // is under 10 MiB, and the new file holds just the report line.
        assertEquals(1, fileLines().size());
    }
}
