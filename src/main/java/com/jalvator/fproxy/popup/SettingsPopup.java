/*
 * Shows a settings dialog whose controls read from and write to the native config through
 * JniConfig. Each switch is set from the stored value and writes every toggle immediately, so the
 * Save button only closes the dialog. The countdown field is visible only while auto IP change is
 * on. Each edit to the field stores a value clamped to the range 30 to 1800.
 */
package com.jalvator.fproxy.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jalvator.fproxy.R;
import com.jalvator.fproxy.jni.JniConfig;

public class SettingsPopup extends AlertDialog {

    public SettingsPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_settings);
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Nothing is written here, because every listener below has already stored its change.
        findViewById(R.id.btnSave).setOnClickListener(v -> dismiss());

        var swAutoReconnectCurrentProxy = (SwitchMaterial) findViewById(R.id.swAutoReconnectCurrentProxy);
        swAutoReconnectCurrentProxy.setChecked(JniConfig.isAutoReconnectCurrentProxy());
        swAutoReconnectCurrentProxy.setOnCheckedChangeListener((v, isChecked) -> JniConfig.setAutoReconnectCurrentProxy(isChecked));

        var swAutoConnectIfReboot = (SwitchMaterial) findViewById(R.id.swAutoConnectIfReboot);
        swAutoConnectIfReboot.setChecked(JniConfig.isAutoReconnectIfReboot());
        swAutoConnectIfReboot.setOnCheckedChangeListener((v, isChecked) -> JniConfig.setAutoReconnectIfReboot(isChecked));

        var container = (FrameLayout) findViewById(R.id.containerCountdownTimeChange);
        // INVISIBLE rather than GONE keeps the field's space, so the dialog does not resize when
        // the switch flips.
        container.setVisibility(JniConfig.isAutoIPChange() ? View.VISIBLE : View.INVISIBLE);

        var swAutoIPChange = (SwitchMaterial) findViewById(R.id.swAutoIPChange);
        swAutoIPChange.setChecked(JniConfig.isAutoIPChange());
        swAutoIPChange.setOnCheckedChangeListener((v, isChecked) -> {
            JniConfig.setAutoIPChange(isChecked);
            // Re-reads the flag from native code instead of using isChecked, so the field's
            // visibility follows whatever the native side actually stored.
            container.setVisibility(JniConfig.isAutoIPChange() ? View.VISIBLE : View.INVISIBLE);
        });

        var edtCountdownTimeChange = (EditText) findViewById(R.id.edtCountdownTimeChange);
        edtCountdownTimeChange.setText(String.valueOf(JniConfig.getCountdownTimeChange()));
        edtCountdownTimeChange.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so a value is stored at each step. Typing "120" stores
                // 30 after "1", 30 after "12", then 120. "5" is stored as 30 and "2000" as 1800.
                // The text in the field is never changed, so it can show a number other than the
                // one stored.
                if (s.length() > 0) {
                    int delay;
                    try {
                        delay = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // Digits beyond an int are above the maximum, which the clamp below gives.
                        delay = Integer.MAX_VALUE;
                    }
                    if (delay < 30) {
                        delay = 30;
                    } else if (delay > 1800) {
                        delay = 1800;
                    }
                    JniConfig.setCountdownTimeChange(delay);
                } else {
                    // An empty field stores the 30-second minimum.
                    JniConfig.setCountdownTimeChange(30);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void show() {
        super.show();

    }

    @Override
    public void cancel() {
        super.cancel();

    }
}
