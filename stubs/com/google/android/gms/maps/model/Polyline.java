// Stand-in for Google Play services (not served by any registry): a line on the map, forwarding each call to its polyline delegate.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.internal.IPolylineDelegate;

import java.util.List;

public final class Polyline {
    private final IPolylineDelegate delegate;

    public Polyline(IPolylineDelegate delegate) {
        this.delegate = delegate;
    }

    public void setPoints(List<LatLng> points) {
        delegate.setPoints(points);
    }

    public void setColor(int color) {
        delegate.setColor(color);
    }

    public void setWidth(float width) {
        delegate.setWidth(width);
    }

    public void setVisible(boolean visible) {
        delegate.setVisible(visible);
    }

    public int getColor() {
        return delegate.getColor();
    }

    public boolean isVisible() {
        return delegate.isVisible();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Polyline && delegate.equalsRemote(((Polyline) other).delegate);
    }

    @Override
    public int hashCode() {
        return delegate.hashCodeRemote();
    }
}
