/*
 * Hosts the channel browsing screen: a channel list pane beside a content pane that switches
 * between hot recommendations and one channel's program guide. onCreate must run its steps in
 * order. Receivers are registered, the shared current type is reset to all channels and the views
 * are wired. Then the adapter and its two click routes are built before the list fragment is shown
 * with it. The static currentType is read and changed by the channel type broadcast and by the
 * region popup, and both reload the list fragment with it. A top bar routes to search, follow,
 * history, reservations and a QR scan whose result is offered as a link to open.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.tve.ChannelTypeEntity;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.personality.RegionPopupWindow;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.util.LogUtil;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

import java.util.HashMap;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class ChannelListHDActivity extends FragmentActivity implements
		View.OnClickListener {
	
	// Shared by the channel type receiver, which overwrites its fields in place, and by the region
	// popup, which reloads the list with it; onCreate resets it to all channels each time an
	// instance is created.
	private static ChannelTypeEntity currentType = null;
	// One adapter serves the list fragment and both item click routes; its listeners read rows
	// back by index as maps.
	ChannelListHDAdapter adapter;
	// Set to the newest instance in onCreate and used as the Context for the adapter, the type
	// drop-down and the empty-history toast.
	public static Activity channelListActivity;

	private TextView textView_channel_name;
	private View areaSelectView;
	private TextView areaSelectTextView;
	// Created in showChannelListFragment and then reused; the region popup's dismiss handler calls
	// it directly, so it must exist before that popup can close.
	private ChannelListFragment channelListFragment;
	EPGFragment epgFragment;
	// 热门推荐界面
	HotRecomFragment hotrecomFragment;
	OrderPopupWindow orderPopupWindow;// 预约管理pop
	// 最近一次按返回键的时间
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_list);
		channelListActivity = this;
		registerBroadcastReceiver();
		// A fresh entity on each creation, so a type chosen by broadcast in an earlier instance
		// does not carry over.
		currentType = new ChannelTypeEntity();// 默认查询所有频道
		currentType.setTypeID(ChannelTypePopMenu.ALLCHANNELONSERVERID);
		currentType.setTypeName(getString(R.string.channel_type_all));
		initView();

		// Created with null data and handed to the list fragment below.
		adapter = new ChannelListHDAdapter(channelListActivity, null);
		adapter.setOnChannelClickListener(new ChannelListHDAdapter.ChannelListOnChannelClickListener() {
			@Override
			public void onChannelListItemClick(int index) {
				// Each row is a map; its "id" and "name" entries pick the channel whose guide
				// replaces the content pane.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) adapter
						.getItem(index);
				showEPGFragment((String) map.get("id"),
						(String) map.get("name"));
			}
		});
		adapter.setOnProgramClickListener(new ChannelListHDAdapter.ChannelListOnProgramClickListener() {
			@Override
			public void onChannelListItemClick(int index) {
				// The row's "currentEpg" map describes the program on air, and its program_id
				// decides whether a detail screen opens.
				@SuppressWarnings("unchecked")
				HashMap<String, String> currentPlayMap = (HashMap<String, String>) ((HashMap<String, Object>) adapter
						.getItem(index)).get("currentEpg");
				String currentPlayProgramStr = currentPlayMap.get("program");
				String currentPlayProgramId = currentPlayMap.get("program_id");
				String epgId = currentPlayMap.get("id");
				Intent intent = new Intent(ChannelListHDActivity.this, ProgramDetailActivity.class);
				intent.putExtra("programID", currentPlayProgramId);
				intent.putExtra("programName",currentPlayProgramStr);
				intent.putExtra("epgID", epgId);
				// A null or empty program_id makes the tap do nothing, and the intent built above
				// is dropped.
				if(currentPlayProgramId != null && currentPlayProgramId.length() > 0){
					// 有节目ID时才打开节目详情
					startActivity(intent);
				}
			}
		});
		// The list goes into its own container first, then the content pane is filled with hot
		// recommendations, which is what the screen shows on entry.
		showChannelListFragment(currentType, adapter);
		// 第一次进入加载热门推荐
		showHotRecom();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items added.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 区域
		setRegionView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBroadcastReceiver();
	}

	// 设置地区
	private void setRegionView() {
		// A null name, or one equal to "" ignoring case, shows the not-selected text instead.
		String regionName = RegionSelectHelper.getReginName();
		if (regionName != null && !regionName.equalsIgnoreCase("")) {
			areaSelectTextView.setText(regionName);
		} else {
			areaSelectTextView.setText(getString(R.string.region_not_select));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(LogUtil.makeLogTag(getClass()),"onKeyDown" + keyCode);
		boolean value;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit. Because exitTime starts at 0, the first press
			// always takes this branch: pressed at t it shows the tip and stores t. A second press
			// at t+1500 exits; at t+2500 it shows the tip again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.public_exit_tip) , Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				// Records a manual logout ("0") before finishing, then System.exit ends the whole
				// process, not just this activity.
				UserActionCollection.recordLoginOrLogout("0");// 手动退出
				finish();
				System.exit(0);
			}
			// The back event is consumed either way, so the default finish never runs; other keys
			// fall through to the superclass.
			value = true;
		}else{
			value =  super.onKeyDown(keyCode, event);
		}
		return value;
	}
	
	protected void initView() {
		this.findViewById(R.id.top_bar_home).setOnClickListener(this);
		this.findViewById(R.id.top_bar_search).setOnClickListener(this);
		this.findViewById(R.id.top_bar_reservation).setOnClickListener(this);
		this.findViewById(R.id.top_bar_history).setOnClickListener(this);
		this.findViewById(R.id.top_bar_qrcode).setOnClickListener(this);
		this.findViewById(R.id.top_bar_follow).setOnClickListener(this);
		textView_channel_name = (TextView) findViewById(R.id.textView_channel_name);
		textView_channel_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 频道分类pop下拉
				ChannelTypePopMenu popMenu = new ChannelTypePopMenu(
						channelListActivity);
				popMenu.showAsDropDown(findViewById(R.id.textView_channel_name));

				// The arrow beside the type name switches to its down drawable when the drop-down
				// opens.
				findViewById(R.id.channel_list_type_select_iv)
						.setBackgroundResource(R.drawable.iv_channel_name_down);
			}
		});

		// 地区切换
		areaSelectView = findViewById(R.id.relativeLayout_area_select);
		areaSelectTextView = (TextView) findViewById(R.id.textView_area_select);

		// 选择区域
		areaSelectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//手动设置时，检查是否已经连接上机顶盒，如果已经连接上机顶盒，则不允许手动设置地区
				if(!STBConnectHelper.isBoxConnected()){
					RegionPopupWindow regionPopupWindow = new RegionPopupWindow(
							ChannelListHDActivity.this, 1);
					regionPopupWindow.showAtLocation(
							(View) findViewById(R.id.relativeLayout_title_bar),
							Gravity.BOTTOM, 0, 0);
					regionPopupWindow
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
	
								@Override
								public void onDismiss() {
									// On dismiss, whether or not a region was picked, the label is
									// refreshed and the list reloads with the current type.
									setRegionView();
									//区域变化，重新加载频道列表
									channelListFragment.loadData(currentType);
								}
							});
				}
			}
		});

	}

	/**
	 * 
	 * @param type
	 *            当前选中的分类
	 * @param adapter
	 */
	private void showChannelListFragment(ChannelTypeEntity type,
			ChannelListHDAdapter adapter) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// Both callers reach here only while channelListFragment is null, so the arguments are
		// always set on a new instance.
		if (channelListFragment == null) {
			channelListFragment = new ChannelListFragment();
		}
		Bundle args = new Bundle();
		args.putString("typeId", type.getTypeID());
		args.putString("typeName", type.getTypeName());
		channelListFragment.setArguments(args);
		channelListFragment.setAdapter(adapter);
		ft.replace(R.id.fragment_channellist, channelListFragment,
				"CHANNELLIST");
		// commitAllowingStateLoss lets the replace go through even after state is saved, at the
		// cost of the change being lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	public void showHotRecom() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		if (hotrecomFragment != null) {
			// A reused instance is told to reload, since it is being shown again. If it is still
			// in the pane, that is all: replacing a fragment by itself would remove it.
			hotrecomFragment.loadHotRecmondData();
			if (hotrecomFragment.isAdded())
				return;
		} else {
			hotrecomFragment = new HotRecomFragment();
		}
		// Hot recommendations and the program guide share the fragment_channelList pane, which is
		// separate from the fragment_channellist list pane, so showing one replaces the other.
		ft.replace(R.id.fragment_channelList, hotrecomFragment,
				"HOTRECOM");
		// An exception from commit, such as the IllegalStateException raised once state is saved,
		// is swallowed, and the pane keeps its current fragment.
		try {
			ft.commit();
		} catch (Exception e) {
		}
	}

	public void showEPGFragment(String channelId, String channelName) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// One guide fragment is reused for every channel tap.
		if (epgFragment == null) {
			epgFragment = new EPGFragment();
		}
		epgFragment.setChannelInfo(channelId, channelName);
		// Still in the pane, it has reloaded for the new channel: replacing it by itself would remove it.
		if (epgFragment.isAdded())
			return;
		ft.replace(R.id.fragment_channelList, epgFragment,
				"EPG");
		try {
			ft.commit();
		} catch (Exception e) {
		}
	}

	UIdataReceiver channelTypeDidReceiver = null;
	private LocationDidChangeBroadcastReceive locationDidChangeBroadcastReceive;

	private void registerBroadcastReceiver() {
		// The null guards register each receiver once, and unregisterBroadcastReceiver nulls the
		// fields so a later register would create new ones.
		if (channelTypeDidReceiver == null) {
			channelTypeDidReceiver = new UIdataReceiver();
			IntentFilter filter = new IntentFilter(
					"com.stb.action.channel_type");
			registerReceiver(channelTypeDidReceiver, filter);
		}
		
		if (locationDidChangeBroadcastReceive == null) {
			locationDidChangeBroadcastReceive = new LocationDidChangeBroadcastReceive();
			IntentFilter filter = new IntentFilter(
					"KEY_REGION_DID_CHANGE_BROADCAST");
			// A failure here is printed rather than thrown, so onCreate carries on.
			try {
				registerReceiver(locationDidChangeBroadcastReceive,filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
	private void unregisterBroadcastReceiver() {
		if (channelTypeDidReceiver != null) {
			unregisterReceiver(channelTypeDidReceiver);
			channelTypeDidReceiver = null;
		}
		
		if (locationDidChangeBroadcastReceive != null) {
			unregisterReceiver(locationDidChangeBroadcastReceive);
			locationDidChangeBroadcastReceive = null;
		}
	}
	
    private class LocationDidChangeBroadcastReceive extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// A region change broadcast refreshes the label and the recommendations but not the
    		// channel list, which reloads only when the region popup closes.
    		setRegionView();
    		showHotRecom();
        }
    }
	
	
	class UIdataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.stb.action.channel_type")) {
				// The broadcast's icon, id and name extras overwrite the shared currentType in
				// place rather than replacing the object.
				currentType.setTypeIcon(intent.getStringExtra("icon"));
				currentType.setTypeID(intent.getStringExtra("id"));
				currentType.setTypeName(intent.getStringExtra("name"));
				textView_channel_name.setText(currentType.getTypeName());
				// The list fragment normally exists from onCreate, so the usual path reloads it
				// with the changed type.
				if (channelListFragment == null) {
					showChannelListFragment(currentType, adapter);
				} else {
					channelListFragment.loadData(currentType);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在对话框中显示）
		if (resultCode == RESULT_OK) {
			final String scanResult = data.getExtras().getString("result");

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.tip_qr_openurl));
			dialog.setMessage(scanResult);
			dialog.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// 跳转
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							// The scanned text is parsed as a URI and handed to whichever app
							// handles ACTION_VIEW for it.
							Uri content_url = Uri.parse(scanResult);
							intent.setData(content_url);
							startActivity(intent);
							arg0.dismiss();
						}
					});

			dialog.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
			dialog.create().show();

			LogUtil.logInfo(getClass(), scanResult);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_home:// 显示首页
			showHotRecom();
			break;
		case R.id.top_bar_search:// 显示搜索
			// CLEAR_TOP returns to a search screen already in the task and closes those above it,
			// rather than stacking another.
			Intent searchIntent = new Intent(this, SearchActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(searchIntent);
			break;
		case R.id.top_bar_follow:// 显示关注
			Intent attentionIntent = new Intent(this, AttentionActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(attentionIntent);
			break;
		case R.id.top_bar_reservation:// 显示预约
			// The popup is built once and reused; each open also re-initialises an order manage
			// fragment if one is found by id.
			if (orderPopupWindow == null) {
				orderPopupWindow = new OrderPopupWindow(this);
			}
			orderPopupWindow.showAtLocation(
					(View) findViewById(R.id.relativeLayout_title_bar),
					Gravity.BOTTOM, 0, 0);
			OrderManageFragment orderFragment = (OrderManageFragment)this.getSupportFragmentManager().findFragmentById(R.id.fragment_order_manage);
			if (orderFragment != null) {
				orderFragment.initView();
			}
			break;
		case R.id.top_bar_history:// 显示历史
			// The history entries are joined only to test whether any text remains. Example: ["",
			// "a", ""] joins to ",a,,", the collapse gives ",a," and the lead strip gives "a,", so
			// the history screen opens. ["", ""] becomes ",," then "," then "", and only the toast
			// appears.
			String[] lists = SharedPreferenceUtil.getHistoryStringArray();
			String str = "";
			for (int i = 0; i < lists.length; i++) {
				str += lists[i] + ",";
			}
			str = str.replaceAll(",,", ",");
			if (str.startsWith(",")) {
				str = str.substring(1, str.length());
			}

			if (str.length() == 0) {
				Toast.makeText(channelListActivity,
						getString(R.string.tip_no_history), Toast.LENGTH_SHORT)
						.show();
				break;
			}

			Intent historyIntent = new Intent(this, HistoryActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(historyIntent);

			break;

		case R.id.top_bar_qrcode:
			Intent openCameraIntent = new Intent(this, CaptureActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0; the scanned text comes back through onActivityResult.
			startActivityForResult(openCameraIntent, 0);
			break;
		default:
			break;
		}
	}

}
