/*
 * First-run guide made of three pages in a ViewPager, each showing an image from the app's assets,
 * with radio buttons that mark the current page. The images are chosen by device class and
 * language folder and are loaded one after another, each load starting the next when it ends. The
 * start button on the last page records that the guide has been seen, opens the tablet or phone
 * main screen, and then closes this activity.
 */
package com.caldanor.watchtv;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.ican.ChannelListActivity;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.caldanor.watchtv.util.SkinManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BootActivity extends Activity{
    private ViewGroup mGroup = null;
    /**
     * Indexes 0 to 2 match the page positions in mViews and loaded, and getCount returns
     * mViews.length, so these arrays must keep the same length.
     */
    private RadioButton[] mRadios = new RadioButton[3];
    private ViewPager mPager = null;
    private View[] mViews = new View[3];
    
    
    public static final String PREF = "pref";
    public static final String PREF_KEY = "frist_start";
    private String mTheme="";
    String launchImage1,launchImage2,launchImage3;
    /**
     * Set once a page's load has been started, so a repeated call for the same index is ignored.
     */
    private boolean[] loaded = new boolean[3];
    private String languageDir = "";
    
     // Loads the guide images one after another
     void loadImage(int i) {
    	 // Case 0 calls loadImage(1) on complete, failure or cancel, and case 1 does the same for
    	 // 2, so one missing image does not stop the later ones. An index of 3 or more does
    	 // nothing.
    	 if(i<3 && !loaded[i]) {
    		 switch(i) {
    		 case 0:
    			 ImageLoader.getInstance().displayImage(
 		                launchImage1, (ImageView) mViews[0], new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								loadImage(1);
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								loadImage(1);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								loadImage(1);
								
							}
						});
    			 break;
    		 case 1:
    			 ImageLoader.getInstance().displayImage(
     		                launchImage2, (ImageView) mViews[1], new ImageLoadingListener() {
 							
 							@Override
 							public void onLoadingStarted(String imageUri, View view) {
 								
 							}
 							
 							@Override
 							public void onLoadingFailed(String imageUri, View view,
 									FailReason failReason) {
 								loadImage(2);
 								
 							}
 							
 							@Override
 							public void onLoadingComplete(String imageUri,
 									View view, Bitmap loadedImage) {
 								loadImage(2);
 								
 							}
 							
 							@Override
 							public void onLoadingCancelled(String imageUri, View view) {
 								loadImage(2);
 								
 							}
 						});
    			 break;
    		 case 2:
    			 // The last page also holds a button, so its ImageView is looked up by id inside
    			 // the layout. No listener is passed because no further image follows.
    			 ImageLoader.getInstance().displayImage(
     		                launchImage3, (ImageView) mViews[2]
         		                        .findViewById(R.id.launch_3));
    			 break;
    		 }
    		 loaded[i] = true;
    	 }
     }
     
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageDir = getString(R.string.guide_pic_dir);
        mTheme = SkinManager.getSelectedTheme(this);
        // The loader must be configured before updateImg calls displayImage below.
        ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));
        setContentView(R.layout.launch_layout);
        mPager = (ViewPager)findViewById(R.id.launch_main);
        mPager.setAdapter(new MyPagerAdapter());
        LayoutInflater inflater = getLayoutInflater();
        mViews[0] = inflater.inflate(R.layout.launch_1, null, false);
        mViews[1] = inflater.inflate(R.layout.launch_2, null, false);
        mViews[2] = inflater.inflate(R.layout.launch_3, null, false);
        // Runs only after all three views are inflated, because loadImage writes its images into
        // mViews.
        updateImg();
        
        mViews[2].findViewById(R.id.launch_btn_start)
        .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Clears the first-start flag so the guide counts as seen before the app leaves
                // it.
                SharedPreferenceUtil.setPreferenceBooleanValue(PREF_KEY, false);
                moveToMain();
            }
        });
        
        
        mGroup = (RadioGroup)findViewById(R.id.launch_radiogroup);
        mRadios[0] = (RadioButton)findViewById(R.id.launch_radio_1);
        mRadios[1] = (RadioButton)findViewById(R.id.launch_radio_2);
        mRadios[2] = (RadioButton)findViewById(R.id.launch_radio_3);
        
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int arg0) {
                // The indicator is hidden on the last page, index 2, and shown on pages 0 and 1.
                if(arg0 == 2) {
                    mGroup.setVisibility(View.GONE);
                }
                else {
                    mGroup.setVisibility(View.VISIBLE);
                }
                // Unchecks all three buttons, then checks the one for the new page; arg0 is always
                // 0 to 2 because the adapter has three pages.
                mRadios[0].setChecked(false);
                mRadios[1].setChecked(false);
                mRadios[2].setChecked(false);
                mRadios[arg0].setChecked(true);
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
    }
    private void updateImg() {
       
    		if(MyApplication.isTablet()) {
    			launchImage1 = "assets://"+languageDir+"/pad/launch_hd_1.jpg";
    			launchImage2 = "assets://"+languageDir+"/pad/launch_hd_2.jpg";
    			launchImage3 = "assets://"+languageDir+"/pad/launch_hd_3.jpg";
    		}
    		else {
    			launchImage1 = "assets://"+languageDir+"/phone/launch_1.jpg";
    			launchImage2 = "assets://"+languageDir+"/phone/launch_2.jpg";
    			launchImage3 = "assets://"+languageDir+"/phone/launch_3.jpg";
    		}
    		// Starts the chain at page 0; pages 1 and 2 follow from its listeners.
    		loadImage(0);
      
    }
    
    class MyPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return mViews.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // instantiateItem returns the page view itself as its key, so comparing by identity is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            container.addView(mViews[position]);
            return mViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only detaches the view; it stays in mViews and is added again when the page comes
            // back into range.
            container.removeView(mViews[position]);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void moveToMain() {
    	// Both targets get isFirst=true, and finish then removes the guide from the back stack.
    	if(MyApplication.isTablet()) {
    		Intent intent = new Intent(getApplication(), WatchTVMainTabActivity.class);
            intent.putExtra("isFirst", true);
            startActivity(intent);
    	}
    	else {
    		Intent intent = new Intent(getApplication(), ChannelListActivity.class);
            intent.putExtra("isFirst", true);
            startActivity(intent);
    	}
        finish();
    }
}
