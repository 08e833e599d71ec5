package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvator.fproxy.MainActivity;
import com.jalvator.fproxy.R;
import com.jalvator.fproxy.jni.JniConfig;
import com.jalvator.fproxy.service.VATProxyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/**
 * The start command (see README): Robolectric stands in for the device. Starts the provider
 * stand-in with the sample key demo-key, opens MainActivity, types the key into its API key field,
 * taps Current proxy and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.startProvider(Set.of("demo-key"), 60, 600);
        Host.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.<EditText>findViewById(R.id.edtApiKey).setText("demo-key");
        activity.onCurrentProxyClick(null);
        // Android runs the VPN service that the app started.
        Robolectric.buildService(VATProxyService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !JniConfig.isProxyConnected(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Tunnel connected: " + JniConfig.isProxyConnected());
        print(activity.findViewById(R.id.tvAppName).getRootView());
    }

    private static void print(View view) {
        if (view instanceof Spinner) {
            System.out.println("[" + ((TextView) ((Spinner) view).getSelectedView()).getText() + " v]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText() + (text instanceof EditText
                    ? String.format("  (text colour #%06X)", text.getCurrentTextColor() & 0xFFFFFF) : ""));
        }
    }
}
