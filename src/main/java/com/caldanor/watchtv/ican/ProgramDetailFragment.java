/*
 * Shows one program's details in a swipeable pager: a detail page, a comment web view and a search
 * web view, plus a channel list that is its own page on phones and a fixed side panel on tablets.
 * The caller passes ids through setProgramInfo, and once the fragment is added, loadData runs
 * LoadData. LoadData fetches the program JSON, fills the info text and episode strip, then starts
 * the poster download and the channel list request. The channel list JSON is parsed on a worker
 * thread and handed back to the main thread through mHandler. Follow and like state is read from
 * and written to a local database via AttentionManager, and like clicks also report a score.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomHTTPURLUtility;
import com.caldanor.watchtv.util.CustomHttpClient;
import com.caldanor.watchtv.util.DB;
import com.caldanor.watchtv.util.ImageLoader;
import com.caldanor.watchtv.util.LogUtil;
import com.caldanor.watchtv.util.NetWorkCheck;
import com.caldanor.watchtv.util.ParseDataFunctionUtility;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.caldanor.watchtv.view.CustomPagerAdapter;
import com.caldanor.watchtv.view.CustomWebComment;
import com.caldanor.watchtv.view.CustomWebSearch;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetailFragment extends Fragment {

	private View view;
	private ViewPager viewPager;
	/**
	 * Pages of the pager in order. Tablets hold three (detail, comment, search) and phones four
	 * (channel list, detail, comment, search), so page index i matches tab i in viewList.
	 */
	private List<View> listViews;
	/**
	 * Tab labels, filled by findView in the same order as listViews, so changeView and setListen
	 * can index both with one page number.
	 */
	private ArrayList<TextView> viewList;
	private View watchtv_detail_layout_1;
	private View watchtv_detail_layout_2;
	private View watchtv_detail_layout_3;
	private CustomWebComment commentWebview = null;
	/**
	 * Parsed channel rows; written by the parse thread, then read on the main thread once message
	 * 1 arrives.
	 */
	private ArrayList<HashMap<String, Object>> programDetailChannelList;
	private ProgramDetailChannelListAdapter programDetailChannelListAdapter;
	private View watchtv_detail_layout_detail;
	public String channelId;
	public String channelName;
	/**
	 * Static, so the name from the latest setProgramInfo call is shared by every instance;
	 * LoadData uses it only when the server sends no name.
	 */
	public static String programName;
	public String programId;
	public String epgId;
	/**
	 * Format string for the channel list request, loaded from resources in onStart and
	 * setProgramInfo; loadProgramDetailChannelList formats it when LoadData finishes, so it must
	 * be set before then.
	 */
	String url_format_str = "";

	private RelativeLayout followView;
	private RelativeLayout unLikeView;
	private RelativeLayout likeView;
	private View backButtonView;
	private SQLiteDatabase db;
	private LoadData loadData;
	
	private RelativeLayout viewRelativeContainer;
	private View relateive_view;
	private ListView programDetailListView; 
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				updateDetailChannelListView();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Episode label currently highlighted; the next episode click restores it to the normal corner
	 * and grey text before highlighting the new one.
	 */
	private TextView currentSelectEpisodeTextView = null;
	int episodeCount = 0;
	int episodeNumber = 0;
	/**
	 * Episode the user last clicked, -1 until the first click; LoadEpisodeData shows its text only
	 * when the response's episode number equals this value.
	 */
	private int selectEpisode = -1;
	/**
	 * Rating as read from the database: "1" liked, "-1" disliked, anything else unrated; only
	 * setLikedView assigns it.
	 */
	String isLiked = "";
	/**
	 * Becomes true at the first setProgramInfo call, and lets onStart begin loading when the info
	 * arrived before the fragment was added.
	 */
	private boolean programSeted = false;

	/**
	 * Runs on the main thread for message 1. The adapter receives the list even when it is null or
	 * empty, and the list view then jumps to the position the adapter reports as currently
	 * playing.
	 */
	private void updateDetailChannelListView() {
		if(channelListNullTipView != null)
		{
			channelListNullTipView.setVisibility(View.GONE);
		}
		
		programDetailChannelListAdapter.setChannelList(programDetailChannelList);
		programDetailChannelListAdapter.notifyDataSetChanged();
		if (programDetailChannelList == null
				|| programDetailChannelList.size() <= 0) {
			mHandler.sendEmptyMessage(3);
		}
		programDetailListView.setSelection(programDetailChannelListAdapter
				.getCurrentPlayingPosition());

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One writable database is held for the fragment's life and closed in onDestroy. It is
		// shared by the follow and like handlers and by LoadData through AttentionManager.
		db = new DB(getActivity()).getWritableDatabase();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the support library's child fragment manager through reflection
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept because findView, LoadData and LoadImg look up tablet widgets in
		// it.
		view = inflater.inflate(R.layout.watchtv_program_detail_fragment,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: findView builds the tab list and, on phones, inflates the detail page;
		// initItemLayout builds the channel list view; initViewPager needs all of these to
		// assemble the pages.
		findView();
		setListen();
		initItemLayout();
		initViewPager();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Stores the ids and, when the fragment is already added, starts loading at once and reloads
	 * both web views with their progress bars; otherwise onStart does the loading later. A null
	 * epgId becomes an empty string, so the detail URL still gets a value for it.
	 */
	public void setProgramInfo(String programId, String programName, String channelId, String channelName, String epgId)
	{
			programSeted = true;
		
			ProgramDetailFragment.this.programId = programId;
			ProgramDetailFragment.programName = programName;
			ProgramDetailFragment.this.channelId = channelId;
			ProgramDetailFragment.this.channelName = channelName;
			if (epgId != null) {
				ProgramDetailFragment.this.epgId = epgId;
			} else {
				ProgramDetailFragment.this.epgId = "";
			}
			if(programSeted && isAdded())
			{
				
				// Must be set before loadData, because LoadData ends by formatting this string for
				// the channel list request.
				url_format_str = getResources().getString(R.string.STB_GET_PROGRESS_LIST_WEEK);

				loadData();

				ProgressBar pbComment = (ProgressBar) watchtv_detail_layout_2.findViewById(R.id.pb);
				pbComment.setMax(100);

				commentWebview = (CustomWebComment) watchtv_detail_layout_2.findViewById(R.id.webview_pinglun);
				commentWebview.setPorgressBar(pbComment);
				commentWebview.reload();
				
				ProgressBar pbSearch = (ProgressBar) watchtv_detail_layout_3.findViewById(R.id.pb);
				pbSearch.setMax(100);
				CustomWebSearch searchWebview = (CustomWebSearch) watchtv_detail_layout_3.findViewById(R.id.webview_search);
				searchWebview.setPorgressBar(pbSearch); 
				searchWebview.reload();
			}
	}
	
	
	
	private void loadData() {
		// The detail URL is filled in from resources with the server prefix, program id, EPG id,
		// MAC address and user name.
		String url = getResources().getString(R.string.STB_GET_PROGRAM_DETAIL,
				Constant.getServer_url_header(), programId, epgId,
				UserInfoUtil.getLocalMacAddress(), UserInfoUtil.getUserName());
		loadData = new LoadData();
		loadData.execute(url);
	}

	/**
	 * Requests one episode's text, where episode 0 is the all-episodes entry of the strip.
	 * LoadEpisodeData later drops the result unless that episode is still the selected one.
	 */
	private void loadEpisode(int episode) {
		String url = getResources().getString(R.string.STB_GET_PROGRAM_DETAIL_EPISODE,
				Constant.getServer_url_header(), programId, episode,
				UserInfoUtil.getLocalMacAddress(), UserInfoUtil.getUserName());
		LogUtil.logInfo(getClass(), "url = " + url);
		LoadEpisodeData loadData = new LoadEpisodeData();
		loadData.execute(url);
	}

	Thread parseJsonThread;

	/**
	 * Parses on a new thread to keep JSON work off the main thread. It posts message 1 even when
	 * parsing throws, in which case the list keeps its previous value.
	 */
	private void parseProgramDetailChannelListJson(final InputStream jsonStream) {
		parseJsonThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					programDetailChannelList = ParseDataFunctionUtility
							.getInstance().getProgramDetailChannelList(
									jsonStream);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(1);
			}
		});
		
		parseJsonThread.start();
	}

	/**
	 * Builds the week-list URL from the format string, region id and URL-encoded program name. The
	 * request goes out only when STBConnectHelper reports a network; otherwise the method does
	 * nothing.
	 */
	private void loadProgramDetailChannelList() {
			RequestParams params = new RequestParams();
			
			String name = programName;
			// If UTF-8 encoding fails, the unencoded name is used; normally a space in the name is
			// sent as a plus sign.
			try {
				name = URLEncoder.encode(programName, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			final String url_str = String.format(url_format_str,
					Constant.getServer_url_header(),
					RegionSelectHelper.getReginId(), name,
					UserInfoUtil.getLocalMacAddress(),
					UserInfoUtil.getUserName());

			AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					// Null or empty content is never parsed; non-empty content is turned back into
					// a UTF-8 byte stream for the parser thread.
					if (content == null) {
						mHandler.sendEmptyMessage(3);
					} else {
						if(content.length() == 0)
						{
							mHandler.sendEmptyMessage(3);
							return;
						}
						InputStream stream;
						try {
							stream = new ByteArrayInputStream(content.getBytes("UTF-8"));
							parseProgramDetailChannelListJson(stream);
						} catch (UnsupportedEncodingException e) {
							mHandler.sendEmptyMessage(3);
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					mHandler.sendEmptyMessage(3);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					tip_relativeLayout.setVisibility(View.INVISIBLE);
				}

				// Looked up in onStart and hidden again in onFinish, so the loading tip covers the
				// whole request.
				RelativeLayout tip_relativeLayout;

				@Override
				public void onStart() {
					super.onStart();

					tip_relativeLayout = (RelativeLayout) relateive_view
							.findViewById(R.id.tip_relativeLayout);
					tip_relativeLayout.setVisibility(View.VISIBLE);
				}

			};
			boolean networkAvailable = STBConnectHelper.getInstance(getActivity())
					.checkNetworkState();
			if (networkAvailable) {
				CustomHTTPURLUtility.get(url_str, params,
						asyncHttpResponseHandler);
			}
			
	}
	
	private View channelListNullTipView;
	
	/**
	 * Inflates the channel list view once. Tablets place it in the side container with its title
	 * shown, while phones leave it for initViewPager to add as page 0. The adapter starts with no
	 * data until updateDetailChannelListView supplies it.
	 */
	private void initItemLayout() {
		 relateive_view = getActivity().getLayoutInflater().inflate(
					R.layout.watchtv_program_detail_relative, null);
			if(MyApplication.isTablet()){
				viewRelativeContainer = (RelativeLayout) view.findViewById(R.id.program_detail_relative_rl);
				viewRelativeContainer.removeAllViews();
				viewRelativeContainer.addView(relateive_view);
				relateive_view.findViewById(R.id.programdetail_channellist_title).setVisibility(View.VISIBLE);
			}

			programDetailListView = (ListView) relateive_view.findViewById(R.id.listView_programdetail_channellist);
			programDetailChannelListAdapter = new ProgramDetailChannelListAdapter(
					getActivity(), null);
			programDetailListView.setAdapter(programDetailChannelListAdapter);
	}

	private void initViewPager() {
		listViews = new ArrayList<View>();
		watchtv_detail_layout_1 = getActivity().getLayoutInflater().inflate(R.layout.watchtv_detail_layout_1, null);
		watchtv_detail_layout_2 = getActivity().getLayoutInflater().inflate(R.layout.watchtv_detail_layout_2, null);
		watchtv_detail_layout_3 = getActivity().getLayoutInflater().inflate(R.layout.watchtv_detail_layout_3, null);
		// Set here as well as in setProgramInfo, so a page change finds it even when the info was
		// given before the fragment was added.
		commentWebview = (CustomWebComment) watchtv_detail_layout_2.findViewById(R.id.webview_pinglun);
		
		channelListNullTipView = watchtv_detail_layout_1.findViewById(R.id.programdetail_channellist_none_tip);
		channelListNullTipView.setVisibility(View.GONE);

		// On tablets the detail layout is page 0 itself. On phones page 0 is the channel list, and
		// the detail layout is nested inside the phone-only detail page added next.
		if(MyApplication.isTablet()){
			listViews.add(watchtv_detail_layout_1);
		}else {
			listViews.add(relateive_view);
		}
		
		if(!MyApplication.isTablet()){
			RelativeLayout program_detail_info_c = (RelativeLayout) watchtv_detail_layout_detail.findViewById(R.id.program_detail_info_c);
			program_detail_info_c.addView(watchtv_detail_layout_1);
			listViews.add(watchtv_detail_layout_detail);
		}
		listViews.add(watchtv_detail_layout_2);
		listViews.add(watchtv_detail_layout_3);
		
		viewPager.setAdapter(new CustomPagerAdapter(listViews));
		
		// Opens on the detail page: index 0 on tablets, and 1 on phones, where index 0 is the
		// channel list.
		int index = 0;
		if(!MyApplication.isTablet()){
			index = 1;
		}
		viewPager.setCurrentItem(index);
		changeView(index);
		
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int page) {
				changeView(page);

				// The comment web view reloads on every page change, not only when the comment
				// page is shown.
				commentWebview.reload();
			}
		});
	}

	/**
	 * Paints every tab normal, then the one at currentPosition as selected. currentPosition must
	 * be below viewList.size(), which holds because tabs and pages have the same count.
	 */
	private void changeView(int currentPosition) {
		Resources resource = getActivity().getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.detail_text_normal);
		for (int i = 0; i < viewList.size(); i++) {
			TextView tab = viewList.get(i);
			tab.setBackgroundResource(R.drawable.detail_text_bg_normal);
			tab.setTextColor(csl);
		}
		csl = resource
				.getColorStateList(R.color.detail_text_select);
		TextView tab = viewList.get(currentPosition);
		tab.setBackgroundResource(R.drawable.detail_text_bg_select);
		tab.setTextColor(csl);
	}

	/**
	 * Tab i switches the pager to page i; the page change listener then recolours the tabs.
	 */
	private void setListen() {
		for (int i = 0; i < viewList.size(); i++) {
			final int page = i;
			viewList.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
		}
	}

	/**
	 * Tablets swap both the icon and the text colour, while phones swap only the top-bar icon;
	 * both set the followed or follow label.
	 */
	private void setFollowedView(boolean followed) {
		ImageView followImageView = (ImageView) followView
				.findViewById(R.id.program_detail_follow_image);
		TextView followText = (TextView) followView
				.findViewById(R.id.program_detail_follow_text);
		if (followed) {
			if(MyApplication.isTablet()){
				followImageView.setImageResource(R.drawable.program_detail_follow_focus);
				followText.setTextColor(getActivity().getResources().getColor(R.color.detail_text_select));
			}else{
				followImageView.setImageResource(R.drawable.top_bar_followed);
			}
			followText.setText(getActivity().getString(
					R.string.program_detail_followed));

		} else {
			
			if(MyApplication.isTablet()){
				followImageView.setImageResource(R.drawable.program_detail_follow);
				followText.setTextColor(getActivity().getResources().getColor(R.color.detail_text_normal));
			}else{
				followImageView.setImageResource(R.drawable.top_bar_follow);
			}
			followText.setText(getActivity()
					.getString(R.string.program_detail_follow));
		}
	}

	private ProgramDetailEntity programEntity;

	/**
	 * Records isliked in isLiked and highlights the like control for "1" or the unlike control for
	 * "-1". It never resets a control, so any other value leaves both as they were.
	 */
	private void setLikedView(String isliked) {
		ImageView likeImageView = (ImageView) likeView
				.findViewById(R.id.program_detail_like_image);
		TextView likeText = (TextView) likeView
				.findViewById(R.id.program_detail_like_text);

		ImageView unLikeImageView = (ImageView) unLikeView
				.findViewById(R.id.program_detail_unlike_image);
		TextView unLikeText = (TextView) unLikeView
				.findViewById(R.id.program_detail_unlike_text);

		isLiked = isliked;

		if (isLiked.equalsIgnoreCase("1")) {
			likeImageView.setImageResource(R.drawable.program_detail_like_focus);
			likeText.setTextColor(getActivity().getResources().getColor(
					R.color.detail_text_select));
		} else if (isLiked.equalsIgnoreCase("-1")) {
			unLikeImageView
					.setImageResource(R.drawable.program_detail_unlike_focus);
			unLikeText.setTextColor(getActivity().getResources().getColor(
					R.color.detail_text_select));
		}
	}

	/**
	 * Collects the tabs in page order: channel, plot (phones only), comment, search. On phones the
	 * like and unlike controls live inside the separately inflated detail page, so that page is
	 * inflated here before they are looked up.
	 */
	private void findView() {
		viewList = new ArrayList<TextView>();
		viewList.add((TextView) view.findViewById(R.id.program_radio_channel));
		if(!MyApplication.isTablet()){
			viewList.add((TextView) view.findViewById(R.id.program_detail_plot));
		}
		backButtonView = view
				.findViewById(R.id.relativeLayout_title_left_button);
		backButtonView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		viewList.add((TextView) view.findViewById(R.id.program_radio_comment));
		viewList.add((TextView) view.findViewById(R.id.program_radio_baidu));
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		
		if(!MyApplication.isTablet()){
			watchtv_detail_layout_detail = getActivity().getLayoutInflater().inflate(R.layout.watchtv_detail_layout_detail, null);
		}
		
		followView = (RelativeLayout) view.findViewById(R.id.program_detail_follow_rl);

		if(MyApplication.isTablet()){
			likeView = (RelativeLayout) view.findViewById(R.id.program_detail_like_rl);
			unLikeView = (RelativeLayout) view.findViewById(R.id.program_detail_unlike_rl);
		}else{
			likeView = (RelativeLayout) watchtv_detail_layout_detail.findViewById(R.id.program_detail_like_rl);
			unLikeView = (RelativeLayout) watchtv_detail_layout_detail.findViewById(R.id.program_detail_unlike_rl);
		}
		
		followView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clicks do nothing until LoadData has set programEntity with a non-empty program
				// id.
				if (programEntity != null
						&& programEntity.getProgramID() != null
						&& !programEntity.getProgramID().equalsIgnoreCase("")) {

					// The database, not the view, decides the current state. A followed program is
					// written back through updateProgram with follow false; an unfollowed one is
					// inserted with follow true.
					boolean follow = AttentionManager.isFollowed(db,
							programEntity);
					setFollowedView(!follow);
					if (!follow) {
						programEntity.setFollow(true);
					} else {
						programEntity.setFollow(false);
					}

					if (follow) {
						AttentionManager.updateProgram(db, programEntity);
					} else {
						AttentionManager.insertProgram(db, programEntity);
					}
				}
			}
		});

		likeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String toastString;

				// Network is checked first, because a new rating is also reported through
				// UserActionCollection.
				if (NetWorkCheck.checkNet(getActivity())) {
					// An existing rating only shows a toast naming it; only an unrated program
					// gets a new rating.
					if (isLiked.equalsIgnoreCase("1")) {
						if(MyApplication.isTablet()){
							// Tablet toasts pad the text with four spaces on each side.
							toastString = "    " + getActivity().getString(R.string.program_detail_liked)+ "    ";
						}else {
							toastString = getActivity().getString(R.string.program_detail_liked);
						}
						Toast toast = Toast.makeText(getActivity(), toastString,
								Toast.LENGTH_SHORT);
						toast.show();

					} else if (isLiked.equalsIgnoreCase("-1")) {
						if(MyApplication.isTablet()){
							toastString = "    " + getActivity().getString(R.string.program_detail_unliked)+ "    ";
						}else {
							toastString = getActivity().getString(R.string.program_detail_unliked);
						}
						Toast toast = Toast.makeText(getActivity(), toastString,
								Toast.LENGTH_SHORT);
						toast.show();

					} else {
						if (programEntity != null
								&& programEntity.getProgramID() != null
								&& !programEntity.getProgramID()
										.equalsIgnoreCase("")) {
							// The rating is stored locally and reported as score "1", then read
							// back from the database so that isLiked and the highlight follow what
							// was stored.
							programEntity.setProgramLiked("1");
							AttentionManager.insertProgram(db, programEntity);
							UserActionCollection.recordScore("", programId,
									"1");

							String isLike = AttentionManager.isLike(db,
									programEntity);
							setLikedView(isLike);
						}
					}
				} else {
					Toast.makeText(getActivity(),
							getActivity().getString(R.string.public_net_useable), Toast.LENGTH_SHORT)
							.show();
				}
			}

		});

		unLikeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String toastString;

				if (NetWorkCheck.checkNet(getActivity())) {
					if (isLiked.equalsIgnoreCase("1")) {
						if(MyApplication.isTablet()){
							toastString = "    " + getActivity().getString(R.string.program_detail_liked)+ "    ";
						}else {
							toastString = getActivity().getString(R.string.program_detail_liked);
						}
						Toast toast = Toast.makeText(getActivity(), toastString,
								Toast.LENGTH_SHORT);
						toast.show();

					} else if (isLiked.equalsIgnoreCase("-1")) {
						if(MyApplication.isTablet()){
							toastString = "    " + getActivity().getString(R.string.program_detail_unliked)+ "    ";
						}else {
							toastString = getActivity().getString(R.string.program_detail_unliked);
						}
						Toast toast = Toast.makeText(getActivity(), toastString,
								Toast.LENGTH_SHORT);
						toast.show();

					} else {
						if (programEntity != null
								&& programEntity.getProgramID() != null
								&& !programEntity.getProgramID()
										.equalsIgnoreCase("")) {
							// A dislike is stored locally as "-1" but reported to
							// UserActionCollection as score "0".
							programEntity.setProgramLiked("-1");
							AttentionManager.insertProgram(db, programEntity);
							UserActionCollection.recordScore("", programId,
									"0");

							String isLike = AttentionManager.isLike(db,
									programEntity);
							setLikedView(isLike);
						}
					}
				} else {
					Toast.makeText(getActivity(),
							getActivity().getString(R.string.public_net_useable), Toast.LENGTH_SHORT)
							.show();
				}
			}

		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// Resource lookup needs an attached fragment, so the format string is loaded here for the
		// load that follows.
		url_format_str = getResources().getString(
				R.string.STB_GET_PROGRESS_LIST_WEEK);

		// Loads on every start once info has been given, so returning to the screen refreshes the
		// detail and the channel list.
		if(programSeted){
			
			loadData();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		db.close();
	}

	private String localFileName;

	/**
	 * Fetches the program detail JSON off the main thread into a fresh ProgramDetailEntity, then
	 * fills the page on the main thread and starts the loads that depend on it.
	 */
	private class LoadData extends AsyncTask<String, Integer, String> {
		ProgramDetailEntity program;

		RelativeLayout tip_relativeLayout;

		public LoadData() {
			program = new ProgramDetailEntity();
		}

		@Override
		protected void onPreExecute() {
			// The loading tip sits in the root view on tablets and in the detail page on phones; a
			// failure to show it is only logged.
			if(MyApplication.isTablet()){
				tip_relativeLayout = (RelativeLayout) view
						.findViewById(R.id.tip_relativeLayout);
			}else {
				tip_relativeLayout = (RelativeLayout) watchtv_detail_layout_detail
						.findViewById(R.id.tip_relativeLayout);
			}
			try {
				tip_relativeLayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String urlStr = params[0];
			// getString throws on the first missing key, so the fields after it keep the values
			// ProgramDetailEntity starts with. The exception is logged and the task still reaches
			// onPostExecute; the outcome travels in program, not in the null result.
			String result = CustomHttpClient.httpGet(urlStr);
			try {
				JSONObject response = new JSONObject(result);
				program.setActors(response.getString("actors"));
				program.setDetails(response.getString("details"));
				program.setDirector(response.getString("director"));
				program.setEpisodeCount(response.getString("episodeCount"));
				program.setEpisodeNumber(response.getString("episodeNumber"));
				program.setPoster(response.getString("poster"));
				program.setProgramID(response.getString("programID"));
				program.setProgramName(response.getString("programName"));
				program.setRegion(response.getString("region"));
				program.setReleasetime(response.getString("releasetime"));
				program.setScore(response.getString("score"));
				program.setType(response.getString("type"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			tip_relativeLayout.setVisibility(View.GONE);

			// Nothing touches resources or views if the fragment was removed while the request
			// ran; only the tip above is hidden regardless.
			if(isAdded())
			{
				// The poster download and the channel list request both start only after the
				// detail has arrived.
				new LoadImg().execute(program.getPoster());
	
				loadProgramDetailChannelList();
	
				// An empty program id hides follow, like and unlike; otherwise their state comes
				// from the database.
				if (program.getProgramID().equalsIgnoreCase("")) {
					followView.setVisibility(View.GONE);
					likeView.setVisibility(View.GONE);
					unLikeView.setVisibility(View.GONE);
				} else {
					setFollowedView(AttentionManager.isFollowed(db, program));
					program.setFollow(AttentionManager.isFollowed(db, program));
	
					String isLike = AttentionManager.isLike(db, program);
					program.setProgramLiked(isLike);
					setLikedView(isLike);
				}
	
				// From here on the follow, like and unlike click handlers act on this entity.
				programEntity = program;
				
				TextView tv_program_name = null;
				TextView tv_program_score = null;
				TextView tv_program_detail = null;
				if(MyApplication.isTablet()){
					tv_program_name = (TextView) view.findViewById(R.id.tv_program_name);
					tv_program_score = (TextView) view.findViewById(R.id.tv_program_score);
					tv_program_detail = (TextView) view.findViewById(R.id.tv_program_detail);
				}else{
					tv_program_name = (TextView) watchtv_detail_layout_detail.findViewById(R.id.tv_program_name);
					tv_program_score = (TextView) watchtv_detail_layout_detail.findViewById(R.id.tv_program_score);
					tv_program_detail = (TextView) watchtv_detail_layout_detail.findViewById(R.id.tv_program_detail);
				}
	
				// Falls back to the name given in setProgramInfo when the server's name is null or
				// empty.
				String pName = ProgramDetailFragment.programName;
				
				if(program.getProgramName() != null && !program.getProgramName().equalsIgnoreCase("")){
					pName = program.getProgramName();
				}
				
				tv_program_name.setText(pName);
				tv_program_score.setText(program.getScore());
	
				// Each non-empty field adds its label, value and a newline. For example, with only
				// director and type set the text has two lines and infoGetCount is 2; with none
				// set, the none text is shown instead.
				String text = "";
				int infoGetCount = 0;
	
				if (!program.getDirector().equals("")) {
					text = text
							+ getResources().getString(
									R.string.PROGRAM_DETAIL_DERECTOR);
					text = text + program.getDirector().toString();
					text = text + "\n";
					++infoGetCount;
				}
	
				if (!program.getActors().equals("")) {
					text = text
							+ getResources().getString(
									R.string.PROGRAM_DETAIL_ACTOR);
					text = text + program.getActors();
					text = text + "\n";
					++infoGetCount;
				}
	
				if (!program.getRegion().equals("")) {
					text = text
							+ getResources().getString(
									R.string.PROGRAM_DETAIL_AREA);
					text = text + program.getRegion();
					text = text + "\n";
					++infoGetCount;
				}
	
				if (!program.getType().equals("")) {
					text = text
							+ getResources().getString(
									R.string.PROGRAM_DETAIL_TYPE);
					text = text + program.getType();
					text = text + "\n";
					++infoGetCount;
				}
	
				if (!program.getReleasetime().equals("")) {
					text = text
							+ getResources().getString(
									R.string.PROGRAM_DETAIL_RELEASETIME);
					text = text + program.getReleasetime();
					text = text + "\n";
					++infoGetCount;
				}
	
				// The episode count line appears only when the count parses to a positive number;
				// a value such as "abc" or "0" is skipped.
				if (!program.getEpisodeCount().equals("")) {
					int episodeCountNum = 0;
					try {
						episodeCountNum = Integer.parseInt(program
								.getEpisodeCount());
					} catch (Exception e) {
					}
	
					if (episodeCountNum > 0) {
						text = text
								+ getResources().getString(
										R.string.PROGRAM_DETAIL_EPISODECOUNT);
						text = text + program.getEpisodeCount();
						text = text + "\n";
						++infoGetCount;
					}
				}
	
				if (infoGetCount == 0) {
					text = getResources().getString(R.string.PROGRAM_DETAIL_NONE);
				}
	
				tv_program_detail.setText(text);
	
				// On a parse failure the fields keep their earlier values, 0 before any load. If
				// the count parses but the number does not, only the count changes.
				try {
					episodeCount = Integer.parseInt(program.getEpisodeCount());
					episodeNumber = Integer.parseInt(program.getEpisodeNumber());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	
				String detail;
				if (!program.getDetails().equals("")) {
					// Eight leading spaces act as a first-line indent, matching the text
					// LoadEpisodeData produces.
					detail = "        " + program.getDetails();
				} else {
					detail = getActivity().getString(R.string.tip_no_info);
				}
	
				TextView detailTextView = (TextView) watchtv_detail_layout_1
						.findViewById(R.id.program_detail_textview);
				detailTextView.setText(detail);
	
				// A strip is built only for more than one episode; otherwise its container is
				// hidden.
				if (episodeCount > 1) {
					LinearLayout conatiner = (LinearLayout) watchtv_detail_layout_1
							.findViewById(R.id.program_detail_episode_ll);
					conatiner.removeAllViews();
					// Index 0 is the "all episodes" entry, followed by one entry per episode
					for (int i = 0; i <= episodeCount; i++) {
	
						RelativeLayout rl = (RelativeLayout) getActivity()
								.getLayoutInflater().inflate(
										R.layout.watchtv_program_detail_episode,
										null);
						final TextView tv = (TextView) rl
								.findViewById(R.id.program_episode_tv);
	
						// The tag carries the episode index into the click handler, which stores
						// it in selectEpisode before requesting that episode.
						tv.setTag(i);
	
						tv.setOnClickListener(new OnClickListener() {
	
							@Override
							public void onClick(View arg0) {
								int index = (Integer) tv.getTag();
	
								if (currentSelectEpisodeTextView != null) {
									currentSelectEpisodeTextView
											.setBackgroundResource(R.drawable.program_detail_episode_corner);
									currentSelectEpisodeTextView
											.setTextColor(Color
													.parseColor("#4f4f4f"));
								}
	
								selectEpisode = index;
	
								loadEpisode(index);
								currentSelectEpisodeTextView = tv;
								tv.setBackgroundResource(R.drawable.program_detail_episode_focus_corner);
								tv.setTextColor(Color.parseColor("#ffffff"));
							}
						});
	
						// With episodeCount 3 the strip holds four entries: all, 1, 2 and 3. The
						// entry equal to episodeNumber starts highlighted, so an episodeNumber of
						// 0 marks the all entry.
						if (episodeNumber == i) {
							tv.setBackgroundResource(R.drawable.program_detail_episode_focus_corner);
							tv.setTextColor(Color.parseColor("#ffffff"));
							currentSelectEpisodeTextView = tv;
						}
	
						if (i == 0) {
							tv.setText(getActivity().getString(
									R.string.program_detail_episode_all));
						} else {
							tv.setText(i + "");
						}
						conatiner.addView(rl);
					}
	
					if (episodeCount > 0 && episodeNumber > 0) {
						// Scroll the current episode towards the middle once laid out
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								LinearLayout conatiner = (LinearLayout) watchtv_detail_layout_1
										.findViewById(R.id.program_detail_episode_ll);
								View sc = watchtv_detail_layout_1
										.findViewById(R.id.program_detail_episode_hs);
								// Integer arithmetic, for example with a row 1100 wide,
								// episodeCount 10, episodeNumber 4 and a scroller 400 wide:
								// 1100/10*4 - 400/2 = 440 - 200 = 240.
								sc.scrollTo(conatiner.getWidth() / episodeCount
										* episodeNumber - sc.getWidth() / 2, 0);
							}
						});
					}
				} else {
					View program_detail_episode_c = watchtv_detail_layout_1
							.findViewById(R.id.program_detail_episode_c);
					program_detail_episode_c.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Fetches one episode's text. Its own episodeNumber field hides the fragment's field, so it
	 * holds only the number from this response.
	 */
	private class LoadEpisodeData extends AsyncTask<String, Integer, String> {

		public LoadEpisodeData() {
		}

		String detail = "";

		int episodeNumber = 0;

		@Override
		protected String doInBackground(String... params) {
			String urlStr = params[0];
			String result = CustomHttpClient.httpGet(urlStr);
			try {
				JSONObject response = new JSONObject(result);

				// A failed request leaves episodeNumber 0 and detail empty, so with the all entry
				// selected the none text appears; for any other selection the result is dropped.
				episodeNumber = response.getInt("episodeNumber");

				detail = "        " + response.getString("detail");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("LoadEpisodeData");
			if(isAdded())
			{
					// Ignore responses for an episode that is no longer selected
					if (episodeNumber == selectEpisode) {
	
						TextView detailTextView = (TextView) watchtv_detail_layout_1
								.findViewById(R.id.program_detail_textview);
						// Whitespace-only text, including the bare indent, counts as empty.
						if (!detail.trim().equalsIgnoreCase("")) {
							detailTextView.setText(detail);
						} else {
							detailTextView
									.setText(getResources()
											.getString(
													R.string.PROGRAM_DETAIL_NONE));
						}
					}
			}
		}
	}

	/**
	 * Downloads the poster off the main thread; a null bitmap or any exception leaves the current
	 * image unchanged. The image view is in the root view on tablets and in the detail page on
	 * phones.
	 */
	private class LoadImg extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				bitmap = ImageLoader.getImage(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			super.onPostExecute(result);
			if (result != null) {
				ImageView img = null;
				if(MyApplication.isTablet()){
					img = (ImageView) view.findViewById(R.id.iv_program_pic);
				}else {
					img = (ImageView) watchtv_detail_layout_detail.findViewById(R.id.iv_program_pic);
				}
				img.setImageBitmap(result);
			}
		}
	}
}
