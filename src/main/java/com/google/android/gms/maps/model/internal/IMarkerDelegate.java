package com.google.android.gms.maps.model.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

/**
 * Binder interface for a marker delegate; the proxy MarkerDelegateProxy assigns each method its own transaction
 * code.
 */
public interface IMarkerDelegate extends IInterface {

    public String getTitle();

    public void setAlpha(float value);

    public void setPosition(LatLng position);

    public void setTitle(String text);

    public void setVisible(boolean flag);

    /**
     * Equality and hashing are decided remotely through equalsRemote and hashCodeRemote, apart
     * from Object.equals and Object.hashCode.
     */
    public boolean equalsRemote(IMarkerDelegate other);

    public String getSnippet();

    public void setSnippet(String text);

    public void showInfoWindow();

    public void hideInfoWindow();

    public boolean isVisible();

    public int hashCodeRemote();
}
