package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.IInterface;

/**
 * Binder interface whose methods each return a handle built from an int or a Bitmap.
 */
public interface b extends IInterface {

    public com.google.android.gms.a.a a(int value);

    public com.google.android.gms.a.a a(Bitmap bitmap);
}
