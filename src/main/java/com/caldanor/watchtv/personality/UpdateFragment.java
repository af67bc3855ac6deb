/*
 * Shows the result of an update check and lets the user download the new package. When the
 * activity is created, the fragment looks up its views, builds a main-thread Handler and starts a
 * background thread that fetches the version JSON. That thread stores the intro, name and URL in
 * fields and posts message 0 (already latest), 1 (new version) or 2 (error); the Handler turns
 * each into one of three view states and, for 0 and 1, sets the application-wide flags. Clicking
 * the button registers a completion receiver and hands the URL to the system DownloadManager, or
 * to a browser if that fails. The receiver opens the installer and records the download id that
 * onDestroy later removes.
 */
package com.caldanor.watchtv.personality;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomHttpClient;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.caldanor.watchtv.util.Utils;

import org.json.JSONObject;
import org.json.JSONTokener;

/** 检查更新 */
@SuppressLint("HandlerLeak") public class UpdateFragment extends Fragment {
	/**
	 * Set in onAttach and used for every view lookup, resource string and receiver registration,
	 * so onActivityCreated relies on onAttach having run first, which the fragment lifecycle
	 * ensures.
	 */
	private Activity activity;
	private TextView infoTextView;
	private TextView versionView;
	private Button updateButton;
	private View loadingView;
	private View infoView;
	/**
	 * These three fields are written on the background thread in checkUpadte and read on the main
	 * thread only after the Handler message that follows the writes.
	 */
	private String updateInfo;
	private String downLoadFileName;
	private String downLoadUrl;
	private Handler handler;
	private DownloadManager manager;
	private DownloadCompleteReceiver receiver;
	/**
	 * -1 means no completed download yet; the receiver sets it and onDestroy reads it.
	 */
	private long downloadedId = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personality_fragment_update,
				container, false);
		return view;
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		activity = act;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing a download deletes its file, so it waits until this screen goes: the installer
		// may still be reading the file long after the download completed.
		if (downloadedId != -1) {
			manager.remove(downloadedId);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are found through the activity rather than the inflated view, so they must already
		// be in the activity's hierarchy, which holds once onActivityCreated runs.
		infoTextView = (TextView) activity.findViewById(R.id.update_check);
		versionView = (TextView) activity.findViewById(R.id.update_tip);
		loadingView = activity.findViewById(R.id.personality_update_loading);
		infoView = activity.findViewById(R.id.personality_update_info);
		updateButton = (Button) activity
				.findViewById(R.id.personality_update_button);

		updateButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				// Every click registers a new receiver; the field keeps only the latest one, which
				// is what the delayed unregister in the receiver uses.
				receiver = new DownloadCompleteReceiver();
				activity.registerReceiver(receiver,
						new IntentFilter(
								DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				try {
					manager = (DownloadManager) activity
							.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request down = new DownloadManager.Request(Uri.parse(downLoadUrl));

					down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
							| DownloadManager.Request.NETWORK_WIFI);

					// 去到系统下载显示
					down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
					// The title carries the version name, e.g. versionName "2.1" gives
					// "iCan_2.1.apk", while the file itself is always saved as "iCan.apk" in the
					// app's external downloads directory.
					down.setTitle("iCan_" + downLoadFileName + ".apk");
					down.setDestinationInExternalFilesDir(activity,
							Environment.DIRECTORY_DOWNLOADS, "iCan.apk");
					// The returned id is not kept; the receiver reads the id from the completion
					// broadcast instead.
					manager.enqueue(down);
				} catch (Exception e) {
					// 无法使用系统下载时交给浏览器下载
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(downLoadUrl);
					intent.setData(content_url);
					activity.startActivity(intent);
				} catch (Error e) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(downLoadUrl);
					intent.setData(content_url);
					activity.startActivity(intent);
				}
			}

		});
		// Created before the check thread starts so checkUpadte finds it set; since
		// onActivityCreated runs on the main thread, the view updates in handleMessage run there
		// too.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showViewNew(downLoadFileName, downLoadUrl,
							updateInfo);
					// Recording the outcome app-wide lets UpdateUtil.init reuse it instead of
					// sending another request.
					MyApplication.setNewVersionCheckedFlag(true);
					MyApplication.setHasNewVersion(true);
					break;
				case 0:
					showViewLastest();
					MyApplication.setNewVersionCheckedFlag(true);
					MyApplication.setHasNewVersion(false);
					break;
				// An error leaves the application flags untouched, so a later check still goes to
				// the network.
				case 2:
					showViewError();
					break;
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The request URL is built from a resource format with the server header, app
				// version code, fixed arguments, the MAC address and the user name; checkUpadte
				// uses only this first argument.
				checkUpadte(getResources().getString(
						R.string.STB_GET_UPDATE_VERSION,
						Constant.getServer_url_header(),
						Utils.getVersionCode(activity), "1", "common", "1",
						UserInfoUtil.getLocalMacAddress(),
						UserInfoUtil.getUserName()));
			}
		}.start();
	}

	/**
	 * Runs on the background thread. The keys are read in the order intro, name, URL, and any
	 * failure is swallowed, so strings[1] stays null if the request or parse fails before
	 * versionName is read. Example: a body with versionName "0" posts 0, one with "3.0" posts 1,
	 * and an unreadable body posts 2.
	 */
	private void checkUpadte(String... params) {
		String[] strings = new String[3];
		String result = CustomHttpClient.httpGet(params[0]);
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			strings[0] = jsonObject.getString("versionIntro");
			updateInfo = strings[0];
			strings[1] = jsonObject.getString("versionName");
			downLoadFileName = strings[1];
			strings[2] = jsonObject.getString("versionUrl");
			downLoadUrl = strings[2];
		} catch (Exception e) {
			e.toString();
		}
		try {
			// A versionName of "0" is the server's answer for no newer version.
			if (strings[1].equals("0")) {
				handler.sendEmptyMessage(0);
				return;
			}
		} catch (Exception e) {
			// Reached when strings[1] is null, which sends the error view.
			handler.sendEmptyMessage(2);
			return;
		}
		handler.sendEmptyMessage(1);
	}

	
	private void showViewNew(String versionName, String versionUrl,
			String versionIntro) {
		loadingView.setVisibility(View.GONE);
		infoView.setVisibility(View.VISIBLE);
		// The version name is shown followed by the update_new text, and the intro goes in the
		// second line.
		infoTextView.setText(versionName + activity.getString(R.string.update_new));
		versionView.setText(versionIntro);
		updateButton.setVisibility(View.VISIBLE);
	}

	private void showViewLastest() {
		loadingView.setVisibility(View.GONE);
		infoView.setVisibility(View.VISIBLE);
		
		// Hides the version-name line so only the "latest" message remains.
		infoTextView.setVisibility(View.GONE);
		versionView.setText(activity.getString(R.string.update_latest));
		updateButton.setVisibility(View.GONE);
	}

	private void showViewError() {
		loadingView.setVisibility(View.GONE);
		infoView.setVisibility(View.VISIBLE);
		
		versionView.setText(activity.getString(R.string.update_no_new));
		infoTextView.setVisibility(View.GONE);
		updateButton.setVisibility(View.GONE);
	}

	/**
	 * Non-static inner class because it reads the fragment's manager, handler, activity and
	 * receiver fields.
	 */
	@SuppressLint("InlinedApi") class DownloadCompleteReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				try {
					// Falls back to -1 if the broadcast carries no id.
					final long downId = intent.getLongExtra(
							DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					Intent i = new Intent();
					// NEW_TASK is needed because the receiver's context need not be an activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setAction(Intent.ACTION_VIEW);
					// Opening the downloaded file's URI with the package-archive MIME type routes
					// it to the system installer.
					i.setDataAndType(manager.getUriForDownloadedFile(downId),
							"application/vnd.android.package-archive");
					context.startActivity(i);
					// Stored so that onDestroy, not this method, removes the download together
					// with its file.
					downloadedId = downId;
					// Unregisters after 5000 ms on the main handler; the catch covers a receiver
					// that is already unregistered.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								activity.unregisterReceiver(receiver);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 5000);
					Toast.makeText(context,
							context.getString(R.string.update_download_success),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
