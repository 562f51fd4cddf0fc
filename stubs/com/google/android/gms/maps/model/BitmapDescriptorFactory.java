// Stand-in for Google Play services (not served by any registry): makes icons through its bitmap-descriptor-factory delegate.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.a.b;
import com.google.android.gms.maps.model.a.c;

public final class BitmapDescriptorFactory {
    private static b delegate;

    private static b delegate() {
        if (delegate == null)
            delegate = c.a(new IconFactory().asBinder());
        return delegate;
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(delegate().a(resourceId));
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(delegate().a(image));
    }

    private static final class IconFactory extends c {

        IconFactory() {
            attachInterface(this, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        }

        @Override
        public com.google.android.gms.a.a a(int resourceId) {
            return new ObjectWrapper<>(resourceId);
        }

        @Override
        public com.google.android.gms.a.a a(Bitmap image) {
            return new ObjectWrapper<>(image);
        }
    }
}
