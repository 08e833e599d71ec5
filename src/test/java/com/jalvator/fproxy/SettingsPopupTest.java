/*
 * Opens the settings dialog from a fresh MainActivity and checks that each switch and the
 * countdown field are stored and shown again in a new activity, and that the countdown is held
 * between 30 and 1800 seconds.
 */
package com.jalvator.fproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.jalvator.fproxy.jni.JniConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsPopupTest extends AppTest {

    private static Dialog openSettings() {
        click(start(), "Settings");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void changesAreSavedAtOnceAndThereAgainAfterARestart() {
        Dialog settings = openSettings();
        View countdownRow = settings.findViewById(R.id.containerCountdownTimeChange);
        // The countdown row must start INVISIBLE, not GONE, and show only once auto IP change is
        // switched on.
        assertEquals(View.INVISIBLE, countdownRow.getVisibility());

        settings.<CompoundButton>findViewById(R.id.swAutoIPChange).performClick();
        assertEquals(View.VISIBLE, countdownRow.getVisibility());
        settings.<CompoundButton>findViewById(R.id.swAutoReconnectCurrentProxy).performClick();
        settings.<CompoundButton>findViewById(R.id.swAutoConnectIfReboot).performClick();
        settings.<EditText>findViewById(R.id.edtCountdownTimeChange).setText("120");
        settings.findViewById(R.id.btnSave).performClick();
        // Save must close the dialog; the reopened dialog belongs to a new activity, so every
        // value it shows was read back from storage.
        assertFalse(settings.isShowing());

        Dialog reopened = openSettings();
        assertTrue(reopened.<CompoundButton>findViewById(R.id.swAutoIPChange).isChecked());
        assertTrue(reopened.<CompoundButton>findViewById(R.id.swAutoReconnectCurrentProxy).isChecked());
        assertTrue(reopened.<CompoundButton>findViewById(R.id.swAutoConnectIfReboot).isChecked());
        assertEquals("120", reopened.<EditText>findViewById(R.id.edtCountdownTimeChange).getText().toString());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.containerCountdownTimeChange).getVisibility());
    }

    @Test
    public void countdownIsKeptWithin30And1800EvenWhenEmpty() {
        EditText countdown = openSettings().findViewById(R.id.edtCountdownTimeChange);
        // 60 is the value a fresh start shows.
        assertEquals("60", countdown.getText().toString());
        countdown.setText("5");
        // Each setText is checked against JniConfig at once with no Save, so the field stores as
        // it changes: 5 is raised to 30, 5000 lowered to 1800, and an empty field counts as the 30
        // s minimum.
        assertEquals(30, JniConfig.getCountdownTimeChange());
        countdown.setText("5000");
        assertEquals(1800, JniConfig.getCountdownTimeChange());
        countdown.setText("");
        assertEquals(30, JniConfig.getCountdownTimeChange());
    }
}
