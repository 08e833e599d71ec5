package com.jalvator.fproxy;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    private static String row(Spinner spinner, int position) {
        return ((TextView) spinner.getAdapter().getView(position, null, spinner)).getText().toString();
    }

    @Test
    public void startShowsLocationsAndProxyTypes() {
        MainActivity activity = start();
        Spinner locations = activity.findViewById(R.id.spLocations);
        assertEquals(4, locations.getCount());
        assertEquals("0. Ngẫu Nhiên", row(locations, 0));
        assertEquals("1. Hà Nội", row(locations, 1));
        assertEquals("3. Đà Nẵng", row(locations, 3));
        Spinner types = activity.findViewById(R.id.spType);
        assertEquals("HTTP", row(types, 0));
        assertEquals("SOCKS5", row(types, 1));
        assertEquals(0, types.getSelectedItemPosition());
    }
}
