/*
 * Binder interface that turns an int value or a Bitmap into an IObjectWrapper;
 * BitmapDescriptorFactoryDelegateProxy implements it with transactions.
 */
package com.google.android.gms.maps.model.internal;

import android.graphics.Bitmap;
import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IBitmapDescriptorFactoryDelegate extends IInterface {

    public IObjectWrapper fromResource(int value);

    public IObjectWrapper fromBitmap(Bitmap bitmap);
}
