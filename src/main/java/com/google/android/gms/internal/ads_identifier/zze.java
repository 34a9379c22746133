/*
 * Binder interface with three remote calls, each of which can fail with RemoteException.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface zze extends IInterface {
    boolean E() throws RemoteException;

    boolean n(boolean value) throws RemoteException;

    String x() throws RemoteException;
}
