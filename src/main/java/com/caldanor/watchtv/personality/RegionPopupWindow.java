/*
 * Shows region selection as a full-screen, transparent, focusable popup that hosts a
 * RegionSelectView. The popup passes a handler into that view and closes itself when the view
 * reports success or cancel. The type chooses the layout and is passed on to the view.
 */
package com.caldanor.watchtv.personality;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.caldanor.watchtv.R;

public class RegionPopupWindow extends PopupWindow {
	private int type = 0;
	private Activity activity;
	private View contentView;
	public RegionPopupWindow(Context context) {
		this(context, 0);
	}
	
	@SuppressLint("HandlerLeak")
	public RegionPopupWindow(Context context, int type) {
		super();
		this.type = type;
		// The context must be an Activity; any other Context throws ClassCastException here.
		activity = (Activity) context;

		// The handler is handed to RegionSelectView, so it must exist before initView.
		// STATESUCCESS and STATECANCEL both close the popup; other values are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == RegionSelectView.STATESUCCESS) {
					dismiss();
				} else if (msg.what == RegionSelectView.STATECANCEL) {
					dismiss();
				}
			}
		};
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		// TYPEPADSET uses the settings layout; every other value, including the default 0, uses
		// the plain one.
		if (type == RegionSelectView.TYPEPADSET) {
			contentView = mLayoutInflater.inflate(
					R.layout.region_popupwindow_set, null);
		} else {
			contentView = mLayoutInflater.inflate(R.layout.region_popupwindow,
					null);
		}
		// The listener sits on the root view, so v is always contentView: taps on the background
		// close the popup unless the root's id is order_rl_tip_null.
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.order_rl_tip_null:
					break;
				default:
					dismiss();
				}
			}
		});
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// A non-null background is what lets a PopupWindow react to the back key and outside
		// touches on older platform versions.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Focusable lets the popup take key events, including back, away from the activity.
		this.setFocusable(true);
		dismiss();//初始为隐藏状态
		initView();

	}

	// 初始化控件
	private void initView() {
		RelativeLayout  rLayout=(RelativeLayout) contentView.findViewById(R.id.relativeLayout_region);
		 // The view is not stored; the popup only hears from it through handler messages.
		 new RegionSelectView(activity, rLayout, handler, type);
	}

	Handler handler;

}
