/*
 * Launcher screen that starts the app's services on creation and shows the user's name whenever a
 * "WX_LOGIN_SUCCESS" broadcast arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it listens only while the activity exists.
 */
package com.brivarex.k.dpcs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.brivarex.k.dpcs.service.KeepService;
import com.brivarex.k.dpcs.service.UserInfo;

/**
 * Launcher: sets the app's services going and shows the signed-in name after a WeChat sign-in.
 */
public class MainActivity extends Activity {
    private TextView nameView;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MainActivity", "WX_LOGIN_SUCCESS");
            // The name is read anew from UserInfo on each broadcast; the broadcast itself carries
            // no data that is used.
            nameView.setText(new UserInfo(context).name);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        nameView = findViewById(R.id.name);
        ((MainApplication) getApplication()).initServices();
        startService(new Intent(this, KeepService.class));
        // Registered after nameView is set, so onReceive never sees a null view.
        registerReceiver(loginReceiver, new IntentFilter("WX_LOGIN_SUCCESS"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
