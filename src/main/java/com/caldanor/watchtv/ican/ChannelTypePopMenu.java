/*
 * Shows a popup list of TV channel types and broadcasts the one the user picks. When the
 * constructor runs, any cached list is shown first. The list is then refreshed either from the
 * connected set-top box, synchronously, or from the server through LoadData. Two parallel lists
 * back the popup: dataList holds the entities, and lstImageItem holds the adapter rows in the same
 * order. A row click indexes dataList by the row's position, so every builder must append to both
 * lists together. isTypeListShow records whether any list has been displayed, and LoadData uses it
 * to choose between keeping the current list and falling back to defaults.
 */
package com.caldanor.watchtv.ican;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.caldanor.tve.ChannelTypeEntity;
import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomHttpClient;
import com.caldanor.watchtv.util.ImageLoader;
import com.caldanor.watchtv.util.NetWorkCheck;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.caldanor.watchtv.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelTypePopMenu{
	private ListView listview_channel_type;
	private View view;
	/**
	 * Entities behind the rows. Replaced wholesale by each builder and read by the item click
	 * listener at the clicked position.
	 */
	ArrayList<ChannelTypeEntity> dataList=null;
	private Context context;
	/**tv频道类型*/
	public static final String CHANNELTYPEKEY = "ChannelTypesSetKey";
	 private RelativeLayout tipGetDataLayout;
	 private RelativeLayout relativeLayout_tip_null;
	 
	 /**获取所有频道列表的类型*/
		public static final String ALLCHANNELONSERVERID = "16";

	 private PopupWindow popupWindow;
	 
	 
	 
	public ChannelTypePopMenu(final Context context){
		this.context = context;
	
		view = LayoutInflater.from(context).inflate(R.layout.channel_type_dialog, null);
		// findView must run first, because showCacheTypes and showChannelType both reach
		// updateChannelTypesViews, which uses the list view and tip layout found there.
		findView();
		// The cached list is shown before the refresh, so the popup has content while LoadData
		// runs. Showing it also sets isTypeListShow, which makes a failed fetch keep this list.
		showCacheTypes();
		showChannelType();
		// Created after the loaders start. LoadData only touches popupWindow in onPostExecute,
		// which runs on the UI thread after this constructor has returned.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				try {
					((Activity)context).findViewById(R.id.channel_list_type_select_iv).setBackgroundResource(R.drawable.iv_channel_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The listener sits on the inflated root, so v is always that root view. The popup is
		// dismissed unless the root carries one of the two IDs below.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.relativeLayout_tip_null:
				case R.id.gridview_channel_type:
					break;

				default:
					popupWindow.dismiss();
					break;
				}
			}
		});
	}
	 
	 /**
	  * Becomes true once a list has been put on screen and is never reset. A failed fetch then
	  * returns -1 instead of replacing that list with defaults.
	  */
	 private boolean isTypeListShow = false;
	 private void showCacheTypes() {
			/**先显示缓存中的数据*/
			String cacheTypeString = SharedPreferenceUtil.getPreferenceStringValueByDefault(CHANNELTYPEKEY, "");
			// An empty or missing cache skips straight to the refresh. Cached text that fails to
			// parse is logged and leaves isTypeListShow false.
			if(cacheTypeString.length()>0){
				try {
					praseTypesString(cacheTypeString);
					updateChannelTypesViews();
					isTypeListShow = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	 }
	  
	 private void showChannelType(){
		 // A connected box supplies its own type list with no network call. Otherwise the loading
		 // tip shows until LoadData's onPostExecute hides it.
		 if(STBConnectHelper.isBoxConnected()){
			 showLocalChannelType();
		 }else{
				String localID = RegionSelectHelper.getReginId();
				tipGetDataLayout.setVisibility(View.VISIBLE);
				LoadData load = new LoadData();
				// The request URL comes from a string-resource format, filled with the server
				// header, region ID, local MAC address and user name.
				load.execute(context.getResources().getString(R.string.STB_GET_CHANNEL_TYPE,Constant.getServer_url_header(),localID,
								UserInfoUtil.getLocalMacAddress(),UserInfoUtil.getUserName()));
		 }
	 }
 private ArrayList<HashMap<String, Object>> lstImageItem;
 private SimpleAdapter saImageItems;
 private void showLocalChannelType(){
	 // A null or empty box list falls back to the two default entries. A non-empty one gets the
	 // favorites and "all" entries appended after the box's own types.
	 dataList = STBChannelListHelper.getLocalSTBChannelTypeList();
	 if(dataList==null || dataList.size() == 0){
		 generateChannelTypeWithOutWifi(); 
	 }else{
		 // Copying keeps the two appended entries out of the list the helper returned.
		 dataList = new ArrayList<ChannelTypeEntity>(dataList);
		 generateImageItem(); 
		 addShoucangChannelType();
	 }
	 updateChannelTypesViews();
	 isTypeListShow = true;
 }
 
 /**
  * Appends favorites, then "all", each with an empty ID, to both lists at once so row positions
  * keep matching dataList. This is the reverse of the fallback order, where "all" comes first. It
  * does nothing unless both lists exist.
  */
 private void addShoucangChannelType() {
	 if(dataList==null || lstImageItem==null)
		 return;
		ChannelTypeEntity favEntity = new ChannelTypeEntity();
		favEntity.setTypeIcon("");
		favEntity.setTypeID("");
		favEntity.setTypeName(context.getString(R.string.channel_type_fav));
		dataList.add(favEntity);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemPic", R.drawable.channel_type_item_pic_default);// 添加图像资源的ID
		map.put("ItemName", context.getString(R.string.channel_type_fav));
		String imgURL = "";
		map.put("ItemUrl", imgURL);
		map.put("ItemID","");
		lstImageItem.add(map);
		
		ChannelTypeEntity allEntity = new ChannelTypeEntity();
		allEntity.setTypeIcon("");
		allEntity.setTypeID("");
		allEntity.setTypeName(context.getString(R.string.channel_type_all));
		dataList.add(allEntity);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemPic", R.drawable.channel_type_item_pic_default);// 添加图像资源的ID
		map1.put("ItemName", context.getString(R.string.channel_type_all));
		String imgURL1 = "";
		map1.put("ItemUrl", imgURL1);
		map1.put("ItemID","");
		lstImageItem.add(map1);
		
	}

public void showAsDropDown(View parent) {
	  int[] location = new int[2];
	  parent.getLocationOnScreen(location);
	  // Places the popup at the top centre of the window with no offset.
	  popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// update() applies the focus and outside-touch settings to the popup that is already
		// showing.
		popupWindow.update(); 
}

	/**
	 * Expects a JSON array of objects with icon, channelTypeId and channelType. A missing key
	 * throws before dataList is replaced, so the list shown stays in step with it.
	 */
	private void praseTypesString(String result) throws Exception{
		ChannelTypeEntity data = new ChannelTypeEntity();
		JSONArray jsonArray = new JSONArray(result);
		ArrayList<ChannelTypeEntity> list = new ArrayList<ChannelTypeEntity>();
		for (int i = 0; i < jsonArray.length(); i++){
			JSONObject item = jsonArray.getJSONObject(i);
			ChannelTypeEntity entity = new ChannelTypeEntity();
			entity.setTypeIcon(item.getString("icon"));
			entity.setTypeID(item.getString("channelTypeId"));
			entity.setTypeName(item.getString("channelType"));
	
			list.add(entity);
	    }
		// Only reached when every element parsed, so dataList is never left half built.
		dataList = list;
		generateImageItem();
	}
	
	
	/**
	 * Rebuilds every row from dataList, one per entry and in the same order. Each row starts with
	 * the default drawable and carries the icon URL and type ID alongside the name.
	 */
	private void generateImageItem(){
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		for(int i = 0; i < dataList.size(); i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemPic", R.drawable.channel_type_item_pic_default);// 添加图像资源的ID
			map.put("ItemName", dataList.get(i).getTypeName());
			String url = dataList.get(i).getTypeIcon();
			map.put("ItemUrl", url);
			map.put("ItemID", dataList.get(i).getTypeID());
			lstImageItem.add(map);
		}
	}
	
	/**
	 * Offline default: "all" with ALLCHANNELONSERVERID, then favorites with an empty ID. Both
	 * lists are replaced, not appended to.
	 */
	private void generateChannelTypeWithOutWifi(){
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		dataList = new ArrayList<ChannelTypeEntity>();
		ChannelTypeEntity allEntity = new ChannelTypeEntity();
		allEntity.setTypeIcon("");
		allEntity.setTypeID(ALLCHANNELONSERVERID);
		allEntity.setTypeName(context.getString(R.string.channel_type_all));
		dataList.add(allEntity);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemPic", R.drawable.channel_type_item_pic_default);// 添加图像资源的ID
			map.put("ItemName", context.getString(R.string.channel_type_all));
			String imgURL = "";
			map.put("ItemUrl", imgURL);
			map.put("ItemID",ALLCHANNELONSERVERID);
			lstImageItem.add(map);
			
		ChannelTypeEntity favEntity = new ChannelTypeEntity();
		favEntity.setTypeIcon("");
		favEntity.setTypeID("");
		favEntity.setTypeName(context.getString(R.string.channel_type_fav));
		dataList.add(favEntity);
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("ItemPic", R.drawable.channel_type_item_pic_default);// 添加图像资源的ID
			map1.put("ItemName", context.getString(R.string.channel_type_fav));
			String imgURL1 = "";
			map1.put("ItemUrl", imgURL1);
			map1.put("ItemID","");
			lstImageItem.add(map1);
	}
 
	class CustomSimpleAdapter extends SimpleAdapter{
	  public CustomSimpleAdapter(Context context,
	                                       List<? extends Map<String, ?>> data, int resource,
	                                       String[] from, int[] to) {
	      super(context, data, resource,
	                     from, to);
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	      View itemView = super.getView(position, convertView, parent);
	      itemView.setLayoutParams(new ViewGroup.LayoutParams(
	              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	      return itemView;
	  }
}
private void updateChannelTypesViews(){
	// The view array holds a single ID, so SimpleAdapter binds only "ItemName" to a view. The
	// other keys ride along in each row map.
	saImageItems = new SimpleAdapter(context, lstImageItem,
				R.layout.channel_type_item,// 显示布局
				new String[] { "ItemName", "ItemPic", "ItemUrl","ItemID" }, new int[] { R.id.channel_type_item_program});
		
		
	saImageItems.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean isBind = false;
				// Only a Bitmap going into an ImageView is handled here. For anything else the
				// binder returns false, and SimpleAdapter's default binding sets the value.
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView i = (ImageView) view;
					i.setImageBitmap((Bitmap) data);
					isBind = true;
				}
				
				return isBind;
			}
		});
    	listview_channel_type.setAdapter(saImageItems);
	    // Any list, even the two defaults, replaces the empty-result tip.
	    relativeLayout_tip_null.setVisibility(View.GONE);
	    listview_channel_type.setVisibility(View.VISIBLE);
	}

private void findView() {
	listview_channel_type = (ListView) view.findViewById(R.id.gridview_channel_type);
	relativeLayout_tip_null = (RelativeLayout) view.findViewById(R.id.relativeLayout_tip_null);
	tipGetDataLayout = (RelativeLayout) view.findViewById(R.id.tip_relativeLayout);
	listview_channel_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			boolean needReturn = false;
			String favString = context.getString(R.string.channel_type_fav);
			// The favorites row is recognised by its display name, compared without case, because
			// its ID is empty.
			if(dataList.get(arg2).getTypeName().equalsIgnoreCase(favString)){
				String[] lists = SharedPreferenceUtil.getFavStringArray();
				String programIdSets = "";
				for(int i = 0; i<lists.length; i++){
					// Joins the stored favorites with commas. For ["", "12", "30"] the result is
					// ",12,30,", and the leading comma is then cut to give "12,30,".
					programIdSets = programIdSets + lists[i] + ",";
				}
				String	video_id = programIdSets.replaceAll(",,", ",");
				if(video_id.startsWith(",")){
					video_id = video_id.substring(1, video_id.length());
				}
				// No stored favorites, or only blank ones, leave an empty string. For [""] the
				// join gives ",", which becomes "" after the leading cut, so a toast replaces the
				// broadcast.
				if(video_id.length()==0){
					needReturn = true;
				}
				
			}
			
			
			if(!needReturn){
				// Receivers get the chosen type's icon, name and ID as extras on this broadcast
				// action.
				Intent intent = new Intent("com.stb.action.channel_type");
				intent.putExtra("icon", dataList.get(arg2).getTypeIcon());
				intent.putExtra("name", dataList.get(arg2).getTypeName());
				intent.putExtra("id", dataList.get(arg2).getTypeID());
				context.sendBroadcast(intent);
			}else{
				Toast.makeText(context, context.getString(R.string.fav_no_tip), Toast.LENGTH_SHORT).show();
			}
			
			// The popup closes whether or not the broadcast was sent.
			popupWindow.dismiss();
		}
	});
	 view.findViewById(R.id.channel_type_view).setOnClickListener(new View.OnClickListener() {
		
		@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
}

/**
 * Runs the fetch off the UI thread. An empty response, or a failure with no list shown yet, falls
 * back to the two default entries. A failure while the cached list shows returns -1: that list is
 * kept and the error toast is shown.
 */
private class LoadData extends AsyncTask<String, Integer, Integer> {
	        
	        @Override
	        protected Integer doInBackground(String... arg0) {
	             try{

	            	String returnStr = CustomHttpClient.httpGet(arg0[0]);
	            	// An empty body counts as no data and gives the defaults instead of an error.
	            	if(returnStr.length()>0){
	            		praseTypesString(returnStr);
		            	// Cached only after parsing succeeds, so the stored text always parsed
		            	// once. A later showCacheTypes can rely on that.
		            	SharedPreferenceUtil.setPreferenceStringValue(CHANNELTYPEKEY, returnStr);
	            	}else{
	            		generateChannelTypeWithOutWifi();        	
	       		    }
	            }
	             catch(Exception e){
	            	 // The list already on screen is kept, because dataList and lstImageItem have
	            	 // not been touched yet.
	            	 if(isTypeListShow){
	            		 return -1;
	            	 }
	            	 generateChannelTypeWithOutWifi(); 
	             }
				return 1;
	 	    	 
	 		    }
	         
			@Override
		        protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					// The loading tip is hidden on both outcomes.
					tipGetDataLayout.setVisibility(View.GONE);
		           if(result==-1){
		        	   
		        	   // With -1, a missing connection is reported as that, and any other failure
		        	   // as an update error over the list that is still shown.
		        	   if(!NetWorkCheck.checkNet(context)){
		        		   
		        				Toast.makeText(context, context.getString(R.string.public_network_unavailable), Toast.LENGTH_SHORT).show();
		        	   }else{
		        	    if(isTypeListShow){
		        	    	Toast.makeText(context, context.getString(R.string.channel_type_update_error), Toast.LENGTH_SHORT).show();
		        	    }else{
		        	    	Toast.makeText(context, context.getString(R.string.channel_type_error), Toast.LENGTH_SHORT).show();
		        	    	//退出
			        	    popupWindow.dismiss();
		        	    }
			        	    
		                 
		        	   }
		           }else{
		        	   // Result 1 means the lists were rebuilt in the background, either parsed or
		        	   // defaulted, so the adapter is recreated from them here.
		        	   updateChannelTypesViews();
		        	   isTypeListShow = true;
	               }
			}
	    }
	 /**
	  * Downloads the icon at one row's "ItemUrl". If the download succeeds, it stores the Bitmap
	  * in that row's "ItemPic" and refreshes the adapter.
	  */
	 private class LoadImg extends AsyncTask<Integer, Void, Bitmap>{
		 Integer num = 0;
	        @Override
	        protected Bitmap doInBackground(Integer... params) {
	        	String url = (String) lstImageItem.get(params[0]).get("ItemUrl");
	        	// Keeps the row index so onPostExecute can find the row again.
	        	num = params[0];
	        	
	            
	        	Bitmap btMap = null;
	            try {
	                btMap = ImageLoader.getImage(url);
					return btMap;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
	        }

	        @Override
	        protected void onPostExecute(Bitmap result) {
	            super.onPostExecute(result);

			     if(result!=null){
			     	 lstImageItem.get(num).put("ItemPic", result);
			     
			     	saImageItems.notifyDataSetChanged();
	            }
	       }
	    }
}
