/*
 * Binder interface of the video metadata service: connect to a share and a file, poll isExtracted,
 * fetch the metadata Bundle, then release.
 */
package com.lanrorio.sharedviewer.video;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVideoService extends IInterface {

public int connect(Bundle data, boolean autoExtract) throws RemoteException;

public boolean isExtracted() throws RemoteException;

public Bundle getMetadata() throws RemoteException;
    
public void release() throws RemoteException;
}
