/*
 * Checks KeepService in two ways. Creating it twice yields one heartbeat, not two schedules.
 * onStartCommand puts it in the foreground with notification 2480 on the "aliveService" channel,
 * whose tap opens MainActivity through an immutable PendingIntent.
 */
package com.brivarex.k.dpcs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.brivarex.k.dpcs.Await;
import com.brivarex.k.dpcs.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class KeepServiceTest {

    @Test
    public void startsHeartbeatOnceAndRunsInForeground() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeepService.class);

        KeepService service = Robolectric.buildService(KeepService.class, intent).create().get();
        // A second instance is created from the same intent. If it scheduled its own heartbeat, a
        // second beat would arrive within the 1.5 s idle below.
        Robolectric.buildService(KeepService.class, intent).create();
        Await.until(() -> !backend.received("/app/alive").isEmpty(), 5000);
        Await.idleFor(1500);
        // one heartbeat, then the default 10 s period: a second create scheduled nothing more
        assertEquals(1, backend.received("/app/alive").size());

        // Called by hand because create() alone runs only onCreate, and the foreground
        // notification is checked after this call.
        service.onStartCommand(intent, 0, 1);
        assertEquals(2480, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("aliveService", notification.getChannelId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // An immutable PendingIntent cannot have its intent filled in by whoever later fires it.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }
}
