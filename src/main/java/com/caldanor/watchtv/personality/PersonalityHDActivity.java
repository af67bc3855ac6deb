/*
 * Runs a two-pane settings screen: a list fragment on one side and a content pane whose fragment
 * is swapped for each list tap. onCreate inflates the layout first, then findView and setListen,
 * because setListen uses the title view and the list fragment that the layout provides. Back needs
 * two presses within two seconds to finish, and the second press records a logout. A long press on
 * the title hands the activity to DataServerUtil.setDataServer.
 */
package com.caldanor.watchtv.personality;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.ican.UserActionCollection;
import com.caldanor.watchtv.util.LogUtil;

public class PersonalityHDActivity extends FragmentActivity {
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
	 * tip.
	 */
	private long exitTime = 0; 
	private TextView textView_title_name;
	Fragment fragment = null;
	PersonnalityFragment listFragment;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personality);
		UpdateUtil.init(this);
		findView();
		setListen();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(LogUtil.makeLogTag(getClass()),"onKeyDown"+keyCode);
		// Returning true consumes the press, so the first back press never reaches the default
		// handling that would finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()
				== KeyEvent.ACTION_DOWN) {


			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.public_exit_tip),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else{
				UserActionCollection.recordLoginOrLogout("0");
				finish();
			}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	private void setListen() {
		// The fragment's ListView is created in its onCreateView, so this lookup must come after
		// setContentView.
		listFragment = (PersonnalityFragment) 
				getSupportFragmentManager().findFragmentById(R.id.personality_lv_fragment);
		listFragment.setListViewOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listFragment.getAdapter().setSelectIndex(position);
				listFragment.getAdapter().notifyDataSetChanged();
				// Positions count visible rows only: the fragment shows five of its eight entries,
				// so 0 to 4 are settings, suggest, update, about and instruction.
				switch (position) {
				case 0: 
					setFragment(new SettingsFragment());
					break;
				case 1: 
					setFragment(new FeedbackFragment());
					break;
				case 2: 
					setFragment(new UpdateFragment());
					break;
				case 3: 
					setFragment(new AboutFragment());
					break;
				case 4: 
					setFragment(new UseInstructionFragment());
					break;
				}
			}
		});

		textView_title_name.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				// Returning false leaves the long press unconsumed.
				DataServerUtil.setDataServer(PersonalityHDActivity.this);
				return false;
			}
		});
	}

	private void findView() {
		textView_title_name = (TextView) findViewById(R.id.textView_title_name);
		// On tablets the content pane starts on SettingsFragment, the same fragment as list
		// position 0.
		if (MyApplication.isTablet()) {
			setFragment(new SettingsFragment());
		}
	}

	private void setFragment(Fragment fragment) {
		// Replace drops whatever fragment the pane held; commit is queued and runs asynchronously.
		getSupportFragmentManager().beginTransaction().replace(R.id.personality_fragment, fragment)
				.commit();
	}
	private String getLocalMacAddress(){
		WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
}
