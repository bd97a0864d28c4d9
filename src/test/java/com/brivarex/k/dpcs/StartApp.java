package com.brivarex.k.dpcs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.brivarex.k.dpcs.service.AppInfo;
import com.brivarex.k.dpcs.service.KeepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

/**
 * Starts the app as its host would (README: the start command): MainApplication and the launcher
 * activity from the manifest, then the service it asks for; prints the screen and the heartbeats.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        // A one-second heartbeat period, so the 3.5 s idle below lets several heartbeats arrive.
        backend.next = 1L;
        Application app = RuntimeEnvironment.getApplication();
        // the device's id, which the host has and Robolectric leaves unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric only records the start request and runs no service; this builds the service
        // from that intent and delivers one start command.
        Robolectric.buildService(KeepService.class, service).create().startCommand(0, 1);
        // Nothing is asserted here; this run only prints what the app did.
        Await.idleFor(3500);

        AppInfo info = AppInfo.getInstance();
        System.out.println("screen: " + ((TextView) activity.findViewById(R.id.name)).getText());
        System.out.println("app info: chan=" + info.chan + " appver=" + info.appver + " sysver=" + info.sysver
                + " systype=" + info.systype + " uuid=" + info.uuid);
        System.out.println("started service: " + service.getComponent().getShortClassName());
        for (BackendStandIn.Received beat : backend.received("/app/alive")) {
            System.out.println("heartbeat received at " + beat.at + ": " + beat.params);
        }
    }
}
