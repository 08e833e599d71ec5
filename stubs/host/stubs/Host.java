package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.jalvator.fproxy.service.RotateProxyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

/**
 * The host's part that Android plays for the app under Robolectric, shared by the tests and the
 * start command: the provider stand-in on 127.0.0.1 with libfproxy pointed at it, the VPN
 * permission granted, and RotateProxyService's binder registered for MainActivity's bindService.
 */
public final class Host {
    private static ProxyProvider provider;

    private Host() {
    }

    /** Starts the provider stand-in once per JVM on a free port. */
    public static synchronized void startProvider(Set<String> keys, int waitSeconds, int lifeSeconds) throws IOException {
        if (provider == null) {
            provider = new ProxyProvider(0, keys, waitSeconds, lifeSeconds, Path.of("stubs/proxies.csv"));
            System.setProperty("fproxy.provider", "127.0.0.1:" + provider.port());
        }
    }

    /** Grants the VPN permission and registers RotateProxyService's binder; gives the service. */
    public static ServiceController<RotateProxyService> prepare() {
        ShadowVpnService.setPrepareResult(null);
        Application application = RuntimeEnvironment.getApplication();
        ServiceController<RotateProxyService> rotateProxyService = Robolectric.buildService(RotateProxyService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, RotateProxyService.class), rotateProxyService.get().onBind(null));
        return rotateProxyService;
    }
}
