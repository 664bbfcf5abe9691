package cn.cylatra.alive.library.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The guard service, in its own process (":remote"). LocalService binds it and starts it again when
 * its process dies.
 */
public final class RemoteService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Any binder does here; the binding exists only so LocalService learns when this process
        // dies.
        return new Binder();
    }
}
