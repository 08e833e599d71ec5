/*
 * Drives MainActivity's proxy buttons with one key per test and checks the shown fields, the
 * services the app asked for and the toasts. runTunnel plays Android's part by running
 * VATProxyService until JniConfig reports the tunnel up; startWithKey, started and runTunnel are
 * shared with BootTest. Tests rely on AppTest's 300 s wait and 600 s lifetime and on their key not
 * being used earlier in the same JVM, since the provider keeps each key's assignment for as long
 * as it runs.
 */
package com.jalvator.fproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvator.fproxy.jni.JniConfig;
import com.jalvator.fproxy.service.VATProxyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class ProxyTest extends AppTest {

    static MainActivity startWithKey(String key) {
        MainActivity activity = start();
        activity.<EditText>findViewById(R.id.edtApiKey).setText(key);
        return activity;
    }

    static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    /** Whether the app asked Android to start the service. */
    static boolean started(Class<?> service) {
        // Looks through every startService intent recorded for the application, not only the
        // latest, so a start made earlier in the test still counts.
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(intent -> intent.getComponent().getClassName().equals(service.getName()));
    }

    /** Runs VATProxyService as Android would on the app's request, until the tunnel is up. */
    static ServiceController<VATProxyService> runTunnel() throws InterruptedException {
        assertTrue(started(VATProxyService.class));
        // Robolectric does not run a started service by itself, so it is built here; create()
        // alone must already have put it in the foreground, hence the notification check before
        // startCommand.
        ServiceController<VATProxyService> tunnel = Robolectric.buildService(VATProxyService.class).create();
        assertNotNull(shadowOf(tunnel.get()).getLastForegroundNotification());
        tunnel.startCommand(0, 1);
        // The tunnel comes up on the app's own threads, so this polls for up to 10 s.
        waitFor(JniConfig::isProxyConnected);
        return tunnel;
    }

    @Test
    public void currentProxyIsShownAndCarriedByTheTunnelUntilDisconnect() throws Exception {
        MainActivity activity = startWithKey("key-2");
        click(activity, "Current proxy");
        String ip = text(activity, R.id.tvIPProxy);
        // The provider answers "host:port" with the port for the chosen type; HTTP is type row 0,
        // so a port from 8000 to 8009 on a 127.0.0.x host is expected.
        assertTrue(ip, ip.matches("127\\.0\\.0\\.\\d+:800\\d"));
        // ip_allow is the caller's address as the provider sees it, and the app reaches it over
        // loopback.
        assertEquals("127.0.0.1", text(activity, R.id.tvAllowIP));
        assertFalse(text(activity, R.id.tvLocation).isEmpty());
        // The assignment was just made, so the provider's rounded-up seconds left give the full
        // values: (600000 + 999) / 1000 = 600 and likewise 300.
        assertEquals("600 seconds", text(activity, R.id.tvDieAfter));
        assertEquals("300 seconds", text(activity, R.id.tvReplaceAfter));

        runTunnel();
        assertEquals(ip, JniConfig.getCurrentProxyInfo().getIp());
        MainActivity restarted = start();
        assertEquals(ip, text(restarted, R.id.tvIPProxy));

        click(restarted, "Disconnect");
        assertFalse(JniConfig.isProxyConnected());
        // Disconnect must also ask Android to stop VATProxyService and clear the shown proxy.
        assertEquals(VATProxyService.class.getName(),
                shadowOf(restarted.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals("", text(restarted, R.id.tvIPProxy));
        assertEquals("", text(restarted, R.id.tvDieAfter));
    }

    @Test
    public void startReconnectsTheCurrentProxyWhenAutoReconnectIsOn() {
        startWithKey("key-3");
        // The setting is switched on only after the first start, so it is the second start that
        // must fetch the proxy and start the tunnel service.
        JniConfig.setAutoReconnectCurrentProxy(true);
        MainActivity restarted = start();
        assertFalse(text(restarted, R.id.tvIPProxy).isEmpty());
        assertTrue(started(VATProxyService.class));
    }

    @Test
    public void providerErrorShowsAnErrorToast() {
        MainActivity activity = startWithKey("key-unknown");
        click(activity, "Current proxy");
        assertEquals("The API key is not valid.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.tvIPProxy));
    }

    @Test
    public void withoutVpnPermissionCurrentProxyAsksForItAndStartsNoTunnel() {
        Intent permissionRequest = new Intent("android.net.vpn.PREPARE");
        // A non-null prepare result means the VPN permission is not granted; Host.prepare puts it
        // back to null before each test.
        ShadowVpnService.setPrepareResult(permissionRequest);
        MainActivity activity = startWithKey("key-2");
        click(activity, "Current proxy");
        assertEquals(permissionRequest, shadowOf(activity).getNextStartedActivity());
        assertFalse(started(VATProxyService.class));
        assertEquals("", text(activity, R.id.tvIPProxy));
    }

    @Test
    public void newProxyForTheChosenLocationAndTypeThenRefusedWhileTheWaitingTimeRuns() {
        MainActivity activity = startWithKey("key-4");
        activity.<Spinner>findViewById(R.id.spLocations).setSelection(2);
        activity.<Spinner>findViewById(R.id.spType).setSelection(1);
        idle();
        click(activity, "New proxy");
        assertEquals("Proxy change successful.", ShadowToast.getTextOfLatestToast());
        String ip = text(activity, R.id.tvIPProxy);
        assertTrue(ip, ip.matches("127\\.0\\.0\\.2\\d:900\\d"));
        assertEquals("Hồ Chí Minh", text(activity, R.id.tvLocation));
        assertTrue(started(VATProxyService.class));

        // A second request within the 300 s wait gets a 429 whose message starts with "Please
        // wait", and the shown proxy must stay as it was.
        click(activity, "New proxy");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait"));
        assertEquals(ip, text(activity, R.id.tvIPProxy));
    }

    @Test
    public void autoIPChangeRotatesUntilDisconnect() throws Exception {
        MainActivity activity = startWithKey("key-5");
        JniConfig.setAutoIPChange(true);
        click(activity, "New proxy");
        // The rotation must count as running, and the service bound through Host.prepare must be
        // in the foreground, before its command has run.
        assertTrue(JniConfig.isAutoIPChangeRunning());
        assertNotNull(shadowOf(rotateProxyService.get()).getLastForegroundNotification());

        rotateProxyService.startCommand(0, 1);
        waitFor(() -> !text(activity, R.id.tvIPProxy).isEmpty());
        // 60 seconds is the countdown setting's value on a fresh start, as SettingsPopupTest
        // checks.
        assertEquals("60 seconds", text(activity, R.id.tvAutoChangeAfter));
        assertTrue(started(VATProxyService.class));

        click(activity, "Disconnect");
        // The rotation ends on the app's own threads, so the test polls for it.
        waitFor(() -> !rotateProxyService.get().isRunning());
        assertEquals("", text(activity, R.id.tvIPProxy));
    }

    @Test
    public void providerErrorEndsRotationWithAToast() throws Exception {
        MainActivity activity = startWithKey("key-unknown");
        JniConfig.setAutoIPChange(true);
        click(activity, "New proxy");
        rotateProxyService.startCommand(0, 1);
        // A 401 answer must stop the rotation and show the provider's message as a toast; both
        // come after startCommand returns, so both are polled.
        waitFor(() -> !rotateProxyService.get().isRunning());
        waitFor(() -> "The API key is not valid.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
