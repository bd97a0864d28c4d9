/*
 * Parses an alive response; only when rtn is 0 is data built with the next value. Otherwise, or on
 * a parse error, data stays null.
 */
package com.brivarex.k.dpcs.res;

import org.json.JSONObject;

public class AliveRes extends Res{
    /**
     * This field hides Res.data, so code holding the object as a Res sees the inherited field,
     * which this constructor never sets.
     */
    public AliveData data;
    public AliveRes(String resStr){
        try {
            JSONObject jsonRes = new JSONObject(resStr);
            rtn = jsonRes.getInt("rtn");
            if(rtn==0){
                JSONObject jsonData = jsonRes.getJSONObject("data");
                data = new AliveRes.AliveData();
                // optLong gives 0 when next is missing or not a number.
                data.next = jsonData.optLong("next");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public class AliveData extends ResData{
        public long next;
    }
}
