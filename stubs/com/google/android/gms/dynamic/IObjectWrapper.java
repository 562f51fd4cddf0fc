// Stand-in for Google Play services (not served by any registry): the binder interface of a wrapped object.
package com.google.android.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.BaseProxy;
import com.google.android.gms.internal.BaseStub;

public interface IObjectWrapper extends IInterface {

    abstract class Stub extends BaseStub implements IObjectWrapper {
        static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        public static IObjectWrapper asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IObjectWrapper)
                return (IObjectWrapper) local;
            return new Proxy(binder);
        }

        private static class Proxy extends BaseProxy implements IObjectWrapper {
            Proxy(IBinder binder) {
                super(binder, DESCRIPTOR);
            }
        }
    }
}
