/*
 * Holds app-wide settings in static fields that LoadParam refreshes from SharedPreferenceUtil;
 * other code reads the fields directly, and setPushInfoFlag changes the push flag in memory only.
 */
package com.caldanor.watchtv.util;

import android.content.Context;

import com.caldanor.watchtv.R;

/**
 * 设置参数
 */
public class ParamOfSet {

    // 是否接收推送信息
    public static boolean isPushInformation = true;

    // 预约提醒时间
    public static int yuyue_alarm_tixing_shijian = 2;

    /**
     * 加载默认设置参数
     * 
     * @param context
     */
    public static void LoadParam(Context context) {
        // 是否接收推送信息
        int setting_ush_opened = -1;
        try {
            setting_ush_opened = SharedPreferenceUtil
                    .getPreferenceIntValueByDefault("KEY_USH", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored value of 0 or less turns push off, and so does the -1 left when the read
        // throws; the default 1 keeps it on.
        if (setting_ush_opened <= 0) {
            isPushInformation = false;
        } else if (setting_ush_opened > 0) {
            isPushInformation = true;
        }

        // 预约提醒时间
        String res[] = context.getResources().getStringArray(
                R.array.setting_item_alarm_list);
        // The stored value is an index into the alarm list resource. It must fall inside that
        // array, and its entry must parse as an integer, otherwise this throws outside the try
        // above.
        int i = SharedPreferenceUtil.getPreferenceIntValueByDefault(
                "KEY_ALARM", 0);
        yuyue_alarm_tixing_shijian = Integer.valueOf(res[i]);

    }

    /**
     * 是否推送信息的设置
     * 
     * @param flag
     */
    public static void setPushInfoFlag(boolean flag) {
        isPushInformation = flag;
    }
}
