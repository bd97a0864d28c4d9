/*
 * Gets the speed-test server list, cache first. fetchServerList returns the cached list when it is
 * non-empty. Otherwise requestServerList sends a signed GET and the response is parsed. A
 * non-empty list with the OK code is saved back to ServerListCache before being returned. Network,
 * parse and server-code failures all yield null.
 */
package cn.obvetro.speedtest.stsdk.core;

import android.content.Context;

import cn.obvetro.speedtest.stsdk.bean.KVPair;
import cn.obvetro.speedtest.stsdk.bean.Result;
import cn.obvetro.speedtest.stsdk.bean.SdkConstants;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.crypto.SignUtil;
import cn.obvetro.speedtest.stsdk.http.HttpAction;
import cn.obvetro.speedtest.stsdk.http.HttpHeaders;
import cn.obvetro.speedtest.stsdk.http.HttpUrlConnectionAction;
import cn.obvetro.speedtest.stsdk.server.ServerListParser;
import cn.obvetro.speedtest.stsdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ServerListFetcher {
    private HttpAction httpClient=new HttpUrlConnectionAction();
    private ServerListCache serverListCache=new ServerListCache();
    private Context context;

    public ServerListFetcher(Context context){
        this.context=context;
    }

    private String requestServerList(){
        try{
            List<KVPair> kvPairs=new ArrayList<KVPair>();
            kvPairs.add(new KVPair("type","single"));
            kvPairs.add(new KVPair("brower","0"));
            String time=String.valueOf(System.currentTimeMillis()/1000);
            kvPairs.add(new KVPair("timestamp",time));
            // The signature covers the same type, brower and timestamp values that are sent, so
            // the three must stay in step.
            String sign=SignUtil.sign("single", "0",time);
            kvPairs.add(new KVPair("sign",sign));

            return httpClient.get("https://nodes.sdkhost.example/sdk",new HttpHeaders.HeaderBuilder().addJsonAccept().getHeaders(),kvPairs,null);

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    public List<ServerListsBean> fetchServerList(){
        List<ServerListsBean> serverListsBeans=serverListCache.getCachedServers(context);
        // A null or empty cached list counts as a miss and falls through to the network.
        if(!CollectionUtils.isEmpty(serverListsBeans)){
            return serverListsBeans;
        }

        String resp=requestServerList();

        List<ServerListsBean> fetchedServers=null;
        try {
            Result<List<ServerListsBean>> result= ServerListParser.parseServerListResponse(resp);
            // A null parse result returns at once and nothing is cached.
            if(result==null){
                return null;
            }
            // A code other than SdkConstants.OK_CODE leaves fetchedServers null, so the method
            // returns null.
            if(result.getCode()==SdkConstants.OK_CODE){
                fetchedServers=result.getData();
            }


            // Only non-empty lists are cached; an empty reply neither replaces the stored list nor
            // restarts its three-minute window.
            if(!CollectionUtils.isEmpty(fetchedServers)){
                serverListCache.saveServers(context,fetchedServers);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return fetchedServers;
    }
}
