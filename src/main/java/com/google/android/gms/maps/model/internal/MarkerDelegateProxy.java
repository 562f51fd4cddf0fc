/*
 * Client side of IMarkerDelegate over a binder: each method packs its arguments behind the
 * interface token and sends them under its own fixed transaction code. The codes are the only link
 * to the remote implementation, so changing one breaks that call even though everything still
 * compiles.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.BaseProxy;
import com.google.android.gms.internal.ParcelCodec;
import com.google.android.gms.maps.model.LatLng;

/**
 * Marker proxy: getters use transactAndReadException(...) and read the reply, setters use
 * transactAndReadExceptionReturnVoid(...) and expect no reply data.
 */
public final class MarkerDelegateProxy extends BaseProxy implements IMarkerDelegate {

    MarkerDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final String getTitle() {
        // Getters send the token parcel with no arguments. The reply is read before recycle
        // because a recycled parcel returns to the pool and must not be read again.
        Parcel reply = transactAndReadException(6, obtainAndWriteInterfaceToken());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void setAlpha(float value) {
        Parcel data = obtainAndWriteInterfaceToken();
        // Arguments follow the token in the order the remote side reads them; alpha travels as a
        // single float with no range check on this side.
        data.writeFloat(value);
        transactAndReadExceptionReturnVoid(25, data);
    }

    @Override
    public final void setPosition(LatLng position) {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelCodec.writeParcelable(data, position);
        transactAndReadExceptionReturnVoid(3, data);
    }

    @Override
    public final void setTitle(String text) {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeString(text);
        transactAndReadExceptionReturnVoid(5, data);
    }

    @Override
    public final void setVisible(boolean flag) {
        Parcel data = obtainAndWriteInterfaceToken();
        // Booleans are written through ParcelCodec, the same helper that isVisible and
        // equalsRemote use to read boolean replies.
        ParcelCodec.writeBoolean(data, flag);
        transactAndReadExceptionReturnVoid(14, data);
    }

    @Override
    public final boolean equalsRemote(IMarkerDelegate other) {
        Parcel data = obtainAndWriteInterfaceToken();
        // Equality is decided remotely: the other delegate goes into the request, and a boolean
        // comes back.
        ParcelCodec.writeStrongInterface(data, other);
        Parcel reply = transactAndReadException(16, data);
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final String getSnippet() {
        Parcel reply = transactAndReadException(8, obtainAndWriteInterfaceToken());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void setSnippet(String text) {
        Parcel data = obtainAndWriteInterfaceToken();
        data.writeString(text);
        transactAndReadExceptionReturnVoid(7, data);
    }

    @Override
    public final void showInfoWindow() {
        // Calls with no arguments still send the parcel from obtainAndWriteInterfaceToken(), which carries the interface
        // header.
        transactAndReadExceptionReturnVoid(11, obtainAndWriteInterfaceToken());
    }

    @Override
    public final void hideInfoWindow() {
        transactAndReadExceptionReturnVoid(12, obtainAndWriteInterfaceToken());
    }

    @Override
    public final boolean isVisible() {
        Parcel reply = transactAndReadException(15, obtainAndWriteInterfaceToken());
        boolean result = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int hashCodeRemote() {
        // The remote hash comes back as one int, read before the reply is recycled.
        Parcel reply = transactAndReadException(17, obtainAndWriteInterfaceToken());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }
}
