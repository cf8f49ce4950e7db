package com.solravik.vgame.gp.global;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.solravik.vgame.gp.global.resources.R;

/**
 * Posts the game's notifications. postNotification is the one place that builds them, for the
 * worker, the reminder receiver and the messages sent by the game.
 */
public class MyFirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    private Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Shows the text at once, titled with R.string.fcm_message.
     */
    public void sendNotification(String messageBody) {
        Log.d(TAG, "sendNotification: " + messageBody);
        postNotification(mContext, 0, mContext.getString(R.string.fcm_message), messageBody);
    }

    /**
     * Posts on the default channel, which is created when missing. A notification with the same id
     * replaces the one shown.
     */
    static void postNotification(Context context, int id, String title, String text) {
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.abc_ic_menu_cut_mtrl_alphatemp)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        notificationManager.notify(id, builder.build());
    }
}
