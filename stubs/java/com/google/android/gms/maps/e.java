// Stand-in for Maps OnMapReadyCallback (obfuscated as com.google.android.gms.maps.e).
package com.google.android.gms.maps;

public interface e {
    void a(c googleMap);
}
