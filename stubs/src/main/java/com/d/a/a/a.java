// Stand-in for the colour picker library's positive-button listener (com.d.a.a.a, as the app names
// it; the library is not served here). Told the picked colour and the picker's colour list.
package com.d.a.a;

import android.content.DialogInterface;

public interface a {

    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
