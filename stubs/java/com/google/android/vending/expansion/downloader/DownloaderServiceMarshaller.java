// Stand-in for the service proxy of Google Play's APK expansion downloader library, written for this project.
// Each IDownloaderService call becomes one message to the service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public final class DownloaderServiceMarshaller {
    // Messages from the client to the service (handled by impl.DownloaderService).
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 3;
    public static final String PARAM_MESSENGER = "messenger";

    private DownloaderServiceMarshaller() {
    }

    /**
     * This proxy sends only pause, continue and client-update requests, where the library's proxy
     * also sends abort, download-flag and status requests.
     */
    public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
                send(MSG_REQUEST_PAUSE_DOWNLOAD, null);
            }

            @Override
            public void requestContinueDownload() {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD, null);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(MSG_REQUEST_CLIENT_UPDATE, clientMessenger);
            }

            private void send(int what, Messenger clientMessenger) {
                Message msg = Message.obtain(null, what);
                if (clientMessenger != null) {
                    Bundle data = new Bundle();
                    data.putParcelable(PARAM_MESSENGER, clientMessenger);
                    msg.setData(data);
                    msg.replyTo = clientMessenger;
                }
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    Log.w("DownloaderService", "cannot reach the downloader service: " + e);
                }
            }
        };
    }
}
