/*
 * Binder client for the "com.heytap.openid.IOpenID" interface. asInterface returns the local
 * implementation when the binder lives in the same process, and otherwise wraps it in a Proxy that
 * marshals each call into Parcels. getOpenId writes the interface token and three strings, sends
 * transaction code 1, rethrows any exception sent back by the remote side, and then reads the
 * string result.
 */
package com.bravavik.android.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdInterface extends IInterface {

    public static abstract class Stub extends Binder implements OpenIdInterface {

        public static OpenIdInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface("com.heytap.openid.IOpenID");
            // queryLocalInterface returns null for a binder from another process, which is the
            // case that falls through to a new Proxy.
            if (localInterface == null || !(localInterface instanceof OpenIdInterface)) {
                return new Proxy(obj);
            }
            return (OpenIdInterface) localInterface;
        }

        public static class Proxy implements OpenIdInterface {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getOpenId(String packageName, String userToken, String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(packageName);
                    data.writeString(userToken);
                    data.writeString(path);
                    // Flag 0 makes this a two-way call that blocks until the reply parcel is
                    // filled.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
