// Stand-in for Google Play services (not served by any registry): a line on the map, forwarding each call to its polyline delegate.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.a.a;

import java.util.List;

public final class Polyline {
    private final a delegate;

    public Polyline(a delegate) {
        this.delegate = delegate;
    }

    public void setPoints(List<LatLng> points) {
        delegate.a(points);
    }

    public void setColor(int color) {
        delegate.a(color);
    }

    public void setWidth(float width) {
        delegate.a(width);
    }

    public void setVisible(boolean visible) {
        delegate.a(visible);
    }

    public int getColor() {
        return delegate.a();
    }

    public boolean isVisible() {
        return delegate.b();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Polyline && delegate.a(((Polyline) other).delegate);
    }

    @Override
    public int hashCode() {
        return delegate.c();
    }
}
