/*
 * Keeps four user profile strings in public fields, mirrored in a private preferences file named
 * "UserInfo". The constructor loads them through refresh. Each setter updates its field and writes
 * the matching key, and clearUserInfo blanks all four.
 */
package com.brivarex.k.dpcs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserInfo {

    /**
     * Assigned in refresh, so the setters depend on the constructor having run it first.
     */
    SharedPreferences sharedPreferences;
    Context context;
    public String uid;
    public String openid;
    public String name;
    public String avatar;

    public UserInfo(Context context) {
        Log.i("-------","UserInfo");
        this.context = context;
        refresh();
    }

    public void refresh() {
        // Missing keys read back as empty strings, so a never-set user and a cleared user look the
        // same.
        sharedPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        openid = sharedPreferences.getString("openid", "");
        name = sharedPreferences.getString("name", "");
        avatar = sharedPreferences.getString("avatar", "");
    }

    public void clearUserInfo() {
        Log.i("-------","clearUserInfo");

        // Writes empty strings rather than removing the keys.
        setUid("");
        setName("");
        setAvatar("");
        setOpenid("");
    }

    public void setUid(String uid) {
        this.uid = uid;
        // apply writes in the background, so the field changes at once while the file catches up
        // later.
        sharedPreferences.edit().putString("uid", uid).apply();
    }

    public void setName(String name) {
        this.name = name;
        sharedPreferences.edit().putString("name", name).apply();
    }

    public void setOpenid(String openid) {
        this.openid = openid;
        sharedPreferences.edit().putString("openid", openid).apply();
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        sharedPreferences.edit().putString("avatar", avatar).apply();
    }


}
