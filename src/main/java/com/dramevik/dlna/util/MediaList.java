/*
 * Holds a process-wide media list in two static forms. One is a raw string, read and written under
 * the MediaList class lock. The other is a JSONArray, which appendMediaListJsonArray grows by
 * adding entries whose "id" is not yet present, compared ignoring case. The array accessors take
 * no lock.
 */
package com.dramevik.dlna.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaList {
    static JSONArray mediaListJsonArray;
    public static String mediaListString;

    public static String getMediaListString() {
        String str;
        synchronized (MediaList.class) {
            str = mediaListString;
        }
        return str;
    }

    public static void setMediaListString(String str) {
        synchronized (MediaList.class) {
            mediaListString = str;
        }
    }

	public static JSONArray getMediaListJsonArray() {
		return mediaListJsonArray;
	}

	public static void setMediaListJsonArray(JSONArray mediaListJsonArray) {
		MediaList.mediaListJsonArray = mediaListJsonArray;
	}
	
	public static void initMediaListJsonArray(){
		mediaListJsonArray = new JSONArray();
	}
	
	/**
	 * Each new entry is compared against every stored entry, so the cost grows with both list
	 * sizes. An entry missing "id", on either side of the comparison, throws JSONException and
	 * that new entry is skipped.
	 */
	public static void appendMediaListJsonArray(JSONArray newMedialist){
		if(mediaListJsonArray == null)
			initMediaListJsonArray();
		if(newMedialist == null || newMedialist.length() == 0)
			return;
			
		for(int i = 0;i< newMedialist.length();i++){
			try{
				JSONObject media = newMedialist.getJSONObject(i);
				boolean isExist = false;
				for(int j = 0;j< mediaListJsonArray.length();j++){
					JSONObject existMedia = mediaListJsonArray.getJSONObject(j);
					if(media.getString("id").equalsIgnoreCase(existMedia.getString("id"))){
						isExist = true;
						break;
					}
				}
				// Because the stored array grows during the loop, an id repeated within the same
				// batch is added only once.
				if(!isExist)
					mediaListJsonArray.put(newMedialist.getJSONObject(i));
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
}
