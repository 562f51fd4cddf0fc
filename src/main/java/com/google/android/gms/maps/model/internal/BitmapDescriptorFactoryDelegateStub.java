/*
 * Turns a raw IBinder into an IBitmapDescriptorFactoryDelegate. asInterface returns the
 * same-process object registered under the descriptor string when there is one, and otherwise
 * wraps the binder in a proxy that sends transactions. The class is abstract and handles no
 * transactions itself.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.BaseStub;

public abstract class BitmapDescriptorFactoryDelegateStub extends BaseStub implements IBitmapDescriptorFactoryDelegate {

    /**
     * Null binder gives null; a same-process object is cast directly, anything else is wrapped in
     * the proxy BitmapDescriptorFactoryDelegateProxy.
     */
    public static IBitmapDescriptorFactoryDelegate asInterface(IBinder binder) {
        IBitmapDescriptorFactoryDelegate delegate = null;
        if (binder != null) {
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
            if (queryLocalInterface instanceof IBitmapDescriptorFactoryDelegate) {
                delegate = (IBitmapDescriptorFactoryDelegate) queryLocalInterface;
            } else {
                delegate = new BitmapDescriptorFactoryDelegateProxy(binder);
            }
        }
        return delegate;
    }

    /**
     * Incoming transactions are not dispatched here, and every code ends in NoSuchMethodError.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
