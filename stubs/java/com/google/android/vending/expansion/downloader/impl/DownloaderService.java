/*
 * Replacement for the Play expansion downloader library (see IDownloaderClient): the service that
 * fetches the expansion files. It asks the store's licence server first; that server's stand-in
 * (LicenseServer) always refuses, so a started download ends unlicensed and nothing is fetched.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";
    /**
     * The PendingIntent that opens the app from the notification.
     */
    public static final String EXTRA_PENDING_INTENT = "EPI";
    private static final String CHANNEL_ID = "downloads";
    private static final int NOTIFICATION_ID = 1;
    // How long the service may go quiet before its alarm starts it again.
    private static final long WATCHDOG_MS = 60 * 1000;

    private PendingIntent mPendingIntent;
    private Messenger mClient;
    private int mState = IDownloaderClient.STATE_IDLE;
    // IDownloaderService.FLAGS_*, for the download itself, which the licence check never lets start.
    private int mFlags;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicense();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    mFlags = msg.arg1;
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    mClient = msg.replyTo;
                    sendState();
                    break;
            }
        }
    });

    /**
     * The key the store signs its licence answers with.
     */
    public abstract String getPublicKey();

    /**
     * Salt for the licence answer that is kept on the device.
     */
    public abstract byte[] getSALT();

    /**
     * The receiver of the alarm that restarts this service.
     */
    public abstract String getAlarmReceiverClassName();

    /**
     * A download is needed unless there are records, checked for the installed version, and each
     * file is in place at its full size.
     */
    static boolean isDownloadRequired(Context context) throws NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        DownloadsDB db = DownloadsDB.getDB(context);
        DownloadInfo[] infos = db.getDownloads();
        if (infos == null || db.getLastCheckedVersionCode() != versionCode) {
            return true;
        }
        for (DownloadInfo info : infos) {
            if (!Helpers.doesFileExist(context, info.mFileName, info.mTotalBytes, false)) {
                return true;
            }
        }
        return false;
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent pendingIntent,
            Class<?> serviceClass) throws NameNotFoundException {
        // Any needed download starts the service and returns LVL_CHECK_REQUIRED. The library
        // returns DOWNLOAD_REQUIRED when this version's licence is already on record and only
        // files are missing, a result this method never gives.
        if (!isDownloadRequired(context)) {
            return DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        context.startService(intent);
        return DownloaderClientMarshaller.LVL_CHECK_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PENDING_INTENT)) {
            mPendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        }
        checkLicense();
        return START_NOT_STICKY;
    }

    /**
     * Asks the licence server; until it answers, an alarm stands ready to restart the service.
     */
    private void checkLicense() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        alarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + WATCHDOG_MS, alarmIntent());
        LicenseServer.check(getPackageName(), getPublicKey(), getSALT(), new Runnable() {
            @Override
            public void run() {
                alarmManager().cancel(alarmIntent());
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
                stopSelf();
            }
        });
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent alarmIntent() {
        Intent intent = new Intent().setClassName(this, getAlarmReceiverClassName());
        intent.putExtra(EXTRA_PENDING_INTENT, mPendingIntent);
        return PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void setState(int state) {
        mState = state;
        sendState();
        notifyState();
    }

    private void sendState() {
        if (mClient == null) {
            return;
        }
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            Log.e(TAG, "the client is gone", e);
            mClient = null;
        }
    }

    /**
     * Shows the state in a notification that opens the app.
     */
    private void notifyState() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(com.google.android.vending.expansion.downloader.R.string.notification_channel),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(Helpers.getDownloaderStringResourceIDFromState(mState)))
                .setContentIntent(mPendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
