// Stand-in for the colour picker library's colour-change listener (com.d.a.d, as the app names it;
// the library is not served here). Told each colour the user picks in the dialog.
package com.d.a;

public interface d {

    void a(int color);
}
