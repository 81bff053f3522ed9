/*
 * Parses call details received as text into public fields and keeps a JSON form of them. Input
 * containing ### is read as a #-delimited record describing an incoming call; anything else is
 * parsed as JSON using the same keys. Both paths leave getRtcJson returning an object with those
 * keys. When no value contains ###, its toString can be fed back to the constructor, where it
 * takes the JSON path.
 */
package com.miroto.eteam.webrtcmodule;

import android.util.Log;

import org.json.JSONObject;

import tw.com.dalvelio.appstore.util.AppConfig;

public class RtcTO {
    private static  String TAG = "RtcTO";
    public String ChatId;
    public String CallSessionId;
    public String Caller;
    public String Callee;
    public String CallerName;
    public String CalleeName;
    public String CalleeImageUid;
    public String CallerImageUid;
    public String MobileUid;
    public String state;
    public String DeviceType;
    private JSONObject rtcJson = new JSONObject();

    public RtcTO(String voipinfo) {
        Log.d(TAG, "voipinfo = " + voipinfo);
        // A null voipinfo throws NullPointerException here.
        if ( voipinfo.contains("###")) { // '#'-delimited format; otherwise JSON
            // The expected layout is
            // chatId###callerId#callerName[#callerImage]###calleeId#calleeName[#calleeImage]###sessionId.
            // Fewer than four segments, or fewer than two #-parts for either party, throws
            // ArrayIndexOutOfBoundsException, which nothing here catches.
            String voipinfoarray[] = voipinfo.split("###");

            Log.d(TAG, "voipinfoarray = " + voipinfoarray.length);
            ChatId = voipinfoarray[0];
            String callerIdCallerName[] = voipinfoarray[1].split("#");
            // When the caller's image uid is empty the caller part ends in #, and the split
            // consumes the first three of four # characters. E.g. c###u1#Ann####u2#Bob###s splits
            // into c, u1#Ann, #u2#Bob and s, and removing the leading # keeps the callee id at
            // index 0.
            if (voipinfoarray[2].startsWith("#")) {
                voipinfoarray[2] = voipinfoarray[2].replaceFirst("#", "");
            }
            String calleeIdCalleeName[] = voipinfoarray[2].split("#");

            // Every # is stripped from the session id, which covers a trailing # left by the
            // split.
            CallSessionId = voipinfoarray[3].replace("#", "");
            Caller = callerIdCallerName[0];
            Callee = calleeIdCalleeName[0];
            CallerName = callerIdCallerName[1];
            CalleeName = calleeIdCalleeName[1];
            // String.split drops trailing empty strings, so u2#Bob# gives two parts and the image
            // uid falls back to an empty string.
            if (calleeIdCalleeName.length > 2) {
                CalleeImageUid = calleeIdCalleeName[2].isEmpty() ? "" : calleeIdCalleeName[2];
            } else {
                CalleeImageUid = "";
            }

            if (callerIdCallerName.length > 2) {
                CallerImageUid = callerIdCallerName[2].isEmpty() ? "" : callerIdCallerName[2];
            } else {
                CallerImageUid = "";
            }

            // Fields absent from the record are filled locally: the device's own uid, a fixed
            // INCOMING_CALL state and device type ea.
            MobileUid = AppConfig.Static.getUid();
            state = "INCOMING_CALL";
            DeviceType = "ea";


            try {
                rtcJson.put("chatId", ChatId);
                rtcJson.put("state", state);
                rtcJson.put("callerImageUid", CallerImageUid);
                rtcJson.put("callerId", Caller);
                rtcJson.put("calleeId", Callee);
                rtcJson.put("callerName",CallerName);
                rtcJson.put("mobileUid",MobileUid);
                rtcJson.put("callSessionId",CallSessionId);
                rtcJson.put("calleeImageUid",CalleeImageUid);
                rtcJson.put("calleeName", CalleeName);
                rtcJson.put("deviceType","ea");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Keys absent from the JSON leave their fields null; unparseable input leaves
                // every field null and rtcJson empty.
                JSONObject json= new JSONObject(voipinfo);
                if (json.has("chatId")) ChatId = json.getString("chatId");
                if (json.has("state")) state = json.getString("state");
                if (json.has("callerImageUid")) CallerImageUid = json.getString("callerImageUid");
                if (json.has("callerId")) Caller = json.getString("callerId");
                if (json.has("calleeId")) Callee = json.getString("calleeId");
                if (json.has("callerName")) CallerName = json.getString("callerName");
                if (json.has("mobileUid")) MobileUid = json.getString("mobileUid");
                if (json.has("callSessionId")) CallSessionId = json.getString("callSessionId");
                if (json.has("calleeImageUid")) CalleeImageUid = json.getString("calleeImageUid");
                if (json.has("calleeName")) CalleeName = json.getString("calleeName");
                if (json.has("deviceType")) DeviceType = json.getString("deviceType");
                // The parsed object is kept as it is, so any extra keys pass through getRtcJson
                // unchanged.
                rtcJson = json;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public JSONObject getRtcJson() {
        return rtcJson;
    }

}
