/*
 * Caches the server list in PrefsStore as a serialized string, together with the time it was
 * saved. getCachedServers returns the parsed list only while less than CACHE_VALID_MS (180000 ms,
 * three minutes) has passed since saveServers. In every other case it returns null, which callers
 * treat as a miss.
 */
package cn.obvetro.speedtest.stsdk.core;

import android.content.Context;

import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.server.ServerListParser;
import cn.obvetro.speedtest.stsdk.util.PrefsStore;

import java.util.List;

import org.json.JSONException;

public class ServerListCache {
    public static final long CACHE_VALID_MS=180000l;

    public static final String SERVER_LIST_KEY="SP_SERVER_LIST";
    public static final String CACHE_TIME_KEY="SP_CACHE_TIME";

    public List<ServerListsBean> getCachedServers(Context context){
        // the stored list is only used while it is younger than CACHE_VALID_MS
        long spanTime=Math.abs(System.currentTimeMillis()-PrefsStore.getInstance(context).getLong(CACHE_TIME_KEY));
        if(spanTime<CACHE_VALID_MS){
            try {
                return ServerListParser.parseServerList(PrefsStore.getInstance(context).getString(SERVER_LIST_KEY));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when the entry is stale or its JSON fails to parse.
        return null;
    }


    public void saveServers(Context context, List<ServerListsBean> serverListsBeans){
        PrefsStore.getInstance(context).putString(SERVER_LIST_KEY,ServerListParser.serializeList(serverListsBeans));
        // The save time is written after the list, so the three-minute window starts from this
        // call.
        PrefsStore.getInstance(context).putLong(CACHE_TIME_KEY,System.currentTimeMillis());
    }
}
