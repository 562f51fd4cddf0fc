// Stand-in for Google Play services (not served by any registry): a marker, forwarding each call to its marker delegate.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.a.e;

public final class Marker {
    private final e delegate;

    public Marker(e delegate) {
        this.delegate = delegate;
    }

    public void setPosition(LatLng position) {
        delegate.a(position);
    }

    public String getTitle() {
        return delegate.a();
    }

    public String getSnippet() {
        return delegate.b();
    }

    public void setTitle(String title) {
        delegate.a(title);
    }

    public void setSnippet(String snippet) {
        delegate.b(snippet);
    }

    public void showInfoWindow() {
        delegate.c();
    }

    public void hideInfoWindow() {
        delegate.d();
    }

    public boolean isVisible() {
        return delegate.e();
    }

    public void setVisible(boolean visible) {
        delegate.a(visible);
    }

    public void setAlpha(float alpha) {
        delegate.a(alpha);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Marker && delegate.a(((Marker) other).delegate);
    }

    @Override
    public int hashCode() {
        return delegate.f();
    }
}
