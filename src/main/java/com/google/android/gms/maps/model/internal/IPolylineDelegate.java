/*
 * Declares the polyline operations a maps delegate offers across a binder boundary: colour, width,
 * points, visibility, and remote equality and hashing. It also nests the Stub that resolves a
 * binder into an implementation. Callers obtain an instance from Stub.asInterface and then call
 * the getters and setters on it.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.BaseStub;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Binder interface for a polyline delegate held in another process; each method maps to one
 * transaction code in PolylineDelegateProxy.
 */
public interface IPolylineDelegate extends IInterface {

    public int getColor();

    public void setWidth(float value);

    public void setColor(int value);

    public void setPoints(List<LatLng> points);

    public void setVisible(boolean flag);

    public boolean equalsRemote(IPolylineDelegate other);

    public boolean isVisible();

    public int hashCodeRemote();

    abstract class Stub extends BaseStub implements IPolylineDelegate {

        public static IPolylineDelegate asInterface(IBinder binder) {
            IPolylineDelegate delegate = null;
            if (binder != null) {
                // The descriptor string must match the one the implementing side registers.
                // Otherwise a same-process object is not found and gets wrapped in a
                // PolylineDelegateProxy instead.
                IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                if (queryLocalInterface instanceof IPolylineDelegate) {
                    delegate = (IPolylineDelegate) queryLocalInterface;
                } else {
                    delegate = new PolylineDelegateProxy(binder);
                }
            }
            return delegate;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // No transaction code is handled here, and each incoming call throws
            // NoSuchMethodError.
            throw new NoSuchMethodError();
        }
    }
}
