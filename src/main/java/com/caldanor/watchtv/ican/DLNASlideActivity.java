/*
 * Hosts the DLNA screens as fragments in one content area and acts as the listener for four
 * fragment classes, which it registers through their static setters. The media list, image viewer
 * and controller are each pushed onto the back stack under a fixed tag and reused when that tag is
 * found. The top bar is hidden when the media list opens and shown again only when a pop empties
 * the stack. On create, the activity offers to switch on the media share server until the user
 * accepts. On each resume, it starts the renderer service when a box is connected and none is
 * running.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.WatchTVMainAbstractActivity;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.dramevik.dlna.dmc.fragment.DlnaDeviceSelectFragment;
import com.dramevik.dlna.dmc.fragment.DlnaDmcDmrControllerFragment;
import com.dramevik.dlna.dmc.fragment.DlnaDmpImageFragment;
import com.dramevik.dlna.dmc.fragment.DlnaMediaSelectFragment;
import com.dramevik.dlna.util.Utils;

import java.util.HashMap;

public class DLNASlideActivity extends WatchTVMainAbstractActivity implements DlnaDeviceSelectFragment.DlnaDeviceSelectFragmentLisener, DlnaDmcDmrControllerFragment.DlnaDmcDmrControllerFragmentLisener,DlnaDmpImageFragment.DlnaDmpImageFragmentLisener,DlnaMediaSelectFragment.DlnaMediaSelectFragmentLisener{

	public static final String TAG = "DLNASlideActivity"; 
	private FragmentManager manager = getSupportFragmentManager();
	private DlnaMediaSelectFragment dlnaMediaSelectFragment;
	private DlnaDmcDmrControllerFragment dlnaDmcDmrControllerFragment;
	private DlnaDmpImageFragment dlnaDmpImageFragment ;
	
	private View showIndexView;
	private View topBarView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on for the whole life of this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		
		DlnaDeviceSelectFragment.setDlnaDeviceSelectFragmentLisener(DLNASlideActivity.this);
		DlnaDmcDmrControllerFragment.setDlnaDmcDmrControllerFragmentLisener(DLNASlideActivity.this);
		DlnaDmpImageFragment.setDlnaDmpImageFragmentLisener(DLNASlideActivity.this);
		DlnaMediaSelectFragment.setDlnaMediaSelectFragmentLisener(DLNASlideActivity.this);
		
		initView();
		initOrientation();
		showMediaShareDialog();
	}
	
	/*提示开启媒体共享服务*/
	protected void showMediaShareDialog(){
		
		// The "dlan" flag defaults to false, so the prompt shows until the user confirms.
		// Cancelling leaves the flag unset, and the prompt comes back on the next create.
		boolean dlnaOpen = SharedPreferenceUtil.getPreferenceBooleanValueByDefault("dlan", false);
		
		if(!dlnaOpen){
			AlertDialog.Builder builder = new AlertDialog.Builder(DLNASlideActivity.this);
			builder.setMessage(getString(R.string.dlan_open_tip));
			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Saving the flag first means the prompt does not return even before the
					// server start completes.
					SharedPreferenceUtil.setPreferenceBooleanValue("dlan", true);
					
					MyApplication.getInstance().startDMS();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the renderer service is restarted if it is gone while a box
		// is still connected. It is started through an implicit action intent.
		if(STBConnectHelper.getInstance(this).isConnected()){
			if(Utils.getMediaRenderService()== null){
				Intent dmrintent = new Intent("com.inspuradapter.dmr");
				startService(dmrintent);
			}
		}
	}
	@Override
	protected ViewGroup createRightView() {
		// Inflated with no parent, so the full-size layout params are set here by hand.
		ViewGroup rightViewGroup = (ViewGroup) LayoutInflater
				.from(this).inflate(
						R.layout.activity_dlnaslide, null);
		rightViewGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return rightViewGroup;
	}
	protected void initView() {
		showIndexView = this.findViewById(R.id.relativeLayout_title_left_button);
		showIndexView.setOnClickListener(showLeftViewOnClickLisener);
		
		topBarView = findViewById(R.id.relativeLayout_title_bar);
	}
	
	private void initOrientation(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		int height = metric.heightPixels;  // 屏幕高度（像素）
		// Either side under 600 pixels locks portrait. For 480x800 the width is under 600, so the
		// screen locks; 1200x1920 keeps the default orientation.
		if(width<600||height<600){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public void showMediaListFragment() {
		FragmentTransaction  ft  =  manager.beginTransaction();
		
		dlnaMediaSelectFragment = (DlnaMediaSelectFragment)manager.findFragmentByTag("MediaList");
		if(dlnaMediaSelectFragment == null){
			dlnaMediaSelectFragment = new DlnaMediaSelectFragment();
		}else{
			// A reused list is reset with "0" before being shown again. A new one is left to set
			// itself up.
			dlnaMediaSelectFragment.setList("0");
		}
		
		// Replace removes whatever fragment holds the content area. Popping this entry puts that
		// fragment back.
		ft.replace(R.id.relativeLayout_content, dlnaMediaSelectFragment,"MediaList");
		ft.addToBackStack("MediaList");
		ft.commit();
		topBarView.setVisibility(View.GONE);
	}
	
	
	
	
	@Override
	public void showDMPImageViewFragment(HashMap<String, Object> args) {
		FragmentTransaction  ft  =  manager.beginTransaction();
		dlnaDmpImageFragment = (DlnaDmpImageFragment)manager.findFragmentByTag("DMPImageView");
		if(dlnaDmpImageFragment == null){
			dlnaDmpImageFragment = new DlnaDmpImageFragment();
		}
		// Hides the media list rather than replacing it, so the list keeps its state under the
		// image view. The list is looked up by its tag, so a list restored after the activity was
		// recreated is found too.
		dlnaMediaSelectFragment = (DlnaMediaSelectFragment)manager.findFragmentByTag("MediaList");
		ft.hide(dlnaMediaSelectFragment);
		ft.add(R.id.relativeLayout_content, dlnaDmpImageFragment, "DMPImageView");
		ft.addToBackStack("DMPImageView");
		ft.commit();
		// The arguments go straight to the instance that the transaction adds.
		dlnaDmpImageFragment.updateWithArgs(args);
	}
	
	@Override
	@SuppressLint("NewApi")
	public void showDMCDMRControlFragment(HashMap<String, Object> args){
		FragmentTransaction  ft  =  manager.beginTransaction();
		dlnaDmcDmrControllerFragment = (DlnaDmcDmrControllerFragment)manager.findFragmentByTag("DMCDMRControl");
		if(dlnaDmcDmrControllerFragment == null){
			dlnaDmcDmrControllerFragment = new DlnaDmcDmrControllerFragment();
		}
		// Replacing means the controller takes the area alone. Its back entry restores the
		// previous fragment when popped.
		ft.replace(R.id.relativeLayout_content, dlnaDmcDmrControllerFragment,"DMCDMRControl");
		ft.addToBackStack("DMCDMRControl");
		ft.commit();
		dlnaDmcDmrControllerFragment.updateWithArgs(args);
		
	}

	


	@Override
	public void fragmentBackAction() {
		FragmentManager fm = DLNASlideActivity.this.getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if(count>0){
			// The count is read before the pop, so 1 means this pop empties the stack and the top
			// bar comes back. With list and image open, the count is 2, and the bar stays hidden
			// over the list.
			topBarView.setVisibility(count==1?View.VISIBLE:View.GONE);
			fm.popBackStack();
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		FragmentManager fm = DLNASlideActivity.this.getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		// With an empty stack, Back falls through to the default handling instead of popping.
		if (keyCode == KeyEvent.KEYCODE_BACK && count>0) {
			topBarView.setVisibility(count==1?View.VISIBLE:View.GONE);
			fm.popBackStack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
