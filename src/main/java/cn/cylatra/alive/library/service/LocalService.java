/*
 * Runs a foreground service that takes its notification text from KeepLive.foregroundNotification
 * and reports its life to KeepLive.keepLiveService, so KeepLive.startWork must set both before
 * Android creates the service. onCreate shows the notification, registers a screen off/on
 * receiver, binds RemoteService and, when the screen is already on, starts the status timer. The
 * receiver cancels the timer on screen off and restarts it on screen on. While KeepLive.working is
 * true, the guard connection starts and binds RemoteService again when it is lost. onDestroy
 * cancels the timer, drops the receiver and the binding, and reports onStop.
 */
package cn.cylatra.alive.library.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import cn.cylatra.alive.library.KeepLive;

/**
 * The keep-alive foreground service. It shows the notification, binds the guard service, tells the
 * screen going off and on and, while the screen is on, sends the running status when asked for.
 */
public final class LocalService extends Service {
    private static final int NOTIFICATION_ID = 13691;
    private static final String CHANNEL_ID = "alive";
    private static final String ACTION_CLICK = "cn.cylatra.alive.NOTIFICATION_CLICK";

    /**
     * The handler runs on the main looper, and the receiver also runs there by default. The timer
     * and its removeCallbacks calls therefore never race.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself after each report. With sendStatusScreenOnTime 2, onWorking fires at 2 s, 4
     * s, 6 s and so on, until removeCallbacks cancels it.
     */
    private final Runnable sendStatus = new Runnable() {
        @Override
        public void run() {
            KeepLive.keepLiveService.onWorking();
            handler.postDelayed(this, KeepLive.sendStatusScreenOnTime * 1000L);
        }
    };

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only screen off and screen on, so any other action arriving
            // here is taken as screen on.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                handler.removeCallbacks(sendStatus);
                KeepLive.keepLiveService.screenOff();
            } else {
                KeepLive.keepLiveService.screenOn();
                // Restarts the timer from a full period rather than resuming the one that was
                // cancelled at screen off.
                startSendingStatus();
            }
        }
    };

    private final ServiceConnection guardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KeepLive.keepLiveService.onWorkingConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The guard's process died: start and bind it again, unless the work was stopped.
            if (KeepLive.working) {
                // RemoteService is started explicitly, then bound again through this same
                // connection with BIND_AUTO_CREATE.
                startService(new Intent(LocalService.this, RemoteService.class));
                bindGuard();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground comes first. A service started with startForegroundService on API 26+
        // must call it promptly, or the system stops the app.
        startForeground(NOTIFICATION_ID, buildNotification());
        KeepLive.keepLiveService.startWorking();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
        bindGuard();
        // With the screen off at creation, the timer waits for the first screen-on broadcast.
        if (((PowerManager) getSystemService(POWER_SERVICE)).isInteractive()) {
            startSendingStatus();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification's content intent restarts this same service with ACTION_CLICK. Other
        // start commands, including the first one from KeepLive.startWork, carry no such action
        // and only pass through.
        if (intent != null && ACTION_CLICK.equals(intent.getAction())) {
            KeepLive.foregroundNotification.clickListener.foregroundNotificationClick(this, intent);
        }
        // Not restarted by the system after its process dies: the settings and callbacks died with it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before onStop is reported, so no onWorking arrives after onStop.
        // Unbinding does not call onServiceDisconnected, so the guard is not restarted here.
        handler.removeCallbacks(sendStatus);
        unregisterReceiver(screenReceiver);
        unbindService(guardConnection);
        KeepLive.keepLiveService.onStop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void bindGuard() {
        bindService(new Intent(this, RemoteService.class), guardConnection, BIND_AUTO_CREATE);
    }

    private void startSendingStatus() {
        // A pending run is removed first, so repeated screen-on broadcasts never leave two timers.
        // With sendStatusWhenScreenOn false, the call only cancels.
        handler.removeCallbacks(sendStatus);
        if (KeepLive.sendStatusWhenScreenOn) {
            handler.postDelayed(sendStatus, KeepLive.sendStatusScreenOnTime * 1000L);
        }
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26+ needs a channel. It is named after the notification title; creating it again
            // with an existing id only updates that channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, KeepLive.foregroundNotification.title,
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // A tap sends ACTION_CLICK back to this service through onStartCommand instead of opening
        // an activity. FLAG_UPDATE_CURRENT reuses the pending intent with request code 0, and
        // FLAG_IMMUTABLE is required on API 31+.
        Intent click = new Intent(this, LocalService.class).setAction(ACTION_CLICK);
        return builder.setContentTitle(KeepLive.foregroundNotification.title)
                .setContentText(KeepLive.foregroundNotification.description)
                .setSmallIcon(getApplicationInfo().icon)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getService(this, 0, click,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
    }
}
