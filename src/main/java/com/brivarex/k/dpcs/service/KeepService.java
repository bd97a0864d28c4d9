/*
 * An Android service that keeps the alive reports running. onCreate gets the AliveService
 * singleton with this service as its context and starts its timer. onStartCommand makes sure the
 * notification channel exists, then moves the service to the foreground with a notification that
 * opens MainActivity. Nothing here assigns mBinder, so onBind returns null, which means clients
 * cannot bind.
 */
package com.brivarex.k.dpcs.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brivarex.k.dpcs.MainActivity;

public class KeepService extends Service {
    private String CHANNEL_ID = "aliveService";
    /**
     * startForeground needs a non-zero notification id.
     */
    private int NOTIFY_ID = 2480;

    IBinder mBinder;      // interface for clients that bind
    boolean mAllowRebind; // indicates whether onRebind should be used
    /**
     * Left at its default of 0, the value of START_STICKY_COMPATIBILITY, and returned from every
     * onStartCommand.
     */
    int mStartMode;
    private AliveService aliveService;

    @Override
    public void onCreate() {
        // The service is being created
        Log.i("KeepService", "onCreate");
        // Because the singleton keeps its timer, a recreated service does not start a second
        // timer; the first context passed in stays in use.
        aliveService = AliveService.getInstance(this);
        aliveService.startAlive();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returns false by default, so onRebind is not called for later binds.
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and up the channel must exist before a notification is posted to it; creating
        // a channel again with the same id on each start is allowed.
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Android 12+ rejects a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID).setContentIntent(pendingIntent).build();
        startForeground(NOTIFY_ID, notification);
        return mStartMode;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Foreground Service Channel", importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
