package com.captaindroid.tvg;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Stand-in for the Tvg text gradient library, which no registry here serves: change() paints the
 * given colours as a left-to-right gradient across the TextView's text.
 */
public final class Tvg {
    private Tvg() {
    }

    public static void change(TextView textView, int[] colors) {
        float width = textView.getPaint().measureText(textView.getText().toString());
        textView.getPaint().setShader(new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP));
        textView.invalidate();
    }
}
