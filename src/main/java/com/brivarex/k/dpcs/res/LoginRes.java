/*
 * Parses a login response string. Only when rtn is 0 does it copy the user fields into a new
 * LoginData; the JSON keys "nick" and "headimgurl" fill name and avatar. A parse failure is
 * printed and leaves data null, and rtn stays null if it was never read.
 */
package com.brivarex.k.dpcs.res;

import org.json.JSONObject;

public class LoginRes extends Res{
    /**
     * Hides Res.data, so a reference typed as Res sees the inherited, unset field.
     */
    public LoginData data;
    public LoginRes(String resStr){
        try {
            JSONObject jsonRes = new JSONObject(resStr);
            rtn = jsonRes.getInt("rtn");
            if(rtn==0){
                JSONObject jsonData = jsonRes.getJSONObject("data");
                data = new LoginData();
                // optString gives "" for a missing key, so every field is non-null once rtn is 0.
                data.uid = jsonData.optString("uid");
                data.openid = jsonData.optString("openid");
                data.name = jsonData.optString("nick");
                data.avatar = jsonData.optString("headimgurl");
                data.phone = jsonData.optString("phone");
                data.owcode = jsonData.optString("owcode");
                data.rkey = jsonData.optString("rkey");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public class LoginData extends ResData{
        public String uid;
        public String openid;
        public String name;
        public String avatar;
        public String phone;
        public String owcode;
        public String rkey;
    }
}
