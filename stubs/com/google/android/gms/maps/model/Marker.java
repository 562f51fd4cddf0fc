// Stand-in for Google Play services (not served by any registry): a marker, forwarding each call to its marker delegate.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.internal.IMarkerDelegate;

public final class Marker {
    private final IMarkerDelegate delegate;

    public Marker(IMarkerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setPosition(LatLng position) {
        delegate.setPosition(position);
    }

    public String getTitle() {
        return delegate.getTitle();
    }

    public String getSnippet() {
        return delegate.getSnippet();
    }

    public void setTitle(String title) {
        delegate.setTitle(title);
    }

    public void setSnippet(String snippet) {
        delegate.setSnippet(snippet);
    }

    public void showInfoWindow() {
        delegate.showInfoWindow();
    }

    public void hideInfoWindow() {
        delegate.hideInfoWindow();
    }

    public boolean isVisible() {
        return delegate.isVisible();
    }

    public void setVisible(boolean visible) {
        delegate.setVisible(visible);
    }

    public void setAlpha(float alpha) {
        delegate.setAlpha(alpha);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Marker && delegate.equalsRemote(((Marker) other).delegate);
    }

    @Override
    public int hashCode() {
        return delegate.hashCodeRemote();
    }
}
