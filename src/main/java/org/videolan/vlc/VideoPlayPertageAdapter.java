/*
 * Adapts a list of strings to list rows, one row per string, each row showing its string in a
 * single text view; setListPage replaces the backing list.
 */
package org.videolan.vlc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.watchtv.R;

import java.util.List;

public class VideoPlayPertageAdapter extends BaseAdapter {
	private List<String> listPerTage = null;
	private Activity activity = null;
	private LayoutInflater mInflater = null;
	public VideoPlayPertageAdapter(List<String> para_listChannelInfo,Activity para_Activity)
	{
		listPerTage = para_listChannelInfo;
		activity = para_Activity;
		mInflater=LayoutInflater.from(activity);
	}
	/**
	 * Swaps the list without notifying observers, so the caller must call notifyDataSetChanged for
	 * the attached view to refresh.
	 */
	public void setListPage(List<String> liP){
		listPerTage = liP;
	}
	@Override
	public int getCount() {
		// Throws if the list is null, as happens when the adapter is built or reset with null.
		return listPerTage.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not the string at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row with no parent on every call, so convertView is never reused.
		View view= mInflater.inflate(R.layout.watchtv_player_channellist_item, null);
		TextView  tx = (TextView)view.findViewById(R.id.textView_channel_name);
		tx.setText(listPerTage.get(position));
		return view;
	}
}
