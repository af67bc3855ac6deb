/*
 * Shows a full-screen, focusable popup of touch-gesture tips, each tip an icon paired with a text
 * string, laid out as grids inside a ViewPager. The constructor sizes the window and then calls
 * initView, which builds a list of page views and hands it to CustomPagerAdapter. On tablets all
 * tips go on one four-column page. Otherwise tips are split four per page into two-column grids,
 * and a row of indicator dots follows the visible page through the pager's page-change listener.
 * Tapping the close image dismisses the window.
 */
package com.caldanor.watchtv.remotecontrol;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.view.CustomPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelperPopupWindow extends PopupWindow {

	private View contentView;
	private View closeButtonView;
	 /**
	  * Rows for the single tablet page; each map holds the icon under "pic" and the tip text under
	  * "name", the keys the SimpleAdapter binds to the item's image and text views.
	  */
	 ArrayList<HashMap<String, Object>> helperlist=null;
	 /**
	  * Phone-mode pages, each entry a list of up to four rows in the same "pic"/"name" form.
	  */
	 List<ArrayList> gridviewLists=null;
	
	 /**
	  * Paired by index with helperStringResources: entry i's icon and entry i's text form one tip.
	  * Both loops walk this array's length to index the other, so the two must keep the same
	  * length and order.
	  */
	 int[] helperImageResources={
			 R.drawable.remote_control_tip_left,
			 R.drawable.remote_control_tip_right,
			 R.drawable.remote_control_tip_up,
			 R.drawable.remote_control_tip_down,
			 R.drawable.remote_control_tip_enter,
			 R.drawable.remote_control_tip_back,
			 R.drawable.remote_control_tip_home,
			 R.drawable.remote_control_tip_menu
			 };
	 int[] helperStringResources={
			 R.string.remote_control_touch_tip_left,
			 R.string.remote_control_touch_tip_right,
			 R.string.remote_control_touch_tip_up,
			 R.string.remote_control_touch_tip_down,
			 R.string.remote_control_touch_tip_click,
			 R.string.remote_control_touch_tip_back,
			 R.string.remote_control_touch_tip_home,
			 R.string.remote_control_touch_tip_menu
			 };
	 
	public HelperPopupWindow(final Context context) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.remote_control_helper_popupwindow, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		// The window has not been shown yet, so this call only leaves it hidden before the views
		// are built.
		dismiss();
		initView(context);
	}


	private List<View> views;
	private ImageView[] imageViews;
	private ViewPager viewPager;
	private ViewGroup group;
	private ImageView imageView;
	/**
	 * Every lookup here goes through contentView, so this must run after the constructor inflates
	 * it; the pager adapter is built last, from the finished page list.
	 */
	public void initView(Context context){
		closeButtonView=contentView.findViewById(R.id.helper_close_image );
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		views=new ArrayList<View>();
		LayoutInflater mInflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(MyApplication.isTablet()){
			 helperlist=new ArrayList<HashMap<String, Object>>();
			// all tips on a single page
			for (int i = 0; i < helperImageResources.length; i++) {
				 HashMap<String, Object> item = new HashMap<String, Object>(); 
				 item.put("pic", helperImageResources[i]); 	            //此处把图片 设置类型为INT
				  item.put("name", context.getString(helperStringResources[i]));
				 helperlist.add(item);
			} 
			View pageView = mInflater.inflate(R.layout.remote_control_helper_gridview, null);
			GridView helpergridView = (GridView) pageView.findViewById(R.id.remote_control_helper_gridview);
			// Four columns for eight tips gives two rows on the one page; this branch builds no
			// indicator dots.
			helpergridView.setNumColumns(4);
			helpergridView.setSelector(new ColorDrawable(0));
			
			SimpleAdapter adapter = new SimpleAdapter(context, helperlist, R.layout.remote_control_helper_gridview_item,
		            new String[] { "pic", "name"}, 
		            new int[] {R.id.remote_control_helper_imageview, R.id.remote_control_helper_text});
			 helpergridView.setAdapter(adapter);
			 views.add(pageView);
		}else{
			 // split the tips into pages of four items each
			 gridviewLists=new ArrayList<ArrayList>();
			// Trace with eight tips: at i=0 a first list starts. At i=4 (k=4) the list holding
			// tips 0-3 is stored, a new one starts and k resets to 0. At i=7 the open list is
			// stored before tip 7 is appended, and tip 7 still lands in it because the stored
			// entry is the same list object. The result is two pages of four.
			ArrayList<HashMap<String, Object>> templist = null;//临时
			int gridviewitemcount=4;//2行2列,即共4个item
			for (int i = 0,k=0; i < helperImageResources.length; i++,k++) {
				if(k%gridviewitemcount==0){//清空下k
					if(i>0){
						gridviewLists.add(templist);
					}
					templist= new ArrayList<HashMap<String, Object>>();
					k=0;
				}else if(i==helperImageResources.length-1){
					gridviewLists.add(templist);
				}
				  HashMap<String, Object> item = new HashMap<String, Object>(); 
				 item.put("pic", helperImageResources[i]); 	            //此处把图片 设置类型为INT
				 item.put("name", context.getString(helperStringResources[i]));
				 templist.add(item);
			}
			for (int i = 0; i < gridviewLists.size(); i++) {
				View pageView = mInflater.inflate(R.layout.remote_control_helper_gridview, null);
				GridView helpergridView = (GridView) pageView.findViewById(R.id.remote_control_helper_gridview);
				// Two columns of at most four items gives the 2x2 layout on each page.
				helpergridView.setNumColumns(2);
				helpergridView.setSelector(new ColorDrawable(0));
				
				SimpleAdapter adapter = new SimpleAdapter(context, gridviewLists.get(i), R.layout.remote_control_helper_gridview_item,
			            new String[] { "pic", "name"}, 
			            new int[] {R.id.remote_control_helper_imageview, R.id.remote_control_helper_text});
				 helpergridView.setAdapter(adapter);
				 views.add(pageView); 
			}

			group = (ViewGroup)contentView.findViewById(R.id.helper_point_ll);
			// One dot per page, indexed like views, so imageViews[i] marks page i; the first dot
			// starts focused to match setCurrentItem(0) below.
			imageViews = new ImageView[views.size()];
			 
			for ( int i = 0; i < views.size(); i++) {
				    LinearLayout.LayoutParams pointParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				    // Each dot gets a 10 px left margin, given in raw pixels rather than dp.
				    pointParm.setMargins(10, 0, 0, 0);
					imageView = new ImageView(context); 
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(15,15);
					imageView.setLayoutParams(layoutParams);
					imageViews[i] = imageView; 
					if (i == 0) {
						imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused );
					} else { 
						imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused); 
					}  
					group.addView(imageViews[i],pointParm); 
			} 
		}
		
		viewPager = (ViewPager) contentView.findViewById(R.id.helper_viewpager); 
		viewPager.setAdapter(new CustomPagerAdapter(views)); 
		
		viewPager.setCurrentItem(0);
		
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int count) { 
				// Focuses the selected page's dot and unfocuses each other dot; with two pages,
				// selecting page 1 leaves dot 1 focused and dot 0 unfocused.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[count].setBackgroundResource(R.drawable.page_indicator_focused);
					if (count != i) {
						imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
				} 
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { 
			}

			@Override
			public void onPageScrollStateChanged(int arg0) { 
			}
		});
	}
	
}
