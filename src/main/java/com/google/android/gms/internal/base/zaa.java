/*
 * Base for Binder proxies: v() starts a request Parcel with the interface token, and a(code, data)
 * sends it synchronously.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa implements IInterface {
    public final IBinder b;
    public final String c;

    public zaa(IBinder binder, String descriptor) {
        this.b = binder;
        this.c = descriptor;
    }

    public final void a(int code, Parcel data) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.b.transact(code, data, obtain, 0);
            // Turns an exception written by the remote side into a local throw.
            obtain.readException();
        } finally {
            // Both parcels are recycled even on failure, so callers must not touch data after a
            // returns.
            data.recycle();
            obtain.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.b;
    }

    public final Parcel v() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.c);
        return obtain;
    }
}
