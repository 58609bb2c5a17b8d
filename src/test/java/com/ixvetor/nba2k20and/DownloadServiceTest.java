/*
 * Checks the download service and its alarm receiver when no licence server answer permits a
 * download. The first test binds a client messenger through the downloader marshaller, starts the
 * service and records each state the service reports. It expects the service to end unlicensed and
 * to drop its restart alarm. The second test shows the alarm receiver starts the service only
 * while the download records name a file that is not yet on disk.
 */
package com.ixvetor.nba2k20and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startedServiceReportsUnlicensedToItsClient() {
        ServiceController<downloadservice> service = Robolectric.buildService(downloadservice.class).create();
        List<Integer> states = new ArrayList<>();
        // The handler sits on the main looper, so states are collected only when the looper is
        // idled. arg1 carries the reported state.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                states.add(msg.arg1);
            }
        });
        // onBind(null) gives the service's binder. The client registers before the start command
        // so no state report is missed.
        DownloaderServiceMarshaller.CreateProxy(new Messenger(service.get().onBind(null))).onClientUpdated(client);
        ExpansionDownloadTest.idle();

        // Flags 0 and start id 1 stand for a first plain start.
        service.get().onStartCommand(new Intent(app, downloadservice.class), 0, 1);
        // Until the licence server answers, an alarm stands ready to restart the service.
        ShadowAlarmManager alarms = shadowOf(service.get().getSystemService(AlarmManager.class));
        assertEquals(alarmreceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        ExpansionDownloadTest.idle();

        assertEquals(List.of(IDownloaderClient.STATE_IDLE, IDownloaderClient.STATE_FETCHING_URL,
                IDownloaderClient.STATE_FAILED_UNLICENSED), states);
        // Once the licence check has failed, the restart alarm is gone.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmRestartsTheServiceOnlyWhileADownloadIsNeeded() throws IOException {
        // With no records in the database, a download is needed, so the receiver starts the
        // service.
        new alarmreceiver().onReceive(app, new Intent());
        assertEquals(downloadservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        String main = Helpers.getExpansionAPKFileName(app, true, 1);
        // Version 1 records name the main file with size 5, and a file of exactly that size is
        // then written. The download counts as done, so the receiver starts nothing.
        ExpansionDownloadTest.placeRecords(app, 1, main, 5);
        ExpansionDownloadTest.placeFile(app, main, 5);
        new alarmreceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
