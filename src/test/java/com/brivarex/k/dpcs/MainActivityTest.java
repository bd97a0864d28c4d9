/*
 * Launches the app the way its launcher would and checks the start-up chain. The manifest's launch
 * intent resolves to MainActivity under MainApplication, AppInfo is filled from the build and from
 * Settings.Secure.ANDROID_ID, and KeepService is started. The first heartbeat then reaches
 * /app/alive on BackendStandIn carrying the same AppInfo fields, and a second test calls
 * initServices directly with an empty process list.
 */
package com.brivarex.k.dpcs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.brivarex.k.dpcs.service.AppInfo;
import com.brivarex.k.dpcs.service.KeepService;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsServicesAndHeartbeat() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // Written before the activity is built, because AppInfo.uuid and the heartbeat's uuid
        // below are both expected to equal it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(MainApplication.class, app.getClass());
        AppInfo info = AppInfo.getInstance();
        assertEquals("official", info.chan);
        assertEquals("1.0", info.appver);
        assertEquals(35, info.sysver);
        assertEquals("android", info.systype);
        assertEquals("device-1", info.uuid);
        assertEquals(KeepService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("dpcs", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        // get(0) below is the first heartbeat, the one this wait sees arrive.
        Await.until(() -> !backend.received("/app/alive").isEmpty(), 5000);
        Map<String, String> beat = backend.received("/app/alive").get(0).params;
        assertEquals("device-1", beat.get("uuid"));
        assertEquals("official", beat.get("chan"));
        assertEquals("1.0", beat.get("appver"));
        // AppInfo holds sysver as the int 35, but it reaches the server as the string "35".
        assertEquals("35", beat.get("sysver"));
        assertEquals("android", beat.get("systype"));
    }

    @Test
    public void initServicesSurvivesProcessListWithoutThisProcess() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // With no processes listed, initServices finds no entry for this process. The test passes
        // as long as it returns without throwing and still sets the uuid.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");

        app.initServices();

        assertEquals("device-2", AppInfo.getInstance().uuid);
    }
}
