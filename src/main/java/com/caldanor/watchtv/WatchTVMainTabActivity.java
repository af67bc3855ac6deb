/*
 * Hosts the main four-tab screen (TV channel list, media share, remote control, personal) and a
 * set-top-box connection banner above it. prepare() fills mItems, and the position-based overrides
 * near the end of the class read tab titles, icons and target intents from it, so list order is
 * tab order. onCreate registers two receivers: connection-state broadcasts refresh the banner,
 * request the channel list and start or stop the renderer service, and channel-list broadcasts
 * show a pending programme reminder. Both onCreate and onNewIntent start auto-connect when no box
 * is connected, and otherwise show the reminder at once.
 */
package com.caldanor.watchtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.ican.ChannelListHDActivity;
import com.caldanor.watchtv.ican.DLNATabActivity;
import com.caldanor.watchtv.ican.OrderNotificationDialog;
import com.caldanor.watchtv.personality.PersonalityHDActivity;
import com.caldanor.watchtv.remotecontrol.RemoteControlHDActivity;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomFileUtility;
import com.caldanor.watchtv.util.UpdateVersionTask;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.caldanor.watchtv.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class WatchTVMainTabActivity extends CustomTabHostActivity {

    /**
     * Index in this list is the tab position (0 to 3), and every override taking a position
     * indexes it directly, so it must be filled by prepare() before tabs are queried.
     */
    private List<TabItem> mItems = new ArrayList<TabItem>();

    private TabItem           watchTVItem;

    private TabItem           mediaShareItem;

    private TabItem           remoteControlItem;

    private TabItem           myItem;

    private LayoutInflater    mLayoutInflater;

    private STBConnectStateChangeBroadcastRecevier stbConnectStateChangeBroadcastRecevier;
	
	private ChannelListBroadcastReveiver channelListBoradcastReveiver;

    private View              stbConnectStateView;

    private TextView          showSTBConnectStateTextView;
    private ImageView         showSTBConnectStateImageView;

    /**
     * Points to the most recently created instance, assigned in onCreate.
     */
    public static WatchTVMainTabActivity epgMaintTabActivity;

    @Override
    protected void prepare() {
        // Each TabItem carries a title, a normal icon, a highlighted icon, an int and the intent
        // of the activity shown in that tab.
        watchTVItem = new TabItem(getString(R.string.main_tab_tv),
                R.drawable.public_tab_bar_item_tv, R.drawable.public_tab_bar_item_tv_heightlight, 0, new Intent(
                        WatchTVMainTabActivity.this, ChannelListHDActivity.class));
        mediaShareItem = new TabItem(getString(R.string.main_tab_media), R.drawable.public_tab_bar_item_share,
                R.drawable.public_tab_bar_item_share_heightlight, 0, new Intent(WatchTVMainTabActivity.this,
                        DLNATabActivity.class));
        remoteControlItem = new TabItem(getString(R.string.main_tab_control),
                R.drawable.public_tab_bar_item_control,
                R.drawable.public_tab_bar_item_control_heightlight, 0, new Intent(WatchTVMainTabActivity.this,
                        RemoteControlHDActivity.class));
        myItem = new TabItem(getString(R.string.main_tab_setting), R.drawable.public_tab_bar_item_my,
                R.drawable.public_tab_bar_item_my_heightlight, 0, new Intent(WatchTVMainTabActivity.this,
                        PersonalityHDActivity.class));

        // Add order fixes tab order, so setCurrentTab(0) in onCreate selects the TV channel list.
        mItems.add(watchTVItem);
        mItems.add(mediaShareItem);
        mItems.add(remoteControlItem);
        mItems.add(myItem);
        mLayoutInflater = getLayoutInflater();

        initData();
    }

    private void initData() {
        CustomFileUtility.getCustomFileUtility().getMyYuyueArray();
    }

    /**
     * The tabid argument is ignored; every tab is repainted, and only the child whose index equals
     * the current tab gets its selected icon and blue text, e.g. switching to tab 2 highlights
     * child 2 and greys 0, 1 and 3. The widget's child count must not exceed mItems.size(), or
     * get(i) throws.
     */
    private void updateTabWidget(String tabid) {
        for (int i = 0; i < mTabWidget.getChildCount(); i++) {
            View view = mTabWidget.getChildAt(i);
            TextView tv = (TextView) view.findViewById(R.id.tab_item_text);
            ImageView iv = (ImageView) view.findViewById(R.id.tab_item_image);
            int imageid = i == mTabHost.getCurrentTab() ? mItems.get(i).getIconSelected()
                    : mItems.get(i).getIcon();
            iv.setImageResource(imageid);
            tv.setTextColor(i == mTabHost.getCurrentTab() ? Color.parseColor("#008ed4")
                    : Color.parseColor("#4f4f4f"));
        }
    }

    TabHost.OnTabChangeListener changeLis = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            updateTabWidget(tabId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is added, so this precedes
        // super.onCreate; the flag keeps the screen on while this screen is visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        getTop();
        setCurrentTab(0);
        epgMaintTabActivity = this;
        mTabHost.setOnTabChangedListener(changeLis);
        // The change listener does not fire for the initially selected tab, so the first highlight
        // is painted by hand.
        updateTabWidget(getString(R.string.main_tab_tv));
        // Receivers are registered first so connection changes after this point reach the banner;
        // updateConnectStbStateView then paints the state as it stands now, and it needs the views
        // looked up just before it.
        initBroadcastReceiver();
        initConnectStbStateView();
        updateConnectStbStateView();
        checkUpdate();

        // When not connected, the reminder is not shown here; it comes later from the channel-list
        // broadcast.
        if (!STBConnectHelper.getInstance(this).isConnected()) {// 未连接，自动连接机顶盒
            STBConnectHelper.getInstance(this).autoConnectSTB(true);
        } else {
            showEPGAlertView();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes showEPGAlertView read the new notification extras
        // rather than those of the launch intent.
        setIntent(intent);
        if (!STBConnectHelper.getInstance(this).isConnected()) {// 未连接，自动连接机顶盒
            STBConnectHelper.getInstance(this).autoConnectSTB(true);
        } else {
            showEPGAlertView();
        }
    }

    class ChannelListBroadcastReveiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_ACTION_CHANNEL_LIST")) {
                
                    // The dialog is posted to the UI thread before it is shown.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showEPGAlertView();
                        }
                    });
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered so they stop calling into this destroyed activity.
        unregisterBroadcastReceiver();
    }

    /**
     * 版本检查
     */
    private void checkUpdate() {

        // Only launches carrying isFirst=true start a version check; a missing extra defaults to
        // false and skips it.
        boolean isFirst = getIntent().getBooleanExtra("isFirst", false);

        if (isFirst) {
            UpdateVersionTask updateVersionTask = new UpdateVersionTask(this, 1);
            String[] postDatas = new String[1];
            // The request URL is formatted from a string resource with the server prefix, this
            // app's version code, three fixed arguments, the local MAC address and the user name.
            postDatas[0] = getResources().getString(R.string.STB_GET_UPDATE_VERSION,
                    Constant.getServer_url_header(), Utils.getVersionCode(this), "1", "common", "0",
                    UserInfoUtil.getLocalMacAddress(), UserInfoUtil.getUserName());
            updateVersionTask.execute(postDatas);
        }
    }

    /**
     * 初始化 连接机顶 状态 提示view
     */
    private void initConnectStbStateView() {
        // The banner views are looked up inside the tab host, and the fields set here are
        // dereferenced by updateConnectStbStateView, so this must run before it.
        stbConnectStateView = mTabHost.findViewById(R.id.relativeLayout_connectstb_state);
        stbConnectStateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the banner opens the connection dialog from STBConnectHelper.
                STBConnectHelper.getInstance(WatchTVMainTabActivity.this).tipConnectDialog();
            }
        });

        showSTBConnectStateTextView = (TextView) mTabHost.findViewById(R.id.textView_show_stb_connect_state);
        showSTBConnectStateImageView = (ImageView) mTabHost
                .findViewById(R.id.imageView_show_stb_connect_state);
    }

    /**
     * 初始化广播接收器
     */
    private void initBroadcastReceiver() {
        // The null checks stop a second registration of the same receiver; registration failures
        // are only logged.
        if (stbConnectStateChangeBroadcastRecevier == null) {
            stbConnectStateChangeBroadcastRecevier = new STBConnectStateChangeBroadcastRecevier();
            IntentFilter filter = new IntentFilter("com.caldanor.intent.stb.connect");
            try {
                registerReceiver(stbConnectStateChangeBroadcastRecevier, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		    if (channelListBoradcastReveiver == null) {
            channelListBoradcastReveiver = new ChannelListBroadcastReveiver();
            try {
                registerReceiver(channelListBoradcastReveiver, new IntentFilter("BROADCAST_ACTION_CHANNEL_LIST"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注销 广播接收器
     */
    private void unregisterBroadcastReceiver() {
        // Unregister errors, such as for a receiver that was never registered, are caught so
        // onDestroy still completes.
        if (stbConnectStateChangeBroadcastRecevier != null) {
            try {
                unregisterReceiver(stbConnectStateChangeBroadcastRecevier);
            } catch (Exception e) {
            }
        }
			     if (channelListBoradcastReveiver != null) {
            try {
                unregisterReceiver(channelListBoradcastReveiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelListBoradcastReveiver=null;
        }
    }

    /**
     * 更新 连接机顶 状态 提示view
     */
    private void updateConnectStbStateView() {
        // Banner text and icon mirror STBConnectHelper's current connection state.
        if (STBConnectHelper.getInstance(this).isConnected()) {
            showSTBConnectStateTextView.setText(getString(R.string.slidemenu_stb_connected));
            showSTBConnectStateImageView.setImageResource(R.drawable.public_tab_bar_connect_stb_state_connected);
        } else {
            showSTBConnectStateTextView.setText(getString(R.string.slidemenu_no_stb_connect));
            showSTBConnectStateImageView
                    .setImageResource(R.drawable.public_tab_bar_connect_stb_state_notconnected);
        }
    }

    @Override
    protected void setTabItemTextView(TextView txtView, int position) {
        txtView.setPadding(0, 0, 0, 0);
        txtView.setText(mItems.get(position).getTitle());
    }

    @Override
    protected void setTabImageView(ImageView imageView, int position) {
        imageView.setImageResource(mItems.get(position).getIcon());
    }

    @Override
    protected String getTabItemId(int position) {
        // The tab title also serves as the tab id, so titles must be distinct.
        return mItems.get(position).getTitle();
    }

    @Override
    protected Intent getTabItemIntent(int position) {
        return mItems.get(position).getIntent();
    }

    @Override
    protected int getTabItemCount() {
        return mItems.size();
    }

    @Override
    protected View getTop() {
        // Inflated with no parent view.
        return mLayoutInflater.inflate(R.layout.public_tab_activity_top_title, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    class STBConnectStateChangeBroadcastRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.caldanor.intent.stb.connect")) {
                // Missing extras default to -1, which always falls into the else branch below.
                int connectType = intent.getIntExtra("type", -1);
                int connectCode = intent.getIntExtra("code", -1);
                updateConnectStbStateView();

                // Success means code 1 with type 1 or 2: e.g. type 2 and code 1 request the
                // channel list and start the renderer service if none is registered, while type 1
                // and code 0, or type 3 and code 1, stop the service and clear the stored
                // reference.
                if ((connectType == 1 && connectCode == 1)
                        || (connectType == 2 && connectCode == 1)) {
                    STBChannelListHelper.requestChannelList(WatchTVMainTabActivity.this, false, null);

                    if (com.dramevik.dlna.util.Utils.getMediaRenderService() == null) {
                        Intent dmrintent = new Intent("com.inspuradapter.dmr");
                        startService(dmrintent);
                    }
                } else {
                    Intent dmrintent = new Intent("com.inspuradapter.dmr");
                    stopService(dmrintent);
                    com.dramevik.dlna.util.Utils.setMediaRenderService(null);
                }
            }
        }
    }

    /**
     * epg预约信息提醒
     */
    private void showEPGAlertView() {
        // The reminder needs both a live connection and an intent that came from a notification; a
        // missing id defaults to -1.
        if (STBConnectHelper.getInstance(this).isConnected()) {
            if (getIntent().getBooleanExtra("FromNotification", false)){
            int id = getIntent().getIntExtra("id", -1);
            long date = getIntent().getLongExtra("date", -1);

            OrderNotificationDialog dialog = new OrderNotificationDialog(this);
            dialog.setProgramId(id);
            dialog.show();
            // The flag is cleared on the stored intent so later calls from onNewIntent or the
            // channel-list broadcast do not show the same reminder again.
            getIntent().putExtra("FromNotification", false);
            }
        }
    }
}
