// Stand-in for the binder parcel helper: a boolean read (a_6) and the boolean write true (a).
package com.google.android.gms.internal.ads_identifier;

import android.os.Parcel;

public final class zzc {
    public static boolean a_6(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void a(Parcel parcel) {
        parcel.writeInt(1);
    }
}
