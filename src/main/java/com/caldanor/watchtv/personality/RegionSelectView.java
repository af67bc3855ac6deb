/*
 * Builds a three-level region picker (province, then city, then operator) inside a layout the
 * caller supplies. It fetches provinces, and then the cities of a chosen province, over HTTP and
 * parses the JSON into the inner Province, City and Operator holders. Each level rebuilds the one
 * shared ListView adapter and click listener and sets selectLevel, which the title-bar back button
 * reads to go up a level or, at the province level, send STATECANCEL to the handler. Picking an
 * operator or a history entry saves it through RegionSelectHelper, moves it to the front of a
 * stored JSON history, and sends STATESUCCESS.
 */
package com.caldanor.watchtv.personality;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomHTTPURLUtility;
import com.caldanor.watchtv.util.NetWorkCheck;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionSelectView {

	/**
	 * Layout variants: TYPEPAD hides the title bar and shows a bottom line instead, while
	 * TYPEPADSET hides the spacer and shadow and, at province level, the back button.
	 */
	public static final int TYPEPHONE = 0; //phone界面
    public static final int TYPEPAD = 1; //pad界面
    public static final int TYPEPADSET = 2; //pad设置界面
    private int type = TYPEPHONE; //话机默认为phone界面
	
	private Activity activity;
	
	private SimpleAdapter adapter = null;
	private List<Map<String, Object>> provMaplist = null;
	private List<Map<String, Object>> cityMaplist = null;
	private List<Map<String, Object>> opMaplist = null;
	/**
	 * Last parsed city response; the back button at operator level redisplays it without a new
	 * request.
	 */
	private List<City> cityList = null;
	/**
	 * Filled only by a successful province response; the province click listener indexes it by row
	 * position, so its order must match the adapter built from it.
	 */
	private List<Province> provinceList = null;
	private List<Operator> opList = null;
	private SimpleAdapter historyAdapter = null;
	/**
	 * Remembered on a row tap so the next level can use the tapped item's name as its title; null
	 * until then.
	 */
	private Province currentProv = null;
	private City currentCity = null;
	
	private final int LEVELPROVINCE = 0;
	private final int LEVELCITY = 1;
	private final int LEVELOPERATOR = 2;
	/**
	 * Written by each show method and read by the back button to decide where to go.
	 */
	private int selectLevel = LEVELPROVINCE;
    
    View regionSelectView;
    private ListView regionSelectLv;
    private TextView regionNameTextView;
    private TextView titleTextView;
    private View titleView;
    private View titleShadowView;
    private GridView historySelectGridView;
    
    //获取数据提示
    RelativeLayout tipGetDataLayout;
    TextView tipGetDataTextView;
    ProgressBar tipGetDataProgressBar;
    
    /**
     * May be null; when present it receives STATECANCEL or STATESUCCESS as empty messages.
     */
    private Handler handler = null;
    
    public static final int STATECANCEL = 0;
    public static final int STATESUCCESS = 1;
	
	public RegionSelectView(Context ctx,RelativeLayout parentView,Handler h){
		this(ctx,parentView,h,TYPEPHONE);
	}
	
	public RegionSelectView(Context ctx,RelativeLayout parentView,Handler h,int type){
		// The cast means ctx must be an Activity, otherwise construction fails with
		// ClassCastException.
		activity = (Activity) ctx;
		handler = h;
		this.type = type;
		regionSelectView = View.inflate(ctx, R.layout.region_select_view,
				null);
		// Clears the parent first, so the picker becomes the parent's only child.
		parentView.removeAllViews();
		parentView.addView(regionSelectView);
		
		titleView = regionSelectView.findViewById(R.id.relativeLayout_title_bar);
		titleShadowView = regionSelectView.findViewById(R.id.title_bar_bottom);
		regionSelectLv = (ListView) regionSelectView.findViewById(R.id.region_select_listview);
		regionNameTextView = (TextView) regionSelectView.findViewById(R.id.region_current_select_textview);
		titleTextView = (TextView) regionSelectView.findViewById(R.id.textView_title_name);
		tipGetDataLayout = (RelativeLayout) regionSelectView.findViewById(R.id.tip_relativeLayout);
        tipGetDataTextView = (TextView) regionSelectView.findViewById(R.id.tip_data_get_textView);
        tipGetDataProgressBar = (ProgressBar) regionSelectView.findViewById(R.id.tip_data_get_progressBar);
        showSelectRegion();
        
		if(type == TYPEPAD){
			titleView.setVisibility(View.GONE);
			titleShadowView.setVisibility(View.GONE);
			regionSelectView.findViewById(R.id.region_select_tilte_bottom_line).setVisibility(View.VISIBLE);
		}else if(type == TYPEPADSET){
			regionSelectView.findViewById(R.id.space_view).setVisibility(View.GONE);
			titleShadowView.setVisibility(View.GONE);
			titleView.setBackgroundResource(R.drawable.region_select_padset_title_corner);
		}else{
			titleView.setVisibility(View.VISIBLE);
		}
        
        historySelectGridView = (GridView) regionSelectView.findViewById(R.id.region_history_selected_gridview);
		// The province request is asynchronous; the history grid below is filled at once from the
		// stored string without waiting for it.
		getProvList(ctx);
		showHistorySelected();
		
		// Back steps one level up from the cached lists (operator to city, city to province) and
		// only cancels when already at the top.
		regionSelectView.findViewById(R.id.relativeLayout_title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectLevel == LEVELPROVINCE){
					//退出
					if(handler != null){
						handler.sendEmptyMessage(STATECANCEL);
					}
				}else if(selectLevel == LEVELCITY){
					showProvince(provinceList);
				}else if(selectLevel == LEVELOPERATOR){
					showCity(cityList);
				}
			}
		});
	}
	
	//我的当前地区
	private void showSelectRegion(){
		// The current-region row is shown only when a non-empty name is stored; null or "" hides
		// it.
		String name = RegionSelectHelper.getReginName();
		if(name != null && ! name.equalsIgnoreCase("")){
			regionSelectView.findViewById(R.id.region_current_select_rl).setVisibility(View.VISIBLE);
			
			regionNameTextView.setText(name);
		}else{
			regionSelectView.findViewById(R.id.region_current_select_rl).setVisibility(View.GONE);
		}
	}
	
	private void infoRequestError(){
		Toast.makeText(activity, activity.getString(R.string.region_request_fail_tip),
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Requests the province list; the URL is built from a string resource filled with the server
	 * header, the device MAC address and the user name, in that order.
	 */
	private void getProvList(Context ctx){

        RequestParams params = new RequestParams();
        // 拼接URL
        String url_str = ctx.getResources().getString(R.string.STB_AREA_SELECT_PROVINCE,
                Constant.getServer_url_header(),
                UserInfoUtil.getLocalMacAddress(),
    	    	UserInfoUtil.getUserName());
		
		// Any GET still pending for ctx is cancelled before this one is issued.
		CustomHTTPURLUtility.cancelGet(ctx);
		
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				updateTipView(State_Get_Start);
			}

			@Override
			public void onSuccess(String response) {
				// A null or empty body gets a toast and the list shown before is left unchanged.
				if(response == null){
					infoRequestError();
					return;
				}
				if(response.length() == 0){
					infoRequestError();
					return;
				}
				// A parse error still yields the provinces read before it, so a partial or empty
				// list may be shown.
				provinceList = praseProvList(response);
				showProvince(provinceList);
				updateTipView(State_Geted);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				updateTipView(State_Get_Failed);
				// The failure toast tells a missing network connection apart from a failed
				// request.
				if (!NetWorkCheck.checkNet(activity)) {
                    Toast.makeText(activity,activity.getString(R.string.public_network_unavailable),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(activity,activity.getString(R.string.region_get_failed),Toast.LENGTH_SHORT).show();
                }
			}

			@Override
			public void onFinish() {
				super.onFinish();
				
			}
		};
		CustomHTTPURLUtility.get(url_str, params, asyncHttpResponseHandler);
	}
	
	/**
	 * parentId is the areaId of the tapped province; it goes into the URL between the server
	 * header and the MAC address.
	 */
	private void getCityList(Context ctx,String parentId){
		RequestParams params = new RequestParams();
        // 拼接URL
        String url_str = ctx.getResources().getString(R.string.STB_AREA_SELECT_CITY,
                Constant.getServer_url_header(),parentId,
                UserInfoUtil.getLocalMacAddress(),
    	    	UserInfoUtil.getUserName());
		
		CustomHTTPURLUtility.cancelGet(ctx);
		
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				updateTipView(State_Get_Start);
			}

			@Override
			public void onSuccess(String response) {
				if(response == null){
					infoRequestError();
					return;
				}
				if(response.length() == 0){
					infoRequestError();
					return;
				}
				
				cityList = praseCityList(response);
				showCity(cityList);
				updateTipView(State_Geted);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Unlike the province request, a failure here always shows the generic toast,
				// without a network check.
				updateTipView(State_Get_Failed);
				Toast.makeText(activity, activity.getString(R.string.region_get_failed),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				
			}
		};
		CustomHTTPURLUtility.get(url_str, params, asyncHttpResponseHandler);
	}
	
	//显示省份列表
	private void showProvince(List<Province> list){
		// Each row map keeps areaId and name, but only "name" is bound to R.id.name in the row
		// layout.
		provMaplist = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> hashmap = new HashMap<String, Object>();
			hashmap.put("areaId", list.get(i).areaId);
			hashmap.put("name", list.get(i).name);
			provMaplist.add(hashmap);
		}
		adapter = new SimpleAdapter(activity,
				provMaplist, R.layout.region_select_listview_item,
				new String[] { "name" }, new int[] { R.id.name });
		regionSelectLv.setAdapter(adapter);
		selectLevel = LEVELPROVINCE;
		regionSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows were built from provinceList in the same order, so position indexes it
				// directly.
				String areaId = provinceList.get(position).areaId;
				currentProv = provinceList.get(position);
				getCityList(activity, areaId);
			}
		});
		// TYPEPAD keeps the title bar hidden at every visit to this level; the other types show
		// it.
		if(type == TYPEPAD){
			titleView.setVisibility(View.GONE);
		}else{
			titleView.setVisibility(View.VISIBLE);
		}
		
		titleTextView.setText(activity
				.getString(R.string.region_select));
		// TYPEPADSET hides back at the top level; showCity and showOperator make it visible again.
		if(type == TYPEPADSET){
			regionSelectView.findViewById(R.id.relativeLayout_title_left_button).setVisibility(View.GONE);
		}
	}
	
	private void showCity(final List<City> list){
		regionSelectView.findViewById(R.id.relativeLayout_title_left_button).setVisibility(View.VISIBLE);
		cityMaplist = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> hashmap = new HashMap<String, Object>();
			hashmap.put("areaId", list.get(i).areaId);
			hashmap.put("name", list.get(i).name);
			cityMaplist.add(hashmap);
		}
		adapter = new SimpleAdapter(activity,
				cityMaplist, R.layout.region_select_listview_item,
				new String[] { "name" }, new int[] { R.id.name });
		regionSelectLv.setAdapter(adapter);
		selectLevel = LEVELCITY;
		regionSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the captured list parameter; operators come nested in the city response, so
				// the operator level needs no request of its own.
				currentCity = list.get(position);
				opList = list.get(position).operators;
				showOperator(opList);
			}
		});
		// The title is left unchanged if no province was tapped.
		if(currentProv != null){
			titleView.setVisibility(View.VISIBLE);
			titleTextView.setText(currentProv.name);
		}
	}
	
	private void showOperator(List<Operator> list){
		regionSelectView.findViewById(R.id.relativeLayout_title_left_button).setVisibility(View.VISIBLE);
		opMaplist = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> hashmap = new HashMap<String, Object>();
			String id = list.get(i).areaId;
			hashmap.put("areaId", id);
			hashmap.put("name", list.get(i).name);
			// 标记当前已选中的运营商
			if(id.equalsIgnoreCase(RegionSelectHelper.getReginId())){
				hashmap.put("selected", R.drawable.region_selected);
			}else{
				hashmap.put("selected", null);
			}
			
			opMaplist.add(hashmap);
		}
		adapter = new SimpleAdapter(activity,
				opMaplist, R.layout.region_select_listview_item,
				new String[] { "name", "selected" }, new int[] { R.id.name, R.id.image_selected });
		regionSelectLv.setAdapter(adapter);
		regionSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the opList field, which showCity's click listener set just before calling
				// this method.
				saveRegion(opList.get(position).areaId,opList.get(position).name);
			}
		});
		// Set after the listener so the back button returns to the city list.
		selectLevel = LEVELOPERATOR;
		if(currentCity != null){
			titleView.setVisibility(View.VISIBLE);
			titleTextView.setText(currentCity.name);
		}
	}
	
	private void showHistorySelected(){
		// getHistorySelected returns null when the stored string does not parse, and that hides
		// the section as an empty array does.
		JSONArray array = getHistorySelected();
		if(array == null || array.length() == 0){
			regionSelectView.findViewById(R.id.region_history_selected_rl).setVisibility(View.GONE);
			return;
		}
		regionSelectView.findViewById(R.id.region_history_selected_rl).setVisibility(View.VISIBLE);
		
		final List<Map<String, Object>> maplist = new ArrayList<Map<String, Object>>();
		try {
			// 最多显示前6条历史记录，跳过当前已选地区
			for (int i = 0; i < array.length() && i < 6; i++) {
				String id = ((JSONObject)array.get(i)).getString("areaId");
				String name = ((JSONObject)array.get(i)).getString("name");
				if(!id.equalsIgnoreCase(RegionSelectHelper.getReginId())){
					Map<String, Object> hashmap = new HashMap<String, Object>();
					hashmap.put("areaId", id);
					hashmap.put("name", name);
					maplist.add(hashmap);
				}
			}
		} catch (JSONException e) {
			regionSelectView.findViewById(R.id.region_history_selected_rl).setVisibility(View.GONE);
			e.printStackTrace();
		}
		
		historyAdapter = new SimpleAdapter(activity,
				maplist, R.layout.region_history_selected_gridview_item,
				new String[] { "name" }, new int[] { R.id.name });
		historySelectGridView.setAdapter(historyAdapter);
		historySelectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// maplist was built in adapter order, so position maps straight to the tapped
				// entry.
				Map<String, Object> item = maplist.get(position);
				String areaId = (String) item.get("areaId");
				String name = (String) item.get("name");
				saveRegion(areaId,name);
			}
		});
	}
	
	private void saveRegion(String id,String name){
		// The label, the history and the handler are updated only when the save reports success; a
		// failed save only shows a toast.
		if(RegionSelectHelper.saveRegion(activity,id,name)){
			Toast.makeText(activity, activity.getString(R.string.region_select_success_tip) + name,
					Toast.LENGTH_SHORT).show();
			showSelectRegion();
			addHistorySelected(id,name);
			if(handler != null){
				handler.sendEmptyMessage(STATESUCCESS);
			}
		}else{
			Toast.makeText(activity, activity.getString(R.string.region_select_fail_tip),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private JSONArray getHistorySelected(){
		// A JSON error is printed and null is returned, which callers treat as no history.
		String selected = RegionSelectHelper.getHistorySelect();
		JSONArray array = null;
		try {
			array = new JSONArray(selected);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	
	private void addHistorySelected(Operator op){
		addHistorySelected(op.areaId,op.name);
	}
	
	// 新选地区放在最前，并去掉历史中相同的地区
	private void addHistorySelected(String id,String name){
		// The new entry goes first and older entries with the same areaId, matched ignoring case,
		// are dropped: history [B, A, C] with A chosen becomes [A, B, C]. The stored list has no
		// length limit; only the display caps it.
		JSONArray newArray = new JSONArray();
		JSONArray array = getHistorySelected();
		if(array == null){
			array = new JSONArray();
		}
		JSONObject ob;
		try {
			ob = new JSONObject();
			ob.put("areaId", id);
			ob.put("name", name);
			newArray.put(ob);
			for (int i = 0; i < array.length(); i++) {
				if(!((JSONObject)array.get(i)).getString("areaId").equalsIgnoreCase(id)){
					newArray.put(array.get(i));				
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RegionSelectHelper.setHistorySelect(newArray.toString());
	}
	
	/**
	 * Holder for one province row, filled from the response's areaId and areaName.
	 */
	class Province{
		String areaId = null;
		String name = null;
		
		public Province(String id,String name){
			this.areaId = id;
			this.name = name;
		}
	}
	
	/**
	 * Holder for one city, carrying the operators parsed from its nested array.
	 */
	class City{
		String areaId = null;
		String name = null;
		List<Operator> operators = null;
		
		public City(String id,String name,List<Operator> ops){
			this.areaId = id;
			this.name = name;
			this.operators = ops;
		}
	}
	
    /**
     * Private state codes understood only by updateTipView.
     */
    private static final int State_Get_Start = 100;
    private static final int State_Geted = 101;
    private static final int State_Get_Failed = 102;
	/**
	 * Start shows the tip with the loading text and spinner, success hides the whole tip, and
	 * failure shows the failure text with the spinner INVISIBLE so it still takes up space; other
	 * codes do nothing.
	 */
	private void updateTipView(int get_data_state){
		switch (get_data_state) {
			case State_Get_Start:
				tipGetDataLayout.setVisibility(View.VISIBLE);
				tipGetDataTextView.setText(R.string.data_getting);
				tipGetDataProgressBar.setVisibility(View.VISIBLE);
				break;
			case State_Geted:
				tipGetDataLayout.setVisibility(View.GONE);
				break;
			case State_Get_Failed:
				tipGetDataLayout.setVisibility(View.VISIBLE);
				tipGetDataTextView.setText(R.string.data_get_faild);
				tipGetDataProgressBar.setVisibility(View.INVISIBLE);
				break;
	
			default:
				break;
		}
	}	
	/**
	 * Holder for one operator; its areaId is the value saved as the chosen region.
	 */
	class Operator{
		String areaId = null;
		String name = null;
		
		public Operator(String id,String name){
			this.areaId = id;
			this.name = name;
		}
	}
	
	/**
	 * Expects a top-level JSON array of objects with "areaId" and "areaName"; on a parse error it
	 * returns the provinces read so far.
	 */
	private List<Province> praseProvList(String jsonString){
		List<Province> provinceList = new ArrayList<Province>();
		if(jsonString == null || jsonString.length() <= 0){
			//返回空列表
			return provinceList;
		}
		
		JSONObject provJSONObject;
		Province province;
		try {
			JSONArray provJaonArray = new JSONArray(jsonString);
			for (int i = 0; i < provJaonArray.length(); i++) {
				provJSONObject = (JSONObject) provJaonArray.get(i);
				province = new Province(provJSONObject.getString("areaId"), 
						provJSONObject.getString("areaName"));
				provinceList.add(province);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return provinceList;
	}
	
	private List<City> praseCityList(String jsonString){
        List<City> cityList = new ArrayList<City>();
        if(jsonString == null || jsonString.length() <= 0){
        	//返回空列表
            return cityList;
        }

        JSONObject cityJSONObject;
        JSONArray opJsonArray;
        City city;
        try {
            JSONArray cityJaonArray = new JSONArray(jsonString);
            for (int i = 0; i < cityJaonArray.length(); i++) {
                cityJSONObject = (JSONObject) cityJaonArray.get(i);
                // Operators sit under the key "cityList" in each city object; if that key is
                // missing, the JSONException ends the loop and only the cities before it are
                // returned.
                opJsonArray = (JSONArray) ((JSONObject)cityJaonArray.get(i)).get("cityList");
                city = new City(cityJSONObject.getString("areaId"), 
                		cityJSONObject.getString("areaName"),
                		getOperatorFromJson(opJsonArray));
                cityList.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityList;
    }
	
	/**
	 * Parses operator objects with the same areaId/areaName keys; a null or empty array gives an
	 * empty list, and an error keeps the operators read so far.
	 */
	private List<Operator> getOperatorFromJson(JSONArray array){
		List<Operator> opList = new ArrayList<Operator>();
		if(array == null || array.length() <= 0){
			//返回空列表
			return opList;
		}
		
		JSONObject opJSONObject;
		Operator op;
		try {
			for (int i = 0; i < array.length(); i++) {
				opJSONObject = (JSONObject) array.get(i);
				op = new Operator(opJSONObject.getString("areaId"), 
						opJSONObject.getString("areaName"));
				opList.add(op);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return opList;
	}
}
