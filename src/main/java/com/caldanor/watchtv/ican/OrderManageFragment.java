/*
 * Shows the user's program reservations as a vertical list, with a date header before each group
 * of entries on the same day. Expired reservations are purged from storage first, the inner
 * adapter loads the sorted reservation maps, and setScrollView inflates one row per entry straight
 * into a LinearLayout instead of a ListView. A cancel tap on a row removes that reservation from
 * storage and calls updateView, which reloads the list and rebuilds every row. An empty-state view
 * is shown whenever the list has no entries.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.CustomFileUtility;
import com.caldanor.watchtv.util.CustomTimeUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OrderManageFragment extends Fragment {

	/**
	 * Kept from onAttach and used for inflation, strings and toasts; it is null before the
	 * fragment is attached.
	 */
	Activity activity;
	private View contentView;
	private LinearLayout orderListLL;
	private MyYuyueListAdapter myYuyueListAdapter;
	private View tipNullView;

	@Override
	public void onAttach(Activity _activity) {
		activity = _activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.order_manage_fragment,
				container, false);
		initView();

		return contentView;
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		CustomFileUtility.getCustomFileUtility().removeAllYuyueOutOfDate();

		myYuyueListAdapter = new MyYuyueListAdapter(activity);
		orderListLL = (LinearLayout) contentView
				.findViewById(R.id.order_list_ll);
		tipNullView = contentView.findViewById(R.id.order_rl_tip_null);

		setScrollView();
		if (myYuyueListAdapter.getCount() == 0) {
			tipNullView.setVisibility(View.VISIBLE);
		} else {
			tipNullView.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private View getDateView(String dateString) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();
		String todayDateString = formatter.format(curDate);
		View v = inflater.inflate(R.layout.order_date_view, null);

		// endsWith also matches when the stored date is only the tail of today's yyyy-MM-dd
		// string, such as the month and day part.
		if (todayDateString.endsWith(dateString)) {
			TextView textView = (TextView) v.findViewById(R.id.order_date_text);
			textView.setBackgroundResource(R.drawable.order_date_today);

			ImageView imageView = (ImageView) v.findViewById(R.id.order_date_icon);
			imageView.setImageResource(R.drawable.order_date_icon_today);
		}

		int dateIndex = CustomTimeUtility.getCustomTimeUtility()
				.getDayIndexWithDate(dateString);
		String showDateString = CustomTimeUtility.getCustomTimeUtility()
				.getDateArray().get(dateIndex);
		if (showDateString != null && showDateString.length() > 0) {
			if (todayDateString.endsWith(dateString)) {
				showDateString = activity.getString(R.string.day_today);
			}
			showDateString += "   "
					+ CustomTimeUtility.getCustomTimeUtility()
							.getDateStrNoYearWithIndex(dateIndex);
			TextView textView = (TextView) v.findViewById(R.id.order_date_text);
			textView.setText(showDateString);
		}

		return v;
	}

	/**
	 * Clears and rebuilds the list on every call. The entries must already be ordered by date,
	 * since a header is added only when the date changes from the previous entry. For dates A, A,
	 * B the result is header A, entry, entry, header B, entry. The first header is added before
	 * the loop, and the loop starts with lastDateString equal to entry 0's date, so that date does
	 * not get a second header.
	 */
	private void setScrollView() {
		orderListLL.removeAllViews();
		if (myYuyueListAdapter.myYuyueArray.size() > 0) {
			String lastDateString = null;
			String dateString = ((HashMap<String, String>) myYuyueListAdapter
					.getItem(0)).get("date");
			orderListLL.addView(getDateView(dateString));
			lastDateString = dateString;
			for (int i = 0; i < myYuyueListAdapter.myYuyueArray.size(); i++) {
				String tempDateSting = ((HashMap<String, String>) myYuyueListAdapter
						.getItem(i)).get("date");
				if (!lastDateString.equalsIgnoreCase(tempDateSting)) {
					orderListLL.addView(getDateView(tempDateSting));
					lastDateString = tempDateSting;
				}
				// getView is passed a null convertView each time, so every row is freshly inflated
				// and none are reused.
				orderListLL.addView(myYuyueListAdapter.getView(i, null,
						orderListLL));
			}
		} else {
			tipNullView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Purges expired entries again and swaps the adapter's list for a freshly read one before
	 * rebuilding, so the rows always match storage.
	 */
	private void updateView() {
		CustomFileUtility.getCustomFileUtility().removeAllYuyueOutOfDate();

		ArrayList<HashMap<String, String>> yuyueArray = CustomFileUtility
				.getCustomFileUtility().getOrderedYuyueArray();
		myYuyueListAdapter.myYuyueArray = yuyueArray;
		setScrollView();
		if (myYuyueListAdapter.myYuyueArray.size() == 0) {
			tipNullView.setVisibility(View.VISIBLE);
		} else {
			tipNullView.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private class MyYuyueListAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> myYuyueArray;

		public MyYuyueListAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);

			myYuyueArray = CustomFileUtility.getCustomFileUtility()
					.getOrderedYuyueArray();
		}

		@Override
		public int getCount() {
			int count = 0;
			if (myYuyueArray != null) {
				count = myYuyueArray.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return myYuyueArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView channelNameTextView;
			TextView epgProgramTextView;
			TextView epgTimeTextView;
			View yuyueButton;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.order_list_item,
						parent, false);

				holder.channelNameTextView = (TextView) convertView
						.findViewById(R.id.textView_channel_name);
				holder.epgProgramTextView = (TextView) convertView
						.findViewById(R.id.textView_epg_program);
				holder.epgTimeTextView = (TextView) convertView
						.findViewById(R.id.textView_time);
				holder.yuyueButton = convertView
						.findViewById(R.id.order_cancel_rl);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final HashMap<String, String> map = (HashMap<String, String>) getItem(position);
			if (map != null) {
				holder.channelNameTextView.setText(map.get("channel_name"));
				holder.epgProgramTextView.setText(map.get("epg_program"));

				String dateString = map.get("epg_start_time");
				if (dateString != null) {
					holder.epgTimeTextView.setText(dateString);
					// 增加退订button
					holder.yuyueButton.setVisibility(View.VISIBLE);
					// The map is final so the click handler cancels the reservation for this row.
					// The handler reloads myYuyueArray, and updateView then reads storage again
					// and rebuilds all rows.
					holder.yuyueButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CustomFileUtility.getCustomFileUtility()
									.removeYuyueEPG(map.get("epg_id"));
							myYuyueArray = CustomFileUtility
									.getCustomFileUtility()
									.getOrderedYuyueArray();
							updateView();
							Toast.makeText(
									activity,
									activity.getString(R.string.program_detail_order_cancel)
											+ map.get("epg_program"),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			return convertView;
		}

	}
}
