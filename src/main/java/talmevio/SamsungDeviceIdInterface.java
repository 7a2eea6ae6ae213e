/*
 * Binder interface for a device-ID service that exposes OAID, VAID and UDID lookups, with a stub
 * that serves calls and a proxy that makes them. asInterface returns the local object when the
 * binder lives in this process and otherwise wraps the binder in the proxy. Proxy and stub must
 * agree on the descriptor string and on the transaction codes: 1 for UDID, 2 for OAID and 3 for
 * VAID. They must also agree on the order of parcel writes and reads.
 */
package talmevio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SamsungDeviceIdInterface extends IInterface {

    String getOaid(String packageName);

    String getVaid(String packageName);

    String getUdid();


    abstract class SamsungDeviceIdStub extends Binder implements SamsungDeviceIdInterface {

        /**
         * A null binder yields null; a local interface that is not of this type is wrapped in a
         * proxy rather than cast.
         */
        public static SamsungDeviceIdInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                return (SamsungDeviceIdInterface) (iInterface == null || !(iInterface instanceof SamsungDeviceIdInterface) ? new SamsungDeviceIdProxy(iBinder) : iInterface);
            }
        }

        /**
         * Each case checks the caller's interface token first, then writes a no-exception header
         * before the string result, matching what the proxy reads back. Unknown codes go to
         * Binder.onTransact, and a RemoteException there makes this return false.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case 1:
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    String udid = getUdid();
                    reply.writeNoException();
                    reply.writeString(udid);
                    return true;
                case 2:
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    String oaid = getOaid(data.readString());
                    reply.writeNoException();
                    reply.writeString(oaid);
                    return true;
                case 3:
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    String vaid = getVaid(data.readString());
                    reply.writeNoException();
                    reply.writeString(vaid);
                    return true;
                // Answers the descriptor query without a token check.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.samsung.android.deviceidservice.IDeviceIdService");
                    return true;
                default:
                    try {
                        return super.onTransact(code, data, reply, flags);
                    } catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                        return false;
                    }
            }
        }

        public static final class SamsungDeviceIdProxy implements SamsungDeviceIdInterface {
            /**
             * Binder of the remote service; every call transacts on it with flags 0, waiting for
             * the reply.
             */
            private IBinder remote;

            public SamsungDeviceIdProxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOaid(String packageName) {
                // Parcels come from a pool and are recycled in finally; the reply string is read
                // before finally runs, so recycling does not affect the returned value.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    _data.writeString(packageName);
                    remote.transact(2, _data, _reply, 0);
                    // readException rethrows an exception the service wrote into the reply; only
                    // RemoteException is caught here, so others reach the caller.
                    _reply.readException();
                    return _reply.readString();

                } catch (RemoteException remoteException) {

                    remoteException.printStackTrace();
                    // When the transaction fails, each of the three proxy methods returns an empty
                    // string rather than null.
                    return "";
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVaid(String packageName) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    _data.writeString(packageName);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();

                    return _reply.readString();
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Reached only when the catch ran, since the try returns on success.
                return "";
            }

            @Override
            public String getUdid() {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();

                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                    return "";
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
