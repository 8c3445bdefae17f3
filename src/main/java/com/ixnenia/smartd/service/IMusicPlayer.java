/*
 * Defines a music player control interface and the Binder stub that turns incoming transactions
 * into calls on it. A subclass of Stub supplies the seven methods. For each request, onTransact
 * checks the interface token, reads any argument from the data parcel and invokes the matching
 * method. It then writes an exception header into the reply, followed by the result for
 * getPosition.
 */
package com.ixnenia.smartd.service;

public interface IMusicPlayer extends android.os.IInterface {
    void play();

    void seekTo(int position);

    void setDataSource(java.lang.String url);

    void pause();

    void stop();

    void next();

    int getPosition();

    /**
     * Local-side IPC implementation stub class.
     */
    static abstract class Stub extends android.os.Binder implements IMusicPlayer {
        private static final java.lang.String DESCRIPTOR = "com.ixnenia.smartd.service.IMusicPlayer";
        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION and follow their own order, not the
         * declaration order above. Any caller must use the same numbers, so renumbering one breaks
         * existing clients.
         */
        static final int TRANSACTION_setDataSource = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_play = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_next = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_seekTo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getPosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so a caller in the same process that queries
            // that descriptor gets this object back directly instead of going through parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the interface query with the descriptor string, and no token check
                    // is done for this code.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setDataSource: {
                    // enforceInterface throws a SecurityException when the token the caller wrote
                    // first does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    setDataSource(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(DESCRIPTOR);
                    play();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_next: {
                    data.enforceInterface(DESCRIPTOR);
                    next();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    seekTo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getPosition();
                    // The reply order is fixed: the exception header comes first, then the int,
                    // and the reader must consume them in that order.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
