/*
 * Full-screen, transparent, focusable popup built from the order_popup_window layout that closes
 * when its content is tapped. The single click listener sits on the root view, so the view it
 * receives is always that root.
 */
package com.caldanor.watchtv.ican;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.caldanor.watchtv.R;

/***
 * 预定节目的弹出悬浮窗
 */
public class OrderPopupWindow extends PopupWindow {

	Context context;
	private RelativeLayout contentView;

	public OrderPopupWindow(Context context) {
		super(context);
		this.context = context;

		contentView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.order_popup_window, null);
		
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The switch tests the root's own id. If the root has the order_rl_tip_null id, a
				// tap does nothing; any other id dismisses the popup.
				switch (view.getId()) {
				case R.id.order_rl_tip_null:
					break;
				default:
					dismiss();
					break;
				}
			}
		});
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setFocusable(true);
		dismiss();
	}
}
