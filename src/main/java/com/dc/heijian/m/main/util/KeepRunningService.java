/*
 * Foreground service that keeps a notification showing while casting runs and logs a counter every
 * 5 seconds through a self-rescheduling Handler message. onCreate builds the handler, so it exists
 * before onStartCommand posts the notification and starts the loop. onDestroy cancels the loop and
 * removes the notification. It returns START_NOT_STICKY, so the system does not recreate it after
 * killing it.
 */
package com.dc.heijian.m.main.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dc.heijian.m.main.LaunchActivity;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.ForegroundServiceHelper;

public class KeepRunningService extends Service {
    private static final String TAG = "KeepRunningService";

    /**
     * Serves both as the foreground notification id and as the handler message's what value that
     * drives the tick loop.
     */
    private static final int NOTIFICATION_ID = 1;

    private Notification notification;
    private Handler handler;

    private int tickCount = 0;

    public KeepRunningService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopForegroundNotification() {
        // Cancels the pending tick first, so the loop stops together with the notification.
        handler.removeMessages(NOTIFICATION_ID);

        stopForeground(true);
    }

    private void startForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.dc.heijian.m.main");
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 100 differs from the 200 used by TraceService, so their two pending intents
        // to LaunchActivity are kept apart.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle("黑剑");
        builder.setContentText("投屏服务正在运行");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.keep_running_icon);

        notification = builder.build();

        startForeground(NOTIFICATION_ID, notification);

        // Removing before sending keeps one loop running when onStartCommand is called more than
        // once.
        handler.removeMessages(NOTIFICATION_ID);
        handler.sendEmptyMessage(NOTIFICATION_ID);
    }

    private void tick() {
        Log.d(TAG, "KeepRunningService every 5s：" + tickCount++);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        super.onCreate();

        // The loop runs on the Looper of the thread calling onCreate, which for a service is the
        // main thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == NOTIFICATION_ID) {
                    tickService(KeepRunningService.this);

                    // Each tick schedules the next one 5000 ms later, so the loop continues until
                    // removeMessages cancels it.
                    getHandler(KeepRunningService.this).sendEmptyMessageDelayed(NOTIFICATION_ID, 5 * 1000);

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        super.onDestroy();

        stopForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        startForegroundNotification();

        ForegroundServiceHelper.checkStopService(this);

        return Service.START_NOT_STICKY;
    }

    public static void tickService(KeepRunningService keepRunningService) {
        keepRunningService.tick();
    }

    public static Handler getHandler(KeepRunningService keepRunningService) {
        return keepRunningService.handler;
    }
}
