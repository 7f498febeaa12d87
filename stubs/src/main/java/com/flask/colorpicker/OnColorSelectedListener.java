// Stand-in for QuadFlask's colour picker listener com.flask.colorpicker.OnColorSelectedListener (the
// library is not served here). This stand-in tells it the colour a tap picked, right after the
// OnColorChangedListener.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
