/*
 * Shows a splash screen that plays a four-step animation chain (logo in, slogan in, logo out,
 * slogan out) and then opens either the first-run guide or the main screen. onCreate starts a
 * background thread that saves and unzips a raw language archive, reads the first-start flag,
 * locks the orientation by device type, initialises the image loader, sets the themed background,
 * may start the notification service and records a login action. onResume starts the chain.
 * onAnimationEnd advances currentAnimIndex and starts the next animation with this activity as its
 * listener, so each step begins only after the previous one ends.
 */
package com.caldanor.watchtv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.ican.ChannelListActivity;
import com.caldanor.watchtv.ican.UserActionCollection;
import com.caldanor.watchtv.pushnotification.PullAndPushNotificationService;
import com.caldanor.watchtv.util.LogUtil;
import com.caldanor.watchtv.util.ParamOfSet;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.caldanor.watchtv.util.SkinManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import edu.cmu.pocketsphinx.demo.VoiceManager;

import java.io.IOException;

/** 判断是否是第一次启动程序
 * 广告语
 * Logo
 * 然后进入 Main Activity*/

public class SplashActivity extends Activity implements Animation.AnimationListener {

	ImageView logoImageView;
	ImageView guanggaoyuImageView;
	
	/**
	 * Step IDs for the animation chain; currentAnimIndex holds the step whose animation is
	 * running, so onAnimationEnd knows which one has just finished.
	 */
	final int LOGOINANIMATION = 1;
	final int WENZIINANIMATION = 2;
	final int LOGOOUTANIMATION = 3;
	final int WENZIOUTANIMATION = 4;
	private int currentAnimIndex;
	/**
	 * Overwritten in onCreate from the stored preference; at the end of the chain it decides
	 * between BootActivity and the main screen.
	 */
	boolean isFrist = true;
	
	private static String fileZipName = "language.zip";
	private VoiceManager voiceManager = null;
	
	private String languageDir = "";

	/**
	 * While false, the slogan image is made visible as soon as its in-animation starts.
	 */
	boolean loadTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		languageDir = getString(R.string.guide_pic_dir);
		
		voiceManager = new VoiceManager();
		voiceManager.setContext(SplashActivity.this);
		
		String dir = this.getApplicationContext().getFilesDir().toString();
		LogUtil.logInfo(getClass(), "dir=" + dir);
		// Unpacking runs off the main thread, so the splash animation never waits for it; an
		// IOException is only printed and start-up continues.
		new Thread(){
        	public void run(){
        		voiceManager.saveZip(R.raw.language);
        		try {
					// Runs after saveZip on the same thread; unzips filesDir + "/language.zip"
					// into filesDir itself.
					VoiceManager.unzipTwo(getApplicationContext().getFilesDir().toString()+"/"+ fileZipName, getApplicationContext().getFilesDir().toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }.start();	
		
		// The default of true means that when nothing has been stored yet, such as on a fresh
		// install, the chain ends in BootActivity.
		isFrist=SharedPreferenceUtil.getPreferenceBooleanValueByDefault("frist_start", true);
		if (MyApplication.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		// The loader must be initialised before initView calls displayImage on it.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));
		setContentView(R.layout.activity_splash);
		initView();
		
		startPullAndPushNotification();
		
		UserActionCollection.recordLoginOrLogout("1");
	}
	
	/*
	 * 拉去新闻等资讯并推送
	 */
	private void startPullAndPushNotification() {
		// 参数存储
		ParamOfSet.LoadParam(SplashActivity.this);
		// The service is started only when it is not already running and push is enabled;
		// LoadParam has to run first so that isPushInformation reflects the stored settings.
		if (!PullAndPushNotificationService.isServiceRunning(this,
				PullAndPushNotificationService.class.getName())) {
			if (ParamOfSet.isPushInformation) {
				Intent inten = new Intent(SplashActivity.this,
						PullAndPushNotificationService.class);
				startService(inten);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
		// Each resume restarts the chain from the logo step, because outAnimation resets
		// currentAnimIndex.
		outAnimation();
	}

	private void initView() {
		logoImageView = (ImageView) findViewById(R.id.imageView_logo);
		guanggaoyuImageView = (ImageView) findViewById(R.id.imageView_guanggaoyu);
		// The logo keeps its layout space while hidden; the slogan stays GONE until the first step
		// ends.
		logoImageView.setVisibility(View.INVISIBLE);
		guanggaoyuImageView.setVisibility(View.GONE);
		
		// 判断主题
		String mTheme = SkinManager.getSelectedTheme(SplashActivity.this);
		String imageUrl = "";
		// An empty theme loads the default picture from assets under languageDir. The local
		// worldcup theme has its picture in assets, as the slide menu's; any other theme takes its
		// picture from SkinManager. A theme clears the slogan image.
		if(mTheme.equals("")){
			if (MyApplication.isTablet()) {
				imageUrl = "assets://" + languageDir + "/pad/loading.jpg";
			} else {
				imageUrl = "assets://" + languageDir + "/phone/loading.jpg";
			}
		}else{
			if (mTheme.equals("worldcup")) {
				imageUrl = "assets://" + (MyApplication.isTablet() ? "pad" : "phone") + "/wc_loading.jpg";
			} else if (MyApplication.isTablet()) {
				imageUrl = SkinManager.pic(mTheme, "pad/loading.jpg");
			} else {
				imageUrl = SkinManager.pic(mTheme, "phone/loading.jpg");
			}
			// 隐藏广告语
			guanggaoyuImageView.setImageDrawable(null);
		}
		// 设置背景
		ImageView bgView = (ImageView) findViewById(R.id.imageView_bg);
		// imageUrl is never empty here, because each theme branch above assigns it.
		ImageLoader.getInstance().displayImage(imageUrl, bgView);
	}

	private void outAnimation() {
		currentAnimIndex = LOGOINANIMATION;
		Animation inlogoimage = AnimationUtils.loadAnimation(this,
				R.anim.index_logo_in_anim);
		inlogoimage.setAnimationListener(this);
		logoImageView.startAnimation(inlogoimage);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// Trace: the logo-in ends, so the index becomes WENZIINANIMATION and the slogan animates
		// in; its end starts the logo-out, whose end starts the slogan-out; the last end navigates
		// away.
		switch (currentAnimIndex) {
		case LOGOINANIMATION: {
			currentAnimIndex = WENZIINANIMATION;
			Animation inguanggaoyuimage = AnimationUtils.loadAnimation(this,
					R.anim.index_guanggaoyu_in_anim);
			inguanggaoyuimage.setAnimationListener(this);
			guanggaoyuImageView.startAnimation(inguanggaoyuimage);
			if(!loadTheme){
				guanggaoyuImageView.setVisibility(View.VISIBLE);
			}
			
			break;
		}
		case WENZIINANIMATION:{
			currentAnimIndex = LOGOOUTANIMATION;
			Animation outlogoimage = AnimationUtils.loadAnimation(this, R.anim.index_logo_out_anim);
			outlogoimage.setAnimationListener(this);
			logoImageView.startAnimation(outlogoimage);
			break;
		}
		case LOGOOUTANIMATION:{
			currentAnimIndex = WENZIOUTANIMATION;
			Animation outguanggaoyuimage = AnimationUtils.loadAnimation(this, R.anim.index_guanggaoyu_out_anim);
			outguanggaoyuimage.setAnimationListener(this);
			guanggaoyuImageView.startAnimation(outguanggaoyuimage);
			break;
		}
		case WENZIOUTANIMATION:{
			
			// Hides the slogan after its out-animation so it does not reappear once the animation
			// finishes.
			guanggaoyuImageView.setVisibility(View.INVISIBLE);
			
			if (isFrist) {
				Intent intent = new Intent(getApplication(),
						BootActivity.class);
				startActivity(intent);
			} else {
				if (MyApplication.isTablet()) {
					Intent intent = new Intent(getApplication(),
							WatchTVMainTabActivity.class);
					// The "isFirst" extra is always true on this path, whatever isFrist holds.
					intent.putExtra("isFirst", true);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplication(),
							ChannelListActivity.class);
					intent.putExtra("isFirst", true);
					startActivity(intent);
				}
			}
			
			// Called after startActivity so the fade pair applies to this switch; finish removes
			// the splash, so Back does not return to it.
			overridePendingTransition(R.anim.index_view_fadein, R.anim.index_view_fadeout);
			SplashActivity.this.finish();
			break;
		}
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}

}
