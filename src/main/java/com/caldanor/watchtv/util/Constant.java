/*
 * Holds the app's shared constants (JSON field names, preference keys, file names and
 * request-state codes) and a few static helpers. getServer_url_header reads the server address
 * from the watchtv preferences and caches it in a static field. The other helpers derive a cache
 * file name from a string, write a string to a private app file, and test whether a touch falls
 * inside a view.
 */
package com.caldanor.watchtv.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.caldanor.watchtv.application.MyApplication;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Constant {
	//项目在服务器上的地址
	public static final String server_url_header_default="http://media.tvvendor.example/itvapp/";
	/**
	 * Static copy of the last value read by getServer_url_header; it holds the default until that
	 * method is called.
	 */
	public static String server_url_header=server_url_header_default;
	public static String getServer_url_header() {
		// MODE_MULTI_PROCESS makes the preferences re-read from disk, so a value saved by another
		// process is picked up. When the key is absent the default address is returned.
		server_url_header = MyApplication.getInstance()
		.getSharedPreferences(preference_file_name, Context.MODE_MULTI_PROCESS)
		.getString(server_url_header_preference_key, server_url_header_default);
		return 	server_url_header;
	}
	
	//用户选择的地域的ID保存在SharedPreference中的key
	public static final String selected_location_id_key = "selected_location_id_key";






	/**创建提醒*/
	public static final String my_yuyue_alarm_file_name="alarm.txt";
	/**搜索历史数据保存的路径*/
	public static final String search_history_file_name="searchhistory.txt";
	/**项目在服务器上的地址保存在SharedPreference中的key*/
	public static final String server_url_header_preference_key="server_url_header_preference_key";
	/**Key of the STB discovery broadcast address in the watchtv preferences (default 255.255.255.255).*/
	public static final String stb_broadcast_address_preference_key="stb_broadcast_address_preference_key";

	
	/**获取缓存文件名*/
	public static String getCacheDecodeString(String string){
		if(string!=null){
			// Each listed character becomes '+', and then every run of '+' (including ones already
			// in the input) is removed, so those characters are simply dropped. Example:
			// "a.b/c?d=1" becomes "a+b+c+d+1", then "abcd1", and the method returns "abcd1.txt".
			string=string.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "");
			return (string+".txt");
		}
		return null;
	}

	/**保存string数据*/
	public static void saveStringToFileWithFileName(Context context,String filePath,String dataStr){
		// Null or empty data, or a null context, writes nothing, so an existing file is left as it
		// is.
		if(dataStr!=null&&dataStr.length()>0&&context!=null){
			FileOutputStream outStream = null;
			try {
				// MODE_PRIVATE replaces any existing file with the same name. Errors are printed
				// and swallowed, so the caller gets no signal of failure.
				outStream = context.openFileOutput(filePath, Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(outStream!=null) {
				try {
					// getBytes uses the platform's default charset. Write, flush and close each
					// have their own try block, so close still runs after a failed write.
					outStream.write(dataStr.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					outStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**判断触摸点是否落在view的范围内（按view在父布局中的坐标）*/
	public static boolean inRangeOfView(View view, MotionEvent ev){
		// The bounds come from the view's left and top within its parent, so the event coordinates
		// must be in the parent's frame. Edges count as inside. Example: left 10 and width 50
		// accept x from 10 to 60.
		int x = view.getLeft();
		int y = view.getTop();
		if(ev.getX()<x||ev.getX()>(view.getWidth()+x)||ev.getY()<y||ev.getY()>(view.getHeight()+y)){
			return false;
		}
		return true;
	}
	
	public static final String isHide_str = "isHide";
	public static final String isLock_str = "isLock";
	public static final String isHD_str = "isHD";
	public static final String icon_str = "icon";
	public static final String isFavor_str = "isFavor";
	public static final String guessyoulikelist_str = "guessyoulikelist";
	public static final String guessyoulike_str = "guessyoulike";

//	请求数据的状态 getting是正在请求数据，fail是请求失败，sucess是请求成功，null是请求结果为空null
	public static final int get_data_state_getting = 100;
	public static final int get_data_state_sucess = 101;
	public static final int get_data_state_fail = 102;
	public static final int get_data_state_null = 103;
	public static final int send_data_state_sending = 104;//正在发送数据

//	语音控制SharedPreferences字段
	public static final String YUYINKONGZHI_YUYIN="YUYINKONGZHI_YUYIN";
	//语音控制说话结束时间间隔
	public static final String YUYINKONGZHI_JIANZHI="YUYINKONGZHI_JIANZHI";

	public static final String url_str = "url";
	public static final String body_str = "body";
	public static final String epgs_str = "epgs";
	public static final String id_str = "id";
	public static final String title_str = "title";
	public static final String duration_str = "duration";
	public static final String date_str = "date";
	public static final String content_str = "content";
	public static final String starttime_str = "starttime";
	public static final String tsid_str = "tsid";
	public static final String chnid_str = "chnid";
	public static final String name_str = "name";
	public static final String channel_str = "channel";
	public static final String epg_str = "epg";
	public static final String freq_str = "freq";
	public static final String sid_str = "sid";
	public static final String tid_str = "tid";

	public static final String data_str = "data";
	public static final String channellist_str = "channelList";
	public static final String currentEpg_str = "currentEpg";
	public static final String nextEpg_str = "nextEpg";
	public static final String program_str = "program";

	public static final String channel_id_key = "channel_id";
	public static final String date_key = "date";
	public static final String epg_id_key = "epg_id";
	public static final String epg_program_key = "epg_program";
	public static final String epg_start_time_key = "epg_start_time";
	public static final String epg_duration_key = "epg_duration";
	public static final String channel_name_key = "channel_name";
	/**
	 * Name of the SharedPreferences file that getServer_url_header and the preference keys above
	 * refer to.
	 */
	public static final String preference_file_name = "watchtv";
	/**利用SharedPreferences来保存EPG创建通知的通知ID*/
	public static final String notification_id_key = "notification_id";


	public static final String type_str = "type";
	public static final String pushMessage_str = "pushMessage";
	public static final String program_id_str = "program_id";
	public static final String search_str = "search";
	public static final String hotSearchlist_str = "hotSearchlist";
	public static final String hotSearchItem_str = "hotSearchItem";
    public static final String county_str = "county";
    public static final String province_str = "province";
    public static final String city_str = "city";
	public static final String createTime_str = "createTime";

}
