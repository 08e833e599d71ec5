/*
 * Wraps the notification calls that both proxy services make in order when they start in the
 * foreground: prepare, createChannel, getSystemService, afterChannel, createBuilder. prepare and
 * afterChannel are empty hooks.
 */
package com.jalvator.fproxy.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

public final class NotificationApi {
    public static void prepare() {
    }

    /**
     * The NotificationChannel constructor needs API 26, and both services call it only inside an
     * SDK_INT >= O check.
     */
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void afterChannel() {
    }

    public static Object getSystemService(RotateProxyService context, Class<NotificationManager> cls) {
        return context.getSystemService(cls);
    }

    public static Object getSystemService(VATProxyService context, Class<NotificationManager> cls) {
        return context.getSystemService(cls);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static Notification.Builder createBuilder(Context context, String channel) {
        return new Notification.Builder(context, channel);
    }
}
