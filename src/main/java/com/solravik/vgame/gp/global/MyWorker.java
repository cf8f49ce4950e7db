/*
 * Runs one scheduled notification from its input data ("title", "content", "Index"), then for a
 * periodic series enqueues a fresh one-time request of itself. A series is therefore a chain of
 * one-time requests, each scheduling the next, which ends only when one is cancelled before it
 * runs.
 */
package com.solravik.vgame.gp.global;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/**
 * Shows the notification that CustomPlayerActivity scheduled. A periodic one ("PeriodicTag")
 * schedules its next run "Interval" seconds ahead, with the same input and tags, so cancelling by
 * tag stops the series.
 */
public class MyWorker extends Worker {
    private static final String TAG = "MyWorker";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String title = getInputData().getString("title");
        String content = getInputData().getString("content");
        // "Index" becomes the notification id and defaults to 0; a later run with the same id
        // replaces the shown notification instead of adding one.
        int id = getInputData().getInt("Index", 0);
        Log.d(TAG, "doWork " + id + " " + title);
        MyFirebaseMessagingService.postNotification(getApplicationContext(), id, title, content);

        if (getInputData().getBoolean("PeriodicTag", false)) {
            OneTimeWorkRequest.Builder next = new OneTimeWorkRequest.Builder(MyWorker.class)
                    .setInitialDelay(getInputData().getLong("Interval", 0), TimeUnit.SECONDS)
                    .setInputData(getInputData());
            // Copying the tags lets workManagerCancelSend find the newest request of the chain by
            // the tag the first one carried.
            for (String tag : getTags()) {
                next.addTag(tag);
            }
            WorkManager.getInstance(getApplicationContext()).enqueue(next.build());
        }
        return Result.success();
    }
}
