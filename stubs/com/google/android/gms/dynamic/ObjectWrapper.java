// Stand-in for Google Play services (not served by any registry): a local object behind the object-wrapper interface.
package com.google.android.gms.dynamic;

public final class ObjectWrapper<T> extends IObjectWrapper.Stub {
    private final T object;

    public ObjectWrapper(T object) {
        this.object = object;
        attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
