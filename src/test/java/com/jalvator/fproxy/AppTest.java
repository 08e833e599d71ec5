package com.jalvator.fproxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.jalvator.fproxy.jni.JniConfig;
import com.jalvator.fproxy.service.RotateProxyService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.Host;

/**
 * Runs the app as Android would, against the provider stand-in, which accepts the keys below and
 * lets a key change its proxy 300 s after the last one. Each test takes a key of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ServiceController<RotateProxyService> rotateProxyService;

    @Before
    public void startHost() throws Exception {
        Host.startProvider(Set.of("key-1", "key-2", "key-3", "key-4", "key-5", "key-6", "key-7"), 300, 600);
        rotateProxyService = Host.prepare();
    }

    @After
    public void disconnect() {
        JniConfig.stopRotateProxy();
        JniConfig.disconnectProxy();
    }

    protected static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the view showing the text, as a user would. */
    protected static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for work on the app's own threads, running the main looper meanwhile. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
