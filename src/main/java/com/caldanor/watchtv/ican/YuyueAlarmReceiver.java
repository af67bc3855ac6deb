/*
 * Turns an alarm broadcast into a notification for a stored booking. onReceive copies the extras
 * "id" and "date" into fields, then alarm() looks up the record for that id and, when one exists,
 * posts a notification filled from the record and the configured lead time.
 */
package com.caldanor.watchtv.ican;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.CustomFileUtility;
import com.caldanor.watchtv.util.MessageNotification;
import com.caldanor.watchtv.util.ParamOfSet;

import java.util.Date;
import java.util.HashMap;

public class YuyueAlarmReceiver extends BroadcastReceiver {
	int id;
	Date date;
	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        id = bundle.getInt("id");
        date = new Date(bundle.getLong("date"));
        // alarm() reads id and date from the fields just assigned, so these assignments must come
        // first.
        alarm();
	}
	private void alarm(){
		
		// The id is looked up as a string; a null result means no record matches, and then nothing
		// is posted.
		HashMap<String, String> epgInfo = CustomFileUtility.getCustomFileUtility().getYuyueWithEPGId(Integer.toString(id));
		if(epgInfo != null){
			String ticker =  MyApplication.getInstance().getResources().getString(R.string.app_name);
			String title = MyApplication.getInstance().getResources().getString(R.string.epg_yuyue_tixing_title);
			String contentFormat = MyApplication.getInstance().getResources().getString(R.string.epg_yuyue_tixing_content);
			String content = String.format(contentFormat,epgInfo.get("channel_name"),Integer.toString(ParamOfSet.yuyue_alarm_tixing_shijian),epgInfo.get("epg_program"));
			MessageNotification.getInstance(MyApplication.getInstance()).postEPGAlertNotification(ticker, title, content,id,date);
		}
	}
}
