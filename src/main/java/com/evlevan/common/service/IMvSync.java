/*
 * Defines a binder interface for tempo sync: setting a bpm, reading a phase, and fetching another
 * binder. A service extends Stub and implements the three methods; onTransact checks the interface
 * token and dispatches on the transaction code. A client turns the IBinder it receives into an
 * IMvSync through asInterface. Within one process, that returns the Stub itself; otherwise it
 * wraps the binder in a Proxy. For each code, Proxy and onTransact must write and read the same
 * values in the same order.
 */
package com.evlevan.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Tempo sync interface between the engine service and a DJ app's music service, written by hand
 * in the form the AIDL compiler generates for:
 * <pre>
 * interface IMvSync {
 *     void setTempo(double bpm);
 *     IBinder getLocalBinder();
 *     double getPhase();
 * }
 * </pre>
 */
public interface IMvSync extends IInterface {

    void setTempo(double bpm) throws RemoteException;

    IBinder getLocalBinder() throws RemoteException;

    double getPhase() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IMvSync {
        private static final String DESCRIPTOR = "com.evlevan.common.service.IMvSync";

        /**
         * Both ends match calls only by these numbers, so a Proxy in one process and a Stub in
         * another must agree on their order.
         */
        static final int TRANSACTION_setTempo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLocalBinder = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getPhase = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object, which is how asInterface skips the Proxy for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder object into an IMvSync interface, generating a proxy if needed.
         */
        public static IMvSync asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process that was attached with the same descriptor yields the
            // Stub itself; any other binder yields null here and is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMvSync) {
                return (IMvSync) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // A request for the interface name is answered with the descriptor, without
                // calling into the implementation.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setTempo: {
                    // Rejects a parcel whose leading token is not this descriptor, matching the
                    // writeInterfaceToken that every Proxy call writes first.
                    data.enforceInterface(DESCRIPTOR);
                    setTempo(data.readDouble());
                    // The Proxy calls readException before reading any result, so the exception
                    // header must be written ahead of a return value.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLocalBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getLocalBinder();
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_getPhase: {
                    data.enforceInterface(DESCRIPTOR);
                    double result = getPhase();
                    reply.writeNoException();
                    reply.writeDouble(result);
                    return true;
                }
                default:
                    // Codes not handled above fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMvSync {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setTempo(double bpm) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeDouble(bpm);
                    // Flags 0 makes a blocking two-way call, so the reply is filled in before
                    // readException runs.
                    mRemote.transact(TRANSACTION_setTempo, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from a pool and are returned in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getLocalBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getLocalBinder, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public double getPhase() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPhase, data, reply, 0);
                    reply.readException();
                    return reply.readDouble();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
