/*
 * Builds a drop-down menu from the more_dialog layout and opens a screen when an entry is tapped.
 * The constructor inflates the view, findView wires the entry listeners, and then the PopupWindow
 * wraps that view. Every listener dismisses the popup before it starts its screen, so the menu
 * never stays open behind the new activity. Callers construct the object once and then call
 * showAsDropDown with an anchor view.
 */
package com.caldanor.watchtv.ican;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.caldanor.watchtv.R;

public class MorePopWindow {

	private PopupWindow popupWindow;
	private Context context;
	private View view;

	private RelativeLayout rl_search;
	private RelativeLayout rl_recommend;
	private RelativeLayout rl_reservation;
	private RelativeLayout rl_history;
	private RelativeLayout rl_follow;
	private RelativeLayout rl_qrcode;

	/**
	 * The context starts each target activity, so it must be able to launch activities; an
	 * Activity context works.
	 */
	public MorePopWindow(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.more_dialog, null);
		findView();
		// The listeners set up in findView read popupWindow only when clicked, so creating it
		// after findView is fine.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// On older Android versions a PopupWindow needs a background before a touch outside it or
		// the back key will close it; an empty bitmap drawable adds that background without any
		// image.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * The popup is shown first and then made focusable and outside-touchable; update() applies
	 * those flag changes to the window that is already showing.
	 */
	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	private void findView() {

		rl_search = (RelativeLayout) view.findViewById(R.id.more_relative_search);
		rl_recommend = (RelativeLayout) view
				.findViewById(R.id.more_relative_recommend);
		rl_reservation = (RelativeLayout) view
				.findViewById(R.id.more_relative_reservation);
		rl_history = (RelativeLayout) view.findViewById(R.id.more_relative_history);
		rl_qrcode = (RelativeLayout) view.findViewById(R.id.more_relative_qrcode);
		rl_follow = (RelativeLayout) view.findViewById(R.id.more_relative_follow);

		rl_follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(context, AttentionActivity.class);
				context.startActivity(intent);

			}
		});
		rl_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(context, SearchActivity.class);
				context.startActivity(intent);
			}
		});

		rl_recommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(context, HotRecomActivity.class);
				context.startActivity(intent);
			}
		});
		rl_reservation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(context, OrderManageActivity.class);
				context.startActivity(intent);
			}
		});
		rl_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(context, HistoryActivity.class);
				context.startActivity(intent);
			}
		});
		// The scan entry starts its activity through the static ChannelListActivity instance with
		// request code 0, unlike the others, so the scan result goes to that activity's
		// onActivityResult and not to this popup's context.
		rl_qrcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent openCameraIntent = new Intent(context,
						CaptureActivity.class);
			    ChannelListActivity.channelListActivity.startActivityForResult(openCameraIntent, 0);
			}
		});
	}
}
