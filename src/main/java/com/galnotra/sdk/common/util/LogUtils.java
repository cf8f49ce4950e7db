/*
 * Sends SDK log calls to three places: Android logcat, an in-memory line cache that is flushed to
 * hourly files on external storage, and, for the re and crash methods, the LogManager report store
 * as JSON. The level methods v, d, i, w, e and wtf run only while the debug flag is set, but re
 * always writes to logcat and the cache. Each logcat write queues a formatting task on the sub
 * handler thread, which appends to CACHE_LIST. A report-level line or a full cache hands a
 * snapshot to the file handler thread, which appends it to the current hour's file and trims the
 * folder to a size cap whenever it starts a new file.
 */
package com.galnotra.sdk.common.util;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.logger.ApplicationHolder;
import com.galnotra.sdk.logger.Info;
import com.galnotra.sdk.logger.LogManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class LogUtils {
    private static final int VERBOSE_LEVEL = 0;
    private static final int DEBUG_LEVEL   = 1;
    private static final int INFO_LEVEL    = 2;
    private static final int WARN_LEVEL    = 3;
    private static final int ERROR_LEVEL   = 4;
    private static final int WTF_LEVEL     = 5;
    /**
     * REPORT_LEVEL goes to logcat as an error but is marked "E[R]" in file lines, and it forces an
     * immediate cache flush.
     */
    private static final int REPORT_LEVEL  = 6;

    private static final String TAG_PREFIX = "LILITH_";
    
    private static final String LOG_FILE_PREFIX = "log_sdk_";
    
    /**
     * Cap on the total bytes under the log folder: 10 * 1024 * 1024 = 10,485,760. It is checked
     * only when a write creates a new hourly file.
     */
    private static final long MAX_DISK_SPACE = 10 * 1024 * 1024;
    
    /**
     * Maps each level code to the marker written between the timestamp and the tag in each cached
     * line; the static block fills it once.
     */
    private static final Map<Integer, String> LEVEL_MAP = new ConcurrentHashMap<Integer, String>();
    public static final SimpleDateFormat LOG_SDF        = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    /**
     * The hour-granular pattern names the log files, so all lines flushed within one clock hour
     * land in the same file and a new hour starts a new one.
     */
    public static final SimpleDateFormat LOG_FILE_SDF   = new SimpleDateFormat("yyyy_MM_dd_HH");
    
    /**
     * Number of pending lines that triggers a flush: the 20th cached line posts a write task.
     */
    private static final int MAX_CACHE_SIZE                    = 20;
    /**
     * Holds pending formatted lines. The sub thread adds to it, postWriteTask drains it under the
     * list's own lock, and getCacheList copies it.
     */
    private static final List<String> CACHE_LIST               = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The sub thread formats and caches lines away from the caller's thread; the file thread does
     * all disk I/O, so write tasks run one at a time in the order they were posted.
     */
    private static final HandlerThread mSubThread              = new HandlerThread("LOG_SUB_THREAD");
    private static final HandlerThread mFileThread             = new HandlerThread("LOG_FILE_THREAD");
    /**
     * Gates only the level methods; re and crash ignore it.
     */
    private static boolean mIsDebug                            = true;
    private static Handler mSubHandler;
    private static Handler mFileHandler;

    static {
        // The threads must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that has not started and otherwise waits until the looper
        // exists.
        synchronized (LogUtils.class) {
            LOG_SDF.setTimeZone(TimeZone.getDefault());
            LOG_FILE_SDF.setTimeZone(TimeZone.getDefault());

            LEVEL_MAP.put(VERBOSE_LEVEL, "V");
            LEVEL_MAP.put(DEBUG_LEVEL, "D");
            LEVEL_MAP.put(INFO_LEVEL, "I");
            LEVEL_MAP.put(WARN_LEVEL, "W");
            LEVEL_MAP.put(ERROR_LEVEL, "E");
            LEVEL_MAP.put(WTF_LEVEL, "WTF");
            LEVEL_MAP.put(REPORT_LEVEL, "E[R]");

            mSubThread.start();
            mFileThread.start();
            mSubHandler = new Handler(mSubThread.getLooper());
            mFileHandler = new Handler(mFileThread.getLooper());
        }
    }

    /**
     * debug日志是否显示
     */
    public static void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    // ***********************************************
    // Simple logs
    // 打印指定级别的简单日志
    // ***********************************************

    /** 打印VERBOSE级别日志到LOCAL */
    public static final int v(String tag, String msg) {
        // Integer.MIN_VALUE marks a call that the debug flag suppressed; otherwise the result is
        // whatever the android.util.Log call returned, and the same pattern holds for every level
        // method.
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, VERBOSE_LEVEL);
        }
        return result;
    }

    /** 打印VERBOSE级别日志到LOCAL */
    public static final int v(String tag, String msg, Throwable tr) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, tr, VERBOSE_LEVEL);
        }
        return result;
    }

    /** 打印DEBUG级别日志到LOCAL */
    public static final int d(String tag, String msg) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, DEBUG_LEVEL);
        }
        return result;
    }

    public static final int d(String msg) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            // Uses a fixed tag, so the logcat tag becomes TAG_PREFIX followed by "TAG".
            result = log("TAG", msg, DEBUG_LEVEL);
        }
        return result;
    }

    /** 打印DEBUG级别日志到LOCAL */
    public static final int d(String tag, String msg, Throwable tr) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, tr, DEBUG_LEVEL);
        }
        return result;
    }

    /** 打印INFO级别日志到LOCAL */
    public static final int i(String tag, String msg) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, INFO_LEVEL);
        }
        return result;
    }

    /** 打印INFO级别日志到LOCAL */
    public static final int i(String tag, String msg, Throwable tr) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, tr, INFO_LEVEL);
        }
        return result;
    }

    /** 打印WARN级别日志到LOCAL */
    public static final int w(String tag, String msg) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, WARN_LEVEL);
        }
        return result;
    }

    /** 打印WARN级别日志到LOCAL */
    public static final int w(String tag, String msg, Throwable tr) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, tr, WARN_LEVEL);
        }
        return result;
    }

    /** 打印ERROR级别日志到LOCAL */
    public static final int e(String tag, String msg) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, ERROR_LEVEL);
        }
        return result;
    }

    /** 打印ERROR级别日志到LOCAL */
    public static final int e(String tag, String msg, Throwable tr) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, tr, ERROR_LEVEL);
        }
        return result;
    }

    // ***********************************************
    // Info report
    // ***********************************************
    /**
     * 上报日志
     */
    public static final int re(String type, String msg) {
        return LogUtils.re(type, msg, false);
    }

    /**
     * 上报日志
     */
    public static final int re(String type, String msg, boolean postImmediately) {
        return re(type, msg, (JSONObject) null, postImmediately);
    }

    /**
     * 上报日志
     */
    public static final int re(String type, String msg, JSONObject extra) {
        return re(type, msg, extra, false);
    }

    /**
     * 上报日志
     */
    public static final int re(String type, String msg, JSONObject extra, boolean postImmediately) {
        // An empty type or message skips the report store but still reaches the logcat and cache
        // write below; failures while building or storing the JSON are printed and swallowed.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(msg)) {
            try {
                // The timestamp is taken before parseLog, so it marks the time of the call rather
                // than the time of the insert.
                long timestamp = System.currentTimeMillis();
                JSONObject message  = parseLog(type, msg, extra);
                LogManager.getInstance().insertLog(timestamp, message.toString());
                if (postImmediately) {
                    // This runs after insertLog, so the entry just stored is already in LogManager
                    // when it is asked to post.
                    LogManager.getInstance().postLogsImmediately();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs even when the report was skipped, and it ignores mIsDebug.
        return log(type, msg, REPORT_LEVEL);
    }

    // ***********************************************
    // Throwable report
    // ***********************************************
    public static final int re(String tag, String msg, Throwable tr) {
        return LogUtils.re(tag, msg, tr, false);
    }

    public static final int re(String tag, String msg, Throwable tr, boolean postImmediately) {
        return re(tag, msg, tr, null, postImmediately);
    }

    public static final int re(String tag, String msg, Throwable tr, JSONObject extra) {
        return re(tag, msg, tr, extra, false);
    }

    public static final int re(String tag, String msg, Throwable tr, JSONObject extra, boolean postImmediately) {
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
            try {
                long timestamp = System.currentTimeMillis();
                // The stored info is msg, then ";" and the throwable's message when tr is set.
                // getMessage may be null, which StringBuilder appends as "null". Example: msg
                // "load failed" with message "timeout" gives "load failed;timeout".
                StringBuilder errorBuilder = new StringBuilder(msg);
                if (tr != null) {
                    errorBuilder.append(";");
                    errorBuilder.append(tr.getMessage());
                }
                String error = errorBuilder.toString();
                if (!TextUtils.isEmpty(error)) {
                    // Newlines become '|' so the info stays on one line, using the same separator
                    // that parseThrowableToString is given for crashes.
                    error = error.replace('\n', '|');
                }
                JSONObject message  = parseLog(tag, error, extra);
                LogManager.getInstance().insertLog(timestamp, message.toString());
                if (postImmediately) {
                    LogManager.getInstance().postLogsImmediately();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Logcat and the cache get the original msg and the full stack trace, not the flattened
        // text stored above.
        return log(tag, msg, tr, REPORT_LEVEL);
    }

    // ***********************************************
    // LOG WTF
    //
    // ***********************************************

    public static final int wtf(String tag, String msg) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, WTF_LEVEL);
        }
        return result;
    }

    public static final int wtf(String tag, String msg, Throwable tr) {
        int result = Integer.MIN_VALUE;
        if (mIsDebug) {
            result = log(tag, msg, tr, WTF_LEVEL);
        }
        return result;
    }

    public static final void crash(long threadId, String threadName, Throwable tr) {
        crash(threadId, threadName, tr, false);
    }

    /**
     * Crashes go only to LogManager.insertCrash: nothing reaches logcat or the file cache, and a
     * null throwable is ignored.
     */
    public static final void crash(long threadId, String threadName, Throwable tr, boolean postImmediately) {
        if (tr != null) {
            try {
                long timestamp = System.currentTimeMillis();
                JSONObject message  = parseThrowable(tr, threadId, threadName);
                LogManager.getInstance().insertCrash(timestamp, message.toString());
                if(postImmediately) {
                    LogManager.getInstance().postLogsImmediately();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ***********************************************
    // Parse logs and throwables
    //
    // ***********************************************
    /**
     * 把log通过多余字段组成Jsonobject
     */
    private static final JSONObject parseLog(String type, String info, JSONObject extra) {
        // Any exception from put is printed, and the partly filled object is returned instead of
        // null. extra is nested under "context" as an object, not as a string.
        JSONObject msg  = new JSONObject();
        try {
            msg.put("type", type);
            msg.put("net_type", Info.getNetworkType(ApplicationHolder.getInstance().get()));
            msg.put("info", info);
            if (extra != null) {
                msg.put("context", extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    private static final JSONObject parseThrowable(Throwable tr, long threadId, String threadName) {
        JSONObject msg  = new JSONObject();
        try {
            msg.put("type", "crash");
            msg.put("net_type", Info.getNetworkType(ApplicationHolder.getInstance().get()));
            // The whole trace is a single "|"-separated string, and the thread id and name go into
            // a nested context object.
            msg.put("info", parseThrowableToString(tr, "|"));

            JSONObject context = new JSONObject();
            context.put("thread_id", threadId);
            context.put("thread_name", threadName);
            msg.put("context", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Builds the throwable's toString, then one "  at" line per stack frame, then recurses into
     * the cause with a "Caused by: " prefix; every piece ends in newLine. Example with "|":
     * exception A with frames f1 and f2, caused by B with frame g1, gives "A|  at f1|  at
     * f2|Caused by: B|  at g1|".
     */
    private static final String parseThrowableToString(Throwable tr, String newLine) {
        if (tr == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(tr.toString());
        sb.append(newLine);

        final StackTraceElement[] stackTraceElements = tr.getStackTrace();
        if (stackTraceElements != null) {
            for (int i = 0; i < stackTraceElements.length; i++) {
                final StackTraceElement element = stackTraceElements[i];
                sb.append("  at ").append(element.toString());
                sb.append(newLine);
            }
        }
        Throwable each = tr.getCause();
        if (each != null) {
            sb.append("Caused by: ").append(parseThrowableToString(each, newLine));
        }

        return sb.toString();
    }

    // ***********************************************
    // Private LOG functions
    //
    // ***********************************************

    private static int log(String tag, String msg, int level) {
        // Writes to logcat on the caller's thread and returns that result. A level outside the
        // switch writes nothing to logcat and returns 0, but it is still queued for the cache.
        String prefixedTag = TAG_PREFIX + tag;
        int result = 0;
        switch (level) {
            case VERBOSE_LEVEL:
                result = Log.v(prefixedTag, msg);
                break;
            case DEBUG_LEVEL:
                result = Log.d(prefixedTag, msg);
                break;
            case INFO_LEVEL:
                result = Log.i(prefixedTag, msg);
                break;
            case WARN_LEVEL:
                result = Log.w(prefixedTag, msg);
                break;
            case ERROR_LEVEL:
                result = Log.e(prefixedTag, msg);
                break;
            case WTF_LEVEL:
                result = Log.wtf(prefixedTag, msg);
                break;
            case REPORT_LEVEL:
                result = Log.e(prefixedTag, msg);
            default:
                break;
        }

        // Caching is deferred to the sub thread so the caller never waits on formatting or the
        // cache lock; the final copies carry the values into the Runnable.
        final String tmpTag = tag;
        final String tmpMsg = msg;
        final int tmpLevel  = level;
        mSubHandler.post(new Runnable() {
            @Override
            public void run() {
                writeLogToCache(tmpTag, tmpMsg, tmpLevel);
            }
        });

        return result;
    }

    private static int log(String tag, String msg, Throwable tr, int level) {
        String prefixedTag = TAG_PREFIX + tag;
        int result = 0;
        switch (level) {
            case VERBOSE_LEVEL:
                result = Log.v(prefixedTag, msg, tr);
                break;
            case DEBUG_LEVEL:
                result = Log.d(prefixedTag, msg, tr);
                break;
            case INFO_LEVEL:
                result = Log.i(prefixedTag, msg, tr);
                break;
            case WARN_LEVEL:
                result = Log.w(prefixedTag, msg, tr);
                break;
            case ERROR_LEVEL:
                result = Log.e(prefixedTag, msg, tr);
                break;
            case WTF_LEVEL:
                result = Log.wtf(prefixedTag, msg, tr);
                break;
            case REPORT_LEVEL:
                result = Log.e(prefixedTag, msg, tr);
            default:
                break;
        }

        final String tmpTag = tag;
        final String tmpMsg = msg;
        final int tmpLevel  = level;
        final Throwable tmpTr  = tr;
        mSubHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cached text is the message, a newline and the stack trace.
                // Log.getStackTraceString returns an empty string for a null throwable, so in that
                // case the line ends with a bare newline.
                writeLogToCache(tmpTag, tmpMsg + "\n" + Log.getStackTraceString(tmpTr), tmpLevel);
            }
        });

        return result;
    }

    private static void writeLogToCache(String tag, String msg, int level) {
        // The line layout is timestamp, level marker, slash, the tag without TAG_PREFIX, a colon
        // and the message, for example "<MM-dd HH:mm:ss.SSS> E[R]/pay: failed". The time is when
        // the sub thread runs, which can lag the call.
        String line = String.format("%s %s/%s: %s",
                LOG_SDF.format(new Date()),
                LEVEL_MAP.get(level),
                tag,
                msg);
        CACHE_LIST.add(line);
        // A report line flushes at once; other lines wait until 20 are pending, and anything below
        // that count stays in memory until the next flush.
        if (level == REPORT_LEVEL || CACHE_LIST.size() >= MAX_CACHE_SIZE) {
            postWriteTask();
        }
    }

    /**
     * Copies the pending lines, then clears the cache, both under the cache's lock so that no line
     * added meanwhile is lost; the file thread writes its own list while new lines keep arriving.
     * It is public so callers can force a flush. An empty cache still posts a task, which returns
     * at once.
     */
    public static void postWriteTask() {
        final List<String> writeList = new ArrayList<String>();
        synchronized (CACHE_LIST) {
            writeList.addAll(CACHE_LIST);
            mFileHandler.post(new Runnable() {
                @Override
                public void run() {
                    writeLogToSdCard(writeList);
                }
            });
            CACHE_LIST.clear();
        }
    }

    private static void writeLogToSdCard(List<String> content) {
        // An empty snapshot, unmounted storage or no held Application ends the task without
        // writing.
        if (content == null || content.isEmpty()) {
            return;
        }

        if (!isSDCardMounted()) {
            return;
        }

        String dir = getSDCardLogPath();
        if (TextUtils.isEmpty(dir)) {
            return;
        }

        File fileLog = new File(dir);
        if (!fileLog.exists()) {
            // mkdirs can fail; the check below catches that and skips the write.
            fileLog.mkdirs();
        }

        if (!fileLog.exists() || !fileLog.isDirectory()) {
            return;
        }

        boolean isNew = false;
        try {
            // Offset 0 gives the file for the current clock hour, so every flush within that hour
            // appends to one file.
            File logFile = getLogFile(0);
            if (!logFile.exists()) {
                logFile.createNewFile();
                isNew = true;
            }

            if (!logFile.exists()) {
                return;
            }

            // Append mode keeps the earlier lines of the same hour; autoflush is on, and close
            // flushes whatever remains in the buffer.
            PrintWriter writer = new PrintWriter(
                    new BufferedWriter(new FileWriter(logFile, true)), true);
            for (String log : content) {
                writer.println(log);
            }
            writer.close();
            // Trimming runs only when this write created the file, so folder size is measured
            // about once per new hour rather than on every flush.
            if (isNew) {
                long allSize = getFileSize(fileLog);
                // Deletes the file with the oldest modification time and measures again until the
                // folder is at or under MAX_DISK_SPACE; a missing candidate or a failed delete
                // ends the task instead of looping.
                while (allSize > MAX_DISK_SPACE) {
                    File needDelFile = getFirstFile(fileLog);
                    if (needDelFile == null || !needDelFile.exists()) {
                        return;
                    }
                    if (needDelFile.delete() == false) {
                        return;
                    }
                    allSize = getFileSize(fileLog);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getLogFile(int hour) {
        Date before = new Date();
        // hour counts back from now in whole hours: hour 2 subtracts 3600 * 1000 * 2 = 7,200,000
        // ms, which names the file for two clock hours ago.
        before = new Date(before.getTime() - 3600L * 1000 * hour);

        String fileName = LOG_FILE_PREFIX + LOG_FILE_SDF.format(before);

        // Returns the path whether or not the file exists; writeLogToSdCard checks for it and
        // creates it.
        return new File(getSDCardLogPath(), fileName);
    }

    private static boolean isSDCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static String getSDCardLogPath() {
        // The result is null while no Application is held, which makes writeLogToSdCard skip the
        // write.
        Application app = ApplicationHolder.getInstance().get();

        if (app != null) {
            return new StringBuilder(Environment.getExternalStorageDirectory().getPath())
                    .append("/Android/data/")
                    .append(app.getPackageName())
                    .append("/lilith_sdk/log")
                    .toString();
        } else {
            return null;
        }
    }

    /**
     * Sums file lengths recursively; a missing path or a directory that is empty or can't be
     * listed counts as 0.
     */
    private static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }

        if (!file.isDirectory()) {
            return file.length();
        } else {
            long size = 0;
            File[] subFiles = file.listFiles();
            if (subFiles == null || subFiles.length <= 0) {
                return size;
            }

            for (File subFile : subFiles) {
                size += getFileSize(subFile);
            }

            return size;
        }
    }

    private static File getFirstFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return null;
        }

        File firstFile = null;
        // Because the search starts from the current time, only files modified strictly before now
        // can be chosen; when none qualify, null is returned, which ends the trim loop.
        long firstLastModifyTime = System.currentTimeMillis();
        File[] subFiles = dir.listFiles();
        if (subFiles != null && subFiles.length > 0) {
            for (File subFile : subFiles) {
                if (subFile == null || !subFile.exists()) {
                    continue;
                }

                long lastModifyTime = subFile.lastModified();
                if (lastModifyTime < firstLastModifyTime) {
                    firstFile = subFile;
                    firstLastModifyTime = lastModifyTime;
                }
            }
        }

        return firstFile;
    }

    /**
     * Returns a copy so that callers can read the pending lines without holding or changing the
     * shared list.
     */
    public static List<String> getCacheList() {
        List<String> list = new ArrayList<String>();
        list.addAll(CACHE_LIST);
        return list;
    }
}
