/*
 * Binds a list of channel maps to list rows, reading keys such as name, icon, id, currentEpg and
 * nextEpg. Each row shows a logo, the channel name, the current and next programme, a sliding
 * control panel and a favourite star. Clicks share adapter-wide state: currentIndex,
 * lastViewHolder and lastShouChangHolder track the most recently touched row, so its panel or star
 * can be hidden when another row is tapped. A parallel boolean array records the delete
 * checkboxes, and deleteSelect removes the checked channels from history by name. Panel buttons
 * pass the channel name to the STB helpers for playback, or open the programme detail screen.
 */
package com.caldanor.watchtv.ican;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.tve.IpUtil;
import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.ImageLoader;
import com.caldanor.watchtv.util.LogUtil;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.videolan.vlc.VideoPlayerActivity;

public class ChannelListHDAdapter extends ChannelListAbstractAdapter implements SectionIndexer {

	Context mContext;
	LayoutInflater inflater;
	public ImageLoader imageLoader;
	ArrayList<HashMap<String, Object>> channelList;
	ChannelListOnChannelClickListener onChannelClickListener;
	ChannelListOnProgramClickListener onProgramClickListener;
	/**
	 * Row mode, read only while a row is built, so a change shows after rows are rebuilt.
	 * TYPEDELETE shows the checkbox, and TYPEFAV makes un-favouriting also broadcast the
	 * favourites category.
	 */
	private int type = TYPENORMAL;
	
	/**
	 * One flag per channelList entry, sized when the adapter is made and when the list or the
	 * flags are reset. getView and deleteSelect index it by position, so its length must match
	 * channelList.
	 */
	private boolean[] deletdFlags; // 记录勾选的
	

	public ChannelListHDAdapter(Context context, ArrayList<HashMap<String, Object>> showChannelList) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		imageLoader = new ImageLoader(this.mContext);
		imageLoader.defaultImageId = R.drawable.watchtv_taibiao_default;
		channelList = showChannelList;
		// Sizes the flags before any getView call indexes them. A null list leaves the array null.
		initDeleteFlag();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public boolean deleteSelect() {
		int count = 0;
		for (int i=0 ; i<deletdFlags.length; i++) {
			HashMap map = channelList.get(i);
			if (map != null && deletdFlags[i]) {
				String id = (String) map.get("id");
				boolean ret = SharedPreferenceUtil.deleteHistory((String) map.get("name"));
				if (ret) count += 1;
			}
		}
		return count > 0;
	}

	public boolean[] getDeletsFlags() {
		return deletdFlags;
	}
	
	/**
	 * A null list keeps whatever flag array was there before.
	 */
	private void initDeleteFlag() {
		if (channelList != null) {
			deletdFlags = new boolean[channelList.size()];
			for (int i=0; i<channelList.size(); i++) {
				deletdFlags[i] = false;
			}
		}
	}
	@Override
	public void setDeleteFlag(boolean deleteFlag) {
		// Replaces the array instead of filling it, so select-all or clear-all also resizes the
		// flags to the current list. Visible checkboxes change only when their rows are redrawn.
		if (channelList != null) {
			deletdFlags = new boolean[channelList.size()];
			for (int i=0; i<channelList.size(); i++) {
				deletdFlags[i] = deleteFlag;
			}
		}
	}
	
	@Override
	public void setChannelList(ArrayList<HashMap<String, Object>> channelList) {

		// Drops the selected position and last holder, because positions from the old list no
		// longer apply, then resizes the flags. It does not call notifyDataSetChanged itself.
		this.channelList = channelList;
		lastViewHolder = null;
		currentIndex = -1;
		initDeleteFlag();
	}

	public void setOnChannelClickListener(ChannelListOnChannelClickListener listener) {
		onChannelClickListener = listener;
	}

	public void setOnProgramClickListener(ChannelListOnProgramClickListener listener) {
		onProgramClickListener = listener;
	}

	@Override
	public Object getItem(int position) {
		return channelList.get(position);
	}

	/**
	 * Position last tapped on its channel area. getView shows the star for this position, and -1
	 * means none.
	 */
	private int currentIndex = -1;
	/**
	 * Holder whose star is shown, so the next tap on another row can hide it.
	 */
	private ViewHolder lastShouChangHolder = null;
	/**
	 * Holder whose control panel was last toggled. Its panel slides out when a different row is
	 * touched.
	 */
	ViewHolder lastViewHolder;

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// A new row and holder are built on every call and convertView is not reused, so each
		// listener captures its own vh.
		ViewHolder vh = new ViewHolder();
		vh.index = position;
		view = inflater.inflate(R.layout.watchtv_channellist_item, parent, false);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on a different row first slides out that row's open panel. The empty
				// branch covers a panel that is already hidden.
				if (lastViewHolder != null && lastViewHolder != vh) {
					if (lastViewHolder.buttonView.getVisibility() == View.GONE
							|| lastViewHolder.buttonView.getVisibility() != View.VISIBLE) {

					} else {
						lastViewHolder.buttonView.startAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.out_leftright));
						lastViewHolder.buttonView.setVisibility(View.INVISIBLE);
					}
				}
				lastViewHolder = vh;
				// Toggles this row's panel: a hidden panel slides in right-to-left and becomes
				// visible, while a visible one slides out and becomes invisible.
				vh.buttonView.startAnimation(AnimationUtils.loadAnimation(mContext, (vh.buttonView.getVisibility() == View.GONE || vh.buttonView
						.getVisibility() != View.VISIBLE) ? R.anim.in_rightleft : R.anim.out_leftright));
				vh.buttonView.setVisibility((vh.buttonView.getVisibility() == View.GONE || vh.buttonView.getVisibility() != View.VISIBLE) ? View.VISIBLE
						: View.INVISIBLE);
			}
		});
		vh.shoucangImageButton = (ImageButton) view.findViewById(R.id.ImageButton_shoucans);
		vh.pindaoView = view.findViewById(R.id.relativeLayout_pindao);
		vh.pindaoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the channel area reports the position, records it so a redraw keeps the
				// star, hides the previous star and panel, and makes this row the last holder.
				if (onChannelClickListener != null) {
					onChannelClickListener.onChannelListItemClick(vh.index);
				}
				currentIndex = vh.index;
				if (lastShouChangHolder != null && lastShouChangHolder != vh) {
					lastShouChangHolder.shoucangImageButton.setVisibility(View.INVISIBLE);
				}
				if (lastViewHolder != null && lastViewHolder != vh) {
					if (lastViewHolder.buttonView.getVisibility() == View.GONE
							|| lastViewHolder.buttonView.getVisibility() != View.VISIBLE) {

					} else {
						lastViewHolder.buttonView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_leftright));
						lastViewHolder.buttonView.setVisibility(View.INVISIBLE);
					}
				}
				vh.shoucangImageButton.setVisibility(View.VISIBLE);
				lastShouChangHolder = vh;
				lastViewHolder = vh;
			}

		});
		vh.taibiaoImageView = (ImageView) view.findViewById(R.id.imageView_taibiao);
		vh.channelNameTextView = (TextView) view.findViewById(R.id.textView_channel_name);
		vh.currentPlayTimeTextView = (TextView) view.findViewById(R.id.textView_current_play_time);
		vh.currentPlayTextView = (TextView) view.findViewById(R.id.textView_current_play);
		vh.nextPlayTimeTextView = (TextView) view.findViewById(R.id.textView_next_play_time);
		vh.nextPlayTextView = (TextView) view.findViewById(R.id.textView_next_play);
		vh.buttonView = view.findViewById(R.id.relativeLayout_control);
		vh.swoohButton_playontv = (LinearLayout) view.findViewById(R.id.swoohButton_playontv);
		vh.swoohButton_playonphone = (LinearLayout) view.findViewById(R.id.swoohButton_playonphone);
		vh.swoohButton_detail = (LinearLayout) view.findViewById(R.id.swoohButton_detail);
		vh.swoohButton_delete_collect = (LinearLayout) view.findViewById(R.id.swoohButton_delete_collect);
		// 历史删除
		vh.deleteCheckBox = (CheckBox) view.findViewById(R.id.history_delete_checkbox);
		if (type == TYPEDELETE) {
			vh.deleteCheckBox.setVisibility(View.VISIBLE);
		} else {
			vh.deleteCheckBox.setVisibility(View.GONE);
		}
		// Captured so the checkbox listener writes to this row's flag.
		final int tmpPosition = position;
		vh.deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deletdFlags[tmpPosition] = isChecked;
			}
		});
		// Runs after the listener is attached, so it writes the same value back into the flag. The
		// array must cover this position.
		vh.deleteCheckBox.setChecked(deletdFlags[tmpPosition]);
		// Alternates backgrounds: odd positions such as 3 use the first selector, even positions
		// use the second.
		if (position % 2 != 0) {
			view.setBackgroundResource(R.drawable.channellist_item_bg_selector);
		} else {
			view.setBackgroundResource(R.drawable.channellist_item_bg_selector2);
		}

		view.setTag(vh);

		HashMap<String, Object> map = channelList.get(position);
		if (map != null) {
			String channelName = (String) map.get("name");
			if (channelName != null) {
				vh.channelNameTextView.setText(channelName);
			}

			String taibiaoURLStr = (String) map.get("icon");
			if (taibiaoURLStr != null) {
				imageLoader.displayImage(taibiaoURLStr, vh.taibiaoImageView);
			}

			HashMap currentPlayMap = (HashMap) map.get("currentEpg");
			String currentPlayTimeStr = (String) currentPlayMap.get("starttime");
			String currentPlayProgramStr = (String) currentPlayMap.get("program");
			// A starttime equal to the text "null" marks missing data. The no-info tip is then
			// shown and the programme text is cleared; otherwise the programme is shown with two
			// leading spaces after the time.
			if (currentPlayTimeStr.equals("null")) {
				vh.currentPlayTimeTextView.setText(mContext.getString(R.string.tip_no_info));
				vh.currentPlayTextView.setText("");
			} else {
				vh.currentPlayTimeTextView.setText(currentPlayTimeStr);
				vh.currentPlayTextView.setText("  " + currentPlayProgramStr);
			}

			HashMap nextPlayMap = (HashMap) map.get("nextEpg");
			String nextPlayTimeStr = (String) nextPlayMap.get("starttime");
			String nextPlayProgramStr = (String) nextPlayMap.get("program");
			if (nextPlayTimeStr.equals("null")) {
				vh.nextPlayTimeTextView.setText(mContext.getString(R.string.tip_no_info));
				vh.nextPlayTextView.setText("");
			} else {
				vh.nextPlayTimeTextView.setText(nextPlayTimeStr);
				vh.nextPlayTextView.setText("  " + nextPlayProgramStr);
			}
			final String channelID = (String) map.get("id");
			// The channel name is the key used for the tag, history, favourites and playback.
			vh.swoohButton_delete_collect.setTag(map.get("name"));
		}

		// Every newly built row starts with its panel hidden, so a redraw closes any open panel.
		vh.buttonView.setVisibility(View.INVISIBLE);

		// 在线播放
		vh.swoohButton_playontv.setTag(position);
		vh.swoohButton_playonphone.setTag(position);
		vh.swoohButton_detail.setTag(position);
		// A null entry gets a row without programme details.
		final String channelID = map == null ? null : (String) map.get("id");
		vh.swoohButton_playontv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the channel name to the STB helper for TV playback, logs it, and then adds
				// it to the play history.
				int index = (Integer) v.getTag();
				HashMap map = (HashMap) getItem(index);
				STBChannelListHelper.playOnTv(mContext, (String) map.get("name"));
				LogUtil.logInfo(getClass(), "playontv.url=" + map.get("name"));
				SharedPreferenceUtil.addPlayHistory((String) map.get("name"));
			}
		});
		// 播放到手机
		vh.swoohButton_playonphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				HashMap map = (HashMap) getItem(index);
				SharedPreferenceUtil.addPlayHistory((String) map.get("name"));
				// History is written before the attempt. The player starts only when playOnPhone
				// returns true, with the play URL from STBConnectHelper and the channel name as
				// its title.
				if (STBChannelListHelper.playOnPhone(mContext, (String) map.get("name"))) {
					VideoPlayerActivity.start(mContext, STBConnectHelper.getTVEPlayUrl(),(String) map.get("name"));

					LogUtil.logInfo(getClass(), "playonphone.location=" + IpUtil.getSTBIP(mContext) + ":8905");
					LogUtil.logInfo(getClass(), "playonphone.title=" + map.get("name"));

				}
			}
		});
		// An empty map stands in for a null entry, leaving all three ids null.
		HashMap currentPlayMap = map == null ? new HashMap() : (HashMap) map.get("currentEpg");
		final String programID = (String) currentPlayMap.get("program_id");
		final String programName = (String) currentPlayMap.get("program");
		final String epgID = (String) currentPlayMap.get("id");
		vh.swoohButton_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, ProgramDetailActivity.class);
				intent.putExtra("programID", programID);
				intent.putExtra("programName", programName);
				intent.putExtra("epgID", epgID);
				// The intent is always built, but the screen opens only for a non-empty programID.
				if (programID != null && programID.length() > 0) {
					mContext.startActivity(intent);
				}
			}
		});

		// Restores the star on the selected row and makes it the last holder, so a tap on another
		// row hides its panel.
		if (currentIndex == position) {
			vh.shoucangImageButton.setVisibility(View.VISIBLE);
			lastViewHolder = vh;
		} else {

			vh.shoucangImageButton.setVisibility(View.INVISIBLE);
		}
		// A channel that is already a favourite shows the cancel image, and any other row shows
		// the add image.
		if (map != null && SharedPreferenceUtil.isHasFavChannel((String) map.get("name"))) {
			vh.shoucangImageButton.setImageResource(R.drawable.watchtv_channellist_cancel_shoucang);
		} else {
			vh.shoucangImageButton.setImageResource(R.drawable.watchtv_channellist_shoucang);
		}

		vh.shoucangImageButton.setTag(position);
		vh.shoucangImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				// Toggles the favourite by name. On failure a toast appears and the image stays
				// the same. In TYPEFAV mode removal always broadcasts the favourites category with
				// an empty id, even when the delete failed.
				HashMap map = channelList.get(index);
				boolean ret;
				if (SharedPreferenceUtil.isHasFavChannel((String) map.get("name"))) {
					ret = SharedPreferenceUtil.deleteFavChannel((String) map.get("name"));
					if (ret) {
						vh.shoucangImageButton.setImageResource(R.drawable.watchtv_channellist_shoucang);
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.fav_tip_error), Toast.LENGTH_LONG).show();
					}
					if (type == TYPEFAV) {
						Intent intent = new Intent("com.stb.action.channel_type");
						intent.putExtra("name", mContext.getString(R.string.channel_type_fav));
						intent.putExtra("id", "");
						mContext.sendBroadcast(intent);
					}
				} else {
					ret = SharedPreferenceUtil.addFavChannel((String) map.get("name"));
					if (ret) {
						vh.shoucangImageButton.setImageResource(R.drawable.watchtv_channellist_cancel_shoucang);
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.fav_tip_save_error), Toast.LENGTH_LONG).show();
					}
				}

			}
		});

		return view;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		int size = 0;
		if (channelList != null) {
			size = channelList.size();
		}
		return size;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	/**
	 * Caches one row's views. index is the position the row was built for, read by the
	 * channel-area listener.
	 */
	class ViewHolder {
		int index;
		ImageView taibiaoImageView;
		TextView channelNameTextView;
		TextView currentPlayTimeTextView;
		TextView currentPlayTextView;
		TextView nextPlayTimeTextView;
		TextView nextPlayTextView;
		View pindaoView;
		ImageButton shoucangImageButton;
		View buttonView;
		LinearLayout swoohButton_playontv;
		LinearLayout swoohButton_playonphone;
		LinearLayout swoohButton_detail;
		LinearLayout swoohButton_delete_collect;
		CheckBox deleteCheckBox;// 等待删除复选框
	}

	/**
	 * Callback that receives the position of the tapped row.
	 */
	public interface ChannelListOnProgramClickListener {
		void onChannelListItemClick(int position);
	}

	public interface ChannelListOnChannelClickListener {
		void onChannelListItemClick(int position);
	}

	/**
	 * No sections are provided, so fast-scroll has no section labels and every position maps to
	 * section 0.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
