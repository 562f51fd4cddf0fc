// Stand-in for Google Play services (not served by any registry): the width, colour and visibility of a line to add.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    public float width = 10.0f;
    public int color = 0xff000000;
    public boolean visible = true;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
