package com.jalvator.fproxy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After the device boots, starts VATProxyService with no proxy waiting for the tunnel; the native
 * side then connects the key's current proxy only when "auto connect if reboot" is on.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, VATProxyService.class));
    }
}
