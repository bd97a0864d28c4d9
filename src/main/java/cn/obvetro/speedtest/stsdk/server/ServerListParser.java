/*
 * Converts backend JSON into Result and bean objects, and converts server lists to a JSON array
 * and back. parseCertification swallows JSON errors and returns null, while the two server-list
 * parsers let JSONException through to the caller. serializeList writes the same keys that toList
 * reads, so a list can be stored as a string and restored. Fields that were null are left out when
 * written and read back as null.
 */
package cn.obvetro.speedtest.stsdk.server;

import android.text.TextUtils;

import cn.obvetro.speedtest.stsdk.bean.CertificationBean;
import cn.obvetro.speedtest.stsdk.bean.Result;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON to beans and back. Responses are {"code", "message", "data"}; bean keys are the names the
 * beans' toString() prints.
 */
public class ServerListParser {

    /**
     * Null for an empty or unparsable body; data stays null when the response carries none.
     */
    public static Result<CertificationBean> parseCertification(String body) {
        // TextUtils.isEmpty is true for null as well as for "", so both give null before any
        // parsing.
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            Result<CertificationBean> result = new Result<>();
            // getInt throws when code is absent or not a number; the catch below turns that into a
            // null result.
            result.setCode(json.getInt("code"));
            // optString gives "" for an absent message, never null.
            result.setMessage(json.optString("message"));
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                CertificationBean bean = new CertificationBean();
                // An absent or non-numeric id becomes 0; the string fields below become "".
                bean.setId(data.optInt("id"));
                bean.setUserId(data.optString("user_id"));
                bean.setAppType(data.optString("app_type"));
                bean.setAppId(data.optString("app_id"));
                bean.setKey(data.optString("key"));
                bean.setCreatedAt(data.optString("created_at"));
                bean.setUpdatedAt(data.optString("updated_at"));
                bean.setStatus(data.optString("status"));
                result.setData(bean);
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null for an empty body; a response without a data array keeps data null.
     */
    public static Result<List<ServerListsBean>> parseServerListResponse(String body) throws JSONException {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        JSONObject json = new JSONObject(body);
        Result<List<ServerListsBean>> result = new Result<>();
        result.setCode(json.getInt("code"));
        result.setMessage(json.optString("message"));
        // optJSONArray is null when data is absent or is not an array, for example an object; data
        // then stays null.
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            result.setData(toList(data));
        }
        return result;
    }

    /**
     * Takes a bare array, the form serializeList produces, not a wrapped response.
     */
    public static List<ServerListsBean> parseServerList(String array) throws JSONException {
        if (TextUtils.isEmpty(array)) {
            return null;
        }
        return toList(new JSONArray(array));
    }

    /**
     * If a put fails, the loop stops, and the entries added so far are still returned, because
     * array.put runs only after every field of an entry is set.
     */
    public static String serializeList(List<ServerListsBean> servers) {
        JSONArray array = new JSONArray();
        try {
            for (ServerListsBean server : servers) {
                JSONObject json = new JSONObject();
                // On Android, put with a null value removes the key, so a null field is omitted
                // from the output rather than written as null.
                json.put("id", server.getId());
                json.put("active", server.getActive());
                json.put("https", server.getHttps());
                json.put("preferred", server.getPreferred());
                json.put("host", server.getHost());
                json.put("country_code", server.getCountryCode());
                json.put("city", server.getCity());
                json.put("ver", server.getVer());
                json.put("operator", server.getOperator());
                json.put("lon", server.getLon());
                json.put("lat", server.getLat());
                json.put("times", server.getTimes());
                json.put("high_speed", server.getHighSpeed());
                json.put("sponsor", server.getSponsor());
                json.put("sponsor_url", server.getSponsorUrl());
                // distance is an int and is always written; reading it back with optInt gives 0
                // when it is missing.
                json.put("distance", server.getDistance());
                json.put("pingUrl", server.getPingUrl());
                json.put("downloadUrl", server.getDownloadUrl());
                json.put("uploadUrl", server.getUploadUrl());
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    private static List<ServerListsBean> toList(JSONArray array) throws JSONException {
        List<ServerListsBean> servers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws if an element is not an object, and that aborts the whole list.
            JSONObject json = array.getJSONObject(i);
            // optString(key, null) keeps an absent field null, as it was before serializing
            ServerListsBean server = new ServerListsBean(json.optString("id", null),
                    json.optString("active", null), json.optString("https", null),
                    json.optString("preferred", null), json.optString("host", null),
                    json.optString("country_code", null), json.optString("city", null),
                    json.optString("ver", null), json.optString("operator", null),
                    json.optString("lon", null), json.optString("lat", null),
                    json.optString("times", null), json.optString("high_speed", null),
                    json.optString("sponsor", null), json.optString("sponsor_url", null),
                    json.optInt("distance"), json.optString("pingUrl", null),
                    json.optString("downloadUrl", null), json.optString("uploadUrl", null));
            servers.add(server);
        }
        return servers;
    }
}
