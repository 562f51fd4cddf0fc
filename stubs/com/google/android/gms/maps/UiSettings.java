// Stand-in for Google Play services (not served by any registry): the map's control and gesture switches, kept as given.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean zoomControls;
    /**
     * Real maps default these three to true.
     */
    public boolean myLocationButton;
    public boolean compass;
    public boolean mapToolbar;
    public boolean gestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }
}
