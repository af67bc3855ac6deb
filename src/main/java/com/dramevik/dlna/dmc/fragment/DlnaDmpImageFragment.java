/*
 * Builds a swipeable image viewer from the shared media list. loadImages copies the list's image
 * entries into two parallel lists, and the pager, the thumbnail strip, the page label and the
 * slideshow all read from those lists by the same position. updateWithArgs and onActivityCreated
 * both call loadImages, whichever runs once the view exists. In DMR mode each page reached through
 * showPage is also sent to the renderer, and the receiver registered between onResume and onPause
 * answers the renderer's reply with play.
 */
package com.dramevik.dlna.dmc.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.dlna.DramevikDLNADMCReflection;
import com.dramevik.dlna.DramevikDLNAJniProxy;
import com.dramevik.dlna.R;
import com.dramevik.dlna.dmc.DMCCenter;
import com.dramevik.dlna.dmc.Util;
import com.dramevik.dlna.dmp.image.HorizontalList;
import com.dramevik.dlna.util.ImageLoader;
import com.dramevik.dlna.util.MediaList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image viewer of the media list: pages through the images of the current folder on the phone
 * (swipe, a thumbnail strip, a slideshow),
 * and with player type DMR also opens each shown image on the chosen renderer.
 */
@SuppressLint("NewApi")
public class DlnaDmpImageFragment extends Fragment {

	public static final String TAG = "DlnaDmpImageFragment";

	/**
	 * This field is static, so every instance shares it; whoever set it last gets the back action.
	 */
	private static DlnaDmpImageFragmentLisener dlnaDmpImageFragmentLisener;

	public static void setDlnaDmpImageFragmentLisener(DlnaDmpImageFragmentLisener dlnaDmpImageFragmentLisener) {
		DlnaDmpImageFragment.dlnaDmpImageFragmentLisener = dlnaDmpImageFragmentLisener;
	}

	/** Index of the tapped image in MediaList.getMediaListJsonArray(), folders included. */
	private int currentIndex;
	/** Util.TYPE_DMP shows on the phone, Util.TYPE_DMR also on the renderer. */
	private int playerType;

	/** The image entries of the media list, and the media list index of each. */
	private ArrayList<JSONObject> imageList = new ArrayList<JSONObject>();
	/**
	 * Kept in step with imageList: the same position in both lists refers to one image, and
	 * showPage uses this list to send the media list index to the renderer.
	 */
	private ArrayList<Integer> imageIndexList = new ArrayList<Integer>();

	private ViewPager imagePager;
	private TextView imagePagesTextView;
	private ImageLoader imageLoader;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private HorizontalList thumbList;
	/** The slideshow turns to the next image (after the last, the first) every 3 seconds. */
	private Handler slideHandler = new Handler();
	private boolean slideshowOn;
	/**
	 * Posted only while slideshowOn is true, and posting itself again from run keeps it going
	 * until removeCallbacks. With 5 images on page 4, the next page is (4 + 1) % 5 = 0.
	 */
	private Runnable slideshow = new Runnable() {
		@Override
		public void run() {
			imagePager.setCurrentItem((imagePager.getCurrentItem() + 1) % imageList.size());
			slideHandler.postDelayed(this, 3000);
		}
	};
	DmcBroadcastReceiver dmcBroadcastReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dlna_dmp_fragment, container, false);
		imagePager = (ViewPager) view.findViewById(R.id.awesomepager);
		imagePagesTextView = (TextView) view.findViewById(R.id.image_pages);
		view.findViewById(R.id.image_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlnaDmpImageFragmentLisener != null) {
					dlnaDmpImageFragmentLisener.fragmentBackAction();
				}
			}
		});
		view.findViewById(R.id.image_button_slideshow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing first means a tap never leaves two runnables queued, so the pace stays
				// at one page per 3 seconds.
				slideHandler.removeCallbacks(slideshow);
				// Toggles the slideshow, but an empty list always leaves it off.
				slideshowOn = !slideshowOn && imageList.size() > 0;
				if (slideshowOn)
					slideHandler.postDelayed(slideshow, 3000);
			}
		});
		thumbList = (HorizontalList) view.findViewById(R.id.hori_ll);
		thumbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				imagePager.setCurrentItem(position);
			}
		});
		// Created here, but attached only by loadImages after the first page has been set.
		pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		};
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must exist before loadImages runs, because its adapters call DisplayImage while building
		// pages and thumbnails.
		imageLoader = new ImageLoader(getActivity().getApplicationContext(), R.drawable.dlna_dmc_medialist_pic_thumb);
		// If updateWithArgs came before the view existed, its args take effect here.
		loadImages();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is created on each resume and registered only while resumed, so renderer
		// replies are acted on only while the viewer is in front.
		dmcBroadcastReceiver = new DmcBroadcastReceiver();
		getActivity().registerReceiver(dmcBroadcastReceiver, new IntentFilter(DMCCenter.CALDANOR_DLNA_DMC_INTENT));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(dmcBroadcastReceiver);
		// Pausing ends the slideshow for good; the user must tap the button again after coming
		// back.
		slideHandler.removeCallbacks(slideshow);
		slideshowOn = false;
	}

	/**
	 * Called by the host before the transaction has run: the args are kept until the view exists.
	 */
	public void updateWithArgs(HashMap<String, Object> args) {
		// Both keys must be present and hold Integers; a missing key fails when unboxed.
		currentIndex = (Integer) args.get("currentIndex");
		playerType = (Integer) args.get("player_type");
		// Without a view the pager does not exist yet, so onActivityCreated does the loading
		// instead.
		if (getView() != null) {
			loadImages();
		}
	}

	private void loadImages() {
		imageList.clear();
		imageIndexList.clear();
		// Stays 0 when currentIndex is not an image entry, so the viewer opens at the first image.
		int startPage = 0;
		JSONArray mediaArray = MediaList.getMediaListJsonArray();
		if (mediaArray != null) {
			for (int i = 0; i < mediaArray.length(); i++) {
				JSONObject media = mediaArray.optJSONObject(i);
				// optString gives "" for a missing class, so such entries are skipped. Example:
				// the media list [folder, image, folder, image, image] with currentIndex 3 gives
				// imageIndexList [1, 3, 4] and startPage 1.
				if (media != null && media.optString("m_ObjectClass_type").contains("object.item.imageItem")) {
					if (i == currentIndex) {
						startPage = imageList.size();
					}
					imageList.add(media);
					imageIndexList.add(i);
				}
			}
		}
		// The listener is set after the first page is chosen, so that page is shown only once.
		imagePager.setOnPageChangeListener(null);
		imagePager.setAdapter(new ImagePagerAdapter());
		thumbList.setAdapter(new ThumbAdapter());
		if (imageList.size() > 0) {
			imagePager.setCurrentItem(startPage, false);
			// Called by hand because the page listener is detached at this point; without this
			// call the label, and in DMR mode the renderer, would not get the first image.
			showPage(startPage);
		}
		imagePager.setOnPageChangeListener(pageChangeListener);
	}

	private void showPage(int position) {
		// Shows a 1-based position, for example "2/5" for position 1 of five images.
		imagePagesTextView.setText((position + 1) + "/" + imageList.size());
		if (playerType == Util.TYPE_DMR) {
			// Opens the image on the renderer; the result (event 13) starts playing it.
			DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_OPEN_ITEM, imageList.get(position).optString("id"), "" + imageIndexList.get(position));
		}
	}

	private static String getImageUrl(JSONObject media) {
		try {
			// Any missing link in the chain (no mediaobject, no resources, an empty array) gives
			// "", and ImageLoader then shows its default image.
			return media.getJSONObject("mediaobject").getJSONArray("m_Resources").getJSONObject(0).getString("m_Resources_m_Uri");
		} catch (JSONException e) {
			return "";
		}
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated without attaching, added by hand, and returned as its own key,
			// which isViewFromObject compares.
			View page = LayoutInflater.from(getActivity()).inflate(R.layout.dlna_dmp_imageview_page, container, false);
			imageLoader.DisplayImage(getImageUrl(imageList.get(position)), (ImageView) page.findViewById(R.id.dmp_imageview));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/** The thumbnail strip: one small image per page. */
	class ThumbAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused; HorizontalList passes null anyway and builds every row
			// once per setAdapter.
			ImageView thumb = new ImageView(getActivity());
			// Converts 56 dp to pixels: at density 2.0 this gives 112 px.
			int size = (int) (56 * getResources().getDisplayMetrics().density);
			thumb.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.DisplayImage(getImageUrl(imageList.get(position)), thumb);
			return thumb;
		}
	}

	/**
	 * Answers event 13 (the image was set on the renderer) with play, as the renderer controller
	 * does.
	 */
	class DmcBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a URI-set reply with value "0" starts play, and only in DMR mode; other events
			// sent with the same intent action are ignored.
			if (playerType == Util.TYPE_DMR && intent.getIntExtra("event", 0) == DramevikDLNADMCReflection.DLNA_DEVICE_OnSetAVTransportURIResult
					&& "0".equals(intent.getStringExtra("value"))) {
				DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_PLAY, "", "");
			}
		}
	}

	/**
	 * Called when the viewer should close (its back button).
	 */
	public interface DlnaDmpImageFragmentLisener {
		public void fragmentBackAction();
	}
}
