/*
 * Replacement for the Play expansion downloader library (see IDownloaderClient): carries a
 * client's requests to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    // Messages from a client to the service.
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    public static IDownloaderService CreateProxy(Messenger msg) {
        return new Proxy(msg);
    }

    private static class Proxy implements IDownloaderService {
        private final Messenger mService;

        Proxy(Messenger service) {
            mService = service;
        }

        /**
         * Flags travel in arg1 and the client messenger in replyTo; the library's proxy puts both
         * in the message's Bundle instead.
         */
        private void send(int what, int arg, Messenger replyTo) {
            Message message = Message.obtain(null, what, arg, 0);
            message.replyTo = replyTo;
            try {
                mService.send(message);
            } catch (RemoteException e) {
                Log.e("DownloaderService", "the download service is gone", e);
            }
        }

        @Override
        public void requestPauseDownload() {
            send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
        }

        @Override
        public void requestContinueDownload() {
            send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
        }

        @Override
        public void setDownloadFlags(int flags) {
            send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
        }

        @Override
        public void onClientUpdated(Messenger clientMessenger) {
            send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
        }
    }
}
