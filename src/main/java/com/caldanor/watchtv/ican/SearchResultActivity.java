/*
 * Shows search results for the query passed in the launching intent, split over four ViewPager
 * pages (channels, programs, actors, directors), each with a tab label above it. loadData builds
 * the search URL from that query and first parses any cached response file for the URL. It then
 * requests fresh data over HTTP; a non-empty response is written to the same cache file and parsed
 * again. Parsing runs on a background thread that fills four shared lists and then posts message 1
 * to mHandler, whose updateView binds those lists to adapters on the UI thread. Confirming new
 * text in the search box runs the same load cycle with that text.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.ican.ChannelListHDAdapter.ChannelListOnChannelClickListener;
import com.caldanor.watchtv.ican.ChannelListHDAdapter.ChannelListOnProgramClickListener;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomFileUtility;
import com.caldanor.watchtv.util.CustomHTTPURLUtility;
import com.caldanor.watchtv.util.ImageLoader;
import com.caldanor.watchtv.util.ParseDataFunctionUtility;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.caldanor.watchtv.view.CustomPagerAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.Thread.State;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class SearchResultActivity extends FragmentActivity {

	// One of the Constant.get_data_state_* values; change it only through setGet_data_state so the
	// tip overlay is redrawn to match.
	int get_data_state;
	RelativeLayout tipGetDataLayout;
	TextView tipGetDataTextView;
	ProgressBar tipGetDataProgressBar;
	private View showIndexView;
	private ImageButton closeImageButton;
	private TextView detail_text_0, detail_text_1, detail_text_2, detail_text_3;
	private ViewPager viewPager;
	// The four pages in fixed order: 0 channels, 1 programs, 2 actors, 3 directors. The index
	// matches the tabs detail_text_0..3 and the pager position, and updateView treats index 0 as
	// the channel page.
	private List<View> listViews;
	private ListView searchResultListView;
	private GridView searchResultProgramGridView;
	private GridView searchResultActorGridView;
	private GridView searchResultDerectorGridView;
	private View tipNullView;
	private EditText searchEditText;
	private String searchText;
	// Cache file name derived from the full request URL, so the same query, region, server and
	// user map to the same file. It is set in loadData and read again by the success callback.
	private String localFileName;
	private HashMap<String, Object> searchResultHashMap;
	// Holds only the most recently started parse thread; an earlier one started from the cache
	// read is no longer referenced once the network response starts a new one.
	private Thread parsJsonThread;
	// These four lists are written by the parse thread and read on the UI thread by updateView and
	// the grid click listeners; null means the response had no results of that kind.
	ArrayList<HashMap<String, Object>> channellist = null;
	ArrayList<HashMap<String, Object>> programslist = null;
	ArrayList<HashMap<String, Object>> actorlist = null;
	ArrayList<HashMap<String, Object>> directorlist = null;
	// The channel adapter actually bound to searchResultListView: the HD variant on tablets, the
	// phone variant otherwise, chosen once in initView.
	private ChannelListAbstractAdapter adapter;
	private ChannelListAdapter channelListAdapter;
	private ChannelListHDAdapter channelListHDAdapter;
	// Reassigned for each non-empty grid in updateView, so it ends up holding the last one built;
	// each grid keeps its own adapter through setAdapter.
	private ProgramAdapter programAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_result);

		// Tablets are held in landscape and phones in portrait, still following the sensor within
		// that orientation.
		if (MyApplication.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// Order matters: doArgs sets searchText before initView puts it into the edit box, and
		// initView finds the views and adapters that loadData then uses.
		doArgs();
		initView();

		loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a parse thread still in RUNNABLE state is interrupted (the platform does not support
		// stopping a thread). A thread that is new, blocked, waiting or already terminated is left
		// as it is.
		if (parsJsonThread != null) {
			if (parsJsonThread.getState() == State.RUNNABLE)
				parsJsonThread.interrupt();
		}
	}

	// Created with the activity on the main thread, so handleMessage runs on the UI thread;
	// message 1 from the parse thread is how results reach the views, and other codes are ignored.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateView();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void doArgs() {
		// The launching intent must carry an extras bundle; the value under "search" becomes the
		// query for the first load.
		searchText = getIntent().getExtras().getString("search");
	}

	private void initView() {
		detail_text_0 = (TextView) findViewById(R.id.detail_text_0);
		detail_text_1 = (TextView) findViewById(R.id.detail_text_1);
		detail_text_2 = (TextView) findViewById(R.id.detail_text_2);
		detail_text_3 = (TextView) findViewById(R.id.detail_text_3);

		// The tab listeners use viewPager only when clicked, which is after initView has assigned
		// it further down.
		setListen();

		tipGetDataLayout = (RelativeLayout) findViewById(R.id.tip_relativeLayout);
		tipGetDataTextView = (TextView) findViewById(R.id.tip_data_get_textView);
		tipGetDataProgressBar = (ProgressBar) findViewById(R.id.tip_data_get_progressBar);
		// Starting in the null state hides the tip overlay; this must come after the three tip
		// views are found above.
		setGet_data_state(Constant.get_data_state_null);

		showIndexView = findViewById(R.id.relativeLayout_title_left_button);
		showIndexView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		closeImageButton = (ImageButton) findViewById(R.id.imageButton_close);
		closeImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text does not start a search; the TextWatcher below then hides this
				// button.
				closeAction();
			}
		});

		// Created even on tablets, but it is only bound to the list on phones;
		// channelListHDAdapter stays null on phones.
		channelListAdapter = new ChannelListAdapter(this, null);
		if (MyApplication.isTablet()) {
			channelListHDAdapter = new ChannelListHDAdapter(this, null);
			channelListHDAdapter
					.setOnChannelClickListener(new ChannelListOnChannelClickListener() {
						@Override
						public void onChannelListItemClick(int index) {
							// The item at the clicked position is a channel map whose "id" and
							// "name" are handed to the EPG fragment.
							@SuppressWarnings("unchecked")
							HashMap<String, Object> map = (HashMap<String, Object>) channelListHDAdapter
									.getItem(index);
							showEPGFragment((String) map.get("id"),
									(String) map.get("name"));
						}
					});
			channelListHDAdapter
					.setOnProgramClickListener(new ChannelListOnProgramClickListener() {
						@Override
						public void onChannelListItemClick(int index) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> channelHashMap = (HashMap<String, Object>) channelListHDAdapter
									.getItem(index);
							// "currentEpg" holds the programme now playing on the channel. The
							// intent is always built, but the detail screen opens only when
							// "program_id" is non-empty.
							@SuppressWarnings("unchecked")
							HashMap<String, String> currentPlayMap = (HashMap<String, String>) channelHashMap
									.get("currentEpg");
							String currentPlayProgramStr = currentPlayMap
									.get("program");
							String currentPlayProgramId = currentPlayMap
									.get("program_id");

							Intent intent = new Intent(SearchResultActivity.this,
									ProgramDetailActivity.class);
							intent.putExtra("programID", currentPlayProgramId);
							intent.putExtra("programName", currentPlayProgramStr);
							if (currentPlayProgramId != null
									&& currentPlayProgramId.length() > 0) {
								SearchResultActivity.this.startActivity(intent);
							}
						}
					});
			adapter = channelListHDAdapter;
		} else {
			adapter = channelListAdapter;
		}

		LayoutInflater mInflater = getLayoutInflater();

		// Each page is inflated without a parent; it is attached only through the pager adapter,
		// which receives it in listViews.
		LinearLayout channelResultLinearLayout = (LinearLayout) mInflater.inflate(
				R.layout.watchtv_search_result_content_view_channel, null);

		searchResultListView = (ListView) channelResultLinearLayout
				.findViewById(R.id.listView_search_result);

		RelativeLayout programResultRelativeLayout = (RelativeLayout) mInflater
				.inflate(R.layout.watchtv_search_result_content_view_program, null);

		searchResultProgramGridView = (GridView) programResultRelativeLayout
				.findViewById(R.id.gridView_search_result_program);
		searchResultProgramGridView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The position indexes programslist directly, which lines up because the
						// grid's ProgramAdapter is built from this same list in updateView.
						HashMap<String, Object> map = programslist.get(position);
						String currentPlayProgramId = (String) map.get("programId");
						String currentPlayProgramStr = (String) map.get("programName");

						Intent intent = new Intent(SearchResultActivity.this,
								ProgramDetailActivity.class);
						intent.putExtra("programID", currentPlayProgramId);
						intent.putExtra("programName", currentPlayProgramStr);
						if (currentPlayProgramId != null
								&& currentPlayProgramId.length() > 0) {
							SearchResultActivity.this.startActivity(intent);
						}

					}
				});

		RelativeLayout actorResultRelativeLayout = (RelativeLayout) mInflater
				.inflate(R.layout.watchtv_search_result_content_view_actor, null);

		searchResultActorGridView = (GridView) actorResultRelativeLayout
				.findViewById(R.id.gridView_search_result_actor);
		searchResultActorGridView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Actor results are program entries too, since parseJson reads them from
						// actorResult's "programs", so a click opens that program's detail screen.
						HashMap<String, Object> map = actorlist.get(position);
						String currentPlayProgramId = (String) map.get("programId");
						String currentPlayProgramStr = (String) map.get("programName");

						Intent intent = new Intent(SearchResultActivity.this,
								ProgramDetailActivity.class);
						intent.putExtra("programID", currentPlayProgramId);
						intent.putExtra("programName", currentPlayProgramStr);
						if (currentPlayProgramId != null
								&& currentPlayProgramId.length() > 0) {
							SearchResultActivity.this.startActivity(intent);
						}
					}
				});

		RelativeLayout derectorResultRelativeLayout = (RelativeLayout) mInflater
				.inflate(R.layout.watchtv_search_result_content_view_derector,
						null);

		searchResultDerectorGridView = (GridView) derectorResultRelativeLayout
				.findViewById(R.id.gridView_search_result_derector);
		searchResultDerectorGridView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Director results are also program entries from directorResult's
						// "programs", handled in the same way as program and actor cells.
						HashMap<String, Object> map = directorlist.get(position);
						String currentPlayProgramId = (String) map.get("programId");
						String currentPlayProgramStr = (String) map.get("programName");

						Intent intent = new Intent(SearchResultActivity.this,
								ProgramDetailActivity.class);
						intent.putExtra("programID", currentPlayProgramId);
						intent.putExtra("programName", currentPlayProgramStr);
						if (currentPlayProgramId != null
								&& currentPlayProgramId.length() > 0) {
							SearchResultActivity.this.startActivity(intent);
						}
					}
				});

		listViews = new ArrayList<View>();
		listViews.add(channelResultLinearLayout);
		listViews.add(programResultRelativeLayout);
		listViews.add(actorResultRelativeLayout);
		listViews.add(derectorResultRelativeLayout);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new CustomPagerAdapter(listViews));
		// The channel page is shown first; changeView(0) at the end of initView highlights its tab
		// to match.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Swiping re-highlights the matching tab; tab clicks in setListen do the reverse
				// by moving the pager.
				changeView(arg0);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		searchResultListView.setAdapter(adapter);

		searchEditText = (EditText) findViewById(R.id.editText_search);
		searchEditText.setText(searchText);
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any editor action other than IME_ACTION_NONE (for example the keyboard's search
				// or done key) starts a new search. Returning false reports the action as not
				// consumed.
				if (actionId == EditorInfo.IME_ACTION_NONE) {
				} else {
					searchContent();
				}
				return false;
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,

			int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,

			int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The close button is shown only while the box holds at least one character.
				if (searchEditText.getText().toString() == null
						|| searchEditText.getText().toString().length() == 0) {
					closeImageButton.setVisibility(View.INVISIBLE);
				} else {
					closeImageButton.setVisibility(View.VISIBLE);
				}
			}
		});

		tipNullView = findViewById(R.id.relativeLayout_tip_null);
		// The "no result" view starts hidden, and loadData hides it again at the start of each
		// search.
		tipNullView.setVisibility(View.INVISIBLE);

		changeView(0);
	}

	// Setting the state also redraws the overlay. Because this touches views, callers must be on
	// the UI thread.
	public void setGet_data_state(int get_data_state) {
		this.get_data_state = get_data_state;
		updateTipView();
	}

	private void updateTipView() {
		// Raising the overlay within its parent on every change keeps it drawn above the pager and
		// the other siblings.
		tipGetDataLayout.getParent().bringChildToFront(tipGetDataLayout);
		switch (get_data_state) {
		case Constant.get_data_state_getting: // loading
			tipGetDataLayout.setVisibility(View.VISIBLE);
			tipGetDataTextView.setText(R.string.data_getting);
			tipGetDataProgressBar.setVisibility(View.VISIBLE);
			break;
		case Constant.get_data_state_sucess: // loaded
			tipGetDataLayout.setVisibility(View.VISIBLE);
			tipGetDataTextView.setText(R.string.data_get_sucess);
			tipGetDataProgressBar.setVisibility(View.INVISIBLE);
			break;
		case Constant.get_data_state_fail: // load failed
			tipGetDataLayout.setVisibility(View.VISIBLE);
			tipGetDataTextView.setText(R.string.data_get_faild);
			tipGetDataProgressBar.setVisibility(View.INVISIBLE);
			break;
		case Constant.get_data_state_null: // no tip shown
			tipGetDataLayout.setVisibility(View.INVISIBLE);
			break;
		// An unknown state leaves the overlay exactly as it was.
		default:
			break;
		}
	}

	private void setListen() {
		detail_text_0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeView(0);
				viewPager.setCurrentItem(0);
			}
		});
		detail_text_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeView(1);
				viewPager.setCurrentItem(1);
			}
		});
		detail_text_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeView(2);
				viewPager.setCurrentItem(2);
			}
		});
		detail_text_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeView(3);
				viewPager.setCurrentItem(3);
			}
		});
	}

	// Resets all four tabs to the normal background and text colour, then marks only the tab at
	// position; a position outside 0–3 leaves every tab normal.
	private void changeView(int position) {
		detail_text_0
				.setBackgroundResource(R.drawable.detail_text_bg_normal_hd);
		detail_text_1
				.setBackgroundResource(R.drawable.detail_text_bg_normal_hd);
		detail_text_2
				.setBackgroundResource(R.drawable.detail_text_bg_normal_hd);
		detail_text_3
				.setBackgroundResource(R.drawable.detail_text_bg_normal_hd);

		Resources resource = getBaseContext().getResources();
		@SuppressWarnings("deprecation")
		ColorStateList csl = resource.getColorStateList(R.color.detail_text_normal);
		detail_text_0.setTextColor(csl);
		detail_text_1.setTextColor(csl);
		detail_text_2.setTextColor(csl);
		detail_text_3.setTextColor(csl);

		@SuppressWarnings("deprecation")
		ColorStateList csl_select = resource.getColorStateList(R.color.detail_text_select);

		switch (position) {
		case 0:
			detail_text_0
					.setBackgroundResource(R.drawable.watchtv_search_result_top_item_bottom);
			detail_text_0.setTextColor(csl_select);
			break;
		case 1:
			detail_text_1
					.setBackgroundResource(R.drawable.watchtv_search_result_top_item_bottom);
			detail_text_1.setTextColor(csl_select);
			break;
		case 2:
			detail_text_2
					.setBackgroundResource(R.drawable.watchtv_search_result_top_item_bottom);
			detail_text_2.setTextColor(csl_select);
			break;
		case 3:
			detail_text_3
					.setBackgroundResource(R.drawable.watchtv_search_result_top_item_bottom);
			detail_text_3.setTextColor(csl_select);
			break;
		default:
			break;
		}
	}

	// Hides the EPG fragment tagged "EPG" if one was added earlier. The transaction is committed
	// even when there is nothing to hide; commitAllowingStateLoss avoids an exception after the
	// state has been saved, at the risk of losing the change on restore.
	private void hideEPGFragment() {
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		EPGFragment epgFragment = (EPGFragment) this
				.getSupportFragmentManager().findFragmentByTag("EPG");
		if (epgFragment != null) {
			ft.hide(epgFragment);
		}
		ft.commitAllowingStateLoss();
	}

	// Reuses the fragment tagged "EPG" and gives it the new channel, or creates one and puts it
	// into the container under that tag.
	private void showEPGFragment(String channelId, String channelName) {
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		EPGFragment epgFragment = (EPGFragment) this
				.getSupportFragmentManager().findFragmentByTag("EPG");
		if (epgFragment != null) {
			epgFragment.setChannelInfo(channelId, channelName);
		} else {
			epgFragment = new EPGFragment();
			epgFragment.setChannelInfo(channelId, channelName);
			ft.replace(R.id.search_result_fragmetn, epgFragment, "EPG");
		}
		// A newly created fragment is not hidden, so this shows only a reused one that
		// hideEPGFragment hid at the start of a search.
		if (epgFragment.isHidden()) {
			ft.show(epgFragment);
		}

		ft.commitAllowingStateLoss();
	}

	// Runs on create and again for each new search: it hides the EPG pane, shows the loading tip,
	// serves the cache, then fetches fresh data.
	private void loadData() {
		hideEPGFragment();
		tipNullView.setVisibility(View.INVISIBLE);
		setGet_data_state(Constant.get_data_state_getting);

		RequestParams params = new RequestParams();

		String url_format_str = this.getResources().getString(
				R.string.STB_GET_SEARCH);

		// The raw text is kept if encoding fails; otherwise it is form-encoded, so "a b" becomes
		// "a+b".
		String name = searchText;
		try {
			name = URLEncoder.encode(searchText, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The STB_GET_SEARCH format is filled with five values in this order: server header,
		// region id, encoded query, MAC address and user name.
		String url_str = String.format(url_format_str,
				Constant.getServer_url_header(),
				RegionSelectHelper.getReginId(),
				name,
				UserInfoUtil.getLocalMacAddress(),
				UserInfoUtil.getUserName());

		// Because the name comes from the whole URL, repeating a search finds the file written by
		// the previous response and shows it at once.
		localFileName = Constant.getCacheDecodeString(url_str);
		InputStream stream = null;
		try {
			stream = this.openFileInput(localFileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// A cache hit is parsed and the tip cleared as soon as the parse thread starts, not when
		// it ends. The network request below still runs, so a second parse follows from the fresh
		// response.
		if (stream != null) {
			parseJson(stream);
			setGet_data_state(Constant.get_data_state_null);
		}

		CustomHTTPURLUtility.cancelGet(this);
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				// A null or empty response redraws from whatever the lists hold now: cached
				// results if any, otherwise zero counts.
				if (response == null) {
					updateView();
				} else if (response.length() == 0) {
					updateView();
				} else {
					// The response is saved to the cache file and then read back from it, so this
					// parse runs on the file's contents and the next identical search finds the
					// file.
					Constant.saveStringToFileWithFileName(SearchResultActivity.this,
							localFileName, response);

					InputStream stream = null;
					try {
						stream = SearchResultActivity.this
								.openFileInput(localFileName);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					if (stream != null) {
						parseJson(stream);
						setGet_data_state(Constant.get_data_state_null);

					} else {
						updateView();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String response) {
				// On failure the views are redrawn from the current lists, so cached results stay
				// visible; no fail state is set, and onFinish clears the loading tip.
				super.onFailure(error, response);
				updateView();
			}

			// Runs after success or failure and hides the tip, even while a parse thread started
			// by onSuccess may still be running.
			public void onFinish() {
				super.onFinish();
				setGet_data_state(Constant.get_data_state_null);
			}
		};

		CustomHTTPURLUtility.get(url_str, params, asyncHttpResponseHandler);

	}

	// Called on the UI thread, through mHandler or the HTTP callbacks. Each tab label becomes the
	// category name plus a count; for example, 3 channels give the channel label followed by
	// "(3)".
	private void updateView() {

		if (channellist != null && channellist.size() > 0) {
			detail_text_0.setText(getString(R.string.search_type_channel) + "("
					+ channellist.size() + ")");
			adapter.setChannelList(channellist);
			adapter.notifyDataSetChanged();

			if (listViews != null && listViews.size() > 0) {
				View channelListView = listViews.get(0);
				channelListView.setVisibility(View.VISIBLE);
			}
		} else {
			detail_text_0.setText(getString(R.string.search_type_channel) + "("
					+ 0 + ")");
			if (adapter != null) {
				// With no channels, an empty list replaces the old one so the adapter stops
				// showing stale rows, and the channel page is hidden.
				channellist = new ArrayList<HashMap<String, Object>>();
				adapter.setChannelList(channellist);
				adapter.notifyDataSetChanged();
			}

			if (listViews != null && listViews.size() > 0) {
				View channelListView = listViews.get(0);
				channelListView.setVisibility(View.INVISIBLE);
			}
		}

		if (programslist != null && programslist.size() > 0) {
			detail_text_1.setText(getString(R.string.search_type_program) + "("
					+ programslist.size() + ")");
			// A fresh adapter is built on each update; a null or empty list unbinds the grid by
			// setting a null adapter.
			programAdapter = new ProgramAdapter(this, programslist);
			searchResultProgramGridView.setAdapter(programAdapter);
		} else {
			detail_text_1.setText(getString(R.string.search_type_program) + "("
					+ 0 + ")");
			searchResultProgramGridView.setAdapter((BaseAdapter) null);
		}

		if (actorlist != null && actorlist.size() > 0) {
			detail_text_2.setText(getString(R.string.search_type_actor) + "("
					+ actorlist.size() + ")");
			programAdapter = new ProgramAdapter(this, actorlist);
			searchResultActorGridView.setAdapter(programAdapter);
		} else {
			detail_text_2.setText(getString(R.string.search_type_actor) + "("
					+ 0 + ")");
			searchResultActorGridView.setAdapter((BaseAdapter) null);
		}

		if (directorlist != null && directorlist.size() > 0) {
			detail_text_3.setText(getString(R.string.search_type_director)
					+ "(" + directorlist.size() + ")");
			programAdapter = new ProgramAdapter(this, directorlist);
			searchResultDerectorGridView.setAdapter(programAdapter);
		} else {
			detail_text_3.setText(getString(R.string.search_type_director)
					+ "(" + 0 + ")");
			searchResultDerectorGridView
					.setAdapter((BaseAdapter) null);
		}
	}

	// Grid adapter for program entries, reading "ItemPic", "programName" and "score" from each
	// map. getItem returns null and getItemId returns 0, so the click listeners look entries up in
	// the activity's lists by position.
	class ProgramAdapter extends BaseAdapter {
		Context mContext;

		LayoutInflater inflater;
		public ImageLoader imageLoader;
		ArrayList<HashMap<String, Object>> list = null;

		public ProgramAdapter(Context context,
				ArrayList<HashMap<String, Object>> list) {
			mContext = context;
			this.list = list;
			inflater = LayoutInflater.from(mContext);
			imageLoader = new ImageLoader(mContext);
			// The loader is given a portrait placeholder drawable as its default image.
			imageLoader.defaultImageId = R.drawable.default_background_portrait;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (list != null) {
				count = list.size();
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		class ViewHolder {
			int index;
			ImageView imgView;
			TextView programTextView;
			TextView scoreTextView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new item view; convertView is not reused, and the holder serves
			// only as a local bundle of views without being stored on the view.
			ViewHolder vh = new ViewHolder();

			View view = inflater.inflate(
					R.layout.watchtv_search_result_gridview_item, parent, false);

			vh.imgView = (ImageView) view
					.findViewById(R.id.search_result_item_pic);

			vh.programTextView = (TextView) view
					.findViewById(R.id.search_result_item_program);

			vh.scoreTextView = (TextView) view
					.findViewById(R.id.search_result_item_score);

			// An image is requested only when the entry has a picture URL; parseJson copies each
			// entry's "poster" into "ItemPic".
			String imgURLStr = (String) list.get(position).get("ItemPic");
			if (imgURLStr != null) {
				imageLoader.displayImage(imgURLStr, vh.imgView);
			}

			vh.programTextView.setText((String) list.get(position)
					.get("programName"));

			vh.scoreTextView.setText((String) list.get(position).get("score"));

			return view;
		}

	}

	// Parses off the UI thread. The stream is handed to ParseDataFunctionUtility, and each call
	// starts a new thread and replaces parsJsonThread. The cache parse and the network parse can
	// overlap, both writing the shared lists and each posting message 1.
	private void parseJson(final InputStream stream) {
		parsJsonThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// Clearing the lists first means a category missing from this response shows a
				// zero count instead of earlier results.
				channellist = null;
				programslist = null;
				actorlist = null;
				directorlist = null;

				searchResultHashMap = ParseDataFunctionUtility.getInstance()
						.getSearchResultJson(stream);

				if (searchResultHashMap != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> channelResultHashMap = (HashMap<String, Object>) searchResultHashMap
							.get("channelResult");
					if (channelResultHashMap != null) {

						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> contentHashMapList = (ArrayList<HashMap<String, Object>>) channelResultHashMap
								.get("currNextEpgs");
						if (contentHashMapList != null
								&& contentHashMapList.size() > 0) {
							HashMap<String, Object> map = contentHashMapList
									.get(0);
							channellist = (ArrayList<HashMap<String, Object>>) (map
									.get("content"));
						}
					}
				}

				if (searchResultHashMap != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> programResultHashMap = (HashMap<String, Object>) searchResultHashMap
							.get("programResult");
					if (programResultHashMap != null) {
						programslist = (ArrayList<HashMap<String, Object>>) (programResultHashMap
								.get("programs"));

						// Copies each entry's "poster" into "ItemPic", the key ProgramAdapter
						// reads; this requires programResult to contain a "programs" list.
						for (int i = 0; i < programslist.size(); i++) {
							programslist.get(i).put(
									"ItemPic",
									programslist.get(i).get("poster"));
						}
					}

					@SuppressWarnings("unchecked")
					HashMap<String, Object> actorResultHashMap = (HashMap<String, Object>) searchResultHashMap
							.get("actorResult");
					if (actorResultHashMap != null) {
						actorlist = (ArrayList<HashMap<String, Object>>) (actorResultHashMap
								.get("programs"));

						for (int i = 0; i < actorlist.size(); i++) {
							actorlist.get(i).put("ItemPic",
									actorlist.get(i).get("poster"));
						}
					}

					@SuppressWarnings("unchecked")
					HashMap<String, Object> directorResultHashMap = (HashMap<String, Object>) searchResultHashMap
							.get("directorResult");
					if (directorResultHashMap != null) {
						directorlist = (ArrayList<HashMap<String, Object>>) (directorResultHashMap
								.get("programs"));

						for (int i = 0; i < directorlist.size(); i++) {
							directorlist.get(i)
									.put("ItemPic",
											directorlist.get(i).get(
													"poster"));
						}
					}
				}
				// Sent whether or not anything was parsed, so the views are always redrawn after a
				// parse.
				mHandler.sendEmptyMessage(1);
			}
		});

		parsJsonThread.start();
	}

	private void closeAction() {
		// Only empties the box; the TextWatcher reacts by hiding the close button, and no search
		// is started.
		searchEditText.setText("");
	}

	// Reruns the whole load cycle for the current searchText.
	private void searchAction() {
		loadData();
	}

	private void searchContent() {
		String asearchText = searchEditText.getText().toString();
		// Empty text records nothing and starts no search. Non-empty text is added to the search
		// history, becomes searchText and triggers a reload. In both cases the soft keyboard is
		// then hidden using the focused view's window token.
		if (asearchText != null && asearchText.length() > 0) {
			CustomFileUtility.getCustomFileUtility().addSearchHistoryItem(
					asearchText);
			searchText = asearchText;
			searchAction();
		}

		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}}
