/*
 * Receives the reminder alarm's broadcast and posts one notification titled with the app name and
 * no text, always under the fixed REMINDER_ID, so a newer reminder replaces one still on screen.
 * ClearShowingNotifications removes what the app shows through the notification service, reached
 * via the activity that CustomPlayerActivity.getActivity returns.
 */
package com.solravik.vgame.gp.global;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solravik.vgame.gp.global.resources.R;

/**
 * Turns the reminder alarm set by CustomPlayerActivity.setReminder into a notification.
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    private static final int REMINDER_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive reminder");
        // Passes null as the text, so the reminder shows only the app name as its title.
        MyFirebaseMessagingService.postNotification(context, REMINDER_ID,
                context.getString(R.string.app_name), null);
    }

    /**
     * Cancels every notification the app shows.
     */
    public static void ClearShowingNotifications() {
        Activity activity = CustomPlayerActivity.getActivity();
        NotificationManager notificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app posted, whatever its id, including the
        // ones from MyWorker and sendNotification.
        notificationManager.cancelAll();
    }
}
