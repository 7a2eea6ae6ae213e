/*
 * Binder interface for a device-ID service offering UDID, serial, a support flag, OAID and VAID,
 * with a stub that dispatches incoming transactions and a proxy that issues them. asInterface
 * prefers the in-process object and falls back to the proxy. Codes 1 to 5 map to UDID, serial,
 * isSupported, OAID and VAID on both sides. OAID and VAID also send the package name, while the
 * others send only the interface token.
 */
package talmevio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ZuiDeviceIdInterface extends IInterface {

    String getOaid(String packageName);

    String getVaid(String packageName);

    String getSerial();

    String getUdid();

    boolean isSupported();

    abstract class ZuiDeviceIdStub extends Binder implements ZuiDeviceIdInterface {

        /**
         * Null in gives null out; otherwise a local object of another type is not cast but
         * proxied.
         */
        public static ZuiDeviceIdInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
                return (ZuiDeviceIdInterface) (iInterface == null || !(iInterface instanceof ZuiDeviceIdInterface) ? new ZuiDeviceIdProxy(iBinder) : iInterface);
            }
        }

        /**
         * The stub checks the token, runs the method and writes a no-exception header before the
         * result. isSupported is sent as int 1 or 0 because the proxy reads an int. For unknown
         * codes, a RemoteException from Binder.onTransact is logged and true is returned.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case 1:
                    data.enforceInterface("com.zui.deviceidservice.IDeviceidInterface");
                    String udid = getUdid();
                    reply.writeNoException();
                    reply.writeString(udid);
                    return true;
                case 2:
                    data.enforceInterface("com.zui.deviceidservice.IDeviceidInterface");
                    String serial = getSerial();
                    reply.writeNoException();
                    reply.writeString(serial);
                    return true;
                case 3:
                    data.enforceInterface("com.zui.deviceidservice.IDeviceidInterface");
                    boolean isSupported = isSupported();
                    reply.writeNoException();
                    reply.writeInt(isSupported ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface("com.zui.deviceidservice.IDeviceidInterface");
                    String oaid = getOaid(data.readString());
                    reply.writeNoException();
                    reply.writeString(oaid);
                    return true;
                case 5:
                    data.enforceInterface("com.zui.deviceidservice.IDeviceidInterface");
                    String vaid = getVaid(data.readString());
                    reply.writeNoException();
                    reply.writeString(vaid);
                    return true;
                // Descriptor query, answered without checking a token.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.zui.deviceidservice.IDeviceidInterface");
                    return true;
                default:
                    try {
                        return super.onTransact(code, data, reply, flags);
                    } catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                        return true;
                    }
            }
        }

        public static final class ZuiDeviceIdProxy implements ZuiDeviceIdInterface {
            /**
             * Set once in the constructor; every proxy call transacts on it with flags 0, waiting
             * for the reply.
             */
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public ZuiDeviceIdProxy(IBinder iBinder) {
                remote = iBinder;
            }

            /**
             * A failed call returns null here, as do serial, OAID and VAID below, whose results
             * start as null.
             */
            @Override
            public String getUdid() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(1, _data, _reply, 0);
                    // readException throws any exception the service recorded; only
                    // RemoteException is caught, so anything else leaves the method after finally
                    // recycles both parcels.
                    _reply.readException();
                    _result = _reply.readString();
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                    _result = null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSerial() {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Left null if the transaction throws, so the method then returns null.
                String _result = null;
                try {
                    _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();

                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();

                } finally {
                    _reply.recycle();
                    _data.recycle();

                }
                return _result;
            }

            @Override
            public boolean isSupported() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Starts false, so a failed call reports the service as not supported.
                boolean _result = false;

                try {
                    _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int counts as supported, matching the stub's 1 or 0 encoding.
                    _result = _reply.readInt() != 0;

                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }
                return _result;
            }

            @Override
            public String getOaid(String packageName) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    // The package name is written after the token and must be the next value the
                    // stub reads, which takes it as the OAID argument.
                    _data.writeString(packageName);

                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();

                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getVaid(String packageName) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Stays null when the call fails; the parcels are recycled before the value is
                // returned either way.
                String _result = null;

                try {
                    _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    _data.writeString(packageName);
                    // Code 5 must match the VAID case in the stub's switch; a different code would
                    // route the call to another method.
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();

                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();

                } finally {
                    _reply.recycle();
                    _data.recycle();

                }
                return _result;
            }

        }
    }
}
