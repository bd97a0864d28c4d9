/*
 * Receives the WeChat SDK's callbacks. onCreate builds the API object and passes it the launching
 * intent, and the SDK routes that intent to onReq or onResp. For a granted auth response, the
 * login code is sent through Req.login. A successful reply is parsed in onLogin, saved in UserInfo
 * and announced with a WX_LOGIN_SUCCESS broadcast. Every path closes the activity.
 */
package com.brivarex.k.dpcs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this,  "YOUR_WECHAT_APP_ID",false);
        // handleIntent dispatches to onReq or onResp on this handler; its boolean result is only
        // logged.
        boolean handled = api.handleIntent(getIntent(), this);
        Log.i("savedInstanceState", " sacvsa"+handled);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not processed; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("=====onResp", baseResp.toString());
        // Only a granted auth response carries a login code; anything else goes straight to finish.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
             SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
             final String  code=newResp.code;
            Log.i("newRespnewResp", "   code    received");
            Req req=new Req();
            req.login(code, new Req.StringCallback() {
                @Override
                public void onSuccess(String response) {
                    onLogin(response);
                }
                @Override
                public void onFaileure() {

                }
            });

        }

        // Reached for every response, so the activity finishes right after req.login returns
        // rather than waiting for onSuccess.
        finish();
    }

    public void onLogin(String response){
        LoginRes loginRes = new LoginRes(response);
        Log.e("============", "login response received");
        Log.e("============", "" + loginRes.rtn);
        // data is filled only for rtn 0 with a data object; otherwise nothing is stored or sent.
        if(loginRes.data != null){
            UserInfo userInfo = new UserInfo(this);
            userInfo.setUid(loginRes.data.uid);
            userInfo.setOpenid(loginRes.data.openid);
            userInfo.setAvatar(loginRes.data.avatar);
            userInfo.setName(loginRes.data.name);
            userInfo.setPhone(loginRes.data.phone);
            userInfo.setOwcode(loginRes.data.owcode);
            userInfo.setRkey(loginRes.data.rkey);
            // Sent only after all seven fields are set on UserInfo.
            this.sendBroadcast(new Intent("WX_LOGIN_SUCCESS"));
        }
    }
}
