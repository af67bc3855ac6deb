/*
 * Renders the settings menu rows from a list of maps. Each row takes its title from the map key
 * infoNames[1] and its icon from "icon_item", shown in the views viewIds[1] and viewIds[0]. The
 * selected row gets focus colours and "icon_focus" only on tablets. Row 2 shows a new-version
 * badge when MyApplication reports one.
 */
package com.caldanor.watchtv.personality;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalityAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;
	/**
	 * Starts at 0, so on a tablet the first row is highlighted until setSelectIndex is called. The
	 * caller must call notifyDataSetChanged to redraw.
	 */
	private int selectedIndex = 0;

	private int layoutId;
	private String[] infoNames;
	private int[] viewIds;

	public int getSelectIndex() {
		return selectedIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectedIndex = selectIndex;
	}

	private ArrayList<HashMap<String, Object>> arrayList;

	public PersonalityAdapter(Activity activity, final ArrayList<HashMap<String, Object>> list, int layoutId,
			String[] infoNames, int[] viewIds) {

		this.activity = activity;
		this.arrayList = list;
		this.layoutId = layoutId;
		this.infoNames = infoNames;
		this.viewIds = viewIds;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Recycled rows keep their previous look, which is why both branches below reset the
		// background, colour, icon and badge visibility every time.
		if (convertView == null)
			vi = inflater.inflate(layoutId, parent, false);

		TextView title = (TextView) vi.findViewById(viewIds[1]);
		ImageView thumb_image = (ImageView) vi.findViewById(viewIds[0]);
		HashMap<String, Object> hm = arrayList.get(position);

		title.setText(hm.get(infoNames[1]).toString());

		// The values under the icon keys must be Integer resource ids, or the cast throws.
		thumb_image.setImageResource((Integer) hm.get("icon_item"));

		if (position == selectedIndex && MyApplication.isTablet()) {
			title.setTextColor(activity.getResources().getColor(R.color.personality_listview_color_focus));
			thumb_image.setImageResource((Integer) hm.get("icon_focus"));
			vi.setBackgroundResource((R.drawable.personality_listview_selected));
		} else {
			vi.setBackgroundResource(0);
			title.setTextColor(activity.getResources().getColor(R.color.personality_listview_color));
			thumb_image.setImageResource((Integer) hm.get("icon_item"));
		}
		ImageView personality_update_new = (ImageView) vi.findViewById(R.id.personality_update_new);
		// Position 2 is fixed here, so the badge goes on whichever row is third in the list.
		if (MyApplication.getHasNewVersion() && position == 2) {
			personality_update_new.setVisibility(View.VISIBLE);
		} else {
			personality_update_new.setVisibility(View.GONE);
		}
		return vi;
	}

}
