/*
 * Checks IMyAidlInterface in three ways. A Stub is called directly in the same process. A proxy
 * packs the six basicTypes arguments into a Parcel and sends them through a Binder that acts as
 * another process. The default implementation takes the call when the remote side handles no
 * transaction. Recorder keeps the last arguments it received, so each test compares them with
 * SENT.
 */
package com.ixbedor.systemrepairpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMyAidlInterfaceTest {
    /**
     * Uses one value per parameter type; 1L << 40 needs more than 32 bits, so a long that lost its
     * high bits on the way would fail the comparison.
     */
    private static final Object[] SENT = {7, 1L << 40, true, 1.5f, 2.25, "hello"};

    private static class Recorder extends IMyAidlInterface.Stub {
        Object[] received;

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
            received = new Object[] {anInt, aLong, aBoolean, aFloat, aDouble, aString};
        }
    }

    /** A binder in another process: it has no local interface and hands each transaction on to target. */
    private static Binder remote(final Binder target) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // With no local interface, asInterface has to build a proxy that goes through
                // transact, rather than returning the stub itself.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // With a null target, transact returns false, and the generated proxy then hands
                // the call to the default implementation.
                return target != null && target.transact(code, data, reply, flags);
            }
        };
    }

    private static void send(IMyAidlInterface to) throws RemoteException {
        to.basicTypes((Integer) SENT[0], (Long) SENT[1], (Boolean) SENT[2], (Float) SENT[3], (Double) SENT[4], (String) SENT[5]);
    }

    @Test
    public void stubReceivesTheCallInTheSameProcess() throws RemoteException {
        Recorder stub = new Recorder();
        // In the same process, asInterface returns the stub itself, so the call never touches a
        // Parcel.
        assertSame(stub, IMyAidlInterface.Stub.asInterface(stub));
        send(IMyAidlInterface.Stub.asInterface(stub));
        assertArrayEquals(SENT, stub.received);
    }

    @Test
    public void proxyCarriesTheSixValuesOverTheBinder() throws RemoteException {
        Recorder stub = new Recorder();
        send(IMyAidlInterface.Stub.asInterface(remote(stub)));
        assertArrayEquals(SENT, stub.received);
    }

    @Test
    public void defaultImplIsTheFirstGivenAndTakesCallsNoRemoteHandles() throws RemoteException {
        Recorder first = new Recorder();
        // Only the first setDefaultImpl call is accepted; the second returns false and leaves the
        // first in place.
        assertTrue(IMyAidlInterface.Stub.setDefaultImpl(first));
        assertFalse(IMyAidlInterface.Stub.setDefaultImpl(new Recorder()));
        assertSame(first, IMyAidlInterface.Stub.getDefaultImpl());
        send(IMyAidlInterface.Stub.asInterface(remote(null)));
        assertArrayEquals(SENT, first.received);
    }
}
