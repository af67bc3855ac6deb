/*
 * Lists the user's viewing history through ChannelListFragment, using a channel type with id "-1".
 * It lets the user enter a delete mode to select rows, select all, delete or cancel. Tablets get
 * landscape, their own adapter and a right pane. That pane shows hot recommendations and switches
 * to a channel's guide, or to a program detail screen, when a row is tapped. Phones use portrait
 * and the adapter the fragment creates, which onClick fetches from the fragment again.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.caldanor.tve.ChannelTypeEntity;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;

import java.util.HashMap;

/**
 * 显示用户观看历史的页面
 */

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class HistoryActivity extends FragmentActivity implements View.OnClickListener {
	// Static reference to the most recently created instance, used as the context for the tablet
	// adapter and for the delete toast.
	public static Activity historyActivity;
	private ChannelListFragment channelListFragment;
	private LinearLayout historyDelLL;

	// Rebuilt in every onCreate as the history type and reused to reload the list after a delete.
	private static ChannelTypeEntity currentType = null;
	// Only created on tablets. On phones it stays null and iAdapter is used instead.
	ChannelListHDAdapter adapter;
	/** 非平板时使用的适配器 */
	ChannelListAbstractAdapter iAdapter;
	private boolean delSelectAllFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_history);
		historyActivity = this;
		if (MyApplication.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		initView();
		if (MyApplication.isTablet()) {
			adapter = new ChannelListHDAdapter(
					historyActivity, null);
			adapter.setOnChannelClickListener(new ChannelListHDAdapter.ChannelListOnChannelClickListener() {

				@Override
				public void onChannelListItemClick(int position) {
					// Each row is a map whose "id" and "name" entries pick the channel whose guide
					// is shown in the right pane.
					HashMap<String, Object> thisChannelMap = (HashMap<String, Object>) adapter
							.getItem(position);
					showEPGFragment((String) thisChannelMap.get("id"),
							(String) thisChannelMap.get("name"));
				}
			});
			adapter.setOnProgramClickListener(new ChannelListHDAdapter.ChannelListOnProgramClickListener() {

				@Override
				public void onChannelListItemClick(int position) {
					HashMap<String, Object> thisChannelMap = (HashMap<String, Object>) adapter
							.getItem(position);

					// The row's "currentEpg" map supplies the program id, name and guide id.
					// Program detail opens only when program_id is present and non-empty, so a tap
					// does nothing otherwise.
					HashMap<String, String> currentPlayMap = (HashMap<String, String>) thisChannelMap
							.get("currentEpg");
					String currentPlayProgramStr = currentPlayMap
							.get("program");
					String currentPlayProgramId = currentPlayMap
							.get("program_id");
					String epgId = currentPlayMap.get("id");
					Intent intent = new Intent(HistoryActivity.this,
							ProgramDetailActivity.class);
					intent.putExtra("programID", currentPlayProgramId);
					intent.putExtra("programName", currentPlayProgramStr);
					intent.putExtra("epgID", epgId);
					if (null != currentPlayProgramId
							&& currentPlayProgramId.length() > 0) {
						startActivity(intent);
					}
				}
			});
		}
		currentType = new ChannelTypeEntity();
		currentType.setTypeID("-1");
		currentType.setTypeName(getString(R.string.channel_type_history));
		// On phones the adapter passed here is still null, but showChannelListFragment only uses
		// that parameter on tablets.
		this.showChannelListFragment(currentType, adapter);
		if (MyApplication.isTablet()) {
			// The tablet right pane starts with hot recommendations, which the first
			// showEPGFragment call replaces.
			setFragment(new HotRecomFragment());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back on key-down finishes the activity directly, without consulting any fragment back
		// stack.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * 初始化选项数据
	 */
	protected void initView() {
		findViewById(R.id.history_top_bar_delete).setOnClickListener(this);
		findViewById(R.id.history_del_button_cancel).setOnClickListener(this);
		findViewById(R.id.history_del_button_del).setOnClickListener(this);
		findViewById(R.id.history_del_button_select_all).setOnClickListener(this);
		findViewById(R.id.relativeLayout_title_left_button).setOnClickListener(this);
		historyDelLL = (LinearLayout) findViewById(R.id.history_delete_ll);
	}

	/**
	 * 显示ChannelListFragment
	 * 
	 * @param type
	 * @param adapter
	 */
	private void showChannelListFragment(ChannelTypeEntity type, final ChannelListHDAdapter adapter) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction trx = fm.beginTransaction();
		if (channelListFragment == null) {
			channelListFragment = new ChannelListFragment();
		}

		Bundle args = new Bundle();
		args.putString("typeId", type.getTypeID());
		args.putString("typeName", type.getTypeName());
		// Arguments are set on every call so the fragment gets the type id and name that the
		// current call passes.
		channelListFragment.setArguments(args);
		if (MyApplication.isTablet()) {
			channelListFragment.setAdapter(adapter);
		} else {
			// Phones read back the adapter the fragment owns, so delete-mode calls act on the same
			// adapter the list shows.
			iAdapter = channelListFragment.getAdapter();
		}
		trx.replace(R.id.fragment_channellist, channelListFragment, "CHANNELLIST");
		// commitAllowingStateLoss doesn't throw if the activity state was already saved, though
		// the change may then be lost on restore.
		trx.commitAllowingStateLoss();
	}

	/**
	 * 显示EPGFragment
	 * 
	 * @param channelId
	 *            频道ID
	 * @param name
	 *            频道名称
	 */
	public void showEPGFragment(String channelId, String name) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction trx = fm.beginTransaction();

		EPGFragment epgFragment = (EPGFragment) getSupportFragmentManager().findFragmentByTag("EPG");
		// An existing "EPG" fragment is only updated in place, and the commit carries an empty
		// transaction. Otherwise the new fragment replaces whatever occupies history_fragment.
		if (epgFragment != null) {
			epgFragment.setChannelInfo(channelId, name);
		} else {
			epgFragment = new EPGFragment();
			epgFragment.setChannelInfo(channelId, name);
			trx.replace(R.id.history_fragment, epgFragment, "EPG");
		}
		trx.commitAllowingStateLoss();
	}

	private void setFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.history_fragment, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_title_left_button:
			this.finish();
			// The activity is already finishing; restoring the delete button only resets the view
			// state until it closes.
			findViewById(R.id.history_top_bar_delete).setVisibility(View.VISIBLE);
			break;
		case R.id.history_top_bar_delete:
			if (MyApplication.isTablet()) {
				// Delete mode switches the adapter to TYPEDELETE and invalidates it, then hides
				// the top-bar button and shows the bottom bar of cancel, delete and select-all.
				adapter.setType(ChannelListHDAdapter.TYPEDELETE);
				adapter.notifyDataSetInvalidated();
			} else {
				iAdapter = channelListFragment.getAdapter();
				iAdapter.setType(ChannelListHDAdapter.TYPEDELETE);
				iAdapter.notifyDataSetInvalidated();
			}
			findViewById(R.id.history_top_bar_delete).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.history_del_button_cancel)).setTextColor(getResources().getColor(
					R.color.attention_btn_text_select));
			((Button) findViewById(R.id.history_del_button_del)).setTextColor(getResources().getColor(
					R.color.attention_btn_text_select));
			((Button) findViewById(R.id.history_del_button_select_all)).setTextColor(getResources().getColor(
					R.color.attention_btn_text_select));
			historyDelLL.setVisibility(View.VISIBLE);
			break;
		case R.id.history_del_button_select_all:
			// Select-all keeps the adapter in delete mode and passes the flag, which stays true
			// until cancel resets it.
			delSelectAllFlag = true;
			if (MyApplication.isTablet()) {
				adapter.setType(ChannelListHDAdapter.TYPEDELETE);
				adapter.setDeleteFlag(delSelectAllFlag);
				adapter.notifyDataSetInvalidated();
			} else {
				iAdapter = channelListFragment.getAdapter();
				iAdapter.setType(ChannelListHDAdapter.TYPEDELETE);
				iAdapter.setDeleteFlag(delSelectAllFlag);
				iAdapter.notifyDataSetInvalidated();
			}
			break;
		case R.id.history_del_button_del:
			boolean ret = false;
			if (MyApplication.isTablet()) {
				// deleteSelect reports whether anything was removed. Only then is the list
				// reloaded with the history type and a success toast shown; either way the top-bar
				// delete button is shown again.
				ret = adapter.deleteSelect();
			} else {
				ret = iAdapter.deleteSelect();
			}
			if (ret) {
				if (MyApplication.isTablet()) {
					adapter.setType(ChannelListHDAdapter.TYPEDELETE);
				} else {
					iAdapter.setType(ChannelListHDAdapter.TYPEDELETE);
				}
				channelListFragment.loadData(currentType);
				Toast.makeText(historyActivity, historyActivity.getString(R.string.history_delete_success), Toast.LENGTH_SHORT)
						.show();
			}
			findViewById(R.id.history_top_bar_delete).setVisibility(View.VISIBLE);
			break;
		case R.id.history_del_button_cancel:
			if (MyApplication.isTablet()) {
				// Cancel returns the adapter to TYPENORMAL, hides the bottom bar and clears the
				// select-all flag.
				adapter.setType(ChannelListHDAdapter.TYPENORMAL);
				adapter.notifyDataSetInvalidated();
			} else {
				iAdapter = channelListFragment.getAdapter();
				iAdapter.setType(ChannelListHDAdapter.TYPENORMAL);
				iAdapter.notifyDataSetInvalidated();
			}
			findViewById(R.id.history_top_bar_delete).setVisibility(View.VISIBLE);
			historyDelLL.setVisibility(View.GONE);
			delSelectAllFlag = false;
			break;
		default:
			break;
		}
	}
}
