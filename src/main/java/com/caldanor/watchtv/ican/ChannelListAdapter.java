/*
 * Binds a list of channel maps to rows and lets the list jump to the first channel whose name
 * starts with a given letter. Each map supplies the name, icon, id and currentEpg/nextEpg maps.
 * Each row shows the logo, current and next programs, and a hidden control strip with buttons to
 * play on TV or phone, open details and remove a favorite. A boolean array parallel to the list
 * tracks the rows checked for deletion. deleteSelect uses it to remove play-history entries by
 * name. Removing a favorite while in favorites mode sends the channel-type broadcast that makes
 * ChannelListActivity reload the list.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.ImageLoader;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.caldanor.watchtv.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.videolan.vlc.VideoPlayerActivity;

/**
 * 
 * ChannelListAdapter.java. ListView的适配器，用于处理ChannelListActivity中频道列表
 * 
 */
public class ChannelListAdapter extends ChannelListAbstractAdapter implements
		SectionIndexer {

	Context mContext;
	/**
	 * TYPEDELETE shows the row checkboxes, and TYPEFAV makes removing a favorite send a refresh
	 * broadcast; any other value behaves as normal.
	 */
	private int type = TYPENORMAL;
	ArrayList<HashMap<String, Object>> channelList;
	public ImageLoader imageLoader;
	LayoutInflater inflater;

	/**
	 * One flag per channelList position, built by the constructor and rebuilt by setChannelList and
	 * setDeleteFlag. It is null only while the list is null, and getView indexes it for every row.
	 */
	private boolean[] deletdFlags;

	/**
	 * Row whose control strip was last toggled or whose channel area was last tapped; used to hide
	 * its strip when another row is tapped.
	 */
	ViewHolder lastViewHolder;

	/**
	 * The given list is kept as is, not copied, and a flag array of the same size is built with
	 * all flags false.
	 */
	public ChannelListAdapter(Context context,
			ArrayList<HashMap<String, Object>> showChannelList) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);

		imageLoader = new ImageLoader(mContext);
		// 默认图片
		imageLoader.defaultImageId = R.drawable.taibiao_default;

		channelList = showChannelList;
		initDeleteFlag();
	}

	/**
	 * 设置type
	 * 
	 * @param type
	 *            行为类型
	 */
	@Override
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 删除选定项
	 * 
	 * @return 已删除
	 */
	@Override
	public boolean deleteSelect() {
		// Walks the flags and deletes the play-history entry named by each checked row. It returns
		// true if at least one deletion succeeded. Example: flags [true,false,true] with one
		// success gives curCount 1, so the result is true. The rows stay in channelList; only
		// stored history changes.
		int curCount = 0;
		for (int i = 0; i < deletdFlags.length; i++) {
			HashMap<String, Object> itemMap = channelList.get(i);
			if (itemMap == null) {
				continue;
			}

			if (deletdFlags[i]) {
				String id = (String) itemMap.get("id");
				if (SharedPreferenceUtil.deleteHistory(((String) itemMap
						.get("name")))) {
					curCount++;
				}
			}
		}

		return curCount > 0;

	}

	/**
	 * 获取历史标志列表
	 */
	public boolean[] getDeletsFlags() {
		return deletdFlags;
	}

	/**
	 * 初始化历史删除标志
	 */
	private void initDeleteFlag() {
		if (channelList != null) {
			deletdFlags = new boolean[channelList.size()];
			for (int i = 0; i < channelList.size(); i++) {
				deletdFlags[i] = false;
			}
		}else{
			return;
		}
	}

	/**
	 * 设置删除标志
	 */
	@Override
	public void setDeleteFlag(boolean deleteFlag) {
		// Checks or unchecks every row at once by building a new array of the current list size
		// filled with deleteFlag.
		if (channelList != null) {
			deletdFlags = new boolean[channelList.size()];
			for (int i = 0; i < channelList.size(); i++) {
				deletdFlags[i] = deleteFlag;
			}
		}else{
			return;
		}
	}

	/**
	 * 初始化ChannelList
	 * 
	 * @param channelList
	 */
	@Override
	public void setChannelList(ArrayList<HashMap<String, Object>> channelList) {
		this.channelList = channelList;
		initDeleteFlag();
	}

	public Object getItem(int position) {

		return channelList.get(position);
	}

	/**
	 * The id is just the position, so it changes whenever the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		int count = 0;
		if (channelList != null) {
			count = channelList.size();
		}
		return count;
	}

	/**
	 * A new row and ViewHolder are built on every call, so each listener captures this position's
	 * holder and values.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh = new ViewHolder();

		convertView = inflater.inflate(R.layout.watchtv_channellist_item, parent, false);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Tapping a row toggles its control strip with a slide animation. If another row's
				// strip is visible, that strip is hidden first, so at most one strip stays open
				// from taps.
				if (lastViewHolder != null && lastViewHolder != vh
						&& lastViewHolder.buttonView.getVisibility() == View.VISIBLE) {
					lastViewHolder.buttonView.startAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.out_leftright));
					lastViewHolder.buttonView.setVisibility(View.INVISIBLE);
				}
				lastViewHolder = vh;

				vh.buttonView
						.startAnimation(AnimationUtils.loadAnimation(
								mContext,
								vh.buttonView.getVisibility() == View.VISIBLE ? R.anim.out_leftright
										: R.anim.in_rightleft));
				vh.buttonView
						.setVisibility(vh.buttonView.getVisibility() == View.VISIBLE ? View.INVISIBLE
								: View.VISIBLE);

			}
		});

		vh.pindaoView = convertView
				.findViewById(R.id.relativeLayout_pindao);
		vh.pindaoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lastViewHolder = vh;
				// The position is read back from the tag set on the play-on-TV button further down
				// in this method.
				HashMap<String, Object> itemMap = (HashMap<String, Object>) getItem((Integer) (vh.swoohButton_playontv
						.getTag()));

				Intent epgIntent = new Intent(mContext, EPGListActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle channel = new Bundle();
				channel.putString("id", (String) itemMap.get("id"));
				channel.putString("name", (String) itemMap.get("name"));
				epgIntent.putExtras(channel);
				mContext.startActivity(epgIntent);

			}
		});
		vh.taibiaoImageView = (ImageView) convertView
				.findViewById(R.id.imageView_taibiao);
		vh.channelNameTextView = (TextView) convertView
				.findViewById(R.id.textView_channel_name);
		vh.currentPlayTimeTextView = (TextView) convertView
				.findViewById(R.id.textView_current_play_time);
		vh.currentPlayTextView = (TextView) convertView
				.findViewById(R.id.textView_current_play);

		vh.nextPlayTimeTextView = (TextView) convertView
				.findViewById(R.id.textView_next_play_time);
		vh.nextPlayTextView = (TextView) convertView
				.findViewById(R.id.textView_next_play);

		vh.buttonView = convertView
				.findViewById(R.id.relativeLayout_control);

		// 播放在TV上
		vh.swoohButton_playontv = (LinearLayout) convertView
				.findViewById(R.id.swoohButton_playontv);
		// 播放在手机上
		vh.swoohButton_playonphone = (LinearLayout) convertView
				.findViewById(R.id.swoohButton_playonphone);
		// 详情
		vh.swoohButton_detail = (LinearLayout) convertView
				.findViewById(R.id.swoohButton_detail);
		
		vh.swoohButton_delete_collect=(LinearLayout)convertView.findViewById(R.id.swoohButton_delete_collect);

		vh.deleteCheckBox = (CheckBox) convertView
				.findViewById(R.id.history_delete_checkbox);
		
        // The checkbox shows only in TYPEDELETE mode, but its listener and checked state are
        // always set from deletdFlags.
        if (type == TYPEDELETE) {
			vh.deleteCheckBox.setVisibility(View.VISIBLE);
		} else {
			vh.deleteCheckBox.setVisibility(View.GONE);
		}
        final int tmpPosition = position;
        vh.deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						deletdFlags[tmpPosition] = isChecked;
					}
				});
		// The listener is set before this call, so setChecked writes back the value already stored
		// for this position.
		vh.deleteCheckBox.setChecked(deletdFlags[tmpPosition]);

		// Odd positions use one background selector and even positions the other, giving
		// alternating rows.
		if (position % 2 != 0) {
			convertView.setBackgroundResource(R.drawable.channellist_item_bg_selector);
		} else {
			convertView
					.setBackgroundResource(R.drawable.channellist_item_bg_selector2);
		}

		convertView.setTag(vh);
		HashMap<String, Object> itemMap = channelList.get(position);
		// 获取数据项
		if (itemMap != null) {
			// 频道名称
			String channelName = (String) itemMap.get("name");
			if (channelName != null) {
				vh.channelNameTextView.setText(channelName);
			}

			// 图片
			String taibiaoURLStr = (String) itemMap.get("icon");
			if (taibiaoURLStr != null) {
				imageLoader.displayImage(taibiaoURLStr, vh.taibiaoImageView);
			}

			// 当前播出时间和正在播出
			HashMap<String, String> currentEpg = (HashMap<String, String>) itemMap
					.get("currentEpg"); // 正在播出epg
			String currentPlayTimeStr = currentEpg.get("starttime");// 播出时间
			String currentPlayProgramStr = currentEpg.get("program");// 播出节目
			// The literal text "null" marks a missing program: the time shows the no-info tip and
			// the program text is cleared.
			if (currentPlayTimeStr.equals("null")) {
				vh.currentPlayTimeTextView.setText(mContext
						.getString(R.string.tip_no_info));
				vh.currentPlayTextView.setText("");
			} else {
				vh.currentPlayTimeTextView.setText(currentPlayTimeStr);
				vh.currentPlayTextView.setText("  " + currentPlayProgramStr);
			}

			// 下个播出时间和下个播出
			HashMap<String, String> nextEpg = (HashMap<String, String>) itemMap
					.get("nextEpg"); // 下个epg
			String nextPlayTimeStr = nextEpg.get("starttime");// 下个播出时间
			String nextPlayProgramStr = nextEpg.get("program");// 下个播出节目

			if (nextPlayTimeStr.equals("null")) {
				vh.nextPlayTimeTextView.setText(mContext
						.getString(R.string.tip_no_info));
				vh.nextPlayTextView.setText("");
			} else {
				vh.nextPlayTimeTextView.setText(nextPlayTimeStr);
				vh.nextPlayTextView.setText("  " + nextPlayProgramStr);
			}
			
           final String achannelName=(String)itemMap.get("name");
           // The remove-favorite button appears only for channels stored as favorites; after a
           // successful removal it hides itself.
           if(SharedPreferenceUtil.isHasFavChannel(achannelName)){
        	   vh.swoohButton_delete_collect.setVisibility(View.VISIBLE);
        	   vh.swoohButton_delete_collect.setOnClickListener(new View.OnClickListener() {
    				
   				@Override
   				public void onClick(View arg0) {
   					if(SharedPreferenceUtil.deleteFavChannel(achannelName)){
   						Toast.makeText(mContext, mContext.getString(R.string.delete_fav_tip), Toast.LENGTH_SHORT).show();
   						
   						//更换频道为收藏，删除时候刷新收藏
   						if(type==TYPEFAV){
   				             // In favorites mode this sends the same action ChannelListActivity's
   				             // UIdataReceiver listens for, with an empty id and the favorites
   				             // name, so the list reloads.
   				             Intent typeIntent = new Intent("com.stb.action.channel_type");
   				             
   				             typeIntent.putExtra("name", mContext.getString(R.string.channel_type_fav));
   				             typeIntent.putExtra("id", "");
   				             
   				             mContext.sendBroadcast(typeIntent);
   						}
   						vh.swoohButton_delete_collect.setVisibility(View.GONE);
   					}				
   				}
   			});
           }

		}
		// Every bind starts with the control strip hidden, whatever its state was before the list
		// refreshed.
		vh.buttonView.setVisibility(View.INVISIBLE);

		// The three buttons carry the position so their listeners can look up the item map with
		// getItem.
		vh.swoohButton_playontv.setTag(position);
		vh.swoohButton_playonphone.setTag(position);
		vh.swoohButton_detail.setTag(position);

		final String id = itemMap == null ? null : (String) itemMap.get("id");

		// 播放在TV上
		vh.swoohButton_playontv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			    HashMap<String, Object> itemMap = (HashMap<String, Object>) getItem((Integer) v
						.getTag());

				// Asks the helper to play the channel by name on the TV, then adds the name to
				// play history.
				STBChannelListHelper.playOnTv(mContext, (String)itemMap.get("name"));
				System.out.println("playontv.url=" +itemMap.get("name"));
				// 添加播放记录
				SharedPreferenceUtil.addPlayHistory((String)itemMap.get("name"));
			}
		});

		// 播放在手机上
		vh.swoohButton_playonphone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HashMap<String, Object> itemMap = (HashMap<String, Object>) getItem((Integer) v
						.getTag());

				// History is recorded before the attempt; the player opens with the helper's TVE
				// play URL only when playOnPhone returns true.
				SharedPreferenceUtil.addPlayHistory((String) itemMap
						.get("name"));
				if (STBChannelListHelper.playOnPhone(mContext, (String) itemMap.get("name"))) {
					VideoPlayerActivity.start(mContext,
							STBConnectHelper.getTVEPlayUrl(), (String) itemMap.get("name"));
				}
			}
		});

		// 详情
		HashMap<String, String> currentEpg = itemMap == null ? new HashMap<String, String>()
				: (HashMap<String, String>) itemMap.get("currentEpg"); // 正在播出epg
		// The detail values are taken from the current EPG at bind time. A click does nothing when
		// program_id is null or empty, as for a null entry.
		final String programID = currentEpg.get("program_id");
		final String programName = currentEpg.get("program");
		final String epgID = currentEpg.get("id");

		vh.swoohButton_detail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (programID != null && programID.length() > 0) {
					Intent intent = new Intent(mContext,
							ProgramDetailActivity.class);
					intent.putExtra("programID", programID);
					intent.putExtra("programName", programName);
					intent.putExtra("epgID", epgID);
					mContext.startActivity(intent);

				}

			}
		});

		return convertView;
	}

	/**
	 * Returns 0 for '!'. Otherwise it finds the first row whose name's leading character, passed
	 * through getFirstLetter and upper-cased, equals section. It returns that index plus one, or
	 * -1 if none match. Example: section 'C' matching the row at index 2 returns 3. Rows with null
	 * or empty names, or whose letter lookup throws, are skipped.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		if (section != '!') {
			for (int i = 0; i < this.getCount(); i++) {
				HashMap<String, Object> map = channelList.get(i);
				if (map == null) {
					continue;
				}
				String name = (String) map.get("name");
				if (name != null && name.length() > 0) {
					String py = StringUtil.getStringUtil().getFirstLetter(
							name.substring(0, 1));
					try {
						char first = py.toUpperCase().charAt(0);

						if (first == section) {
							return i + 1;
						}
					} catch (Exception e) {
					}
				}
			}
			return -1;
		}

		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {

		return 0;
	}

	/**
	 * Holds one row's views; a new holder is made for each bind and captured by that row's
	 * listeners.
	 */
	class ViewHolder {
		View pindaoView;
		ImageView taibiaoImageView;
		TextView channelNameTextView;
		TextView currentPlayTimeTextView;
		TextView currentPlayTextView;

		TextView nextPlayTimeTextView;
		TextView nextPlayTextView;

		View buttonView;
		LinearLayout swoohButton_playontv;
		LinearLayout swoohButton_playonphone;
		LinearLayout swoohButton_detail;
		LinearLayout swoohButton_delete_collect;

		CheckBox deleteCheckBox;// 多选删除
	}
}
