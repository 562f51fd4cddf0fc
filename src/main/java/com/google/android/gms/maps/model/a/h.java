package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.b.gv;
import com.google.android.gms.b.gx;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Polyline proxy; the descriptor must equal the one a.a_2 queries.
 */
public final class h extends gv implements a {

    h(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final int a() {
        Parcel reply = a(8, f_());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final void a(float value) {
        Parcel data = f_();
        data.writeFloat(value);
        b(5, data);
    }

    @Override
    public final void a(int value) {
        Parcel data = f_();
        data.writeInt(value);
        b(7, data);
    }

    @Override
    public final void a(List<LatLng> points) {
        Parcel data = f_();
        // Writes a typed list; the remote side must read it back with the matching typed-list
        // format.
        data.writeTypedList(points);
        b(3, data);
    }

    @Override
    public final void a(boolean flag) {
        Parcel data = f_();
        gx.a(data, flag);
        b(11, data);
    }

    @Override
    public final boolean a(a other) {
        Parcel data = f_();
        // The peer delegate is passed as a binder for comparison on the remote side.
        gx.a(data, other);
        Parcel reply = a(15, data);
        boolean result = gx.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean b() {
        // Result is a boolean read by gx, so read and write formats must match.
        Parcel reply = a(12, f_());
        boolean result = gx.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int c() {
        Parcel reply = a(16, f_());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }
}
