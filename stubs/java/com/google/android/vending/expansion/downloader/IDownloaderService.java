// Stand-in for the service interface of Google Play's APK expansion downloader library, written for this project.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void requestPauseDownload();

    void requestContinueDownload();

    /** Registers clientMessenger as the receiver of state and progress messages. */
    void onClientUpdated(Messenger clientMessenger);
}
