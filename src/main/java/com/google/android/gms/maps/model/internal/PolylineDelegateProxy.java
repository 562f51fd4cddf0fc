/*
 * Client side of IPolylineDelegate over a binder, built on the same pattern as MarkerDelegateProxy
 * but with its own transaction codes. Getters read an int or a boolean from the reply and recycle
 * it; setters send one argument and read nothing back.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.BaseProxy;
import com.google.android.gms.internal.ParcelCodec;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Polyline proxy; the descriptor must equal the one IPolylineDelegate.Stub queries.
 */
public final class PolylineDelegateProxy extends BaseProxy implements IPolylineDelegate {

    PolylineDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final int getColor() {
        Parcel reply = transactAndReadException(8, obtainAndWriteInterfaceToken());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final void setWidth(float value) {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeFloat(value);
        // Width and color are sent as a raw float and int, with no range check on this side.
        transactAndReadExceptionReturnVoid(5, data);
    }

    @Override
    public final void setColor(int value) {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeInt(value);
        transactAndReadExceptionReturnVoid(7, data);
    }

    @Override
    public final void setPoints(List<LatLng> points) {
        Parcel data = obtainAndWriteInterfaceToken();
        // writeTypedList writes the element count and then each LatLng through its Parcelable
        // writer; a null list is written as count -1.
        data.writeTypedList(points);
        transactAndReadExceptionReturnVoid(3, data);
    }

    @Override
    public final void setVisible(boolean flag) {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelCodec.writeBoolean(data, flag);
        transactAndReadExceptionReturnVoid(11, data);
    }

    @Override
    public final boolean equalsRemote(IPolylineDelegate other) {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelCodec.writeStrongInterface(data, other);
        // Codes differ from MarkerDelegateProxy's for similar methods: equalsRemote is 15 here and
        // 16 there. Codes cannot be copied between the two proxies.
        Parcel reply = transactAndReadException(15, data);
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isVisible() {
        // Result is a boolean read by ParcelCodec, so read and write formats must match.
        Parcel reply = transactAndReadException(12, obtainAndWriteInterfaceToken());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int hashCodeRemote() {
        // The reply is read before recycle, since a recycled parcel must not be read.
        Parcel reply = transactAndReadException(16, obtainAndWriteInterfaceToken());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }
}
