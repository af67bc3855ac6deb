/*
 * Base for the sliding-menu screens that builds the left menu: four entries (TV, media, remote,
 * personal) that each open their screen with CLEAR_TOP, a set-top-box connection bar and a region
 * selector. onCreate makes the window show over the lock screen, creates the menu list, binds the
 * status views, shows the current connection state and registers two broadcast receivers, which
 * onDestroy unregisters. onResume refreshes the region text and the themed menu background. The
 * list view, the selected index and the highlight colour are static, so every instance shares them
 * and the static setLeftViewItemBg can restore the highlight. The Back key first opens the menu
 * and shows a tip, and a second press within 2 seconds exits the app.
 */
package com.caldanor.watchtv;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.ican.ChannelListActivity;
import com.caldanor.watchtv.ican.DLNASlideActivity;
import com.caldanor.watchtv.personality.PersonalityActivity;
import com.caldanor.watchtv.personality.RegionActivity;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.remotecontrol.RemoteControlActivity;
import com.caldanor.watchtv.util.LogUtil;
import com.caldanor.watchtv.util.SkinManager;
import com.dramevik.dlna.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 左视图：TV、多媒体、遥控、个人中心
 */

public abstract class WatchTVMainAbstractActivity extends AbstractSlidingActivity{

	/** 左视图ListView */
	public static ListView leftControlListView;
	/** 0、TV 1、多媒体 2、遥控 3、我 */
	public static int selectLeftIndex = 0;
	/**默认点击颜色*/
	public static int selectLeftColor = Color.parseColor("#4D000000");
	/** 左视图 */
	ViewGroup leftViewGroup ;
	/** 链接状态声明及词语 */
	private TextView showSTBConnectStateTextView;
	/**
	 * Icon and text in the bottom bar, set by updateConnectStbStateView to connected or not
	 * connected.
	 */
	private ImageView showSTBConnectStateImageView;
	private View stbConnectStateView;
	/** 连接状态显示广播监听 */
	private STBConnectStateChangeBroadcastRecevier stbConnectStateChangeBroadcastRecevier;
	/** 地域选择布局 */
	private View areaSelectView;
	private TextView areaSelectTextView;
	/**
	 * Refreshes the region text when the region-change broadcast arrives.
	 */
	private LocationDidChangeBroadcastReceive locationDidChangeBroadcastReceive;
	private LeftControlListAdapter leftControlListAdapter;
	/**
	 * Theme name read on each resume; an empty string means the default look.
	 */
	private String mTheme = "";
	/** 上次按返回键的时间 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 锁屏时显示并点亮屏幕
		Window win = getWindow();
		// ORing into the existing flags keeps any window flags already set.
		WindowManager.LayoutParams winParams = win.getAttributes();
		int bits = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		winParams.flags |= bits;
		win.setAttributes(winParams);
		// Replaces the static default colour with the resource colour; because the field is
		// static, this affects every instance.
		selectLeftColor = getResources().getColor(R.color.phone_slide_left_listview_color_selected);

		initLeftView();
		
		findView();

		// Must come after findView, because it writes to the views that findView looks up.
		updateConnectStbStateView();

		// The null checks register each receiver at most once per instance, even if this is called
		// again.
		initBroadcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRegionView();
		
		// 设置布局，默认无主题
		mTheme = SkinManager.getSelectedTheme(WatchTVMainAbstractActivity.this);
		String imageUrl = "";
		// "worldcup" takes its picture from assets, any other non-empty theme from SkinManager,
		// and no theme uses the bundled drawable.
		if (mTheme.equals("worldcup")) {
			imageUrl = "assets://" + "phone/wc_slide_left_bg.jpg";
		} else if (!mTheme.equals("")) {
			imageUrl = SkinManager.pic(mTheme, "phone/slide_left_bg.jpg");
		} else {
			imageUrl = "drawable://" + R.drawable.epg_slider_left_view_bg;
		}
		// Guards the case where this screen opens without the splash having initialised the loader
		// first.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(this
							.getApplicationContext()));
		}
		ImageLoader.getInstance().displayImage(imageUrl,
				(ImageView) findViewById(R.id.slide_bg_imageView));
	}

	private void initBroadcastReceiver() {
		/*-----------------创建STB连接监听 begin----------------*/
		if(stbConnectStateChangeBroadcastRecevier == null){
			stbConnectStateChangeBroadcastRecevier = new STBConnectStateChangeBroadcastRecevier();
			IntentFilter intentFilter = new IntentFilter("com.caldanor.intent.stb.connect");
			try{
				registerReceiver(stbConnectStateChangeBroadcastRecevier, intentFilter);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		/*-----------------创建STB连接监听 end----------------*/
		/*-----------------创建地域位置发生变化广播监听 begin----------------*/
		if(locationDidChangeBroadcastReceive == null){
			locationDidChangeBroadcastReceive = new LocationDidChangeBroadcastReceive();
			IntentFilter intentFilter = new IntentFilter("KEY_REGION_DID_CHANGE_BROADCAST");
			try{
				registerReceiver(locationDidChangeBroadcastReceive, intentFilter);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		/*-----------------创建地域位置发生变化广播监听 end----------------*/
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregister failures are ignored, for example when the earlier registration had thrown.
		if(stbConnectStateChangeBroadcastRecevier != null){
			try{
				unregisterReceiver(stbConnectStateChangeBroadcastRecevier);
			}catch(Exception e){
				
			}
		}
		if(locationDidChangeBroadcastReceive != null){
			try{
				unregisterReceiver(locationDidChangeBroadcastReceive);
			}catch(Exception e){
				
			}
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

	@Override
	protected ViewGroup createLeftView()
	{
		// The view is inflated with no parent, so its layout params are set explicitly: wrap width
		// and full height.
		leftViewGroup = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.phone_slider_left_view, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		leftViewGroup.setLayoutParams(lp);
		return leftViewGroup;
	}

	/**
	 * 初始化左视图
	 */
	private void initLeftView() {
		/*---------------------------------左视图 begin--------------------------------*/
		leftControlListView = (ListView)mSlidingMenu.mLeftView.findViewById(R.id.listView_control);
		leftControlListAdapter = new LeftControlListAdapter(this);
		leftControlListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		leftControlListView.setAdapter(leftControlListAdapter);
		leftControlListView.requestFocusFromTouch();
		leftControlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Taps count only while the menu is open; isSlided is cleared first, so further
				// taps are ignored until the menu is shown again. selectLeftIndex records the row
				// for the highlight.
				if (isSlided) {
					isSlided = false;
					selectLeftIndex = position;
					switch (position) {
					case 0: // 首页频道点播
						Intent intent = new Intent(getApplication(),
								ChannelListActivity.class);
						// CLEAR_TOP reuses an existing instance of the target on the back stack
						// and drops the activities above it, instead of stacking a duplicate.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					case 1: // 媒体中心
						Intent mIntent = new Intent(getApplication(),
								DLNASlideActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
						break;
					case 2:
						Intent remoteIntent = new Intent(getApplication(),
								RemoteControlActivity.class);
						remoteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(remoteIntent);
						break;
					case 3:
						Intent personalIntent = new Intent(getApplication(),
								PersonalityActivity.class);
						personalIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(personalIntent);
						break;
					default:
						break;
					}
				}

			}
		});
		// On any touch the selected row loses its highlight; it returns false so the list still
		// receives the event and handles clicks.
		leftControlListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// vy + vh is the bottom edge of the last child. Example: a last row at y=300 with
				// height 60 gives 360, so a touch at y≥360 (the empty area below the rows)
				// restores the highlight.
				View vc = leftControlListView.getChildAt(leftControlListView.getChildCount()-1);
				vc.getWidth();
				int vh = vc.getHeight();
				int vy = (int)vc.getY();
				leftControlListView.getChildAt(selectLeftIndex).setBackgroundColor(Color.TRANSPARENT);
				if(event.getY() >= vy+vh){
					setLeftViewItemBg();
				}
				return false;
			}
		});
	}
	
	/**
	 * Uses selectLeftIndex as a child index of the list.
	 */
	public static void setLeftViewItemBg(){
		leftControlListView.getChildAt(selectLeftIndex).setBackgroundColor(selectLeftColor);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(LogUtil.makeLogTag(getClass()), "WatchTVMainAbstractActivity onKeyDown" + keyCode);
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Example: with exitTime 0, a press at t=10000 shows the tip and sets exitTime=10000;
			// a press at 11500 (a gap of 1500) exits, while one at 12500 shows the tip again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				if (!isSlided) {
					mSlidingMenu.showLeftView();
					isSlided = true;
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.public_exit_tip), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.getInstance().exit();
			}
		} else {
			// Back is always consumed here, so only other keys reach the superclass.
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	private void setRegionView() {
		String regionName = RegionSelectHelper
				.getReginName();
		// A null or empty name shows the "not selected" text instead.
		if (regionName != null
				&& !regionName.equalsIgnoreCase("")) {
			areaSelectTextView.setText(regionName);
		} else {
			areaSelectTextView.setText(getString(R.string.region_not_select));
		}
	}

	private void findView(){
		stbConnectStateView = findViewById(R.id.relativeLayout_connectstb_state);
		showSTBConnectStateTextView = (TextView)findViewById(R.id.textView_show_stb_connect_state);
		showSTBConnectStateImageView = (ImageView)findViewById(R.id.imageView_show_stb_connect_state);

		stbConnectStateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				STBConnectHelper.getInstance(WatchTVMainAbstractActivity.this).tipConnectDialog();
			}
		});
		
		//地域选择监听
		areaSelectView = findViewById(R.id.relativeLayout_area_select);
		areaSelectTextView = (TextView) findViewById(R.id.textView_area_select);
		areaSelectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果当前连接机顶盒，则直接返回，不打开地域选择界面
				if (STBConnectHelper.isBoxConnected()) {
					return;
				}
				Intent intent = new Intent(getApplication(),
						RegionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// The menu is treated as closed once the region screen is opened.
				isSlided = false;
			}
		});
	}
	
	/**
	 * 更新底部连接状态
	 */
	private void updateConnectStbStateView() {
		if(STBConnectHelper.getInstance(this).isConnected()){
			showSTBConnectStateTextView.setText(getString(R.string.slidemenu_stb_connected));
			showSTBConnectStateImageView.setImageResource(R.drawable.stb_connect_state_connected);
		}else{
			showSTBConnectStateTextView.setText(getString(R.string.slidemenu_no_stb_connect));
			showSTBConnectStateImageView.setImageResource(R.drawable.stb_connect_state_not_connected);
		}
	}

	/**
	 * 左视图adapter
	 *
	 */
	private class LeftControlListAdapter extends BaseAdapter
	{
		Context mContext;
		private LayoutInflater inflater;
		/**
		 * One map per row, holding the label under "tv" and the drawable id under "iv"; rows 0 to
		 * 3 match the click cases.
		 */
		private ArrayList<HashMap<String, Object>> controlArray;

		public LeftControlListAdapter(Context context)
		{
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			controlArray = new ArrayList<HashMap<String,Object>>();
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("tv", getString(R.string.main_tab_tv));
			map.put("iv", R.drawable.slide_left_tv);
			controlArray.add(map);
			
			HashMap<String, Object> mapDlna = new HashMap<String, Object>();
			mapDlna.put("tv", getString(R.string.main_tab_media));
			mapDlna.put("iv", R.drawable.slide_left_dlna);
			controlArray.add(mapDlna);
			
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("tv", getString(R.string.main_tab_control));
			map2.put("iv", R.drawable.slide_left_remote);
			controlArray.add(map2);
			
			HashMap<String, Object> map3 = new HashMap<String, Object>();
			map3.put("tv", getString(R.string.main_tab_setting));
			map3.put("iv", R.drawable.slide_left_my);
			controlArray.add(map3);
		}

		@Override
		public Object getItem(int position)
		{
			return controlArray.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh;
			// A recycled row reuses its cached holder, so findViewById runs only when a row is
			// inflated.
			if (convertView == null)
			{
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.phone_left_control_list_item, parent, false);
				vh.controlTextView = (TextView) convertView.findViewById(R.id.textView_control);
				vh.controlImageView = (ImageView) convertView.findViewById(R.id.imageView_control);
				convertView.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}

			vh.controlTextView.setText((String) controlArray.get(position).get("tv"));
			// The icon is set as the view background, not as its image source.
			vh.controlImageView.setBackgroundResource((Integer) controlArray.get(position).get("iv"));

			return convertView;
		}

		@Override
		public int getCount()
		{
			int count = 0;
			// Always 4 after construction.
			if (controlArray != null)
			{
				count = controlArray.size();
			}
			return count;
		}
	}
	
	class ViewHolder {
		TextView controlTextView;
		ImageView controlImageView;
	}

	/**
	 * 定义内部类来接收消息
	 * 
	 */
	private class LocationDidChangeBroadcastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			/*-------设置地域选择显示内容begin-----------*/
			setRegionView();
			/*-------设置地域选择显示内容end-----------*/
		}

	}
	
	/**
	 * 广播
	 * 机顶盒断开连接/蓝牙断开连接
	 *
	 */
	class STBConnectStateChangeBroadcastRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			// The filter registers only this action; the check repeats it before the extras are
			// read.
			if (intent.getAction().equalsIgnoreCase("com.caldanor.intent.stb.connect")) {
				//type:1蓝牙连接；2网络连接
				int type = intent.getIntExtra("type",-1);
				//code:1连接成功；0连接失败 
				int code = intent.getIntExtra("code",-1);
				updateConnectStbStateView();
				// Success means code 1 with type 1 or 2; anything else, including missing extras
				// (-1), counts as a disconnect. Example: type 2 with code 0 goes to the stop
				// branch.
				if((type == 1 && code == 1) || (type == 2 && code == 1)){//连接成功
					// Reloads the channel list from the newly connected box.
					STBChannelListHelper.requestChannelList(WatchTVMainAbstractActivity.this, false, null);
					//连接成功，开启DMR服务
					if (Utils.getMediaRenderService() == null) {
						Intent dmrintent = new Intent("com.inspuradapter.dmr");
						WatchTVMainAbstractActivity.this.startService(dmrintent);
					}
				}else{
					//关闭DMR服务
					if (Utils.getMediaRenderService() != null) {
						Intent dmrintent = new Intent("com.inspuradapter.dmr");
						WatchTVMainAbstractActivity.this.stopService(dmrintent);
						Utils.setMediaRenderService(null);
					}
				}
			}
		}
	}
}
