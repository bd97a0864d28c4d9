package com.brivarex.k.dpcs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.brivarex.k.dpcs.req.Req;
import com.brivarex.k.dpcs.res.LoginRes;
import com.brivarex.k.dpcs.service.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers request and response results to this activity, and handleIntent routes them to
 * onReq or onResp.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this,  "YOUR_WECHAT_APP_ID",false);
        api.handleIntent(getIntent(), this);
        Log.i("savedInstanceState", " sacvsa"+api.handleIntent(getIntent(), this));
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not handled, so the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("=====onResp", baseResp.toString());
        // Only auth responses carry a login code; any other response type goes straight to finish.
        if (baseResp instanceof SendAuth.Resp) {
             SendAuth.Resp newResp = ((SendAuth.Resp) baseResp);
             final String  code=newResp.code;
            Log.i("newRespnewResp", "   code    received");
            Req api=new Req();
            api.login(code, new Req.StringCallback() {
                @Override
                public void onSuccess(String response) {
                    onLogin(response);
                }
                @Override
                public void onFaileure() {

                }
            });

        }

        // The login call runs asynchronously, so finish runs without waiting for onLogin.
        finish();
    }

    public void onLogin(String response){
        LoginRes loginRes = new LoginRes(response);
        Log.e("============", "login response received");
        Log.e("============", loginRes.rtn.toString());
        // Only rtn 0 stores user info and sends the broadcast; any other value does nothing.
        if(loginRes.rtn.intValue() == 0){
            // Called from the login callback thread, which needs a looper of its own
            Looper.prepare();
            UserInfo userInfo = new UserInfo(this);
            userInfo.setUid(loginRes.data.uid);
            userInfo.setOpenid(loginRes.data.openid);
            userInfo.setAvatar(loginRes.data.avatar);
            userInfo.setName(loginRes.data.name);
            userInfo.setPhone(loginRes.data.phone);
            userInfo.setOwcode(loginRes.data.owcode);
            userInfo.setRkey(loginRes.data.rkey);
            // Receivers must register for this exact action string.
            this.sendBroadcast(new Intent("WX_LOGIN_SUCCESS"));
            // loop blocks this thread until the looper quits, so code placed after it will not run
            // before then.
            Looper.loop();
        }
    }
}
