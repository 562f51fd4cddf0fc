/*
 * Gives callers an IMarkerDelegate for a binder through asInterface: an object living in the same
 * process is returned as it is, and a remote binder is wrapped in MarkerDelegateProxy.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.BaseStub;

public abstract class MarkerDelegateStub extends BaseStub implements IMarkerDelegate {

    /**
     * Null binder yields null; otherwise the local object or a new proxy MarkerDelegateProxy.
     */
    public static IMarkerDelegate asInterface(IBinder binder) {
        IMarkerDelegate delegate = null;
        if (binder != null) {
            // This descriptor must equal the string MarkerDelegateProxy passes to its superclass.
            // A local object that is not an IMarkerDelegate falls through to the proxy branch.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
            if (queryLocalInterface instanceof IMarkerDelegate) {
                delegate = (IMarkerDelegate) queryLocalInterface;
            } else {
                delegate = new MarkerDelegateProxy(binder);
            }
        }
        return delegate;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
