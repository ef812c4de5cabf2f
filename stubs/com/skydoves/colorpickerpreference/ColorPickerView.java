// Stand-in for the colour picker library's ColorPickerView, which no registry here serves: a palette
// with the hue running across and the brightness falling downwards; a touch hands the listener the
// colour under the finger.
package com.skydoves.colorpickerpreference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    private ColorListener colorListener;
    private Bitmap palette;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    private int colorAt(float x, float y) {
        float hue = 360f * Math.min(Math.max(x / getWidth(), 0), 1);
        float value = 1 - Math.min(Math.max(y / getHeight(), 0), 1);
        return Color.HSVToColor(new float[]{hue, 1, value});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w == 0 || h == 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = colorAt(x, y);
            }
        }
        palette = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (palette != null) {
            canvas.drawBitmap(palette, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colorListener != null) {
            colorListener.onColorSelected(new ColorEnvelope(colorAt(event.getX(), event.getY())));
        }
        return true;
    }
}
