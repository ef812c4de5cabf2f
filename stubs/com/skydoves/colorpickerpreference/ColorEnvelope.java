// Stand-in for the colour picker library's ColorEnvelope, which no registry here serves: the picked colour.
package com.skydoves.colorpickerpreference;

import android.graphics.Color;

public class ColorEnvelope {
    private final int color;

    public ColorEnvelope(int color) {
        this.color = color;
    }

    public int[] getColorRGB() {
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }
}
