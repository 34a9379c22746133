/*
 * A local Binder plays the remote side so the tests can check what zzg and zaa write into each
 * transaction and how they read the replies; each recorded call goes into calls as
 * "code:firstInt".
 */
package com.google.android.gms.internal.ads_identifier;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;
import com.google.android.gms.internal.base.zaa;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderProxyTest {
    static final String ADS = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    final List<String> calls = new ArrayList<>();

    /**
     * Checks the interface token first, answers code 8 with an exception, records an empty
     * argument when nothing follows the token, and replies "ad-id" to code 1, 1 to codes 2 and 6,
     * and 0 to any other code.
     */
    Binder service(String descriptor) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(descriptor);
                if (code == 8) {
                    reply.writeException(new IllegalStateException("refused"));
                    return true;
                }
                calls.add(code + ":" + (data.dataAvail() > 0 ? data.readInt() : ""));
                reply.writeNoException();
                if (code == 1) reply.writeString("ad-id");
                else reply.writeInt(code == 2 || code == 6 ? 1 : 0);
                return true;
            }
        };
    }

    @Test
    public void advertisingIdServiceIsAskedThroughBinder() throws Exception {
        zzg ids = new zzg(service(ADS));
        assertEquals("ad-id", ids.x());
        assertTrue(ids.n(true));
        assertTrue(ids.E());
        // The "2:1" entry shows that n(true) sent the boolean as int 1.
        assertEquals("[1:, 2:1, 6:]", calls.toString());
    }

    @Test
    public void zaaSendsCallWithTokenAndRethrowsRemoteError() throws Exception {
        zaa proxy = new zaa(service("x.IService"), "x.IService");
        // v() returns a Parcel that already holds the token, so enforceInterface in the fake
        // passes.
        Parcel data = proxy.v();
        data.writeInt(42);
        proxy.a(7, data);
        assertEquals("[7:42]", calls.toString());
        assertThrows(IllegalStateException.class, () -> proxy.a(8, proxy.v()));
    }
}
