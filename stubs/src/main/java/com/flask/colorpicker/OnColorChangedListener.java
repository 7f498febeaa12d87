// Stand-in for QuadFlask's colour picker listener com.flask.colorpicker.OnColorChangedListener (the
// library is not served here). Told each colour the user picks in the dialog.
package com.flask.colorpicker;

public interface OnColorChangedListener {

    void onColorChanged(int selectedColor);
}
