/*
 * Hosts the DLNA screens, swapping four fragments (device select, media list, image viewer and
 * renderer controller) in one content area. onCreate registers the activity as the listener of
 * each fragment type. The show methods then put the requested fragment in that area and push a
 * back-stack entry. fragmentBackAction and the back key pop those entries. Each resume asks once
 * whether to turn on media sharing, and starts the renderer service when a set-top box connection
 * exists.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.dramevik.dlna.dmc.fragment.DlnaDeviceSelectFragment;
import com.dramevik.dlna.dmc.fragment.DlnaDmcDmrControllerFragment;
import com.dramevik.dlna.dmc.fragment.DlnaDmpImageFragment;
import com.dramevik.dlna.dmc.fragment.DlnaMediaSelectFragment;
import com.dramevik.dlna.util.Utils;

import java.util.HashMap;

@SuppressLint("NewApi")
public class DLNATabActivity extends FragmentActivity implements DlnaDeviceSelectFragment.DlnaDeviceSelectFragmentLisener, DlnaDmcDmrControllerFragment.DlnaDmcDmrControllerFragmentLisener,
        DlnaDmpImageFragment.DlnaDmpImageFragmentLisener, DlnaMediaSelectFragment.DlnaMediaSelectFragmentLisener{
    public static final String TAG = "DLNAMainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlna);
        // Registration happens before any fragment is shown, so the show and back methods below
        // are in place as callbacks for all four fragment types.
        DlnaDeviceSelectFragment.setDlnaDeviceSelectFragmentLisener(this);
        DlnaDmcDmrControllerFragment.setDlnaDmcDmrControllerFragmentLisener(this);
        DlnaDmpImageFragment.setDlnaDmpImageFragmentLisener(this);
        DlnaMediaSelectFragment.setDlnaMediaSelectFragmentLisener(this);
    }

    /**
     * 是否开启媒体分享，弹出是否开启DLNA的提示
     */
    protected void showMediaShareDialog() {
        // Once the user confirms, the "dlan" preference stays true and this returns early. Until
        // then the prompt reappears on every resume, because cancelling stores nothing.
        if(SharedPreferenceUtil.getPreferenceBooleanValueByDefault("dlan", false) == true)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dlan_open_tip));
        builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is stored before sharing starts through the application object, so
                // later resumes skip the dialog even if the user leaves straight away.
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
    
    @Override
    protected void onResume() {
        super.onResume();
        showMediaShareDialog();
        // The renderer service is started by its action string only while an STB connection exists
        // and Utils reports no render service. Repeated resumes therefore don't start it again
        // while one is reported.
        if(STBConnectHelper.getInstance(this).isConnected() && Utils.getMediaRenderService() == null){
            Intent dmrintent = new Intent("com.inspuradapter.dmr");
            startService(dmrintent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    private void initOrientation()
    {
        DisplayMetrics metric = new DisplayMetrics();
        // Converts pixels to dp by dividing by density, and gives landscape only when both sides
        // reach 600 dp. For example, 1080x1920 at density 3.0 gives 360x640 dp, which is portrait;
        // 1600x2560 at 2.0 gives 800x1280 dp, which is landscape.
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        float density = metric.density;  // 屏幕密度
        int densityDpi = metric.densityDpi;  // 屏幕密度DPI
        
        float widthDp = width / density;
        float heightDp = height / density;
        if (widthDp < 600 || heightDp < 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    
    @Override
    public void showMediaListFragment() {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction trx = fm.beginTransaction();

        // A fragment still held under the "MediaList" tag is reused and has its list reset to "0"
        // before being shown. A newly created one gets no setList call.
        DlnaMediaSelectFragment mediaSelectFragment =  (DlnaMediaSelectFragment)fm.findFragmentByTag("MediaList");
        if(mediaSelectFragment == null)
        {
            mediaSelectFragment = new DlnaMediaSelectFragment();
        } else {
            mediaSelectFragment.setList("0");
        }
        
        trx.replace(R.id.relativeLayout_content, mediaSelectFragment,"MediaList");
        // Every call pushes another "MediaList" entry, so repeated calls stack entries that back
        // presses pop one at a time.
        trx.addToBackStack("MediaList");
        trx.commit();
    }

    @Override
    public void showDMPImageViewFragment(HashMap<String, Object> deviceInfo) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction trx = fm.beginTransaction();

        DlnaDmpImageFragment dlnadmpimageFragment =  (DlnaDmpImageFragment)fm.findFragmentByTag("DMPImageView");
        if(dlnadmpimageFragment == null)
        {
        	dlnadmpimageFragment = new DlnaDmpImageFragment();

            
        }
        trx.replace(R.id.relativeLayout_content, dlnadmpimageFragment,"DMPImageView");
        trx.addToBackStack("DMPImageView");
        trx.commit();
        // commit only queues the transaction. deviceInfo is handed to the same instance whether it
        // was reused or newly created, before the queued replace runs.
        dlnadmpimageFragment.updateWithArgs(deviceInfo);
    }

    @Override
    @SuppressLint("NewApi")
    public void showDMCDMRControlFragment(HashMap<String, Object> deviceInfo) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction trx = fm.beginTransaction();

        DlnaDmcDmrControllerFragment dlnaMediaControllerFragment =  (DlnaDmcDmrControllerFragment)fm.findFragmentByTag("DMCDMRControl");
        if(dlnaMediaControllerFragment == null)
        {
            dlnaMediaControllerFragment = new DlnaDmcDmrControllerFragment();
        }
        trx.replace(R.id.relativeLayout_content, dlnaMediaControllerFragment,"DMCDMRControl");
        trx.addToBackStack("DMCDMRControl");
        trx.commit();
        // The controller fragment follows the same lookup-or-create pattern and receives
        // deviceInfo after the transaction is queued.
        dlnaMediaControllerFragment.updateWithArgs(deviceInfo);
    }

    @Override
    public void fragmentBackAction() {
        FragmentManager fm = this.getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        // When the back stack is empty nothing is popped and the activity stays as it is.
        if(backStackEntryCount > 0)
            fm.popBackStack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        FragmentManager fm = this.getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        // Back with at least one stacked fragment pops the top one and consumes the key. Back on
        // an empty stack, and every other key, goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && backStackEntryCount > 0)
        {
            result = true;
            fm.popBackStack();
        }
        else 
        {
            result =  super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
}
