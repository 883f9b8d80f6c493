// Stand-in for the Cast framework's CastSession (no cast device here): a session with the simulated
// device, made by SessionManager.connectSimulatedDevice().
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connected = true;

    CastSession() {
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public boolean isConnected() {
        return connected;
    }

    void disconnect() {
        connected = false;
    }
}
