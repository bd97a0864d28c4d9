/*
 * Mirrors a private SharedPreferences file named "UserInfo" into public fields. The Context
 * constructor loads every field through refresh, and each setter updates one field and writes its
 * key back with apply. The no-arg constructor leaves context and sharedPreferences null, so
 * calling refresh or any setter on such an object throws NullPointerException.
 */
package com.brivarex.k.dpcs.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserInfo {
    public String uid;
    public String openid;
    public String name;
    public String avatar;
    public String phone;
    public String owcode;
    public String rkey;

    Context context;
    SharedPreferences sharedPreferences;

    public UserInfo() {
    }

    public UserInfo(Context context) {
        Log.i("-------", "UserInfo init");
        this.context = context;
        refresh();
    }

    public void refresh(){
        sharedPreferences = this.context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // A missing key reads as "", so the fields are never null after refresh.
        uid = sharedPreferences.getString("uid", "");
        openid = sharedPreferences.getString("openid", "");
        name = sharedPreferences.getString("name", "");
        avatar = sharedPreferences.getString("avatar", "");
        phone = sharedPreferences.getString("phone", "");
        owcode = sharedPreferences.getString("owcode", "");
        rkey = sharedPreferences.getString("rkey", "");
    }


    /**
     * Blanks uid, name, avatar, openid and phone; owcode and rkey keep their stored values.
     */
    public void clearUserInfo(){
        Log.i("-------", "clearUserInfo");
        setUid("");
        setName("");
        setAvatar("");
        setOpenid("");
        setPhone("");
    }
    public void setUid(String uid){
        this.uid = uid;
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a UserInfo made right afterward, such as the alive task's, already reads the new value.
        sharedPreferences.edit().putString("uid", this.uid).apply();
    }
    public void setName(String name){
        this.name = name;
        sharedPreferences.edit().putString("name", this.name).apply();
    }
    public void setOpenid(String openid){
        this.openid = openid;
        sharedPreferences.edit().putString("openid", this.openid).apply();
    }
    public void setAvatar(String avatar){
        this.avatar = avatar;
        sharedPreferences.edit().putString("avatar", this.avatar).apply();
    }
    public void setPhone(String phone){
        this.phone = phone;
        sharedPreferences.edit().putString("phone", this.phone).apply();
    }
    public void setOwcode(String owcode){
        this.owcode = owcode;
        sharedPreferences.edit().putString("owcode", this.owcode).apply();
    }
    public void setRkey(String rkey){
        this.rkey = rkey;
        sharedPreferences.edit().putString("rkey", this.rkey).apply();
    }
}
