/*
 * Shows the live-TV channel list screen: the title bar, a ChannelListFragment holding the channels
 * of the selected type, and dialogs for reservation alerts and scanned QR results. onCreate sets
 * the type to all channels and registers two broadcast receivers. It then starts the set-top-box
 * connection or, if already connected, shows any pending reservation alert, and attaches the
 * fragment. A type-change broadcast rewrites the shared currentType and reloads the fragment. A
 * channel-list broadcast re-runs the reservation alert check, and onDestroy unregisters both
 * receivers.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.tve.ChannelTypeEntity;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.WatchTVMainAbstractActivity;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.LogUtil;
import com.caldanor.watchtv.util.UpdateVersionTask;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.caldanor.watchtv.util.Utils;

/**
 * 
 * ChannelListActivity.java. 生活TV频道列表界面,并与EPGListActivity相符合
 * 
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class ChannelListActivity extends WatchTVMainAbstractActivity {

	// Set in onCreate and never cleared here; the pop menus opened from the title bar take it as
	// their context.
	public static Activity channelListActivity = null;

	// Time of the last back press that showed the exit tip; starting at 0 means the first press
	// always shows the tip.
	private long exitTime = 0;

	private View showIndexView;

	// Static, so every instance shares one selected type; UIdataReceiver changes it in place, and
	// onResume reloads the fragment from it.
	private static ChannelTypeEntity currentType = null;
	private ChannelListFragment channelListFragment;

	private TextView textView_channel_name;
	UIdataReceiver channelTypeDidReceiver = null; // 频道类型广播接收器
	private ChannelListBroadcastReveiver channelListBoradcastReveiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channelListActivity = this;
		// registerBroadcastReceiver skips any receiver that already exists, and onDestroy undoes
		// both registrations.
		registerBroadcastReceiver();
		currentType = new ChannelTypeEntity();
		currentType.setTypeID(ChannelTypePopMenu.ALLCHANNELONSERVERID);
		currentType.setTypeName(getString(R.string.channel_type_all));

		initView();

		// When not connected, the alert is not shown here; it appears later only when
		// ChannelListBroadcastReveiver receives its action.
		if (!STBConnectHelper.getInstance(this).isConnected()) {
			STBConnectHelper.getInstance(this).autoConnectSTB(true);
		} else {
			showEPGAlertView();
		}

		showChannelListFragment(currentType);
		MyApplication.getInstance().addActivity(this);
		//获取更新信息
		Intent intent = getIntent();
		boolean isFirst = intent.getBooleanExtra("isFirst", false);
		
		// The update check runs only when the launching intent carries isFirst=true; the request
		// URL is built from one formatted string resource.
		if (isFirst) {
			UpdateVersionTask task = new UpdateVersionTask(
					ChannelListActivity.this,
					1);
			task.execute(new String[] { getResources().getString(
					R.string.STB_GET_UPDATE_VERSION,
					Constant.getServer_url_header(),
					Utils.getVersionCode(ChannelListActivity.this), "1",
					"common", "0", UserInfoUtil.getLocalMacAddress(),
					UserInfoUtil.getUserName()) });
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets showEPGAlertView read the notification extras of the
		// new intent rather than the old one.
		setIntent(intent);
		if (!STBConnectHelper.getInstance(this).isConnected()) {
			STBConnectHelper.getInstance(this).autoConnectSTB(true);
		} else {
			showEPGAlertView();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		// isSlided is cleared before super.onResume, so tapping the channel name opens the type
		// menu again after returning.
		isSlided = false;
		super.onResume();
		channelListFragment.loadData(currentType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBroadcastReceiver();
	}

	@Override
	protected ViewGroup createRightView() {
		ViewGroup rightViewGroup = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.activity_channel_list, null);
		ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rightViewGroup.setLayoutParams(l);
		return rightViewGroup;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t=10000 ms shows the tip; a second press at 11500 ms exits,
			// while one at 12500 ms shows the tip again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.public_exit_tip), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				// Records "0" through UserActionCollection before finishing, and System.exit then
				// ends the whole process.
				UserActionCollection.recordLoginOrLogout("0");
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Wires the title bar: the left button uses the base class listener, the right button opens
	// MorePopWindow, and the channel name opens ChannelTypePopMenu.
	protected void initView() {
		showIndexView = findViewById(R.id.relativeLayout_title_left_button);
		showIndexView.setOnClickListener(showLeftViewOnClickLisener);
		
		View rightButton=findViewById(R.id.relativeLayout_title_right_button);
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MorePopWindow popMenu = new MorePopWindow(channelListActivity);
				popMenu.showAsDropDown(findViewById(R.id.imageButton_right));
			}
		});
		textView_channel_name = (TextView) findViewById(R.id.textView_channel_name);
		textView_channel_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The type menu opens only while the left view is not slid out; its arrow is
				// switched to the down drawable at the same time.
				if (!isSlided) {
					ChannelTypePopMenu popMenu = new ChannelTypePopMenu(
							channelListActivity);
					popMenu.showAsDropDown(findViewById(R.id.relativeLayout_title_bar));
					findViewById(R.id.channel_list_type_select_iv)
							.setBackgroundResource(R.drawable.iv_channel_name_down);
				}

			}
		});

	}

	// Reuses one fragment instance and passes the type id and name as arguments; the fragment is
	// only created and replaced when the field is null.
	private void showChannelListFragment(ChannelTypeEntity type) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		if (channelListFragment == null) {
			channelListFragment = new ChannelListFragment();
		}

		Bundle args = new Bundle();
		args.putString("typeId", type.getTypeID());
		args.putString("typeName", type.getTypeName());

		channelListFragment.setArguments(args);
		ft.replace(R.id.fragment_channellist, channelListFragment,
				"CHANNELLIST");
		// commitAllowingStateLoss lets the replace go through even after the activity state has
		// been saved.
		ft.commitAllowingStateLoss();
	}

	private void registerBroadcastReceiver() {
		// 频道类型UI数据广播接收器
		if (channelTypeDidReceiver == null) {
			channelTypeDidReceiver = new UIdataReceiver();
			// Receiver for the type-change action, which the adapter also sends after removing a
			// favorite.
			registerReceiver(channelTypeDidReceiver, new IntentFilter(
					"com.stb.action.channel_type"));
		}

		if (channelListBoradcastReveiver == null) {
			channelListBoradcastReveiver = new ChannelListBroadcastReveiver();
			// Only this registration is wrapped, and its failure is just printed, leaving the
			// field set.
			try {
				registerReceiver(
						channelListBoradcastReveiver,
						new IntentFilter(
								"BROADCAST_ACTION_CHANNEL_LIST"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void unregisterBroadcastReceiver() {
		// 频道类型UI数据广播接收器
		if (channelTypeDidReceiver != null) {
			// Fields are nulled after unregistering, so a later registerBroadcastReceiver creates
			// fresh receivers.
			unregisterReceiver(channelTypeDidReceiver);
			channelTypeDidReceiver = null;

		}

		if (channelListBoradcastReveiver != null) {
			try {
				unregisterReceiver(channelListBoradcastReveiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			channelListBoradcastReveiver = null;
		}

	}

	class ChannelListBroadcastReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals("BROADCAST_ACTION_CHANNEL_LIST")) {
				// onReceive runs on the main thread for receivers registered this way, so
				// runOnUiThread only queues the call there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showEPGAlertView();
					}
				});
			}

		}
	}

	class UIdataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.stb.action.channel_type")) {

				// Missing extras become null here, e.g. the favorite refresh sends no icon, so the
				// type icon becomes null.
				currentType.setTypeIcon(intent.getStringExtra("icon"));
				currentType.setTypeID(intent.getStringExtra("id"));
				currentType.setTypeName(intent.getStringExtra("name"));
				textView_channel_name.setText(currentType.getTypeName());

				if (channelListFragment == null) {
					showChannelListFragment(currentType);
				} else {
					channelListFragment.loadData(currentType);
				}
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is handled the same way; only RESULT_OK with a "result" extra shows the
		// dialog.
		if (resultCode == RESULT_OK) {
			final String scanResult = data.getExtras().getString("result");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.tip_qr_openurl));
			builder.setMessage(scanResult);
			builder.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							// On confirm the scanned text is parsed as a URI and opened with a
							// VIEW intent.
							Uri content_url = Uri.parse(scanResult);
							intent.setData(content_url);
							startActivity(intent);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			builder.create().show();
			Log.i("", scanResult);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@SuppressWarnings("unused")
	private void showEPGAlertView() {
		// Shows the reservation dialog only when connected and the current intent has
		// FromNotification=true; the program id defaults to -1 when absent.
		if (STBConnectHelper.getInstance(this).isConnected()) {
			// alert dialog; 判断是否为从notification过来，用户点击预约时显示
			if (getIntent().getBooleanExtra("FromNotification", false)) {
				int id = getIntent().getIntExtra("id", -1);
				long date = getIntent().getLongExtra("date", -1);

				// 添加Alert对话框
				OrderNotificationDialog orderNotificationDialog = new OrderNotificationDialog(
						this);
				// 传递节目ID到OrderNotificationDialog
				orderNotificationDialog.setProgramId(id);
				orderNotificationDialog.show();
				// Clearing the flag in the stored intent stops later calls from onNewIntent or the
				// channel-list broadcast from showing the same dialog again.
				getIntent().putExtra("FromNotification", false);
			} else {
				LogUtil.logInfo(this.getClass(), "预约错误");
			}
		}
	}

}
