/*
 * Wraps calls to DramevikDLNAJniProxy.dmcControlEvent, each sending a DramevikDLNADMCReflection
 * message code with two string arguments, and turns the string replies into JSONArray objects
 * where needed. Device lists are fetched by type code, 1 for servers and 2 for renderers. Media
 * lists come from either a cd request or, for an empty id, a cdroot request followed by an ls
 * request. The replies then go through parseMediaListString. Stop, open and play commands send
 * their request and only log the reply text.
 */
package com.dramevik.dlna.util;

import android.util.Log;

import com.dramevik.dlna.DramevikDLNADMCReflection;
import com.dramevik.dlna.DramevikDLNAJniProxy;

import org.json.JSONArray;
import org.json.JSONException;

public class DLNAHelper {
    public static final int DEVICE_TYPE_RENDER = 2;
    public static final int DEVICE_TYPE_SERVER = 1;

    public static JSONArray getDeviceJSONArray(int deviceType) {
        // An unrecognized type sends no request, so the unchanged initial value is what gets
        // parsed, and any JSONException on the following parse makes the method return null.
        String devices = "";
        if (deviceType == DEVICE_TYPE_SERVER) {
            devices = DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GET_DMS_LIST, "", "");
        } else if (deviceType == DEVICE_TYPE_RENDER) {
            devices = DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GET_DMR_LIST, "", "");
        }
        try {
            return new JSONArray(devices);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup as getDeviceJSONArray but returns the raw reply text, and an empty string for an
     * unrecognized type.
     */
    public static String getDeviceString(int deviceType) {
        String result = "";
        if (deviceType == DEVICE_TYPE_SERVER) {
            return DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GET_DMS_LIST, "", "");
        }
        if (deviceType == DEVICE_TYPE_RENDER) {
            return DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GET_DMR_LIST, "", "");
        }
        return result;
    }

    public static String getMediaListString(String id) {
        Log.d("media", "getMediaListString id = " + id);
        // Both null and any non-empty id go to the cd request; only an id equal to "" reaches the
        // root listing below.
        if (id == null || !id.equalsIgnoreCase("")) {
            return DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_CD_CDS, id, "");
        }
        // The cdroot request is sent before the ls request, which is then issued with the empty
        // id.
        cdRoot();
        return DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_LS_CDS, id, "");
    }

    public static void cdRoot() {
        DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_CDROOT_CDS, "", "");
    }

    public static String getFormatedMediaListString() {
        return DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GetCurrentMediaList, "", "");
    }

    /**
     * Combines getMediaListString and parseMediaListString, so the result is null whenever the
     * reply is not a valid JSON array.
     */
    public static JSONArray getMediaeListJSONArray(String id) {
        Log.d("media", "getMediaeListJSONArray id = " + id);
        String medialist = getMediaListString(id);
        Log.d("media", "getMediaeList result = " + medialist);
        return parseMediaListString(medialist);
    }

    /**
     * Every failure is logged with the raw text and swallowed, so callers get either a parsed
     * array or null, never an exception.
     */
    public static JSONArray parseMediaListString(String mediaList) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(mediaList);
        } catch (JSONException e) {
            Log.e("json", mediaList);
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("json", mediaList);
            e.printStackTrace();
        }
        return jsonArray;
    }

    public static void stopMedia() {
        String stopres = DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_STOP, "", "");
        Log.d("media", "stopMedia" + stopres);
    }

    /**
     * The position is sent as decimal text, for example 1500 becomes "1500". The result is 0
     * whenever a request was sent, whatever the reply says, and -1 only for an empty uri.
     */
    public static int openMedia(String uri, int position) {
        if (uri == null || !uri.equalsIgnoreCase("")) {
            String openres = DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_OPEN_ITEM, uri, "" + position);
            Log.d("media", "openMedia" + openres);
            return 0;
        }
        return -1;
    }

    /**
     * The media argument only decides whether to send; the play request itself carries empty
     * arguments.
     */
    public static int playMedia(String media) {
        if (media == null || !media.equalsIgnoreCase("")) {
            String playres = DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_PLAY, "", "");
            Log.d("media", "playMedia" + playres);
            return 0;
        }
        return -1;
    }
}
