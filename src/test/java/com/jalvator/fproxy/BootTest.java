/*
 * Checks what a BOOT_COMPLETED broadcast leads to with the reboot setting on and off: each test
 * opens MainActivity with its own key, broadcasts, and then runs VATProxyService to see whether
 * the tunnel comes up.
 */
package com.jalvator.fproxy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvator.fproxy.jni.JniConfig;
import com.jalvator.fproxy.service.VATProxyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.URL;

public class BootTest extends AppTest {

    private static void boot() {
        // The broadcast is only delivered once the main looper runs, so idle() must come before
        // the startService check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(ProxyTest.started(VATProxyService.class));
    }

    @Test
    public void bootWithTheSettingOnBringsTheTunnelUpWithTheKeysCurrentProxy() throws Exception {
        ProxyTest.startWithKey("key-6");
        JniConfig.setAutoReconnectIfReboot(true);
        boot();
        ServiceController<VATProxyService> tunnel = ProxyTest.runTunnel();
        // Asks the provider itself for key-6's current proxy; within AppTest's 600 s lifetime it
        // answers with the same assignment, so its quoted "host:port" must equal what the tunnel
        // connected with.
        String current = new String(new URL("http://" + System.getProperty("fproxy.provider")
                + "/current?key=key-6&location=0&type=HTTP").openStream().readAllBytes());
        assertTrue(current, current.contains("\"" + JniConfig.getCurrentProxyInfo().getIp() + "\""));

        tunnel.destroy();
        assertFalse(JniConfig.isProxyConnected());
    }

    @Test
    public void bootWithTheSettingOffLeavesTheTunnelDown() throws Exception {
        ProxyTest.startWithKey("key-7");
        boot();
        // The service is run by hand as Android would run it; with the setting off it must stop
        // itself without connecting.
        ServiceController<VATProxyService> tunnel = Robolectric.buildService(VATProxyService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(tunnel.get()).isStoppedBySelf());
        assertFalse(JniConfig.isProxyConnected());
    }
}
