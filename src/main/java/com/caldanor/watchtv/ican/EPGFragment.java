/*
 * Shows one channel's programme guide across seven day tabs. setChannelInfo picks the channel, and
 * loadData clears the list and asks for the chosen day. When the box is connected the reply comes
 * through stbHandler; otherwise it comes through an async server callback. Both paths end in
 * showEPG, which fills epgList for EPGAdapter. Stale replies are dropped by a request counter or
 * by matching channel and date, and any reply is ignored once contentView is null. Reservations
 * are kept by CustomFileUtility, keyed by channel name, date and start time.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomFileUtility;
import com.caldanor.watchtv.util.CustomHTTPURLUtility;
import com.caldanor.watchtv.util.CustomTimeUtility;
import com.caldanor.watchtv.util.ParseDataFunctionUtility;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.videolan.vlc.VideoPlayerActivity;

/**
 * A channel's 7-day programme guide: day tabs over the list of that day's programmes, read from the
 * set-top box when one is connected, else from the data server. Rows behave as in
 * ProgramDetailChannelListAdapter (past greyed, playing ones play, upcoming ones can be reserved).
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class EPGFragment extends Fragment {

	// The seven day tabs in window order; a tab's position here is its dayIndex and its view tag.
	private static final int[] dayViewIds = { R.id.epg_day_0, R.id.epg_day_1, R.id.epg_day_2,
			R.id.epg_day_3, R.id.epg_day_4, R.id.epg_day_5, R.id.epg_day_6 };

	private static final int STATE_PAST = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_COMING = 2;

	private String channelId;
	private String channelName;
	/** The day shown: its index in CustomTimeUtility's 7-day window, and its date as yyyy-MM-dd. */
	private int dayIndex;
	// Set by loadData. It is read by the box-reply filter, by getState and as part of the
	// reservation key.
	private String dateStr;
	/** Counts server requests, so that only the reply to the latest one is shown. */
	private int requestCount = 0;
	/** The row whose button panel is open, or -1. */
	private int openPosition = -1;

	/** Null while the fragment has no view. */
	private View contentView;
	private ListView listView;
	private TextView[] dayViews = new TextView[7];
	// The adapter's backing list. Each map carries the keys starttime, duration, program,
	// program_id and id.
	private ArrayList<HashMap<String, String>> epgList = new ArrayList<HashMap<String, String>>();
	private EPGAdapter adapter;

	/**
	 * May come before the fragment is attached (the ids are kept and the guide loads once the view
	 * exists) or while it shows (the guide reloads). A new channel starts on today's tab.
	 */
	public void setChannelInfo(String channelId, String channelName) {
		// The channel is compared by name, so a repeated call for the same name keeps the selected
		// day; the first call, with a null name, always starts on today.
		if (this.channelName == null || !this.channelName.equals(channelName)) {
			dayIndex = getTodayIndex();
		}
		this.channelId = channelId;
		this.channelName = channelName;
		// Before the view exists only the values are stored, and onActivityCreated performs the
		// load.
		if (isAdded() && contentView != null) {
			loadData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.epg_list_fragment, container, false);
		listView = (ListView) contentView.findViewById(R.id.listView_day_list);
		adapter = new EPGAdapter();
		listView.setAdapter(adapter);
		for (int i = 0; i < dayViews.length; i++) {
			dayViews[i] = (TextView) contentView.findViewById(dayViewIds[i]);
			dayViews[i].setTag(i);
			dayViews[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switching days starts a new request even when the same tab is tapped again.
					dayIndex = (Integer) v.getTag();
					loadData();
				}
			});
		}
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing is loaded when setChannelInfo has not been called yet.
		if (channelName != null) {
			loadData();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Async replies check this to drop results that arrive after the view is gone.
		contentView = null;
	}

	/**
	 * Shows the tabs and an empty list, then asks for the shown day's guide: from the box through
	 * EpgGetFromSTBFunction (answer in stbHandler), else from the data server.
	 */
	private void loadData() {
		dateStr = getDateWithIndex(dayIndex);
		for (int i = 0; i < dayViews.length; i++) {
			dayViews[i].setText(getDayLabel(i));
			dayViews[i].setSelected(i == dayIndex);
		}
		// Cleared before asking, so the previous day's rows never show under the new tab.
		epgList.clear();
		openPosition = -1;
		adapter.notifyDataSetChanged();

		// Captured per request. If day 2 is tapped (request 5) and then day 3 (request 6), a late
		// reply for request 5 fails the check and is dropped. Only the server path uses it; box
		// replies are filtered by channel and date instead.
		final int request = ++requestCount;
		if (STBConnectHelper.getInstance(getActivity()).isConnected()) {
			// The helper keeps this context between requests and unregisters its receiver with it,
			// so it must outlive the hosting activity.
			Context appContext = getActivity().getApplicationContext();
			EpgGetFromSTBFunction.getInstance(appContext).getEPGFromSTB(appContext, stbHandler, channelName, dateStr);
		} else {
			// Arguments: server header, channel id, date (yyyy-MM-dd), MAC address, user name.
			String url = getResources().getString(R.string.STB_GET_EPG_CHANNELID_DATE,
					Constant.getServer_url_header(), channelId, dateStr,
					UserInfoUtil.getLocalMacAddress(), UserInfoUtil.getUserName());
			CustomHTTPURLUtility.get(url, new RequestParams(), new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					if (request != requestCount || contentView == null) {
						return;
					}
					try {
						// A body that is not valid JSON is only printed, so the list stays empty.
						showEPG(ParseDataFunctionUtility.getInstance().getEPGContentMap(content));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Receives the box's guide (what == 2, obj = {chnid, date, content}). A late answer for another
	 * channel or day is dropped.
	 */
	private Handler stbHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with any other what, or that arrive after the view is gone, are ignored.
			if (msg.what == 2 && contentView != null) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				// The box reply's chnid is matched against channelName, not channelId.
				if (channelName.equals(map.get("chnid")) && dateStr.equals(map.get("date"))) {
					showEPG(map);
				}
			}
		}
	};

	/**
	 * Fills the list from a guide map ({chnid, date, content: [{id, starttime, duration, program,
	 * program_id}]}) and scrolls to the programme playing now, if any.
	 */
	@SuppressWarnings("unchecked")
	private void showEPG(HashMap<String, Object> map) {
		epgList.clear();
		ArrayList<HashMap<String, String>> content = (ArrayList<HashMap<String, String>>) map.get("content");
		// A map without content gives an empty list.
		if (content != null) {
			epgList.addAll(content);
		}
		openPosition = -1;
		adapter.notifyDataSetChanged();
		// Selects the first row that is playing now; if none is, the list stays at the top.
		for (int i = 0; i < epgList.size(); i++) {
			if (getState(epgList.get(i)) == STATE_PLAYING) {
				listView.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Past, playing or upcoming, from the shown day, the "HH:mm" start and the duration in seconds.
	 */
	private int getState(HashMap<String, String> epg) {
		Date startDate = null;
		try {
			startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateStr + " " + epg.get("starttime"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long start = startDate.getTime();
		// Start and duration are read as HH:mm and seconds. Duration is multiplied by 1000L, so
		// the product is a long. For starttime "20:00" and duration "1800", end is 20:30; at 20:10
		// the state is playing. A moment exactly at start or end also counts as playing.
		long end = start + Integer.parseInt(epg.get("duration")) * 1000L;
		long now = new Date().getTime();
		if (end < now) {
			return STATE_PAST;
		} else if (start > now) {
			return STATE_COMING;
		}
		return STATE_PLAYING;
	}

	private int getTodayIndex() {
		int index = CustomTimeUtility.getCustomTimeUtility().getDayIndexWithDate(
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		// When today falls outside the window, the first tab is used.
		if (index < 0 || index > 6) {
			index = 0;
		}
		return index;
	}

	/** The date of a tab as yyyy-MM-dd: the window's first day plus index days. */
	private String getDateWithIndex(int index) {
		Calendar calendar = Calendar.getInstance();
		// The window's first day plus index days; Calendar rolls over month ends, so Jan 30 plus 3
		// gives Feb 2.
		calendar.setTimeInMillis(CustomTimeUtility.getCustomTimeUtility().getFirstDayLongWithDate(new Date()));
		calendar.add(Calendar.DAY_OF_MONTH, index);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** A tab's text: the day name (or "today") over the date without the year. */
	private String getDayLabel(int index) {
		CustomTimeUtility timeUtility = CustomTimeUtility.getCustomTimeUtility();
		String day;
		if (timeUtility.isDayTody(index)) {
			day = getString(R.string.day_today);
		} else {
			// The date array is read by tab index and cast to String.
			day = (String) timeUtility.getDateArray().get(index);
		}
		return day + "\n" + timeUtility.getDateStrNoYearWithIndex(index);
	}

	class ViewHolder {
		View currentFlagView;
		TextView timeTextView;
		TextView programTextView;
		ImageView cancelYuyueButton;
		View buttonView;
		View playOnTvView;
		View playOnPhoneView;
		View detailView;
		View orderView;
		ImageView orderImageView;
		TextView orderTextView;
	}

	/**
	 * One row per programme of the shown day. Tapping a row opens its button panel (tapping it again
	 * closes it): play on TV / phone for the playing programme, order or cancel for an upcoming
	 * one, detail when the programme has an id. A reserved upcoming row shows a cancel button.
	 */
	class EPGAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return epgList.size();
		}

		@Override
		public Object getItem(int position) {
			return epgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.epg_list_item, parent, false);
				vh = new ViewHolder();
				vh.currentFlagView = convertView.findViewById(R.id.view_epg_current_flag);
				vh.timeTextView = (TextView) convertView.findViewById(R.id.textView_time);
				vh.programTextView = (TextView) convertView.findViewById(R.id.textView_epg_program);
				vh.cancelYuyueButton = (ImageView) convertView.findViewById(R.id.imageButton_cancel_alarm);
				vh.buttonView = convertView.findViewById(R.id.relativeLayout_control);
				vh.playOnTvView = convertView.findViewById(R.id.swoohButton_playontv);
				vh.playOnPhoneView = convertView.findViewById(R.id.swoohButton_playonphone);
				vh.detailView = convertView.findViewById(R.id.swoohButton_detail);
				vh.orderView = convertView.findViewById(R.id.swoohButton_order);
				vh.orderImageView = (ImageView) convertView.findViewById(R.id.swoohButton_order_image);
				vh.orderTextView = (TextView) convertView.findViewById(R.id.swoohButton_order_text);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final HashMap<String, String> epg = epgList.get(position);
			final String startTime = epg.get("starttime");
			final String programId = epg.get("program_id");
			final int state = getState(epg);
			final boolean hasDetail = programId != null && programId.length() > 0;
			// Only upcoming rows are looked up as reserved; past and playing rows never show
			// reservation state.
			boolean isOrdered = state == STATE_COMING
					&& CustomFileUtility.getCustomFileUtility().isEPGAlreadyYuyued(channelName, dateStr, startTime);
			boolean isOpen = position == openPosition;

			vh.timeTextView.setText(startTime);
			vh.programTextView.setText(epg.get("program"));
			int colorId = R.color.epg_program;
			if (state == STATE_PAST) {
				colorId = R.color.epg_out_of_date_program;
			} else if (state == STATE_PLAYING) {
				colorId = R.color.epg_playing_program;
			}
			// A ColorStateList, so the colour resource can vary with the row's pressed or selected
			// state.
			ColorStateList colors = getResources().getColorStateList(colorId);
			vh.timeTextView.setTextColor(colors);
			vh.programTextView.setTextColor(colors);
			// INVISIBLE rather than GONE, so the marker keeps its space and the times stay
			// aligned.
			vh.currentFlagView.setVisibility(state == STATE_PLAYING ? View.VISIBLE : View.INVISIBLE);
			// The cancel button steps aside while the panel is open.
			vh.cancelYuyueButton.setVisibility(isOrdered && !isOpen ? View.VISIBLE : View.INVISIBLE);

			vh.buttonView.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
			// Buttons that do not apply are GONE, so the remaining ones close up in the panel.
			vh.playOnTvView.setVisibility(state == STATE_PLAYING ? View.VISIBLE : View.GONE);
			vh.playOnPhoneView.setVisibility(state == STATE_PLAYING ? View.VISIBLE : View.GONE);
			vh.orderView.setVisibility(state == STATE_COMING ? View.VISIBLE : View.GONE);
			vh.detailView.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
			if (isOrdered) {
				vh.orderTextView.setText(getString(R.string.program_detail_order_cancel));
				vh.orderImageView.setImageResource(R.drawable.quxiaoyuyue_btn);
			} else {
				vh.orderTextView.setText(getString(R.string.program_detail_order));
				vh.orderImageView.setImageResource(R.drawable.swooh_button_order);
			}

			// Listeners are set on every bind because rows are recycled; each closure holds this
			// row's position, state and map.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A past row without detail has no buttons: the tap only closes the open panel.
					if (openPosition == position || (state == STATE_PAST && !hasDetail)) {
						openPosition = -1;
					} else {
						openPosition = position;
					}
					notifyDataSetChanged();
				}
			});
			vh.playOnTvView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The channel is added to play history right after the play request, whatever
					// the box answers.
					STBChannelListHelper.playOnTv(getActivity(), channelName);
					SharedPreferenceUtil.addPlayHistory(channelName);
				}
			});
			vh.playOnPhoneView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The player starts only when the box has started the stream.
					if (STBChannelListHelper.playOnPhone(getActivity(), channelName)) {
						VideoPlayerActivity.start(getActivity(), STBConnectHelper.getTVEPlayUrl(), channelName);
					}
				}
			});
			vh.detailView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ProgramDetailActivity.class);
					// Extras read by ProgramDetailActivity: programID, programName and epgID.
					intent.putExtra("programID", programId);
					intent.putExtra("programName", epg.get("program"));
					intent.putExtra("epgID", epg.get("id"));
					startActivity(intent);
				}
			});
			vh.orderView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// addYuyueEPG reserves, or cancels an existing reservation of the same channel,
					// day and start time.
					CustomFileUtility.getCustomFileUtility().addYuyueEPG(channelName, dateStr, epg.get("id"),
							startTime, epg.get("program"), epg.get("duration"), channelId);
					// Checked after the toggle: when the row is no longer reserved, the tap was a
					// cancel, so the cancel toast shows.
					if (!CustomFileUtility.getCustomFileUtility().isEPGAlreadyYuyued(channelName, dateStr, startTime)) {
						Toast.makeText(getActivity(), getString(R.string.program_detail_order_cancel_tip) + epg.get("program"),
								Toast.LENGTH_SHORT).show();
					}
					// The panel closes after ordering, so the cancel button shows again on a
					// reserved row.
					openPosition = -1;
					notifyDataSetChanged();
				}
			});
			vh.cancelYuyueButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This button shows only while the panel is closed, so openPosition needs no
					// reset here.
					CustomFileUtility.getCustomFileUtility().removeYuyueEPG(channelName, dateStr, startTime);
					Toast.makeText(getActivity(), getString(R.string.program_detail_order_cancel_tip) + epg.get("program"),
							Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
