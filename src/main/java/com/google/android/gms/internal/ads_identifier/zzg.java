/*
 * Proxy implementing zze over an IBinder under the descriptor passed to zza. Each method takes a
 * token-headed Parcel from v(), sends it with a fixed transaction code through a, reads the reply
 * and then recycles it.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzg extends zza implements zze {

    public zzg(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean E() throws RemoteException {
        Parcel reply = a(6, v());
        boolean result = zzc.a_6(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean n(boolean value) throws RemoteException {
        Parcel data = v();
        zzc.a(data);
        Parcel reply = a(2, data);
        // A non-zero int in the reply means true.
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }

    @Override
    public final String x() throws RemoteException {
        Parcel reply = a(1, v());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }
}
