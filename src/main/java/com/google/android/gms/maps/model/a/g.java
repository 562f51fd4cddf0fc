package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.b.gv;
import com.google.android.gms.b.gx;
import com.google.android.gms.maps.model.LatLng;

/**
 * Marker proxy: getters use a(...) and read the reply, setters use b(...) and expect no reply
 * data.
 */
public final class g extends gv implements e {

    g(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final String a() {
        // Read the string before recycling; the reply parcel cannot be used afterwards.
        Parcel reply = a(6, f_());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void a(float value) {
        Parcel data = f_();
        data.writeFloat(value);
        b(25, data);
    }

    @Override
    public final void a(LatLng position) {
        Parcel data = f_();
        gx.a(data, position);
        b(3, data);
    }

    @Override
    public final void a(String text) {
        Parcel data = f_();
        data.writeString(text);
        b(5, data);
    }

    @Override
    public final void a(boolean flag) {
        Parcel data = f_();
        gx.a(data, flag);
        b(14, data);
    }

    @Override
    public final boolean a(e other) {
        Parcel data = f_();
        // Sends the other delegate itself across the binder so the remote side can compare the
        // two.
        gx.a(data, other);
        Parcel reply = a(16, data);
        boolean result = gx.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final String b() {
        Parcel reply = a(8, f_());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void b(String text) {
        Parcel data = f_();
        data.writeString(text);
        b(7, data);
    }

    @Override
    public final void c() {
        // Calls with no arguments still send the parcel from f_(), which carries the interface
        // header.
        b(11, f_());
    }

    @Override
    public final void d() {
        b(12, f_());
    }

    @Override
    public final boolean e() {
        Parcel reply = a(15, f_());
        boolean result = gx.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int f() {
        Parcel reply = a(17, f_());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }
}
