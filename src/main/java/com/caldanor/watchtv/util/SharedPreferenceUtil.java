/*
 * Wraps the app's private preferences file with typed getters and setters, and stores two per-area
 * id lists: play history and favourite channels. Each list is a comma-joined string in a HashMap
 * keyed by area. The whole map is Java-serialized, URL-encoded and saved under one key, so every
 * add or delete reads the map, rebuilds one area's string, re-serializes and commits. Callers that
 * give no area use area "1". Plain comma-joined sets are handled by getPreferenceSet and
 * setToString. Every write uses commit, which runs synchronously and reports success.
 */
package com.caldanor.watchtv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.ican.UserActionCollection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 提供sharedPreference方法工具类
 */
public class SharedPreferenceUtil {
    /**
     * 获取sharedPreference对象
     */
    private static SharedPreferences preference = MyApplication.getInstance()
            .getSharedPreferences("watchtv_preference", Context.MODE_PRIVATE);
    /*
     * 播放历史存储KEY
     */
    private final static String PlayHistoryKey = "PlayHistoryKey";
    /**
     * 收藏频道存储KEY
     */
    private final static String CollectSetKey = "CollectSetKey";

    /**
     * 历史播放最大记录数
     */
    public static final int PlayHistroyMaxCount = 20;

    /**
     * 获取String 类型的值
     * 
     * @param key
     *            键值
     * @return
     */
    public String getPreferenceStringValue(String key) {
        return preference.getString(key, "");
    }

    /**
     * 获取integer 类型的值
     * 
     * @param key
     *            键值
     * @return
     */
    public int getPreferenceIntValue(String key) {
        // Returns -1 when the key has never been stored.
        return preference.getInt(key, -1);
    }

    /**
     * 获取boolean 类型的值 未设置值时返回默认值
     * 
     * @param key
     *            键值
     * @param defaultValue
     *            default value
     * @return
     */
    public static boolean getPreferenceBooleanValueByDefault(String key,
            boolean defaultValue) {
        return preference.getBoolean(key, defaultValue);
    }

    /**
     * 设置boolean值
     * 
     * @param key
     * @param value
     */
    public static boolean setPreferenceBooleanValue(String key, boolean value) {
        Editor editer = preference.edit();
        editer.putBoolean(key, value);
        return editer.commit();
    }

    /**
     * 获取String 类型的值 未设置值时返回默认值
     * 
     * @param key
     *            键值
     * @param defaultValue
     *            default value
     * @return
     */
    public static String getPreferenceStringValueByDefault(String key,
            String defaultValue) {
        return preference.getString(key, defaultValue);
    }

    /**
     * 获取integer 类型的值 未设置值时返回默认值
     * 
     * @param key
     *            key
     * @param defaultInt
     *            default value
     * @return
     */
    public static int getPreferenceIntValueByDefault(String key, int defaultInt) {
        return preference.getInt(key, defaultInt);
    }

    /**
     * 设置String类型值
     * 
     * @param key
     *            key
     * @param value
     *            value
     */
    public static boolean setPreferenceStringValue(String key, String value) {
        Editor editer = preference.edit();
        editer.putString(key, value);
         return editer.commit();
    }

    /**
     * 设置integer类型值
     * 
     * @param key
     *            key
     * @param value
     *            value
     */
    public static boolean setPreferenceIntValue(String key, int value) {
        Editor editer = preference.edit();
        editer.putInt(key, value);
        return editer.commit();
    }

    /**
     * 将map转化成string
     * 
     * @param map
     * @return
     */
    public static String mapToString(HashMap<String, String> map) {
        // An IOException leaves this initial value as the result.
        String serStr = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(map);
            // ISO-8859-1 maps every byte to exactly one char, so the binary serialized form
            // survives the trip through a String. URL encoding then makes it text, and stringToMap
            // undoes the two steps in reverse order.
            serStr = baos.toString("ISO-8859-1");
            serStr = URLEncoder.encode(serStr, "UTF-8");
            oos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return serStr;
    }

    /**
     * 将string转化成map
     * 
     * @param str
     * @return
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> stringToMap(String str) {
        // Stays null when decoding or deserializing fails, including when nothing is stored yet,
        // because ObjectInputStream cannot read a stream header from no bytes; callers replace
        // null with a new map.
        HashMap<String, String> map = null;
        try {
            String redStr = URLDecoder.decode(str, "UTF-8");
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    redStr.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Unchecked cast that assumes the stored object is the HashMap<String, String> that
            // mapToString wrote.
            map = (HashMap<String, String>) ois.readObject();
            ois.close();
            bais.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 添加播放历史（默认地域）
     * 
     * @param cityId
     * @return
     */
    public static boolean addPlayHistory(String cityId) {
        return addPlayHistory("1", cityId);
    }

    /**
     * 历史播放纪录
     * 
     * @param area
     * @param cityId
     * @return
     */
    public static boolean addPlayHistory(String area, String cityId) {
        Editor editer = preference.edit();

        // The map holds every area's history, and the whole map is written back below, so other
        // areas are kept.
        HashMap<String, String> cityIdHashMap = getHistoryHashMap(area);
        String cityIdStringOld = cityIdHashMap.get(area);
        String cityIdStringNew = cityId;
        // Moves cityId to the front and drops its older copy, comparing case-insensitively. With
        // "a,b,c" stored, adding "b" builds "b,", then appends a and a comma because index 0 is
        // not last, skips b, then appends c, giving "b,a,c". With no history for the area yet, the
        // string is just cityId.
        if (cityIdStringOld != null) {
            String[] cityIdOlds = cityIdHashMap.get(area).split(SEPERATE_CHAR);
            if (cityIdOlds.length > 0) {
                cityIdStringNew += SEPERATE_CHAR;
            }
            // Only the first PlayHistroyMaxCount - 1 old entries are scanned, so together with the
            // new id at most 20 ids are kept.
            for (int i = 0; i < cityIdOlds.length && i < PlayHistroyMaxCount - 1; i++) {
                if (!cityIdOlds[i].equalsIgnoreCase(cityId)) {
                    cityIdStringNew += cityIdOlds[i];
                    if (i < cityIdOlds.length - 1) {
                        cityIdStringNew += SEPERATE_CHAR;
                    }
                }
            }
        }

        cityIdHashMap.put(area, cityIdStringNew);
        editer.putString(PlayHistoryKey, mapToString(cityIdHashMap));
        return editer.commit();
    }

    /**
     * 删除播放历史（默认地域）
     * 
     * @param cityId
     */
    public static boolean deleteHistory(String cityId) {
        return deleteHistroy("1", cityId);
    }

    /**
     * 删除历史播放纪录
     * 
     * @param area
     * @param cityId
     * @return
     */
    public static boolean deleteHistroy(String area, String cityId) {
        Editor editer = preference.edit();

        HashMap<String, String> cityIdHashMap = getHistoryHashMap(area);
        String cityIdStringOld = cityIdHashMap.get(area);
        String cityIdStringNew = "";
        if (cityIdStringOld != null) {
            String[] cityIdOlds = cityIdHashMap.get(area).split(SEPERATE_CHAR);

            // Copies every old id except cityId, compared case-insensitively, and copies at most
            // PlayHistroyMaxCount of them. An area with no history ends up mapped to an empty
            // string.
            for (int i = 0; i < cityIdOlds.length && i < PlayHistroyMaxCount; i++) {
                if (!cityIdOlds[i].equalsIgnoreCase(cityId)) {
                    cityIdStringNew += cityIdOlds[i];
                    if (i < cityIdOlds.length - 1) {
                        cityIdStringNew += SEPERATE_CHAR;
                    }
                }
            }
        }

        cityIdHashMap.put(area, cityIdStringNew);
        editer.putString(PlayHistoryKey, mapToString(cityIdHashMap));
        return editer.commit();
    }

    /**
     * 以地域为区分，获取map形式的历史播放值
     * 
     * @param area
     * @return
     */
    public static HashMap<String, String> getHistoryHashMap(String area) {
        // The area argument is not used for the lookup; the map for all areas is returned and
        // callers pick their area from it.
        String string = preference.getString(PlayHistoryKey, "");
        HashMap<String, String> map = SharedPreferenceUtil.stringToMap(string);
        if (map == null) {
            map = new HashMap<String, String>();
        }

        return map;
    }

    /**
     * 以地域为区分，获取String[]形式的历史播放值
     * 
     * @return
     */
    public static String[] getHistoryStringArray() {
        return getHistoryStringArray("1");
    }

    /**
     * 以地域为区分，获取String[]形式的历史播放值
     * 
     * @param area
     * @return
     */
    public static String[] getHistoryStringArray(String area) {
        HashMap<String, String> map = getHistoryHashMap(area);
        String temp_ids = map.get(area);
        String[] ids = new String[0];
        if (temp_ids != null) {
            // Splits on a literal comma, the same value as SEPERATE_CHAR.
            ids = map.get(area).split(",");
        }

        return ids;
    }

    /**
     * 是否已收藏该频道
     * 
     * @param channel
     * @return
     */
    public static boolean isHasFavChannel(String channel) {
        // Only the default area "1" is searched. channel must not be null, because
        // equalsIgnoreCase is called on it, and the loop keeps scanning after a match.
        String cityIds[] = SharedPreferenceUtil.getFavStringArray();
        boolean isHas = false;
        for (int i = 0; i < cityIds.length; i++) {
            if (channel.equalsIgnoreCase(cityIds[i])) {
                isHas = true;
            }
        }
        return isHas;
    }

    /**
     * 添加偏好频道（默认地域）
     * 
     * @param cityId
     * @return
     */
    public static boolean addFavChannel(String cityId) {
        return addFavChannel("1", cityId);
    }

    /**
     * 偏好频道设置
     * 
     * @param area
     * @param channelId
     * @return
     */
    private static boolean addFavChannel(String area, String channelId) {
        // recordSave is called with "1" before the preference write, so it runs even if commit
        // later fails.
        UserActionCollection.recordSave(channelId, "1");
        Editor editer = preference.edit();

        HashMap<String, String> cityIdHashMap = getFavChannelMap(area);
        String cityIdStringOld = cityIdHashMap.get(area);
        String cityIdStringNew = channelId;
        // Uses the same move-to-front and dedupe as addPlayHistory, but with no size cap, so the
        // favourites list can grow without limit.
        if (cityIdStringOld != null) {
            String[] cityIdOlds = cityIdHashMap.get(area).split(SEPERATE_CHAR);
            if (cityIdOlds.length > 0) {
                cityIdStringNew += SEPERATE_CHAR;
            }

            for (int i = 0; i < cityIdOlds.length; i++) {
                if (!cityIdOlds[i].equalsIgnoreCase(channelId)) {
                    cityIdStringNew += cityIdOlds[i];
                    if (i < cityIdOlds.length - 1) {
                        cityIdStringNew += SEPERATE_CHAR;
                    }
                }
            }
        }

        cityIdHashMap.put(area, cityIdStringNew);
        editer.putString(CollectSetKey, mapToString(cityIdHashMap));
        return editer.commit();
    }

    /**
     * 取消偏好频道（默认地域）
     * 
     * @param cityId
     * @return
     */
    public static boolean deleteFavChannel(String cityId) {
        return deleteFavChannel("1", cityId);
    }

    /**
     * 取消某个偏好频道
     * 
     * @param area
     * @param channelId
     * @return
     */
    private static boolean deleteFavChannel(String area, String channelId) {
        // recordSave is called with "0" before the removal is committed.
        UserActionCollection.recordSave(channelId, "0");
        Editor editer = preference.edit();
        HashMap<String, String> cityIdHashMap = getFavChannelMap(area);
        String cityIdStringOld = cityIdHashMap.get(area);
        String cityIdStringNew = "";
        // Copies every stored id except channelId, compared case-insensitively.
        if (cityIdStringOld != null) {
            String[] cityIdOlds = cityIdHashMap.get(area).split(SEPERATE_CHAR);

            for (int i = 0; i < cityIdOlds.length; i++) {
                if (!cityIdOlds[i].equalsIgnoreCase(channelId)) {
                    cityIdStringNew += cityIdOlds[i];
                    if (i < cityIdOlds.length - 1) {
                        cityIdStringNew += SEPERATE_CHAR;
                    }
                }
            }
        }
        cityIdHashMap.put(area, cityIdStringNew);
        editer.putString(CollectSetKey, mapToString(cityIdHashMap));
        return editer.commit();
    }

    /**
     * 已地域为区分，从设置中获取偏好频道
     * 
     * @param area
     * @return
     */
    public static HashMap<String, String> getFavChannelMap(String area) {
        String fav = preference.getString(CollectSetKey, "");
        HashMap<String, String> map = SharedPreferenceUtil.stringToMap(fav);
        if (map == null) {
            map = new HashMap<String, String>();
        }
        return map;
    }

    /**
     * 从设置中获取默认地域的偏好频道
     * 
     * @return
     */
    public static String[] getFavStringArray() {
        return getFavStringArray("1");
    }

    /**
     * 已地域为区分，从设置中获取偏好频道
     * 
     * @param area
     * @return
     */
    public static String[] getFavStringArray(String area) {
        HashMap<String, String> map = SharedPreferenceUtil
                .getFavChannelMap(area);
        String newsIds = map.get(area);
        String[] ids = new String[0];
        if (newsIds != null) {
            ids = map.get(area).split(SharedPreferenceUtil.SEPERATE_CHAR);
        }

        return ids;
    }

    /**
     * 向指定键的偏好集合中添加值
     * 
     * @param key
     * @param value
     * @return
     */
    public static boolean addPreferenceSet(String key, String value) {
        Editor editer = preference.edit();

        // Read-modify-write of a comma-joined set stored under key. Duplicates vanish because it
        // is a HashSet, and the saved order follows HashSet iteration rather than insertion order.
        Set<String> set = getPreferenceSet(key);
        set.add(value);

        editer.putString(key, setToString(set));
        return editer.commit();
    }

    /**
     * 获得偏好设置集合
     * 
     * @param key
     * @return
     */
    public static Set<String> getPreferenceSet(String key) {
        Set<String> set = new HashSet<String>();

        String string = preference.getString(key, "");
        // A stored value with no commas becomes a one-element set.
        String[] strings = string.split(SEPERATE_CHAR);
        for (int i = 0; i < strings.length; i++) {
            set.add(strings[i]);
        }
        return set;
    }

    /**
     * 从指定键的偏好集合中移除值
     * 
     * @param key
     * @param value
     * @return
     */
    public static boolean removePreferenceSet(String key, String value) {
        Editor editer = preference.edit();

        Set<String> set = getPreferenceSet(key);
        set.remove(value);

        editer.putString(key, setToString(set));
        return editer.commit();
    }

    /**
     * 判断Set中总是否存在value值
     * 
     * @param key
     * @param value
     * @return
     */
    public static boolean isHasPreferenceSet(String key, String value) {
        Set<String> set = getPreferenceSet(key);

        return set.contains(value);
    }

    /**
     * The separator used by every list and set string in this class; an id that contains it is
     * split apart when read back.
     */
    public static final String SEPERATE_CHAR = ",";

    /**
     * 将set转化为string
     * 
     * @param set
     * @return
     */
    public static String setToString(Set<String> set) {
        // Appends each element followed by a comma, then cuts off the last comma. For example, {a,
        // b} becomes "a,b," and then "a,b"; an empty set gives an empty string.
        Iterator<String> iterator = set.iterator();
        String str = "";
        while (iterator.hasNext()) {
            str += iterator.next() + SEPERATE_CHAR;
        }

        return str.length() == 0 ? "" : str.substring(0, str.length()
                - SEPERATE_CHAR.length());
    }
}
