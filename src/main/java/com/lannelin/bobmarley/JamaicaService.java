/*
 * Runs a started-only foreground service that shows a persistent notification whose tap reopens
 * MainActivity; the service does no playback itself, since the shared player is driven from
 * MainActivity. Each onStartCommand builds the notification along one of two API-level branches
 * and calls startForeground with the same id. It returns START_STICKY, so the system may recreate
 * the service after killing it. MainActivity starts it once, when it finds no running service with
 * this class name.
 */
package com.lannelin.bobmarley;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class JamaicaService extends Service {
    public JamaicaService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only ever started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * The same id names the channel and is passed to the notification builder, so the two must
     * stay equal or the notification has no channel.
     */
    private static final String CHANNEL_ID = "100";
    private static final String CHANNEL_NAME = "Fame Fm Jamaica";
    private static final String CHANNEL_DESCRIPTION = "Your Blazing Nation Station";
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // From API 26, a notification must belong to a registered channel. Creating an existing
        // channel again has no effect beyond updating its name and description.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME,NotificationManager.IMPORTANCE_DEFAULT
            );
            serviceChannel.setDescription(CHANNEL_DESCRIPTION);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);

            // Mirrors the intent a launcher sends. NEW_TASK is added because the activity is
            // launched from outside an activity context.
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across repeated
            // starts, updating it rather than creating another.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(CHANNEL_DESCRIPTION)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setColorized(true)
                    .setColor(getColor(R.color.colorPrimaryDark))
                    .setContentIntent(pendingIntent)
                    .build();

            // Id 1 is used in both branches, so a repeated start replaces the same notification.
            startForeground(1, notification);
        }

        // Before API 26, the builder takes no channel, and the title is the channel name instead
        // of the app name.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            Notification notification = new Notification.Builder(getApplicationContext())
                    .setContentTitle(CHANNEL_NAME)
                    .setContentText(CHANNEL_DESCRIPTION)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(1, notification);
        }

        return START_STICKY;
    }
}
