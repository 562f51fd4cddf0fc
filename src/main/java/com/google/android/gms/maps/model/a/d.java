package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.b.gv;
import com.google.android.gms.b.gx;

/**
 * Client proxy; the descriptor passed to the superclass must match the one c queries, or the
 * lookup and the remote side disagree.
 */
public final class d extends gv implements b {

    d(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final com.google.android.gms.a.a a(int value) {
        Parcel data = f_();
        data.writeInt(value);
        Parcel reply = a(1, data);
        // The reply carries a binder, not data, so it is rewrapped into an interface before the
        // parcel is recycled.
        com.google.android.gms.a.a result = com.google.android.gms.a.a.a_2.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final com.google.android.gms.a.a a(Bitmap bitmap) {
        Parcel data = f_();
        gx.a(data, bitmap);
        // Transaction codes must match the remote side's numbering; 1 and 6 are not adjacent, so
        // codes cannot be renumbered freely.
        Parcel reply = a(6, data);
        com.google.android.gms.a.a result = com.google.android.gms.a.a.a_2.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
