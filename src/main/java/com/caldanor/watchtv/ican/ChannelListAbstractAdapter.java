/*
 * Base for channel-list adapters: subclasses supply the list, delete selection, the delete flag
 * and the type, one of the three constants below. The BaseAdapter methods here return empty
 * defaults (zero count, null item and view, id 0), which subclasses override to show any rows.
 */
package com.caldanor.watchtv.ican;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ChannelListAbstractAdapter extends BaseAdapter {
	public static int TYPENORMAL = 0;
	public static int TYPEDELETE = 1;
	public static int TYPEFAV = 2;

	public abstract void setChannelList(ArrayList<HashMap<String, Object>> channelList);
	public abstract boolean deleteSelect();
	public abstract void setDeleteFlag(boolean deleteFlag);
	public abstract void setType(int type);
	@Override
	public int getCount() {
		return 0;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0L;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
