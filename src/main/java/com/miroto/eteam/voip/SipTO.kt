/*
 * Parses a call description string in one of three formats, tried in order. The first is
 * "###"-separated segments with "#"-separated fields. The second is a brace-wrapped "key=value"
 * list that contains "voipPushType=sip". Anything else is parsed as JSON. Every branch fills the
 * same fields and builds rtcJson, the JSON form that SipService reads and forwards.
 */
package com.miroto.eteam.voip

import android.util.Log
import java.util.Locale
import org.json.JSONObject
import tw.com.dalvelio.appstore.util.AppConfig

class SipTO (voipinfo:String) {
    val TAG = "SipTO"
    var ChatId:String
    var Caller:String?=null
    var Callee:String?=null
    var CallerName:String?=null
    var CalleeName:String?=null
    var CalleeExt: String? = null
    var CalleeImageUid: String? = null
    var CallerExt: String? = null
    var CallerImageUid: String? = null
    var CallSessionId: String? = null
    var MobileUid: String? = null
    var state: String? = null
    var DeviceType: String? = null
    /**
     * In the first two formats this is built key by key from the parsed fields; in the JSON format
     * it becomes the parsed object itself, including any extra keys.
     */
    var rtcJson:JSONObject
    init {
        rtcJson = JSONObject()
        Log.d(TAG, voipinfo)
        ChatId = ""
        // Example: "c1###u1#Amy#101#i1###u2#Bob#202#i2###98765#" gives ChatId "c1", caller
        // u1/Amy/101/i1, callee u2/Bob/202/i2 and CallSessionId "98765". There must be at least
        // four segments, and both the caller and callee must have at least two fields; otherwise
        // an index exception leaves the constructor.
        if (voipinfo.contains("###")) {
            val voipinfoarray = voipinfo.split("###").toTypedArray()
            Log.d(TAG, "voipinfoarray:" + voipinfoarray.size)
            ChatId = voipinfoarray[0]
            Log.d(TAG, ChatId)
            val CallerArray = voipinfoarray[1].split("#").toTypedArray()
            Log.d(TAG, "CallerArray:" + CallerArray.size)
            // With four hashes between segments, for example "u1#Amy####u2#Bob", the split on
            // "###" leaves "#u2#Bob", so the stray leading "#" is dropped before the fields are
            // split.
            if (voipinfoarray[2].startsWith("#"))
                voipinfoarray[2] = voipinfoarray[2].replaceFirst("#".toRegex(), "")
            val CalleeArray = voipinfoarray[2].split("#").toTypedArray()
            Log.d(TAG, "CalleeArray:" + CalleeArray.size)
            // Every "#" is removed, so a trailing separator such as "98765#" becomes "98765".
            CallSessionId = voipinfoarray[3].replace("#", "")
            Caller = CallerArray[0]
            Callee = CalleeArray[0]
            CallerName = CallerArray[1]
            CalleeName = CalleeArray[1]
            for(i in CallerArray.indices){
                Log.d(TAG, "CallerArray : ${CallerArray[i]}")
            }
            for(i in CalleeArray.indices){
                Log.d(TAG, "CalleeArray : ${CalleeArray[i]}")
            }
            // The extension and image uid are read only when a party has more than three fields;
            // otherwise both become empty strings rather than null.
            if (CalleeArray.size > 3) {

                CalleeExt = if (CalleeArray[2].isEmpty()) "" else CalleeArray[2]
                CalleeImageUid = if (CalleeArray[3].isEmpty()) "" else CalleeArray[3]
            } else {
                CalleeExt = ""
                CalleeImageUid = ""
            }
            if (CallerArray.size > 3) {
                CallerExt = if (CallerArray[2].isEmpty()) "" else CallerArray[2]
                CallerImageUid = if (CallerArray[3].isEmpty()) "" else CallerArray[3]
            } else {
                CallerExt = ""
                CallerImageUid = ""
            }
            // This format carries no state, device or mobile uid, so they are filled from fixed
            // values and AppConfig.
            MobileUid = AppConfig.uid
            state = "CALL_OUT"
            DeviceType = "ea"
            try {
                rtcJson.put("chatId", ChatId)
                rtcJson.put("state", state)
                rtcJson.put("callerImageUid", CallerImageUid)
                rtcJson.put("callerId", Caller)
                rtcJson.put("calleeId", Callee)
                rtcJson.put("callerName", CallerName)
                rtcJson.put("mobileUid", MobileUid)
                rtcJson.put("callSessionId", CallSessionId)
                rtcJson.put("calleeImageUid", CalleeImageUid)
                rtcJson.put("calleeName", CalleeName)
                rtcJson.put("calleeExt", CalleeExt)
                rtcJson.put("callerExt", CallerExt)
                rtcJson.put("deviceType", "ea")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (voipinfo.contains("voipPushType=sip")) {
            // Example: "{voipPushType=sip, callSessionId=123, callerName=Amy}" becomes entries
            // "voipPushType=sip", " callSessionId=123" and " callerName=Amy". A value that
            // contains "," or "=" is cut at that character.
            val entries = voipinfo.replace("{", "").replace("}", "").split(",").toTypedArray()
            for (entry in entries) {
                try {
                    val keyValue = entry.trim().split("=").toTypedArray()
                    // An entry with no "=" throws at keyValue[1]. That is caught per entry, so the
                    // remaining pairs still parse.
                    if (keyValue.isEmpty()) continue
                    // Keys are matched case-insensitively; unknown keys, including voipPushType,
                    // are skipped. ChatId and both extensions are never set in this format.
                    when (keyValue[0].lowercase(Locale.ROOT)) {
                        "callsessionid" -> {
                            CallSessionId = keyValue[1]
                            rtcJson.put("callSessionId", keyValue[1])
                        }

                        "callerid" -> {
                            Caller = keyValue[1]
                            rtcJson.put("callerId", keyValue[1])
                        }

                        "calleeid" -> {
                            Callee = keyValue[1]
                            rtcJson.put("calleeId", keyValue[1])
                        }

                        "callername" -> {
                            CallerName = keyValue[1]
                            rtcJson.put("callerName", keyValue[1])
                        }

                        "calleename" -> {
                            CalleeName = keyValue[1]
                            rtcJson.put("calleeName", keyValue[1])
                        }

                        "callerimageuid" -> {
                            CallerImageUid = keyValue[1]
                            rtcJson.put("callerImageUid", keyValue[1])
                        }

                        "calleeimageuid" -> {
                            CalleeImageUid = keyValue[1]
                            rtcJson.put("calleeImageUid", keyValue[1])
                        }

                        "devicetype" -> {
                            DeviceType = keyValue[1]
                            rtcJson.put("deviceType", keyValue[1])
                        }

                    }


                } catch (e: Exception) {

                }
            }
            // The state is set only after the loop, so a "state" entry in the input never
            // overrides it.
            rtcJson.put("state", "INCOMING_CALL")
            state = "INCOMING_CALL"
        } else {
            // Only keys that are present are copied. On invalid JSON the stack trace is printed
            // and ChatId stays "", the other fields stay null and rtcJson stays empty.
            try {

                val jsonobj = JSONObject(voipinfo)
                if (jsonobj.has("chatId")) ChatId = jsonobj.getString("chatId")
                if (jsonobj.has("state")) state = jsonobj.getString("state")
                if (jsonobj.has("callerImageUid")) CallerImageUid =
                    jsonobj.getString("callerImageUid")
                if (jsonobj.has("callerId")) Caller = jsonobj.getString("callerId")
                if (jsonobj.has("calleeId")) Callee = jsonobj.getString("calleeId")
                if (jsonobj.has("callerName")) CallerName = jsonobj.getString("callerName")
                if (jsonobj.has("mobileUid")) MobileUid = jsonobj.getString("mobileUid")
                if (jsonobj.has("callSessionId")) CallSessionId =
                    jsonobj.getString( "callSessionId")
                if (jsonobj.has("calleeImageUid")) CalleeImageUid =
                    jsonobj.getString("calleeImageUid")
                if (jsonobj.has("calleeName")) CalleeName = jsonobj.getString("calleeName")
                if (jsonobj.has("deviceType")) DeviceType = jsonobj.getString("deviceType")
                if (jsonobj.has("calleeExt")) CalleeExt = jsonobj.getString("calleeExt")
                if (jsonobj.has("callerExt")) CallerExt = jsonobj.getString("callerExt")
                rtcJson = jsonobj
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }



    }
}
