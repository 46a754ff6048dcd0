// Stand-in for Google Maps' OnMapReadyCallback: receives the GoogleMap once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
