/*
 * Keeps static references to the Application, the renderer service and the media-server service,
 * which callers set and read back elsewhere, plus stream-copy and time helpers. parseSeekTime
 * splits a "TYPE=value" seek target and passes REL_TIME values to convertSeekRelTimeToMs. That
 * method checks each part with isNumeric before parsing it. formatTimeFromMSInt and formateTime
 * turn millisecond counts back into clock strings.
 */
package com.dramevik.dlna.util;

import android.app.Application;
import android.util.Log;

import com.dramevik.dlna.dmr.service.MediaRenderService;
import com.dramevik.dlna.dms.server.DMSService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static Application dlnaApplication;
	/**
	 * Unlike the static references, this delegate belongs to one Utils instance and is seen only
	 * through the object it was set on.
	 */
	private ChangeVolum changeVolumDelegate;
    public static Application getDlnaApplication() {
        return dlnaApplication;
    }

    public static void setDlnaApplication(Application dlnaApplication) {
        Utils.dlnaApplication = dlnaApplication;
    }
    
	/**
	 * @return changeVolumDelegate
	 */
	public ChangeVolum getChangeVolumDelegate() {
		return changeVolumDelegate;
	}

	/**
	 * @param changeVolumDelegate
	 *            要设置的 changeVolumDelegate
	 */
	public void setChangeVolumDelegate(ChangeVolum changeVolumDelegate) {
		this.changeVolumDelegate = changeVolumDelegate;
	}

    public static MediaRenderService mediaRenderService;

    public static MediaRenderService getMediaRenderService() {
        return mediaRenderService;
    }

    public static void setMediaRenderService(MediaRenderService mediaRenderService) {
        Utils.mediaRenderService = mediaRenderService;
    }

    public static DMSService dmsService;

    public static DMSService getDmsService() {
        return dmsService;
    }

    public static void setDmsService(DMSService dmsService) {
        Utils.dmsService = dmsService;
    }
    
    /**
     * Callback receiving a volume together with its minimum and maximum.
     */
    public interface ChangeVolum {
		public void changeVolum(int volum, int min, int max);
	}
    

    /**
     * Copies in 1024-byte chunks until read returns -1. Exceptions are logged and swallowed, and
     * the caller keeps ownership of both streams, which this method never closes.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            byte[] bytes = new byte[1024];
            while (true) {
                int count = is.read(bytes, 0, 1024);
                if (count != -1) {
                    os.write(bytes, 0, count);
                } else {
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e("", "CopyStream catch Exception...");
            ex.printStackTrace();
        }
    }
    
	/**
	 * 格式: xxx=yyy
	 */
	public static int parseSeekTime( String data) throws Exception {
		int ret = 0; 
		String[] seektime = data.split("=");
		if (2 == seektime.length) { 
			String timetype = seektime[0];
			String position = seektime[1];
			if ("REL_TIME".equals(timetype)) {
				ret = convertSeekRelTimeToMs(position);
			}
		}
		return ret;
	}
	
	public static int convertSeekRelTimeToMs(String reltime) {
		int ret = 0;
		int hour = 0;
		int min = 0;
		int sec = 0;
		int ms = 0;
		// Example: "01:02:03.5" gives 3600000 + 120000 + 3000 + 5 = 3723005, since the part after
		// the dot is added as a plain number of milliseconds. A non-numeric part, or a count of
		// colon-separated parts other than three, returns 0.
		String[] times = reltime.split(":");  
		// 3-11:14:1 4-04:44:15.004
		if (3 == times.length && isNumeric(times[0])) {
			// hour:min:sec
			hour = Integer.parseInt(times[0]);
			if (!isNumeric(times[1])) {
				return ret;
			}
			min = Integer.parseInt(times[1]);
			String[] times2 = times[2].split("\\.");
			// A seconds part with more than one dot matches neither branch, so seconds and
			// milliseconds stay 0.
			if (2 == times2.length) {
				// sec.ms
				if (!isNumeric(times2[0])) {
					return ret;
				}
				sec = Integer.parseInt(times2[0]);
				if (!isNumeric(times2[1])) {
					return ret;
				}
				ms = Integer.parseInt(times2[1]);
			} else if (1 == times2.length) {
				if (!isNumeric(times2[0])) {
					return ret;
				}
				sec = Integer.parseInt(times2[0]);
			}
			// Hours above 596 push the sum past the int range.
			int allms = hour * 3600000 + min * 60000 + sec * 1000 + ms;
			ret = allms;
		}
		return ret;
	}
	
	/**
	 * Empty text returns false. Otherwise only digits are accepted, so signs, spaces and decimal
	 * points all fail.
	 */
	public static boolean isNumeric(String str) {
		boolean ret = false;
		if (str.equals(""))
			return ret;
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Example: 3723005 fills hour "01", min "02" and sec "03" and returns "02:03". Leftover
	 * milliseconds are dropped, and a negative value returns "00:00".
	 */
	public static String formatTimeFromMSInt(int duration)
	{
		String hour = "00";
		String min = "00";
		String sec = "00";
		String split = ":";
		int tmptime = duration;
		int tmp = 0;
		if (tmptime >= 3600000)
		{
			tmp = tmptime / 3600000;
			hour = formatHunToStr(tmp);
			tmptime -= (tmp * 3600000);
		}
		if (tmptime >= 60000)
		{
			tmp = tmptime / 60000;
			min = formatHunToStr(tmp);
			tmptime -= (tmp * 60000);
		}
		if (tmptime >= 1000)
		{
			tmp = tmptime / 1000;
			sec = formatHunToStr(tmp);
			tmptime -= (tmp * 1000);
		}
		
		String ret = min + split + sec;
		return ret;
	}
	
	private static String formatHunToStr(int hun)
	{
		// Keeps the last two digits with a leading zero, so 7 gives "07" and 125 gives "25".
		int tmp = hun % 100;
		return tmp > 9? "" + tmp : "0" + tmp;
	}

    // 根据毫秒数格式化为特定格式
    public static String formateTime(long timems) {
        // Truncates to whole seconds. The hour field appears only from 60 minutes up, so 90000
        // gives "01:30" and 3723005 gives "01:02:03".
        int time = (int) (timems / 1000);
        int min, sec;
        int hour = 0;
        sec = time % 60;
        min = time / 60;

        String time_str = "";
        if (min >= 60) {
            hour = min / 60;
            min = min % 60;
            time_str = String.format("%02d:%02d:%02d", hour, min, sec);
        } else {
            time_str = String.format("%02d:%02d", min, sec);
        }
        return time_str;
    }

}
