/*
 * Defines a Binder interface with one call that carries an int, long, boolean, float, double and
 * string across processes. A caller turns an IBinder into the interface with asInterface. It gets
 * the local object when that object lives in the same process, or a Proxy otherwise. The Proxy
 * writes the arguments into a Parcel and transacts, and the receiving Stub's onTransact reads them
 * back in the same order and calls its own basicTypes. A default implementation may be registered
 * once per process; the Proxy uses it when the remote side does not handle the transaction.
 */
package com.ixbedor.systemrepairpro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Example of defining an interface for calling on to a remote service
 * (running in another process).
 */
public interface IMyAidlInterface extends IInterface
{
    /**
     * The parameter order here fixes the order in which Proxy writes the values and Stub reads
     * them.
     */
    public void basicTypes(int anInt, long aLong, boolean aBoolean,
            float aFloat, double aDouble, String aString) throws android.os.RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IMyAidlInterface
    {
        /**
         * Token written at the start of every call and checked on receipt, so both sides must use
         * the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.ixbedor.systemrepairpro.IMyAidlInterface";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object when the binder is in the caller's own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMyAidlInterface interface,
         * generating a proxy if needed.
         */
        public static IMyAidlInterface asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            // A matching local interface means the binder lives in this process, so calls go
            // straight to the object with no marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMyAidlInterface))) {
                return ((IMyAidlInterface) iin);
            }
            // Otherwise the binder is remote and each call becomes a Proxy transaction.
            return new IMyAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // INTERFACE_TRANSACTION answers a query for the descriptor; unknown codes go to
            // Binder's own handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    // Rejects the call when the token written by the Proxy differs from
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any non-zero value
                    // reads back as true.
                    _arg2 = (0 != data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    String _arg5;
                    _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Marks the reply as successful, so the Proxy's readException returns without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMyAidlInterface
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws android.os.RemoteException
            {
                // Both Parcels come from a pool and are returned in finally, also when transact
                // throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flags 0 makes this a two-way call that waits for the reply; transact returns
                    // false when the remote side did not handle the code, and only then is the
                    // default implementation tried.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().basicTypes(anInt, aLong, aBoolean, aFloat, aDouble, aString);
                        return;
                    }
                    // Rethrows here any exception that the remote side recorded in the reply.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy in the process and set only through setDefaultImpl.
             */
            public static IMyAidlInterface sDefaultImpl;
        }

        /**
         * Returns true only when this call stored impl, so a caller can tell whether its
         * implementation is the one in use.
         */
        public static boolean setDefaultImpl(IMyAidlInterface impl) {
            // Only the first non-null implementation is kept
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMyAidlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Proxy sends this code and Stub switches on it, so both must use the same value.
         */
        static final int TRANSACTION_basicTypes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * Ignores every call and has no binder, so it can stand in where an implementation is needed
     * but nothing should happen.
     */
    public class Default implements IMyAidlInterface
    {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws android.os.RemoteException
        {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
