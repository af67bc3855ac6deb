/*
 * Shows a search screen with a text box, up to six recent searches and a grid of hot search terms,
 * and opens SearchResultActivity for whichever term is submitted or tapped. Hot terms come from a
 * server URL: loadHotSearch first parses any cached copy of that response, then fetches it again,
 * saves it over the cache and parses the fresh copy. Parsing runs on background threads that post
 * their lists to mHandler, which stores them in hotSearchArrayList and redraws both grids through
 * updateView. Search history lives in CustomFileUtility; each submitted term is added there before
 * the result screen starts, and the history grid re-reads it on every updateView.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomFileUtility;
import com.caldanor.watchtv.util.CustomHTTPURLUtility;
import com.caldanor.watchtv.util.ParseDataFunctionUtility;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The views and listeners are wired in initView, which must run before showHistoryView or
 * updateView, since both use the fields it assigns.
 */
@SuppressLint("HandlerLeak")
public class SearchActivity extends Activity{

	private View showIndexView ;
	private ImageButton closeImageButton ;
	private EditText searchEditText ;
	
	/**
	 * Made visible only when the stored history is null or empty; showHistoryView toggles it.
	 */
	private View historyTipNoneView ;
	
	private GridView historyGridView ;
	private GridView hotGridView ;
	
	SearchListHistoryGridViewAdapter searchListHistoryGridViewAdapter ;
	SearchHotSearchGridViewAdapter searchHotSearchGridViewAdapter ;
	
	/**
	 * Hot terms last delivered through mHandler; it stays null until the first parse arrives,
	 * which the hot adapter reads as zero cells. It is written only inside mHandler.
	 */
	private ArrayList<String> hotSearchArrayList ;
	
	/**
	 * The most recently started parse thread; the next parse joins it, so lists reach the UI in
	 * the order the parses started.
	 */
	private Thread parsJsonThread ;
	
	/**
	 * Cache file name computed from the hot-search URL; loadHotSearch sets it and its onSuccess
	 * uses it again to save and re-open the response.
	 */
	private String localFileName ;
	
	private View historyClearView ;
	
	/**
	 * Built as a field while the activity is created on the main thread, so it handles messages
	 * there and may touch views. Message 1 carries the ArrayList<String> produced by parseJson.
	 */
	private Handler mHandler = new Handler(){
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hotSearchArrayList = (ArrayList<String>) msg.obj ;
				updateView() ;
				break;
			}
			super.handleMessage(msg);
		}
	} ;
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		if(MyApplication.isTablet()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		// initView has to come first: showHistoryView reads historyTipNoneView, which initView
		// assigns.
		initView() ;
		showHistoryView() ;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hot terms are requested again on every resume; updateView then redraws with the list
		// already held and also picks up any history added while SearchResultActivity was in
		// front.
		loadHotSearch() ;
		updateView() ;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true ;
	}

	private void initView(){
		showIndexView = findViewById(R.id.relativeLayout_title_left_button) ;
		showIndexView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish() ;
			}
		});
		
		closeImageButton = (ImageButton) findViewById(R.id.imageButton_close) ;
		closeImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeAction() ;
			}
		});
		
		searchEditText = (EditText) findViewById(R.id.editText_search) ;
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any IME action other than NONE, such as Search, Go or Done, starts a search;
				// returning false lets the default handling run as well.
				if(actionId!=EditorInfo.IME_ACTION_NONE){
					searchContent() ;
				}
				return false;
			}
		}) ;
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The close button shows only while the box holds text; tapping it clears the
				// text, which lands here and hides the button again.
				if(searchEditText.getText().toString()==null||searchEditText.getText().toString().length()==0){
					closeImageButton.setVisibility(View.INVISIBLE) ;
				}else{
					closeImageButton.setVisibility(View.VISIBLE) ;
				}
			}
		});
		
		historyTipNoneView = findViewById(R.id.search_tip_no_history) ;
		
		historyGridView = (GridView) findViewById(R.id.search_history_gridview) ;
		hotGridView = (GridView) findViewById(R.id.search_hot_gridview) ;
		
		searchListHistoryGridViewAdapter = new SearchListHistoryGridViewAdapter(this) ;
		historyGridView.setAdapter(searchListHistoryGridViewAdapter);
		
		historyGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the list the store returns right now, which matches the
				// cells as long as the history has not changed since the last updateView.
				String searchText = CustomFileUtility.getCustomFileUtility().getSearchHistoryArray().get(position) ;
				searchActionWithString(searchText) ;
			}
		});
		
		searchHotSearchGridViewAdapter = new SearchHotSearchGridViewAdapter(this) ;
		hotGridView.setAdapter(searchHotSearchGridViewAdapter);
		
		hotGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cells exist only after a non-null list has arrived, so the list is set whenever
				// this runs.
				String searchText = hotSearchArrayList.get(position) ;
				searchActionWithString(searchText) ;
			}
		});
		
		historyClearView = findViewById(R.id.search_history_clear_view) ;
		historyClearView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The store is cleared first, so updateView re-reads an empty history, empties the
				// grid and shows the no-history tip.
				CustomFileUtility.getCustomFileUtility().removeAllSearchHistory() ;
				updateView() ;
			}
		});
		
	}
	
	private void showHistoryView(){
		ImageButton clearButton = (ImageButton) findViewById(R.id.imageButton_clear) ;
		TextView clearText = (TextView) findViewById(R.id.textView_clear) ;
		// Null and empty history are treated alike: the tip is shown with the _a icon and the
		// first label colour; otherwise the tip is hidden and the _b icon and second colour are
		// used.
		if(CustomFileUtility.getCustomFileUtility().getSearchHistoryArray()==null||CustomFileUtility.getCustomFileUtility().getSearchHistoryArray().size()==0){
			historyTipNoneView.setVisibility(View.VISIBLE);
			clearButton.setImageResource(R.drawable.watchtv_search_history_clean_a) ;
			clearText.setTextColor(Color.parseColor("#8c8c8c")) ;
		}else{
			historyTipNoneView.setVisibility(View.GONE);
			clearButton.setImageResource(R.drawable.watchtv_search_history_clean_b) ;
			clearText.setTextColor(Color.parseColor("#008ed4")) ;
		}
	}
	
	private void updateView(){
		showHistoryView() ;
		// update() has to run before the notifies, or the history grid keeps the list reference it
		// already held; the hot grid reads hotSearchArrayList directly and only needs the notify.
		searchListHistoryGridViewAdapter.update() ;
		searchListHistoryGridViewAdapter.notifyDataSetChanged() ;
		searchHotSearchGridViewAdapter.notifyDataSetChanged() ;
	}
	
	/**
	 * The keyboard is hidden first, so an empty box just closes it and starts no search.
	 */
	private void searchContent(){
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
		  .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		    InputMethodManager.HIDE_NOT_ALWAYS);
		String searchText = searchEditText.getText().toString() ;
		if(searchText!=null&&searchText.length()>0){
			searchActionWithString(searchEditText.getText().toString()) ;
		}
	}
	
	/**
	 * Parsing runs off the UI thread. Both the cache and the network response can start a parse;
	 * each hands its list over after the one started before it, so the newest answer is set last,
	 * and message 1 sets hotSearchArrayList on the UI thread.
	 */
	private void parseJson(final InputStream inputFileStream){
		// Read before the field is replaced, so the new thread waits on the one started just
		// before it.
		final Thread previous = parsJsonThread ;
		parsJsonThread = new Thread(new Runnable() {
			public void run() {
				// Parsing itself overlaps when two threads run; only the hand-off after the join
				// follows start order.
				ArrayList<String> list = ParseDataFunctionUtility.getInstance().getHotSearchListFromJson(inputFileStream) ;
				try {
					// If the wait is interrupted, the list is posted without waiting any longer.
					if(previous!=null) previous.join() ;
				} catch (InterruptedException e) {
				}
				// what=1 matches the only case in mHandler, which stores the list and calls
				// updateView.
				mHandler.obtainMessage(1, list).sendToTarget() ;
			}
		});
		parsJsonThread.start();
	}
	
	private void loadHotSearch(){
		RequestParams params = new RequestParams() ;
		String url_format_str = getResources().getString(R.string.STB_GET_HOT_SEARCH) ;
		// The format resource is filled with the server header, the literal "12", the device MAC
		// and the user name.
		String url_str = String.format(url_format_str, Constant.getServer_url_header(), "12", UserInfoUtil.getLocalMacAddress(), UserInfoUtil.getUserName()) ;
		
		localFileName = Constant.getCacheDecodeString(url_str) ;
		
		InputStream inputStream = null ;
		try {
			// openFileInput reads the app's private files; when no cache exists yet, the exception
			// is printed and only the network result fills the grid.
			inputStream = openFileInput(localFileName) ;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(inputStream!=null){
			parseJson(inputStream) ;
		}
		CustomHTTPURLUtility.cancelGet(this) ;
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				// A null or empty body leaves both the cache and the shown list as they are.
				if(content!=null&&content.length()!=0){
					// The body is saved first and then read back from the cache, so the data
					// parsed here is the same data the next resume will parse from cache; this
					// parse starts after the cache parse, so its list is delivered last.
					Constant.saveStringToFileWithFileName(SearchActivity.this, localFileName, content) ;
					InputStream inputStream = null ;
					try {
						inputStream = openFileInput(localFileName) ;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if(inputStream!=null){
						parseJson(inputStream) ;
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// A failure only reaches the base handler, and the grid keeps whatever the cache
				// produced.
				super.onFailure(error, content);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onStart() {
				super.onStart();
			}
		} ;
		CustomHTTPURLUtility.get(url_str, params, asyncHttpResponseHandler) ;
	}
	
	private void closeAction(){
		searchEditText.setText("") ;
	}
	
	/**
	 * The term is stored before leaving, so the history grid shows it when onResume redraws on
	 * return.
	 */
	private void searchActionWithString(String searchText){
		CustomFileUtility.getCustomFileUtility().addSearchHistoryItem(searchText) ;
		// With CLEAR_TOP, if a SearchResultActivity is already in this task, the activities above
		// it are closed instead of another copy being stacked on top; the term travels under the
		// extra key "search".
		Intent mIntent = new Intent(this, SearchResultActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		Bundle b =new Bundle(); 
		b.putString("search", searchText) ; 
		mIntent.putExtras(b) ;
		startActivity(mIntent) ;
	}

	/**
	 * Adapter for the history grid. It holds the list reference taken from the store and refreshes
	 * it only through update().
	 */
	private class SearchListHistoryGridViewAdapter extends BaseAdapter{  
		Context  mContext ;						//上下文 
		LayoutInflater inflater ;
		ArrayList<String> searchHistory ;
		
		/**
		 * Must be called before notifyDataSetChanged, or the grid keeps reading the earlier list
		 * reference.
		 */
		public void update(){
			searchHistory = CustomFileUtility.getCustomFileUtility().getSearchHistoryArray() ;
		}
		
		public SearchListHistoryGridViewAdapter(Context context){  
			mContext = context ;
			inflater = LayoutInflater.from(mContext) ;
			searchHistory = CustomFileUtility.getCustomFileUtility().getSearchHistoryArray() ;
		}
		
		public Object getItem(int position) {  
			return searchHistory.get(position) ;
		}  

		public long getItemId(int position) {  
			return position ;			
		}  

		public View getView(int position, View convertView, ViewGroup parent) {
			SearchHistoryHolder searchHistoryHolder ;
			// View-holder pattern: the TextView is looked up once per inflated cell and reused
			// when the grid recycles that view.
			if(convertView==null){
				searchHistoryHolder = new SearchHistoryHolder() ;
				convertView = inflater.inflate(R.layout.watchtv_search_list_content_gridview_item_item, parent ,false) ;
				searchHistoryHolder.historyTextView = (TextView) convertView.findViewById(R.id.textView_content) ;
				convertView.setTag(searchHistoryHolder);
			}else{
				searchHistoryHolder = (SearchHistoryHolder) convertView.getTag() ;
			}
			
			String history = (String) getItem(position) ;
			searchHistoryHolder.historyTextView.setText(history) ;
			
			return convertView ;
		}

		public int getCount() {
			int count = 0 ;
			if(searchHistory!=null){
				// Caps the grid at six cells: 9 stored terms give 6, 4 give 4, and null gives 0,
				// so getItem is only asked for positions 0 to 5.
				if(searchHistory.size()>6){
					count = 6 ; 
				}else{
					count = searchHistory.size() ;
				}
			}
			return count;
		}
		
		class SearchHistoryHolder{
			TextView historyTextView ;
		}
	}
	
	/**
	 * Adapter with no list of its own; it reads the outer hotSearchArrayList on every call, so
	 * replacing that field and calling notify is enough.
	 */
	private class SearchHotSearchGridViewAdapter extends BaseAdapter{  
		Context  mContext ;						//上下文 
		LayoutInflater inflater ;
		
		public SearchHotSearchGridViewAdapter(Context context){  
			mContext = context ;
			inflater = LayoutInflater.from(mContext) ;
		}
		
		public Object getItem(int position) {  
			return hotSearchArrayList.get(position) ;
		}  

		public long getItemId(int position) {  
			return position ;			
		}  

		public View getView(int position, View convertView, ViewGroup parent) {
			SearchHistoryHolder searchHistoryHolder ;
			if(convertView==null){
				searchHistoryHolder = new SearchHistoryHolder() ;
				convertView = inflater.inflate(R.layout.watchtv_search_list_content_gridview_item_item, parent ,false) ;
				searchHistoryHolder.historyTextView = (TextView) convertView.findViewById(R.id.textView_content) ;
				convertView.setTag(searchHistoryHolder);
			}else{
				searchHistoryHolder = (SearchHistoryHolder) convertView.getTag() ;
			}
			
			String history = (String) getItem(position) ;
			searchHistoryHolder.historyTextView.setText(history) ;
			
			return convertView ;
		}

		public int getCount() {
			int count = 0 ;
			// No cap here, so every delivered term gets a cell.
			if(hotSearchArrayList!=null){
				count = hotSearchArrayList.size() ;
			}
			return count;
		}
		
		class SearchHistoryHolder{
			TextView historyTextView ;
		}
	}
	
}
