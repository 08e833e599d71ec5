/*
 * Runs a foreground Android service that, while the native config reports auto IP change as
 * enabled and running, repeatedly connects a new proxy on a background thread, hands it to the
 * bound client through ServiceCallback, then waits the configured countdown before rotating again.
 * Clients bind through MyBinder to reach the service and register the callback; proxies connected
 * while no callback is registered are not reported. A ProxyException stops the service and shows
 * an error toast on the main thread.
 */
package com.jalvator.fproxy.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.jalvator.fproxy.MainActivity;
import com.jalvator.fproxy.R;
import com.jalvator.fproxy.exception.ProxyException;
import com.jalvator.fproxy.jni.JniConfig;
import com.jalvator.fproxy.model.ProxyInfo;

import java.util.Objects;
import java.util.Random;

public class RotateProxyService extends Service {
    private final IBinder binder = new MyBinder();
    private ServiceCallback callback;
    /**
     * Set on every start command and cleared on each stop path; onDestroy reads it to decide
     * whether to disconnect.
     */
    private boolean isRunning = false;
    /**
     * Bound to the main looper so the worker thread can post the error toast to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void registerCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    public class MyBinder extends Binder {
        public RotateProxyService getService() {
            return RotateProxyService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel id is the package name, and the builder below uses that same id, so the
        // channel must exist before the notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationApi.prepare();
            NotificationChannel chan = NotificationApi.createChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) Objects.requireNonNull(NotificationApi.getSystemService(RotateProxyService.this, NotificationManager.class));
            manager.createNotificationChannel(chan);
            NotificationApi.afterChannel();
            Notification.Builder notificationBuilder = NotificationApi.createBuilder(RotateProxyService.this, getPackageName());
            Intent intent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = notificationBuilder.setContentTitle(getString(R.string.app_name)).setContentText("F-Proxy Connected.").setSmallIcon(R.mipmap.ic_launcher_square).setContentIntent(pendingIntent).build();
            startForeground(new Random().nextInt(), notification);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public interface ServiceCallback {
        void onProxyChange(ProxyInfo data);

        void onCountDown(int countdown);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        // Each call to onStartCommand starts another worker thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (JniConfig.isAutoIPChange()) {
                    while (JniConfig.isAutoIPChange() && JniConfig.isAutoIPChangeRunning()) {
                        ProxyInfo proxyInfo = null;
                        try {
                            proxyInfo = JniConfig.connectNewProxy();
                            if (proxyInfo != null && callback != null) {
                                // The flag is checked again after connecting, because it may have
                                // been cleared while connectNewProxy ran; the proxy just connected
                                // is then disconnected before the loop ends.
                                if (!JniConfig.isAutoIPChangeRunning()) {
                                    isRunning = false;
                                    JniConfig.disconnectProxy();
                                    stopSelf();
                                    stopForeground(true);
                                    break;
                                }
                                // The countdown is attached to the proxy so the client can show
                                // how long this proxy will last.
                                proxyInfo.setCount_down(JniConfig.getCountdownTimeChange());
                                callback.onProxyChange(proxyInfo);
                            }
                            // make countdown

                            for (int i = 0; i < JniConfig.getCountdownTimeChange(); i++) {
                                // The flag is polled once per tick, so a stop request takes effect
                                // within about one second.
                                if (!JniConfig.isAutoIPChangeRunning()) {
                                    isRunning = false;
                                    stopSelf();
                                    stopForeground(true);
                                    return;
                                }
                                try {
                                    // At 995 ms per tick, a countdown of 10 waits about 9.95 s
                                    // before the next rotation; an interrupt only ends the current
                                    // tick early.
                                    Thread.sleep(995);
                                } catch (InterruptedException e) {

                                }
                            }
                        } catch (ProxyException e) {
                            // The toast is posted through the handler because this code runs on
                            // the worker thread.
                            stopService();
                            handler.post(() -> FancyToast.makeText(RotateProxyService.this, e.getMessage(), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show());
                            break;
                        }
                    }
                }
            }
        }.start();

        // START_STICKY asks the system to recreate the service if its process is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The proxy is disconnected only if no stop path has already cleared the flag.
        if (isRunning()) {
            JniConfig.disconnectProxy();
        }
        super.onDestroy();
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Called by the loop on error and available to bound clients to end rotation.
     */
    public void stopService() {
        isRunning = false;
        stopSelf();
        stopForeground(true);
    }
}
