// Stand-in for the colour picker library's second listener (com.d.a.e, as the app names it; the
// library is not served here). The app names its argument dialogId; this stand-in tells it the
// colour a tap picked, right after the change listener com.d.a.d.
package com.d.a;

public interface e {

    void a(int dialogId);
}
