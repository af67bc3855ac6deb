/*
 * Shows the personal-settings menu inside the shell of WatchTVMainAbstractActivity.
 * createRightView supplies activity_personality as the content, and onCreate prepares update
 * support, then looks up and wires the views. Item clicks in the list fragment open the matching
 * screen or start a version check. A long press on the title opens the server-prefix dialog.
 */
package com.caldanor.watchtv.personality;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.WatchTVMainAbstractActivity;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.UpdateVersionTask;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.caldanor.watchtv.util.Utils;

public class PersonalityActivity extends WatchTVMainAbstractActivity {

	Fragment fragment = null;
	private View backButtonView;
	private TextView textView_title_name;
	/**
	 * 显示fragment 设置不同内容
	 */
	PersonnalityFragment listFragment;

	@Override
	protected ViewGroup createRightView() {
		// Inflated with a null parent, so MATCH_PARENT layout params are set explicitly before the
		// base class places it.
		ViewGroup mainView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_personality, null);
		mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return mainView;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化升级控件
		UpdateUtil.init(this);
		// findView must run before setListen, which attaches a listener to textView_title_name.
		findView();
		setListen();
	}

	private void setListen() {
		// The fragment is found by id in the inflated layout, so the content view must already be
		// in place.
		listFragment = (PersonnalityFragment) getSupportFragmentManager()
				.findFragmentById(R.id.personality_lv_fragment);
		listFragment.setListViewOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is updated and redrawn before the switch, so the highlight moves
				// even when the click only starts a task.
				listFragment.getAdapter().setSelectIndex(position);
				listFragment.getAdapter().notifyDataSetChanged();
				switch (position) {
				case 0:
					startActivity(new Intent(PersonalityActivity.this, SettingActivity.class));
					break;
				case 1:
					startActivity(new Intent(PersonalityActivity.this, FeedbackActivity.class));
					break;
				case 2:
					UpdateVersionTask task = new UpdateVersionTask(PersonalityActivity.this, 2);
					// The request URL comes from a format string resource. It is filled with the
					// server prefix, the app version code, the fixed arguments "1", "common" and
					// "0", then the MAC address and user name. UpdateVersionTask gets 2 as its
					// second argument.
					task.execute(getResources().getString(R.string.STB_GET_UPDATE_VERSION,
							Constant.getServer_url_header(), Utils.getVersionCode(PersonalityActivity.this), "1",
							"common", "0", UserInfoUtil.getLocalMacAddress(), UserInfoUtil.getUserName()));
					break;
				case 3:
					startActivity(new Intent(PersonalityActivity.this, AboutActivity.class));
					break;
				case 4:
					startActivity(new Intent(PersonalityActivity.this, UseInstructionAct.class));
					break;
				}
			}
		});
		textView_title_name.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				DataServerUtil.setDataServer(PersonalityActivity.this);
				return false;
			}
		});
	}

	

	private void findView() {
		backButtonView = findViewById(R.id.relativeLayout_title_left_button);
		backButtonView.setOnClickListener(showLeftViewOnClickLisener);
		textView_title_name = (TextView) findViewById(R.id.textView_title_name);
	}

}
