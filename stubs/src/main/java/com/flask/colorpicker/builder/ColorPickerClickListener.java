// Stand-in for QuadFlask's colour picker positive-button listener
// (com.flask.colorpicker.builder.ColorPickerClickListener; the library is not served here). Told the
// picked colour and the picker's colour list.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
