/*
 * Follows sign-in from the entry activity to its effects. WXEntryActivity receives what the WeChat
 * app would send and the code reaches /wx/account/auth. The answer is stored in UserInfo, shown as
 * the name in MainActivity, broadcast as WX_LOGIN_SUCCESS and carried as uid in later heartbeats.
 * Other tests cover refused codes, a message request, onLogin fed bad and good JSON, HTTP failures
 * reaching onFaileure, the ali sign-in callback and clearUserInfo.
 */
package com.brivarex.k.dpcs.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brivarex.k.dpcs.Await;
import com.brivarex.k.dpcs.MainActivity;
import com.brivarex.k.dpcs.R;
import com.brivarex.k.dpcs.req.Req;
import com.brivarex.k.dpcs.service.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * start() hands back the same server for the whole JVM, so a setting changed on it carries
     * into later tests unless it is reset.
     */
    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** What WeChat itself sends to the entry activity: the bundle and the SDK's checksum extras. */
    private Intent fromWeChat(Bundle bundle) throws Exception {
        Intent intent = new Intent(app, WXEntryActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_sdkVersion", 1);
        // MD5, in lowercase hex, of characters 1..8 of content ("" here) + sdkVersion + appPackage + salt
        byte[] md5 = MessageDigest.getInstance("MD5").digest("1com.tencent.mmmMcShCsTr".substring(1, 9).getBytes());
        // new BigInteger(1, md5) reads the 16 digest bytes as a positive number. %032x pads it to
        // 32 hex digits, so a digest that begins with zero bytes keeps its leading zeros. The
        // extra holds that text's bytes.
        intent.putExtra("_mmessage_checksum", String.format("%032x", new BigInteger(1, md5)).getBytes());
        return intent;
    }

    private WXEntryActivity signIn(String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 marks the response as a success, so the activity sends the code to
        // /wx/account/auth even when the code is empty.
        resp.code = code;
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(bundle)).create().get();
    }

    private int loginBroadcasts() {
        int count = 0;
        // Counts every WX_LOGIN_SUCCESS broadcast sent so far in this test, not just the latest.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            count += "WX_LOGIN_SUCCESS".equals(sent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void weChatSignInStoresUserShowsNameAndHeartbeatCarriesUid() throws Exception {
        // Heartbeats every second, so a beat carrying the new uid can arrive within the 3 s wait
        // below.
        backend.next = 1L;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.name);
        for (String code : new String[] {"alpha", "beta"}) {
            assertTrue(signIn(code).isFinishing());
            Await.until(() -> name.getText().toString().equals("nick-" + code), 5000);

            UserInfo user = new UserInfo(app);
            assertEquals("uid-" + code, user.uid);
            assertEquals("openid-" + code, user.openid);
            // The server's headimgurl field lands in UserInfo.avatar.
            assertEquals("https://c.api.example/avatar/" + code, user.avatar);
            assertEquals("phone-" + code, user.phone);
            assertEquals("owcode-" + code, user.owcode);
            assertEquals("rkey-" + code, user.rkey);
            // Only appid is checked, and it is the same for every code, so the first auth request
            // serves for both passes.
            BackendStandIn.Received auth = backend.received("/wx/account/auth").get(0);
            assertEquals("YOUR_WECHAT_APP_ID", auth.params.get("appid"));
            // The count is taken first so that the wait is for a heartbeat sent after sign-in. On
            // the second pass it must carry uid-beta, showing that the uid is replaced rather than
            // kept from alpha.
            int beats = backend.received("/app/alive").size();
            Await.until(() -> backend.received("/app/alive").size() > beats, 3000);
            assertEquals("uid-" + code, backend.received("/app/alive").get(beats).params.get("uid"));
        }
    }

    @Test
    public void refusedSignInStoresNothingAndRequestJustFinishes() throws Exception {
        // An empty code makes the server answer rtn 40029 with no data.
        signIn("");
        Await.until(() -> !backend.received("/wx/account/auth").isEmpty(), 5000);
        // The request having arrived does not mean its answer has been handled. The looper
        // therefore runs for another 500 ms before the checks that nothing was stored.
        Await.idleFor(500);
        assertEquals("", new UserInfo(app).uid);
        assertEquals(0, loginBroadcasts());

        // A request from WeChat rather than an auth response; the entry activity still finishes on
        // it.
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(bundle)).create().get().isFinishing());
    }

    @Test
    public void onLoginOnMainThreadStoresUserAndSkipsBadResponses() {
        // Built without an intent. onLogin is then called directly on the main thread, so its
        // effects show at once with no waiting.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        activity.onLogin("not json");
        // Valid JSON with rtn 0 but no data object is skipped, like the unparseable string before
        // it.
        activity.onLogin("{\"rtn\":0}");
        assertEquals("", new UserInfo(app).uid);
        assertEquals(0, loginBroadcasts());

        activity.onLogin("{\"rtn\":0,\"data\":{\"uid\":\"uid-main\",\"nick\":\"nick-main\"}}");
        assertEquals("uid-main", new UserInfo(app).uid);
        assertEquals(1, loginBroadcasts());
    }

    @Test
    public void failedSignInRequestsReachOnFaileure() throws Exception {
        // Both sign-in paths now answer with HTTP 500. The finally block puts 200 back because
        // later tests share the server.
        backend.authStatus = 500;
        try {
            // Two counts, one each for aliLogin and login, and both requests are expected to end
            // in onFaileure.
            CountDownLatch failures = new CountDownLatch(2);
            Req.StringCallback callback = new Req.StringCallback() {
                @Override
                public void onSuccess(String str) {
                }

                @Override
                public void onFaileure() {
                    failures.countDown();
                }
            };
            new Req().aliLogin("delta", callback);
            new Req().login("delta", callback);
            assertTrue(failures.await(5, TimeUnit.SECONDS));
        } finally {
            backend.authStatus = 200;
        }
    }

    @Test
    public void aliLoginHandsResponseToCallback() throws Exception {
        // onSuccess runs off the test thread, so the body is handed over through an
        // AtomicReference.
        AtomicReference<String> body = new AtomicReference<>();
        new Req().aliLogin("gamma", new Req.StringCallback() {
            @Override
            public void onSuccess(String str) {
                body.set(str);
            }

            @Override
            public void onFaileure() {
            }
        });
        Await.until(() -> body.get() != null, 5000);
        assertEquals("uid-gamma", new JSONObject(body.get()).getJSONObject("data").getString("uid"));
        List<BackendStandIn.Received> requests = backend.received("/user/ali/auth/");
        // The last entry is the newest request to this path, the one this call sent.
        BackendStandIn.Received request = requests.get(requests.size() - 1);
        assertEquals("gamma", request.params.get("code"));
        assertEquals("YOUR_ALIPAY_APP_ID", request.params.get("appid"));
    }

    @Test
    public void clearUserInfoKeepsOwcodeAndRkey() {
        UserInfo user = new UserInfo(app);
        user.setUid("u");
        user.setName("n");
        user.setAvatar("a");
        user.setOpenid("o");
        user.setPhone("p");
        user.setOwcode("w");
        user.setRkey("r");

        // Read back through a new UserInfo, so what counts is what was stored, not this object's
        // fields.
        user.clearUserInfo();

        UserInfo fresh = new UserInfo(app);
        for (String cleared : new String[] {fresh.uid, fresh.name, fresh.avatar, fresh.openid, fresh.phone}) {
            assertEquals("", cleared);
        }
        // owcode and rkey survive the clear, while the other five fields become empty.
        assertEquals("w", fresh.owcode);
        assertEquals("r", fresh.rkey);
    }
}
