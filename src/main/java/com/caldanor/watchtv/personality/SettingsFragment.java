/*
 * Settings screen for reminder lead time, push notifications, DLNA sharing, region and skin.
 * Switches and list items write their choices to shared preferences and start or stop the matching
 * services. Choosing a skin first fetches the skin list on a background task, then a Handler
 * message opens a single-choice dialog. A local skin is applied at once, while a remote one goes
 * through DownloadManager. A receiver registered in onResume and unregistered in onPause waits for
 * the download to finish, then hands the zip to SkinService.
 */
package com.caldanor.watchtv.personality;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.pushnotification.PullAndPushNotificationService;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomHttpClient;
import com.caldanor.watchtv.util.ParamOfSet;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.caldanor.watchtv.util.SkinManager;
import com.caldanor.watchtv.util.SkinService;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.caldanor.watchtv.view.WiperSwitch;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Key in the PREF preferences file holding the DownloadManager id of the skin download.
	 * Whether it is present decides if loadThemeFromNetwork enqueues a new download or installs
	 * the file already there.
	 */
	private static final String ID = "download_id";
	public static final String KEY_FAV = "KEY_FAV";
	public static final String KEY_ALARM = "KEY_ALARM";
	public static final String KEY_RESERVATION = "KEY_RESERVATION";
	public static final String KEY_COLLECT = "KEY_COLLECT";
	public static final String KEY_HISTORY = "KEY_HISTORY";
	public static final String KEY_SEARCH = "KEY_SEARCH";
	public static final String KEY_NOTICE = "KEY_NOTICE";
	public static final String KEY_CITY = "KEY_CITY";
	/**
	 * Holds 1 or 0 as written by setPushSet; showPushSet reads a missing value as -1.
	 */
	public static final String KEY_PUSH = "KEY_USH";
	public static final String KEY_SKIN = "KEY_SKIN";
	public final static String PREF = "pref";

	private String[] setting_item_alarm_list;
	private String[] setting_item_fav_list;
	private String[] setting_item_skin_list;
	private TextView setting_item_alarm_status;
	/**
	 * Index into setting_item_alarm_list. When no value is stored it keeps its current value,
	 * which starts at 0.
	 */
	private int alarm_set = 0;
	/**
	 * Set by praseTypesString to the local skin that matches the saved theme, so the skin dialog
	 * opens with it checked.
	 */
	private int skin_select_index = 0;
	private TextView regionTextView;
	private TextView skinTextView;
	/**
	 * Stays true when no push preference is stored, so the switch shows as on by default.
	 */
	private boolean open_push_set = true;
	WiperSwitch pushWiperSwitch;
	WiperSwitch dlan_share;
	ProgressDialog progressDialog;
	private Activity activity;
	private JSONArray skinList;
	/**
	 * Runs on the main thread after LoadSkinData finishes. What 0 means is failure and 1 means the
	 * skin list is ready; both expect progressDialog to have been created by the skin click.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				Toast.makeText(
						activity,
						activity.getString(R.string.settings_skin_getting_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				progressDialog.dismiss();

				// Item positions match dataList, because praseTypesString adds local skins to both
				// in the same order.
				new AlertDialog.Builder(activity)
						.setTitle(
								activity.getString(R.string.settings_skin_title))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(setting_item_skin_list,
								skin_select_index,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// A local skin only needs its name and display name saved
										// through SkinManager, and the label is then refreshed.
										// Any other type is downloaded and installed
										// asynchronously.
										if (dataList.get(which).getType() == dataList
												.get(which).TYPESELF) {
											SkinManager.setSelectedTheme(
													getActivity(),
													dataList.get(which)
															.getSkinName());
											SkinManager
													.setSelectedThemeName(
															getActivity(),
															dataList.get(which)
																	.getShowName());
											showSelectedSkin();
										} else {
											loadThemeFromNetwork(
													"http://192.168.1.38/worldcup.zip",
													"worldcup");
										}
										dialog.dismiss();
									}
								})
						.setNegativeButton(
								activity.getString(R.string.public_cancel), null)
						.show();
				break;
			default:
				break;
			}

		}

	};
	/**
	 * Rebuilt on each skin fetch; the dialog's click handler reads it by position.
	 */
	ArrayList<SkinInfo> dataList = null;
	/**
	 * While false, only the local SkinManager skins are listed, even though the server response is
	 * still parsed.
	 */
	private boolean loadFormWeb = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personality_fragment_setting,
				container, false);
		return view;
	}

	String skinName;
	String skinShowName;

	/**
	 * Refreshes the DLNA and region labels, because the region may have changed in RegionActivity
	 * while this fragment was paused. The receiver is registered here and released in onPause, so
	 * download results are only handled while the screen is visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getDlanDoor();
		showRegion();
		IntentFilter filter = new IntentFilter();
		filter.addAction("skin_update_finish");
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		getActivity().registerReceiver(receiver, filter);

	}

	/**
	 * Keeps the Activity that initView and the dialogs use. It runs before onActivityCreated, so
	 * activity is set before any view lookup.
	 */
	public void onAttach(Activity act) {
		super.onAttach(act);
		activity = act;
		skinName = SkinManager.getSelectedTheme(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// The catch absorbs the exception thrown when unregistering a receiver that is not
		// registered.
		if (receiver != null) {
			// 注销广播
			try {
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the Activity, which works only once the fragment's view is
		// attached. That is why initView runs here and not in onCreateView.
		initView();
	}

	private void initView() {
		setting_item_fav_list = getResources().getStringArray(
				R.array.setting_item_fav_list);
		setting_item_alarm_list = getResources().getStringArray(
				R.array.setting_item_alarm_list);
		pushWiperSwitch = (WiperSwitch) activity
				.findViewById(R.id.setting_item_push_status);
		pushWiperSwitch
				.setOnChangedListener(new WiperSwitch.OnChangedListener() {

					@Override
					public void OnChanged(WiperSwitch wiperSwitch,
							boolean checkState) {
						open_push_set = checkState;
						// Storing and applying the switch state comes before showPushSet, which
						// reads the stored value back to redraw the switch.
						setPushSet(checkState);
						showPushSet();
					}
				});
		dlan_share = (WiperSwitch) activity
				.findViewById(R.id.setting_dlan_status);
		dlan_share
				.setOnChangedListener(new WiperSwitch.OnChangedListener() {

					@Override
					public void OnChanged(WiperSwitch wiperSwitch,
							boolean checkState) {

						setDlanDoor(checkState);
					}
				});
		// dlan_share must be assigned before onResume calls getDlanDoor; onActivityCreated runs
		// earlier, so it is.
		getDlanDoor();

		activity.findViewById(R.id.setting_item_city).setOnClickListener(this);
		activity.findViewById(R.id.setting_item_fav).setOnClickListener(this);
		activity.findViewById(R.id.setting_item_alarm)
				.setOnClickListener(this);
		activity.findViewById(R.id.setting_item_skin).setOnClickListener(this);

		setting_item_alarm_status = (TextView) activity
				.findViewById(R.id.setting_item_alarm_status);
		regionTextView = (TextView) activity
				.findViewById(R.id.setting_item_city_status);
		skinTextView = (TextView) activity
				.findViewById(R.id.setting_item_skin_status);
		showOrderAlermTime();
		showPushSet();
		showSelectedSkin();
	}

	private void showSelectedSkin() {
		skinShowName = SkinManager.getSelectedThemeName(getActivity());

		skinTextView.setText(skinShowName);
	}

	/**
	 * 显示推送消息的开关
	 */
	private void showPushSet() {
		// A stored value of 0 turns the switch off and any positive value turns it on. A missing
		// value (-1) leaves open_push_set unchanged, true at first. For example, after the switch
		// has been turned off, 0 is stored and the switch shows unchecked on the next visit.
		int index = -1;
		try {
			index = SharedPreferenceUtil.getPreferenceIntValueByDefault(
					KEY_PUSH, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (index == 0) {
			open_push_set = false;
		} else if (index > 0) {
			open_push_set = true;
		}
		open_push_set = index > 0 ? true : open_push_set;
		if (open_push_set) {
			pushWiperSwitch.setChecked(true);
		} else {
			pushWiperSwitch.setChecked(false);
		}
		pushWiperSwitch.invalidate();
	}

	private void setDlanDoor(boolean checkState) {
		if (!checkState) {
			// Turning off clears the stored flag, but only when it is set, then stops the media
			// server.
			boolean re = SharedPreferenceUtil
					.getPreferenceBooleanValueByDefault("dlan", false);
			if (re) {
				SharedPreferenceUtil.setPreferenceBooleanValue("dlan", false);
			}
			MyApplication.getInstance().stopDMS();
			dlan_share.setChecked(false);
		} else {
			SharedPreferenceUtil.setPreferenceBooleanValue("dlan", true);
			MyApplication.getInstance().startDMS();
			dlan_share.setChecked(true);
		}
	}

	private void getDlanDoor() {
		boolean open = SharedPreferenceUtil.getPreferenceBooleanValueByDefault(
				"dlan", false);
		if (open) {
			dlan_share.setChecked(true);
		} else {
			dlan_share.setChecked(false);
		}
		dlan_share.invalidate();
	}

	/**
	 * 设置推送消息的开关
	 */
	private boolean setPushSet(boolean bool) {
		// The boolean is stored as an int, so true becomes 1 and false becomes 0, matching what
		// showPushSet reads.
		int i = bool ? 1 : 0;
		boolean ret = SharedPreferenceUtil.setPreferenceIntValue(KEY_PUSH, i);
		ParamOfSet.setPushInfoFlag(bool);
		// Reads back the flag that ParamOfSet.setPushInfoFlag just set. The notification service
		// is started only when it is not already running; otherwise its thread is stopped before
		// the service.
		if (ParamOfSet.isPushInformation) {
			if (!PullAndPushNotificationService.isServiceRunning(activity,
					PullAndPushNotificationService.class.getName())) {
				activity.startService(new Intent(activity,
						PullAndPushNotificationService.class));
			}
		} else {
			PullAndPushNotificationService.stopThread();
			activity.stopService(new Intent(activity,
					PullAndPushNotificationService.class));
		}
		return ret;
	}

	private void showOrderAlermTime() {
		int index = -1;
		try {
			index = SharedPreferenceUtil.getPreferenceIntValueByDefault(
					KEY_ALARM, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A negative index means nothing is stored, so the current alarm_set is kept.
		alarm_set = index < 0 ? alarm_set : index;
		// The range check keeps an out-of-range stored index from failing. Each entry must be a
		// decimal integer for Integer.valueOf; for example, "10" shows as "10" plus the minutes
		// suffix and sets the reminder lead time to 10.
		if (alarm_set < setting_item_alarm_list.length) {
			setting_item_alarm_status
					.setText(setting_item_alarm_list[alarm_set]
							+ activity.getString(R.string.settings_min));
			ParamOfSet.yuyue_alarm_tixing_shijian = Integer
					.valueOf(setting_item_alarm_list[alarm_set]);
		}
	}

	/** 设置预约的时间 */
	private boolean setOrderAlermTime(int i) {
		boolean saved = false;
		// Only indexes inside the list are saved; others show a failure toast and return false.
		if (setting_item_alarm_list.length > i) {
			saved = SharedPreferenceUtil.setPreferenceIntValue(KEY_ALARM, i);
		} else {
			Toast.makeText(activity, activity.getString(R.string.settings_fails),
					Toast.LENGTH_SHORT).show();
		}
		return saved;
	}

	/** 显示用户的偏好 */
	private void showFav() {
		SharedPreferenceUtil.getPreferenceStringValueByDefault(KEY_FAV, "");
	}

	/** 设置用户的偏好 */
	private boolean setFav(int[] index) {
		// Because i - 1 < length always holds for i in range, every index is followed by a
		// semicolon; for example, {2, 5} is stored as "2;5;".
		String key = "";
		int length = index.length;
		for (int i = 0; i < length; i++) {
			key = key + index[i];
			if (i - 1 < length) {
				key = key + ";";
			}
		}
		return SharedPreferenceUtil.setPreferenceStringValue(KEY_FAV, key);
	}

	/** 显示用户的地址 */
	private void showRegion() {
		// A null or empty region name shows the "not selected" text.
		String regionName = RegionSelectHelper.getReginName();
		if (regionName != null && !regionName.equalsIgnoreCase("")) {
			regionTextView.setText(regionName);
		} else {
			regionTextView.setText(getString(R.string.region_not_select));
		}
	}

	private class LoadSkinData extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Any exception, including a response that is not a JSON array, yields -1 so the
			// handler shows the error toast.
			Integer status = -1;
			try {
				String result = CustomHttpClient.httpGet(params[0]);
				praseTypesString(result);
				status = 1;
			} catch (Exception e) {
				status = -1;
			}

			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Passes the result to the handler, which dismisses the progress dialog and shows
			// either the error toast or the skin dialog.
			if (result == -1) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * One entry in the skin dialog. Type is TYPESELF for skins known to SkinManager and TYPEWEB
	 * for entries parsed from the server.
	 */
	class SkinInfo {
		String skinFlag;
		String skinId;
		String skinName;
		String skinPreview;
		String skinUrl;
		String terminal;
		String skinShowName;
		/**
		 * These are per-instance fields and not constants; callers compare getType() against an
		 * instance's TYPESELF.
		 */
		int TYPESELF = 0;
		int TYPEWEB = 1;
		int type = TYPESELF;

		public String getShowName() {
			return skinShowName;
		}

		public void setShowName(String name) {
			skinShowName = name;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setSkinFlag(String flag) {
			skinFlag = flag;
		}

		public String getSkinFlag() {
			return skinFlag;
		}

		public void setSkinId(String id) {
			skinId = id;
		}

		public String getSkinId() {
			return skinId;
		}

		public void setSkinName(String name) {
			skinName = name;
		}

		public String getSkinName() {
			return skinName;
		}

		public void setSkinPreview(String flag) {
			skinPreview = flag;
		}

		public String getSkinPreview() {
			return skinPreview;
		}

		public void setSkinUrl(String flag) {
			skinUrl = flag;
		}

		public String getSkinUrl() {
			return skinUrl;
		}

		public void setTerminal(String flag) {
			terminal = flag;
		}

		public String getTerminal() {
			return terminal;
		}
	}

	private void praseTypesString(String result) throws Exception {
		// Parsed first, so a malformed response throws before any list is replaced.
		skinList = new JSONArray(result);

		// The array holds only the local skins unless loadFormWeb is set, in which case it is
		// enlarged to hold the server entries as well.
		setting_item_skin_list = new String[SkinManager.mySkinName.length];

		if (loadFormWeb) {
			setting_item_skin_list = new String[skinList.length()
					+ SkinManager.mySkinName.length];
		}
		dataList = new ArrayList<SkinInfo>();

		// mySkinShowName is indexed in parallel with mySkinName, so it must be at least as long.
		for (int i = 0; i < SkinManager.mySkinName.length; i++) {
			SkinInfo skinInfo = new SkinInfo();
			skinInfo.setSkinName(SkinManager.mySkinName[i]);
			skinInfo.setShowName(SkinManager.mySkinShowName[i]);
			dataList.add(skinInfo);

			skinInfo.setType(skinInfo.TYPESELF);
			// The name match ignores case; if no local skin matches, skin_select_index keeps its
			// previous value.
			if (SkinManager.mySkinName[i]
					.equalsIgnoreCase(SkinManager.getSelectedTheme(getActivity()))) {
				skin_select_index = i;

			}
			setting_item_skin_list[i] = SkinManager.mySkinShowName[i];
		}
		// Server entries use their skinName as the display name and are marked TYPEWEB so a click
		// downloads them.
		if (loadFormWeb) {

			for (int i = 0; i < skinList.length(); i++) {
				JSONObject item = skinList.getJSONObject(i);

				SkinInfo skinInfo = new SkinInfo();
				skinInfo.setSkinFlag(item.getString("skinFlag"));
				skinInfo.setSkinId(item.getString("skinId"));
				skinInfo.setSkinName(item.getString("skinName"));
				skinInfo.setShowName(item.getString("skinName"));
				skinInfo.setSkinPreview(item.getString("skinPreview"));
				skinInfo.setSkinUrl(item.getString("skinUrl"));
				skinInfo.setTerminal(item.getString("terminal"));
				skinInfo.setType(skinInfo.TYPEWEB);

				dataList.add(skinInfo);
				setting_item_skin_list[i + 1] = skinInfo.getSkinName();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_item_city:
			// On tablets the region picker is a popup over the title bar, and the label refreshes
			// when it closes. On phones RegionActivity opens, and onResume refreshes the label on
			// return.
			if (MyApplication.isTablet()) {
				RegionPopupWindow regionPopupWindow = new RegionPopupWindow(
						activity, RegionSelectView.TYPEPADSET);
				regionPopupWindow.showAtLocation(
						(View) activity.findViewById(R.id.relativeLayout_title_bar),
						Gravity.BOTTOM, 0, 0);
				regionPopupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								showRegion();
							}
						});
			} else {
				Intent intent = new Intent(activity, RegionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		case R.id.setting_item_fav:
			new AlertDialog.Builder(activity)
					.setTitle("请选择类型")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMultiChoiceItems(setting_item_fav_list, null,
							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1, boolean arg2) {

									Toast.makeText(
											activity,
											" int = " + arg1
													+ " boolean =" + arg2,
											Toast.LENGTH_LONG).show();
								}
							})
					.setPositiveButton(activity.getString(R.string.public_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();

			break;
		case R.id.setting_item_alarm:
			new AlertDialog.Builder(activity)
					.setTitle(
							activity.getString(R.string.settings_alert_tip_time))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(setting_item_alarm_list, alarm_set,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setOrderAlermTime(which);
									showOrderAlermTime();
									dialog.dismiss();
								}
							})
					.setNegativeButton(activity.getString(R.string.public_cancel),
							null).show();

			break;
		case R.id.setting_item_skin:
			// Created before the task starts because the handler dismisses this same instance when
			// the task reports back.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(activity
					.getString(R.string.settings_skin_getting));
			progressDialog.setMessage("");
			progressDialog.show();

			// The request URL is built from a format string resource filled with the server
			// prefix, the device MAC address and the user name.
			new LoadSkinData()
					.execute(activity.getResources().getString(
							R.string.STB_GET_SKIN, Constant.getServer_url_header(),
							UserInfoUtil.getLocalMacAddress(),
							UserInfoUtil.getUserName()));
			break;
		default:
			break;
		}
	}

	public void queryDownloadStatus(SharedPreferences pref,
			DownloadManager dm) {
		DownloadManager.Query query = new DownloadManager.Query();
		// A missing id reads as 0. If the cursor finds no row, nothing happens.
		query.setFilterById(pref.getLong(ID, 0));
		Cursor c = dm.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// Downloads still in progress are left alone; the next completion broadcast checks
			// again.
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				break;
			// Hands the finished zip in the public download directory to SkinService for
			// installation.
			case DownloadManager.STATUS_SUCCESSFUL:
				Intent intent = new Intent(getActivity(), SkinService.class);
				intent.putExtra("theme", "worldcup");
				String zipFile = getSDPath() + "/" + "download" + "/"
						+ "worldcup" + ".zip";
				intent.putExtra("file", zipFile);
				getActivity().startService(intent);
				break;
			// Removing the download and clearing the whole PREF file drops the stored id, so the
			// next skin choice enqueues a fresh download.
			case DownloadManager.STATUS_FAILED:
				dm.remove(pref.getLong(ID, 0));
				pref.edit().clear().commit();
				break;
			}
		}
	}

	public void loadThemeFromNetwork(String url, String theme) {
		SharedPreferences pref = getActivity().getSharedPreferences(PREF,
				Context.MODE_PRIVATE);
		DownloadManager dm = (DownloadManager) getActivity().getSystemService(
				Context.DOWNLOAD_SERVICE);

		// Without a stored id the file is queued. Once an id exists, the zip is installed
		// directly, assuming it is already on disk.
		if (!pref.contains(ID)) {
			Uri uri = Uri.parse(url);
			DownloadManager.Request req = new DownloadManager.Request(uri);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
					.getFileExtensionFromUrl(url));
			req.setMimeType(mimeString);
			// Wi-Fi only with no roaming, saved as "<theme>.zip" in the public download directory,
			// the same path SkinService is later given.
			req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
					.setAllowedOverRoaming(false)
					.setVisibleInDownloadsUi(true)
					.setDestinationInExternalPublicDir("/download/",
							theme + ".zip").setTitle(theme + " ");
			// Storing the id right after enqueueing lets the completion receiver and later calls
			// find this download.
			long id = dm.enqueue(req);
			pref.edit().putLong(ID, id).commit();
		} else {
			Intent intent = new Intent(getActivity(), SkinService.class);
			intent.putExtra("theme", "worldcup");
			String zipFile = getSDPath() + "/" + "download" + "/"
					+ "worldcup" + ".zip";
			intent.putExtra("file", zipFile);
			getActivity().startService(intent);
		}
	}

	/**
	 * Returns the external storage root when it is mounted.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString();
	}

	/**
	 * Any completed download triggers this, and queryDownloadStatus then checks only the id stored
	 * under ID. The "skin_update_finish" action is also registered, but only download completion
	 * is handled here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
				DownloadManager dm = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				queryDownloadStatus(pref, dm);
			}
		}
	};

}
