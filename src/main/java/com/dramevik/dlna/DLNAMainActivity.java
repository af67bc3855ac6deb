/*
 * Hosts the DLNA screens as fragments swapped in and out of one container. It registers itself as
 * the callback of each fragment class, so the fragments drive navigation by calling back here.
 * Each show method reuses a fragment found by its tag or creates one, replaces the container's
 * content with it, and pushes the change onto the support back stack under the same name.
 * fragmentBackAction pops that stack, and the screen orientation is fixed once in onCreate from
 * the display size.
 */
package com.dramevik.dlna;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.dramevik.dlna.dmc.fragment.DlnaDeviceSelectFragment;
import com.dramevik.dlna.dmc.fragment.DlnaDmcDmrControllerFragment;
import com.dramevik.dlna.dmc.fragment.DlnaDmpImageFragment;
import com.dramevik.dlna.dmc.fragment.DlnaMediaSelectFragment;

import java.util.HashMap;

@SuppressLint("NewApi")
public class DLNAMainActivity extends FragmentActivity implements DlnaDeviceSelectFragment.DlnaDeviceSelectFragmentLisener, 
	DlnaDmcDmrControllerFragment.DlnaDmcDmrControllerFragmentLisener, DlnaDmpImageFragment.DlnaDmpImageFragmentLisener, DlnaMediaSelectFragment.DlnaMediaSelectFragmentLisener{

	public static final String TAG  = "DLNAMainActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlna_main);
		// The setters are called on the fragment classes, not on instances, so they take effect
		// before any fragment of those classes is created.
		DlnaDeviceSelectFragment.setDlnaDeviceSelectFragmentLisener(this);
		DlnaDmcDmrControllerFragment.setDlnaDmcDmrControllerFragmentLisener(this);
		DlnaDmpImageFragment.setDlnaDmpImageFragmentLisener(this);
		DlnaMediaSelectFragment.setDlnaMediaSelectFragmentLisener(this);
		initOrientation();
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
	private void initOrientation()
	{
		// 判断手机横竖屏
		DisplayMetrics metric = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		float density = metric.density;
		int densityDpi = metric.densityDpi;

		// Converts pixels to density-independent units, then locks the screen to portrait if
		// either side is under 600, else to landscape. For example, 1080x1920 at density 3 is
		// 360x640, giving portrait, while 1600x2560 at density 2 is 800x1280, giving landscape.
		float screenWidth = width / density;
		float screenHeight = height / density;

		if (screenWidth < 600 || screenHeight < 600)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	@Override
	public void showMediaListFragment() {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DlnaMediaSelectFragment dlnaMediaSelectFragment = (DlnaMediaSelectFragment) fragmentManager.findFragmentByTag("MediaList");
		// A fragment that already exists is refreshed with setList("0") before it is shown again;
		// a new one gets no such call.
		if(dlnaMediaSelectFragment==null)
		{
			dlnaMediaSelectFragment = new DlnaMediaSelectFragment();
			Log.e(TAG,"new DlnaMediaSelectFragment");
		}
		else
			dlnaMediaSelectFragment.setList("0");
		fragmentTransaction.replace(R.id.relativeLayout_content, dlnaMediaSelectFragment, "MediaList");
		fragmentTransaction.addToBackStack("MediaList");
		fragmentTransaction.commit();
	}

	@Override
	public void showDMPImageViewFragment(HashMap<String, Object> args) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DlnaDmpImageFragment dlnaDmpImageFragment = (DlnaDmpImageFragment) fragmentManager.findFragmentByTag("DMPImageView");
		if(dlnaDmpImageFragment==null)
		{
			dlnaDmpImageFragment = new DlnaDmpImageFragment();
			Log.e(TAG,"new DlnaMediaSelectFragment");
		}
		fragmentTransaction.replace(R.id.relativeLayout_content, dlnaDmpImageFragment, "DMPImageView");
		fragmentTransaction.addToBackStack("DMPImageView");
		fragmentTransaction.commit();
		
		// Called after commit, which only schedules the replace, so the arguments may reach the
		// instance before it is attached or has a view.
		dlnaDmpImageFragment.updateWithArgs(args);
	}

	@SuppressLint("NewApi")
	@Override
	public void showDMCDMRControlFragment(HashMap<String, Object> args) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		DlnaDmcDmrControllerFragment dlnaDmcDmrControllerFragment = (DlnaDmcDmrControllerFragment) fragmentManager.findFragmentByTag("DMCDMRControl");
		if(dlnaDmcDmrControllerFragment==null)
		{
			dlnaDmcDmrControllerFragment = new DlnaDmcDmrControllerFragment();
			Log.e(TAG,"new DlnaMediaSelectFragment");
		}
		fragmentTransaction.replace(R.id.relativeLayout_content, dlnaDmcDmrControllerFragment, "DMCDMRControl");
		fragmentTransaction.addToBackStack("DMCDMRControl");
		fragmentTransaction.commit();
		
		// Same ordering as above: the controller fragment gets its arguments right after the
		// replace is scheduled.
		dlnaDmcDmrControllerFragment.updateWithArgs(args);
	}

	@Override
	public void fragmentBackAction() {
		// the fragments are added through the support manager, so pop its back stack
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		int backStackCount = fragmentManager.getBackStackEntryCount();
		// With an empty stack the call does nothing.
		if(backStackCount>0) 
		{
			Log.e(TAG,"back to list " + backStackCount);
			fragmentManager.popBackStack();
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		// Reads the platform FragmentManager, not the support manager the show methods use. Back
		// pops its stack when it has entries; any other key, or an empty stack, goes to the
		// default handling.
		android.app.FragmentManager fragmentManager = this.getFragmentManager();
		int backStackCount = fragmentManager.getBackStackEntryCount();
		boolean retval=false;
		if (keyCode == KeyEvent.KEYCODE_BACK && backStackCount > 0) {
			Log.e(TAG,"back to list " + backStackCount);
			fragmentManager.popBackStack();
			retval = true;
		} else {
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

}
