package com.google.android.gms.maps.model.a;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

/**
 * Binder interface for a marker delegate; the proxy g assigns each method its own transaction
 * code.
 */
public interface e extends IInterface {

    public String a();

    public void a(float value);

    public void a(LatLng position);

    public void a(String text);

    public void a(boolean flag);

    public boolean a(e other);

    public String b();

    public void b(String text);

    public void c();

    public void d();

    public boolean e();

    public int f();
}
