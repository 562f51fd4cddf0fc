package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.b.gw;

public abstract class f extends gw implements e {

    /**
     * Null binder yields null; otherwise the local object or a new proxy g.
     */
    public static e a(IBinder binder) {
        e delegate = null;
        if (binder != null) {
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
            if (queryLocalInterface instanceof e) {
                delegate = (e) queryLocalInterface;
            } else {
                delegate = new g(binder);
            }
        }
        return delegate;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Incoming calls are rejected rather than dispatched.
        throw new NoSuchMethodError();
    }
}
