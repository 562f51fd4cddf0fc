// Stand-in for Google Play services (not served by any registry): an icon, held as the wrapped object its factory made.
package com.google.android.gms.maps.model;

import com.google.android.gms.a.a;

public final class BitmapDescriptor {
    private final a wrapper;

    public BitmapDescriptor(a wrapper) {
        this.wrapper = wrapper;
    }
}
