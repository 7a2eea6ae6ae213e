package com.bravavik.android.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder client for a remote OpenID service; the descriptor string must match the service's
 * exactly or transactions are rejected.
 */
public interface OpenIdInterface extends IInterface {

    public static abstract class Stub extends Binder implements OpenIdInterface {

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a Proxy that marshals calls.
         */
        public static OpenIdInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iQueryLocalInterface = obj.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iQueryLocalInterface == null || !(iQueryLocalInterface instanceof OpenIdInterface)) {
                return new Proxy(obj);
            }
            return (OpenIdInterface) iQueryLocalInterface;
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

            /**
             * Arguments are written in this fixed order and read back as one string; reordering
             * breaks the remote side. Parcels are always recycled, even on failure.
             */
            public String getOpenId(String packageName, String userToken, String path) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken("com.heytap.openid.IOpenID");
                    parcelObtain.writeString(packageName);
                    parcelObtain.writeString(userToken);
                    parcelObtain.writeString(path);
                    this.remote.transact(1, parcelObtain, parcelObtain2, 0);
                    // Rethrows any exception the remote side reported before the result is read.
                    parcelObtain2.readException();
                    return parcelObtain2.readString();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }
        }
    }
}
