/*
 * The client-side Binder proxy for IVideoService. Each method writes the interface token and its
 * arguments into a Parcel, then transacts with codes 1 to 4, matching VideoServiceStub.onTransact.
 * Next it rethrows any exception the service reported and reads the reply in the order the stub
 * wrote it. Both parcels are recycled in finally, whether the call succeeds or throws.
 */
package com.lanrorio.sharedviewer.video;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class VideoServiceProxy implements IVideoService {
    private IBinder remote;
    VideoServiceProxy(IBinder remote) {
        this.remote = remote;
    }
    
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int connect(Bundle bundle, boolean autoExtract) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            data.writeInterfaceToken("com.lanrorio.sharedviewer.video.IVideoService");
            // A 1 or 0 marker says whether a Bundle follows, and the stub reads the same marker
            // before unparceling.
            if ((bundle != null)) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            }
            else {
                data.writeInt(0);
            }
            data.writeInt(autoExtract?1:0);
            // Flags 0 makes a blocking call that waits for the reply.
            remote.transact(1, data, reply, 0);
            // Rethrows an exception the service wrote before any result is read.
            reply.readException();
            result = reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public boolean isExtracted() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken("com.lanrorio.sharedviewer.video.IVideoService");
            remote.transact(2, data, reply, 0);
            reply.readException();
            result = reply.readInt()!=0;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public Bundle getMetadata() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle result;
        try {
            data.writeInterfaceToken("com.lanrorio.sharedviewer.video.IVideoService");
            remote.transact(3, data, reply, 0);
            reply.readException();
            // A 0 marker means the service had no result yet, for example before extraction.
            if ((0 != reply.readInt())) {
                result = Bundle.CREATOR.createFromParcel(reply);
            }
            else {
                result = null;
            }
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
	public void release() throws RemoteException {
		Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lanrorio.sharedviewer.video.IVideoService");
            remote.transact(4, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
	}
}
