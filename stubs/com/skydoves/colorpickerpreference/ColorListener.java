// Stand-in for the colour picker library's listener, which no registry here serves.
package com.skydoves.colorpickerpreference;

public interface ColorListener {
    void onColorSelected(ColorEnvelope colorEnvelope);
}
