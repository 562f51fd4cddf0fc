// Stand-in for Google Play services (not served by any registry): makes icons through its bitmap-descriptor-factory delegate.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.internal.BitmapDescriptorFactoryDelegateStub;
import com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate;

public final class BitmapDescriptorFactory {
    private static IBitmapDescriptorFactoryDelegate delegate;

    /**
     * Made on first use, so icons need no map; the real factory throws until the maps library has
     * been initialized.
     */
    private static IBitmapDescriptorFactoryDelegate delegate() {
        if (delegate == null)
            delegate = BitmapDescriptorFactoryDelegateStub.asInterface(new IconFactory().asBinder());
        return delegate;
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(delegate().fromResource(resourceId));
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(delegate().fromBitmap(image));
    }

    private static final class IconFactory extends BitmapDescriptorFactoryDelegateStub {

        IconFactory() {
            attachInterface(this, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        }

        @Override
        public IObjectWrapper fromResource(int resourceId) {
            return new ObjectWrapper<>(resourceId);
        }

        @Override
        public IObjectWrapper fromBitmap(Bitmap image) {
            return new ObjectWrapper<>(image);
        }
    }
}
