// Stand-in for the client side of Google Play's APK expansion downloader library, written for this project.
// It starts and binds the downloader service and turns the service's messages into IDownloaderClient calls.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public final class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    // Messages from the service to the client (sent by impl.DownloaderService).
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final String PARAM_NEW_STATE = "newState";
    public static final String PARAM_PROGRESS = "progress";

    /** Extra of the service start intent: the PendingIntent that opens the downloader screen. */
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private DownloaderClientMarshaller() {
    }

    /**
     * Returns NO_DOWNLOAD_REQUIRED when the main expansion file for this package's versionCode is
     * in place. Otherwise starts serviceClass, which first checks the licence, and returns
     * LVL_CHECK_REQUIRED.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        // Unlike the library, which also consults its download database and can answer
        // DOWNLOAD_REQUIRED, this stub looks only at whether the main expansion file for the
        // current versionCode exists and never returns DOWNLOAD_REQUIRED.
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String fileName = Helpers.getExpansionAPKFileName(context, true, pi.versionCode);
        if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        return new Stub(client, serviceClass);
    }

    private static class Stub implements IStub {
        private final IDownloaderClient mClient;
        private final Class<?> mServiceClass;
        private boolean mBound;

        private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                data.setClassLoader(DownloadProgressInfo.class.getClassLoader());
                switch (msg.what) {
                    case MSG_ONDOWNLOADSTATE_CHANGED:
                        mClient.onDownloadStateChanged(data.getInt(PARAM_NEW_STATE));
                        break;
                    case MSG_ONDOWNLOADPROGRESS:
                        DownloadProgressInfo progress = data.getParcelable(PARAM_PROGRESS);
                        if (progress != null) {
                            mClient.onDownloadProgress(progress);
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        });

        private final ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    mClient.onServiceConnected(new Messenger(service));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            mClient = client;
            mServiceClass = serviceClass;
        }

        @Override
        public Messenger getMessenger() {
            return mMessenger;
        }

        @Override
        public void connect(Context c) {
            // Unlike the library, which puts this client's messenger into the bind intent as an
            // extra, this stub binds with a bare intent, so the service learns of the client only
            // through onClientUpdated.
            if (!mBound) {
                // No BIND_AUTO_CREATE: the service runs because startDownloadServiceIfRequired
                // started it.
                mBound = c.bindService(new Intent(c, mServiceClass), mConnection,
                        Context.BIND_DEBUG_UNBIND);
            }
        }

        @Override
        public void disconnect(Context c) {
            if (mBound) {
                c.unbindService(mConnection);
                mBound = false;
            }
        }
    }
}
