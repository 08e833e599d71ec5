/*
 * Checks MainActivity's screen against AppTest's provider: the location and type spinners, the API
 * key field's colour, the key, location and type coming back in a new activity, and the two
 * buttons that open web pages.
 */
package com.jalvator.fproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvator.fproxy.model.Location;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    private static String row(Spinner spinner, int position) {
        // Asks the adapter for a fresh row view and reads its text, which is the label the spinner
        // draws for that position.
        return ((TextView) spinner.getAdapter().getView(position, null, spinner)).getText().toString();
    }

    @Test
    public void startShowsLocationsAndProxyTypes() {
        MainActivity activity = start();
        Spinner locations = activity.findViewById(R.id.spLocations);
        // Four locations are expected, listed from id 0, each label putting the id before the
        // name.
        assertEquals(4, locations.getCount());
        assertEquals("0. Ngẫu Nhiên", row(locations, 0));
        assertEquals("1. Hà Nội", row(locations, 1));
        assertEquals("3. Đà Nẵng", row(locations, 3));
        Spinner types = activity.findViewById(R.id.spType);
        assertEquals("HTTP", row(types, 0));
        assertEquals("SOCKS5", row(types, 1));
        assertEquals(0, types.getSelectedItemPosition());
    }

    @Test
    public void apiKeyTurnsGreenOnlyWhenTheProviderAcceptsIt() {
        EditText apiKey = start().findViewById(R.id.edtApiKey);
        apiKey.setText("key-1");
        // The colour is checked straight after setText with no idle, so the key's check and
        // recolouring must be done by the time setText returns; 0xFF4DC801 is for an accepted key,
        // opaque black for an unknown or empty one.
        assertEquals(0xFF4DC801, apiKey.getCurrentTextColor());
        apiKey.setText("key-unknown");
        assertEquals(0xFF000000, apiKey.getCurrentTextColor());
        apiKey.setText("");
        assertEquals(0xFF000000, apiKey.getCurrentTextColor());
    }

    @Test
    public void keyLocationAndTypeAreThereAgainAfterARestart() {
        MainActivity activity = start();
        activity.<EditText>findViewById(R.id.edtApiKey).setText("key-1");
        activity.<Spinner>findViewById(R.id.spLocations).setSelection(2);
        activity.<Spinner>findViewById(R.id.spType).setSelection(1);
        // Spinner selection callbacks come through the main looper, so without this idle the new
        // activity could read the old values.
        idle();

        MainActivity restarted = start();
        assertEquals("key-1", restarted.<EditText>findViewById(R.id.edtApiKey).getText().toString());
        assertEquals(2, restarted.<Spinner>findViewById(R.id.spLocations).getSelectedItemPosition());
        // The name is checked as well as the position, so position 2 must hold the same Location
        // in every activity.
        assertEquals("Hồ Chí Minh", ((Location) restarted.<Spinner>findViewById(R.id.spLocations).getSelectedItem()).getName());
        assertEquals(1, restarted.<Spinner>findViewById(R.id.spType).getSelectedItemPosition());
    }

    @Test
    public void homePageAndCheckIPOpenTheBrowser() {
        MainActivity activity = start();
        click(activity, "Home page");
        Intent homePage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, homePage.getAction());
        // Home page must open exactly this address; Check IP is only checked to open some https
        // address.
        assertEquals("https://homepage.example/", homePage.getDataString());

        click(activity, "Check IP");
        Intent checkIP = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, checkIP.getAction());
        assertTrue(checkIP.getDataString().startsWith("https://"));
    }
}
