/*
 * Authenticates the SDK against a remote check endpoint. fetchCertificationResponse posts the app
 * key, secret, a seconds timestamp and a signature built from those three values, and authenticate
 * parses the reply. On code 0 it stores the returned id in SdkConfig.counter. Every failure ends
 * as a log entry and a false return rather than a thrown exception.
 */
package cn.obvetro.speedtest.stsdk.core;

import android.content.Context;

import cn.obvetro.speedtest.stsdk.SdkConfig;
import cn.obvetro.speedtest.stsdk.bean.CertificationBean;
import cn.obvetro.speedtest.stsdk.bean.KVPair;
import cn.obvetro.speedtest.stsdk.bean.Result;
import cn.obvetro.speedtest.stsdk.crypto.SignUtil;
import cn.obvetro.speedtest.stsdk.http.HttpAction;
import cn.obvetro.speedtest.stsdk.http.HttpHeaders;
import cn.obvetro.speedtest.stsdk.http.HttpUrlConnectionAction;
import cn.obvetro.speedtest.stsdk.server.ServerListParser;
import cn.obvetro.speedtest.stsdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CertificationManager {
    private HttpAction httpClient=new HttpUrlConnectionAction();
    private ServerListCache serverListCache=new ServerListCache();
    private Context context;

    private String fetchCertificationResponse(){
        try{
            List<KVPair> kvPairs=new ArrayList<KVPair>();
            kvPairs.add(new KVPair("app_id", SdkConfig.appKey));
            kvPairs.add(new KVPair("key",SdkConfig.appSecret));
            // Milliseconds divided by 1000 truncate to whole seconds, e.g. 1234567 ms gives
            // "1234". The same string is both sent and signed, so both must come from this one
            // value.
            String time=String.valueOf(System.currentTimeMillis()/1000);
            kvPairs.add(new KVPair("timestamp",time));
            String sign=SignUtil.sign(SdkConfig.appKey,SdkConfig.appSecret,time);
            kvPairs.add(new KVPair("sign",sign));

            return httpClient.post("https://forge.sdkhost.example/api/v2/sdk/app/check",new HttpHeaders.HeaderBuilder().addJsonAccept().getHeaders(),kvPairs,null);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any exception while building or sending the request ends here, and authenticate then
        // passes null to the parser.
        return null;
    }


    public boolean authenticate(){
        boolean success=false;
        try{
            String body=fetchCertificationResponse();
            Result result=ServerListParser.parseCertification(body);
            // A null parse result is treated as failure before any code or data is read.
            if(result==null){
                Logger.log("certification resq error 1");
                return false;
            }

            if(result.getCode()==0){
                // The cast assumes code 0 always carries a CertificationBean; a ClassCastException
                // lands in the catch below and yields false.
                SdkConfig.counter=((CertificationBean)result.getData()).getId();
                success=true;
            }else{
                Logger.log("certification fail with "+result.getCode()+"-"+result.getMessage());
            }
        }catch (Exception e){
            Logger.log("certification resq error 2 "+e.getMessage());
            e.printStackTrace();
            Logger.logException(e);
        }
       
        return success;
    }
}
