/*
 * The Binder base for the service side. The constructor attaches this object under the interface
 * descriptor, so asInterface in the same process returns it directly. Callers in other processes
 * get a VideoServiceProxy instead. onTransact reads each call's arguments in the order the proxy
 * writes them, calls the subclass method and writes a no-exception header before the result.
 */
package com.lanrorio.sharedviewer.video;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class VideoServiceStub extends Binder implements IVideoService {
    
    public VideoServiceStub() {
        // Registers this object so queryLocalInterface can find it within the process.
        this.attachInterface(this, "com.lanrorio.sharedviewer.video.IVideoService");
    }

    public static IVideoService asInterface(IBinder obj) {
        
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.lanrorio.sharedviewer.video.IVideoService");
        
        // A local object is used directly, with no parceling.
        if (iin != null && iin instanceof IVideoService) {
            return (IVideoService) iin;
        }
        
        return new VideoServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {

        switch (code) {
        // Answers the framework's descriptor query.
        case INTERFACE_TRANSACTION: {
          reply.writeString("com.lanrorio.sharedviewer.video.IVideoService");
          return true;
        }
        case 1: {
            // Rejects a parcel whose interface token does not match.
            data.enforceInterface("com.lanrorio.sharedviewer.video.IVideoService");
            Bundle bundle = null;
            if (0 != data.readInt()) {
                bundle = Bundle.CREATOR.createFromParcel(data);
            }
            boolean autoExtract = 0 != data.readInt();

            int result = this.connect(bundle, autoExtract);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case 2: {
            data.enforceInterface("com.lanrorio.sharedviewer.video.IVideoService");
            boolean result = this.isExtracted();
            reply.writeNoException();
            reply.writeInt((result ? 1 : 0));
            return true;
        }
        case 3: {
            data.enforceInterface("com.lanrorio.sharedviewer.video.IVideoService");
            Bundle result = this.getMetadata();
            reply.writeNoException();
            if ((result != null)) {
                reply.writeInt(1);
                // Marks the Bundle as a return value while it is written into the reply.
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
        case 4: {
            data.enforceInterface("com.lanrorio.sharedviewer.video.IVideoService");
            this.release();
            reply.writeNoException();
            return true;
        }
       }

        // Codes other than 1 to 4 go to Binder's own handling.
        return super.onTransact(code, data, reply, flags);
    }

}
