// Stand-in for the downloader service of Google Play's APK expansion downloader library, written for this project.
// There is no licence server here: the licence check always refuses, so nothing is ever downloaded.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private static final String LOG_TAG = "DownloaderService";

    private int mState = IDownloaderClient.STATE_IDLE;
    private Messenger mClientMessenger;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    Bundle data = msg.getData();
                    Messenger client = data.getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
                    mClientMessenger = client != null ? client : msg.replyTo;
                    sendState();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicence();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    /** The app's licensing public key. Never used here, as there is no licence server. */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    /** A download must first pass the licence check, and that check always refuses. */
    private void checkLicence() {
        Log.i(LOG_TAG, "no licence server: the licence check refuses, nothing is downloaded");
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    private void setState(int state) {
        mState = state;
        sendState();
    }

    /** Sends the current state to the registered client, if there is one. */
    private void sendState() {
        if (mClientMessenger == null) {
            return;
        }
        Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
        Bundle data = new Bundle();
        data.putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, mState);
        msg.setData(data);
        try {
            mClientMessenger.send(msg);
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "client gone: " + e);
            mClientMessenger = null;
        }
    }
}
