/*
 * Builds the side menu: eight candidate entries kept in parallel name, icon and focus-icon arrays,
 * filtered by setsOpen into a list of maps that PersonalityAdapter shows. Names come from string
 * resources in onCreateView, once the fragment has a context. The host activity attaches its click
 * handler with setListViewOnItemClickListener and marks the selection through getAdapter.
 */
package com.caldanor.watchtv.personality;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldanor.watchtv.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonnalityFragment extends Fragment {
	private ListView lv_personality;
	private ArrayList<HashMap<String, Object>> lv_item;
	private String[] setNames;
	/**
	 * Every array here is indexed by the same entry number and must keep at least the length of
	 * setIconIds, which drives the loop.
	 */
	private int[] setIconIds = { R.drawable.personality_icon_setting,
			R.drawable.personality_icon_help,
			R.drawable.personality_icon_update_stb,
			R.drawable.personality_icon_suggest,
			R.drawable.personality_icon_share,
			R.drawable.personality_icon_update,
			R.drawable.personality_icon_about,
			R.drawable.personality_icon_instruction
	};
	private int[] setIconFocusIds = {
			R.drawable.personality_icon_setting_focus,
			R.drawable.personality_icon_help_focus,
			R.drawable.personality_icon_update_stb_focus,
			R.drawable.personality_icon_suggest_focus,
			R.drawable.personality_icon_share_focus,
			R.drawable.personality_icon_update_focus,
			R.drawable.personality_icon_about_focus,
			R.drawable.personality_icon_instruction_focus
	};
	/**
	 * show this item or not
	 */
	private boolean[] setsOpen = { true, false, false, true, false, true, true,
			true };
	PersonalityAdapter adapter;

	public PersonnalityFragment() {

	}

	/**
	 * lv_personality is only set in onCreateView, so calling this earlier fails on a null list.
	 */
	public void setListViewOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		lv_personality.setOnItemClickListener(itemClickListener);
	}
	/**
	 * Null until onCreateView has run initListView.
	 */
	public PersonalityAdapter getAdapter() {
		return adapter;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personality_fragment, container,
				false);

		setNames = new String[8];
		setNames[0] = getString(R.string.settings_set);
		setNames[1] = getString(R.string.settings_helper);
		setNames[2] = getString(R.string.settings_stb_update);
		setNames[3] = getString(R.string.settings_suggest);
		setNames[4] = getString(R.string.settings_share);
		setNames[5] = getString(R.string.settings_update);
		setNames[6] = getString(R.string.settings_about);
		setNames[7] = getString(R.string.settings_instruction);
		findView(view);
		initListView();
		return view;
	}

	private void findView(View view) {
		lv_personality = (ListView) view.findViewById(R.id.lv_personality);
	}

	private void initListView() {
		lv_item = new ArrayList<HashMap<String, Object>>();
		int i = 0;
		// i is bumped on every pass, hidden or not, so it always equals j. With the flags true at
		// 0, 3, 5, 6 and 7, the list rows 0 to 4 become settings, suggest, update, about and
		// instruction.
		for (int j = 0; j < setIconIds.length; j++) {
			if (setsOpen[j]) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("icon_item", setIconIds[i]);
				map.put("text_item", setNames[i]);
				// icon_focus is stored in each map but is not among the keys bound below.
				map.put("icon_focus", setIconFocusIds[i]);
				lv_item.add(map);
			}
			i++;
		}

		adapter = new PersonalityAdapter(getActivity(), lv_item,
				R.layout.personality_listview_item,// xml实现
				new String[] { "icon_item", "text_item" }, new int[] {
						R.id.personality_icon_item, R.id.personality_text_item });
		lv_personality.setAdapter(adapter);
	}

}
