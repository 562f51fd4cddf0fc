package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.b.gw;

public abstract class c extends gw implements b {

    /**
     * Null binder gives null; a same-process object is cast directly, anything else is wrapped in
     * the proxy d.
     */
    public static b a(IBinder binder) {
        b delegate = null;
        if (binder != null) {
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
            if (queryLocalInterface instanceof b) {
                delegate = (b) queryLocalInterface;
            } else {
                delegate = new d(binder);
            }
        }
        return delegate;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Incoming transactions are not handled here and always throw.
        throw new NoSuchMethodError();
    }
}
