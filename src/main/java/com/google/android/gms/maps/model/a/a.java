package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.b.gw;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Binder interface for a polyline delegate held in another process; each method maps to one
 * transaction code in h.
 */
public interface a extends IInterface {

    public int a();

    public void a(float value);

    public void a(int value);

    public void a(List<LatLng> points);

    public void a(boolean flag);

    public boolean a(a other);

    public boolean b();

    public int c();

    abstract class a_2 extends gw implements a {

        /**
         * Returns null for a null binder, the local object when it lives in this process,
         * otherwise a proxy that marshals each call.
         */
        public static a a(IBinder binder) {
            a delegate = null;
            if (binder != null) {
                IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                if (queryLocalInterface instanceof a) {
                    delegate = (a) queryLocalInterface;
                } else {
                    delegate = new h(binder);
                }
            }
            return delegate;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // This side never serves incoming calls; any transaction sent to it fails instead of
            // being dispatched.
            throw new NoSuchMethodError();
        }
    }
}
