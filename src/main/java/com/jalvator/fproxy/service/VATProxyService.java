/*
 * Sets up a VPN tunnel and hands it to native code. onStartCommand configures a Builder with one
 * address, a route for all IPv4 traffic, one DNS server and a set of excluded apps. It then passes
 * the builder to JniConfig.connectProxy on a new thread, where native code does the rest. Like
 * RotateProxyService, it starts in the foreground with a notification on API 26 and later. Both
 * onDestroy and onRevoke disconnect through JniConfig.
 */
package com.jalvator.fproxy.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.util.Log;

import com.jalvator.fproxy.MainActivity;
import com.jalvator.fproxy.R;
import com.jalvator.fproxy.jni.JniConfig;

import java.util.Objects;
import java.util.Random;

public class VATProxyService extends VpnService {
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationApi.prepare();
            var chan = NotificationApi.createChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_NONE);
            var manager = (NotificationManager) Objects.requireNonNull(NotificationApi.getSystemService(VATProxyService.this, NotificationManager.class));
            manager.createNotificationChannel(chan);
            NotificationApi.afterChannel();
            var notificationBuilder = NotificationApi.createBuilder(VATProxyService.this, getPackageName());
            var intent = new Intent(this, MainActivity.class);
            var pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            var notification = notificationBuilder.setContentTitle(getString(R.string.app_name)).setContentText("F-Proxy Connected.").setSmallIcon(R.mipmap.ic_launcher_square).setContentIntent(pendingIntent).build();
            startForeground(new Random().nextInt(), notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        var builder = new Builder();
        // Requests a non-blocking tunnel file descriptor, so reads return immediately when no
        // packet is waiting.
        builder.setBlocking(false);

        // The native side must handle packets of up to 8500 bytes from this interface.
        builder.setMtu(8500);
        builder.addAddress("198.18.0.1", 32);

        // A default route sends all IPv4 traffic into the tunnel. No IPv6 address or route is
        // added.
        builder.addRoute("0.0.0.0", 0);

        builder.addDnsServer("8.8.8.8");

        // Apps in this list bypass the tunnel and use the normal network.
        String[] disablePackage = {
                "android",
                "com.android.settings",
                "com.android.shell",
                "de.robv.android.xposed.installer",
                "io.appium.uiautomator2.server",
                "io.appium.uiautomator2.server.test",
                "io.appium.unlock",
                "io.appium.settings"
        };

        for (var item : disablePackage) {
            try {
                // addDisallowedApplication throws for a package that is not installed, and
                // ignoring that skips any absent entries.
                builder.addDisallowedApplication(item);
            } catch (Exception ignored) {
            }
        }

        // On API 30 and later this lists only packages visible to this app under package
        // visibility rules.
        var packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        for (var item : packages) {
            // Every installed package starting with "com.jalvator." bypasses the tunnel, including this
            // app, whose package is com.jalvator.fproxy.
            if (item.packageName.startsWith("com.jalvator.")) {
                try {
                    builder.addDisallowedApplication(item.packageName);
                } catch (Exception ignored) {
                }
            }
        }

        // The session name appears in the system VPN settings and dialogs.
        builder.setSession(getString(R.string.app_name));
        // Keeps the native connect call off the main thread that onStartCommand runs on. Each
        // start command starts another such thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                JniConfig.connectProxy(VATProxyService.this, builder); // call native
            }
        }.start();

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d("VDLoggerJava", "onDestroy");
        // Tears down the native connection whenever the service is destroyed.
        JniConfig.disconnectProxy();
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        Log.d("VDLoggerJava", "onRevoke");
        // Called when the VPN permission is revoked. super.onRevoke stops the service, so
        // onDestroy then calls disconnectProxy again.
        JniConfig.disconnectProxy();
        super.onRevoke();
    }
}
