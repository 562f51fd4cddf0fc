// Stand-in for Google Play services (not served by any registry): the binder interface of a wrapped object.
package com.google.android.gms.a;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.b.gv;
import com.google.android.gms.b.gw;

public interface a extends IInterface {

    abstract class a_2 extends gw implements a {
        static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        public static a a(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a)
                return (a) local;
            return new Proxy(binder);
        }

        private static class Proxy extends gv implements a {
            Proxy(IBinder binder) {
                super(binder, DESCRIPTOR);
            }
        }
    }
}
