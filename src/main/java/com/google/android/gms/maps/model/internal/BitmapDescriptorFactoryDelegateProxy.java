/*
 * Client side of IBitmapDescriptorFactoryDelegate over a binder. Each method writes one argument
 * after the interface token and sends it under a fixed transaction code. It then unwraps the
 * strong binder in the reply as an IObjectWrapper and recycles the reply.
 */
package com.google.android.gms.maps.model.internal;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.internal.BaseProxy;
import com.google.android.gms.internal.ParcelCodec;

/**
 * Client proxy; the descriptor passed to the superclass must match the one BitmapDescriptorFactoryDelegateStub queries, or the
 * lookup and the remote side disagree.
 */
public final class BitmapDescriptorFactoryDelegateProxy extends BaseProxy implements IBitmapDescriptorFactoryDelegate {

    BitmapDescriptorFactoryDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final IObjectWrapper fromResource(int value) {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeInt(value);
        Parcel reply = transactAndReadException(1, data);
        // The binder has to be read before the reply is recycled, because a recycled parcel goes
        // back to the pool.
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final IObjectWrapper fromBitmap(Bitmap bitmap) {
        Parcel data = obtainAndWriteInterfaceToken();
        // The Bitmap is written through ParcelCodec. Code 6, like code 1 above, must match the
        // code the remote side dispatches on.
        ParcelCodec.writeParcelable(data, bitmap);
        Parcel reply = transactAndReadException(6, data);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
