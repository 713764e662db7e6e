/*
 * Serves as a base Binder stub: onTransact checks the caller's interface token on ordinary call
 * codes, then hands the code and both parcels to a0 for dispatch.
 */
package com.google.android.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class b_2 extends Binder implements IInterface {

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Codes above the last call code are system transactions; the base Binder handles the ones it
    // knows, and the rest reach a0 without an interface check.
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) return true;
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }

    return a0(code, data, reply);
  }

  public boolean a0(int code, Parcel data, Parcel reply) {
    throw null;
  }
}
