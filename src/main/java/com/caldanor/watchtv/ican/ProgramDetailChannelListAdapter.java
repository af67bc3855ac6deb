/*
 * Feeds an Android list with a flattened schedule. Each entry of channelList is a section map
 * holding a "date" string and an "epgs" list, and each section becomes one date header row
 * followed by one row per programme map, which carries "channel" and "epg" sub-maps. getCount,
 * getItemViewType, getItem and getDateWithIndex all walk the sections with the same running offset
 * of 1 plus the epgs size per section, so they must change together. getView colours programme
 * rows as past, upcoming or playing by comparing the section date, the start time and the duration
 * with the clock, and it wires taps that slide out play or order buttons. lastViewShow is shared
 * by all rows so that opening one row's panel can close the previous one, and
 * getCurrentPlayingPosition reuses the same time test to pick a scroll target.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.CustomFileUtility;
import com.caldanor.watchtv.util.CustomTimeUtility;
import com.caldanor.watchtv.util.ImageLoader;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.videolan.vlc.VideoPlayerActivity;

/**
 * The SimpleDateFormat instances below are built without an explicit Locale, so they parse and
 * format with the device default locale.
 */
@SuppressLint("SimpleDateFormat")
public class ProgramDetailChannelListAdapter extends BaseAdapter {
	
	/**
	 * Programme rows cast this to Activity to read colour lists, so the adapter must be built with
	 * an Activity context or binding a dated programme row throws ClassCastException.
	 */
	Context mContext;
	LayoutInflater inflater;
	/**
	 * Cached in the tag of each header view, so a recycled header skips the findViewById calls.
	 */
	class DateViewHolder {
		TextView dateTextView;
		ImageView tipImageView;
	}
	/**
	 * Holder of the programme row whose upcoming or playing tap ran last. Past rows read it but
	 * never set it, and it stays null until the first such tap. Holders are replaced on every
	 * bind, so it may point at a row that has scrolled away.
	 */
	ViewHolder lastViewShow = null;
	/**
	 * Kept between calls, so a scan that finds no playing row returns the previous answer, which
	 * is 0 before any match.
	 */
	int shouldScrollToPosition = 0;
	
	/**
	 * These values are also the view types, so they must stay between 0 and getViewTypeCount()
	 * minus 1 for ListView to sort recycled views into the right bucket.
	 */
	public final static int CHANNELLISTTYPE_DATE = 0;
	public final static int CHANNELLISTTYPE_CHANNEL = 1;
	
	// Image loader
	public ImageLoader imageLoader;
	
	// channel list
	ArrayList<HashMap<String, Object>> channelList;//contain date and channel
	
	/**
	 * The list is kept by reference, so later changes the caller makes to it show up in the rows
	 * after notifyDataSetChanged.
	 */
	public ProgramDetailChannelListAdapter(Context context,ArrayList<HashMap<String, Object>> showChannelList) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		imageLoader = new ImageLoader(mContext);
		imageLoader.defaultImageId = R.drawable.taibiao_default;
		channelList = showChannelList;
	}
	
    /**
     * Keeps header views and programme views in separate recycle pools, so convertView in the date
     * branch is always a header.
     */
    @Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A null list makes every position a programme row, although getCount then reports zero
		// rows.
		int type = CHANNELLISTTYPE_CHANNEL;
		if (channelList != null) {
			if (position == 0) {
				type = CHANNELLISTTYPE_DATE;
			} else {
				// each date row is followed by the rows of its epgs
				int count = 0;
				// Each section starts at the running offset count. With two sections of 2 and 3
				// programmes the starts are 0 and 3, so positions 0 and 3 are headers and 1, 2, 4,
				// 5 and 6 are programmes.
				for (int i=0;i<channelList.size();i++) {
					HashMap<String, Object> map = null;
					ArrayList<HashMap<String, Object>> achannelList = null;
					map = channelList.get(i);
					achannelList = (ArrayList<HashMap<String, Object>>) map.get("epgs");
					if (position == count) {
						type = CHANNELLISTTYPE_DATE;
						break;
					}
					// A section whose epgs is null takes up only its header row.
					count += (1+(achannelList != null ? achannelList.size() : 0));
				}
			}
		}
		
		return type;
	}
	
	/**
	 * Returns the first programme row whose start-to-end window contains the current time. Rows
	 * are parsed the same way as in getView: for example, a startTime of 20:30 with a duration of
	 * 1800 gives an end of 21:00, so at 20:45 that row matches. Header rows are skipped by their
	 * view type.
	 */
	public int getCurrentPlayingPosition() {
		//get index of current playing
		for (int i=0;i<getCount();i++) {
			HashMap<String, Object> map = (HashMap<String, Object>) getItem(i);
			int type = getItemViewType(i);
			if (type == CHANNELLISTTYPE_CHANNEL) {
				HashMap<String, String> epgHashMap = (HashMap<String, String>) map.get("epg");
				if (epgHashMap != null) {
					String epgstartTime = epgHashMap.get("startTime");
					String timeStr = epgstartTime;
					Date startDate = null;
					Date endDate = null;
					if (timeStr != null) {
						String durationStr = epgHashMap.get("duration");
						if (durationStr != null) {
							// A duration that is not numeric throws NumberFormatException, which
							// is not caught here.
							int duration = Integer.parseInt(durationStr);
							String format = "yyyy-MM-dd HH:mm";
							// Headers have no date from getDateWithIndex, so only programme rows
							// reach this point. The text joins the section date and the start time
							// for the yyyy-MM-dd HH:mm pattern. A null date yields text that fails
							// to parse, which leaves startDate null.
							String strStartTime = getDateWithIndex(i)+" "+timeStr;
							SimpleDateFormat sdf = new SimpleDateFormat(format);
					        try {
								startDate = sdf.parse(strStartTime);
							} catch (ParseException e) {
								e.printStackTrace();
							}
					        if (startDate != null) {
					        	// The duration is in seconds and is converted to milliseconds to
					        	// add to the start.
					        	endDate = new Date(startDate.getTime() + duration*1000);
					        	
					        	format = "HH:mm";
					        	SimpleDateFormat endDataFormat = new SimpleDateFormat(format);
					        	String endTimeStr = endDataFormat.format(endDate);
								if (endTimeStr != null) {
									timeStr += ("-"+endTimeStr);
								}
					        } 
						}
						
						// The clock is read anew for each row, so the rows are compared against
						// slightly different instants during one scan.
						Date currDate = new Date();
						// A row with no start or duration is skipped like an upcoming one.
						if (startDate == null || (endDate.getTime() >= currDate.getTime() && startDate.getTime() > currDate.getTime())) {
							
						} else if (startDate.getTime() <= currDate.getTime() && endDate.getTime() >= currDate.getTime()) {
							//scroll to playing program
							if (startDate.getTime() <= currDate.getTime() && endDate.getTime() >= currDate.getTime()) {
								// The match is stored before returning, so the next call that
								// finds nothing falls back to it.
								shouldScrollToPosition = i;
								return shouldScrollToPosition;
							}
						}
					}
				}
			}
		}
		return shouldScrollToPosition;
	}
	
	/**
	 * Returns the "date" of the section that owns a programme index. An index equal to a section
	 * start breaks out and yields null, so headers have no date. With sections of 2 and 3
	 * programmes, index 4 lies in the range 3 to 6 and returns the second section's date. Indexes
	 * past the end also give null.
	 */
	public  String getDateWithIndex(int index) {
		int count = 0;
		for (int i=0;i<channelList.size();i++) {
			HashMap<String, Object> map = null;
			ArrayList<HashMap<String, Object>> achannelList = null;
			map = channelList.get(i);
			achannelList = (ArrayList<HashMap<String, Object>>) map.get("epgs");
			if (index == count) {
				break;
			} else if (achannelList != null && index > count && index < (count+achannelList.size()+1)) {
				return (String) map.get("date");
			}
			count += (1+(achannelList != null ? achannelList.size() : 0));
		}
		return null;
	}
	
	/**
	 * Only the reference is swapped. The caller must call notifyDataSetChanged for the list to
	 * redraw, and lastViewShow and shouldScrollToPosition keep their old values.
	 */
	public void setChannelList(ArrayList<HashMap<String, Object>> channelList) {
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		// One row per section plus one per programme, so sections with 2 and 3 programmes give 7
		// rows.
		int count = 0;
		if (channelList != null) {
			count += channelList.size();
			for (int i=0;i<channelList.size();i++) {
				ArrayList<HashMap<String, Object>> achannelList = null;
				achannelList = (ArrayList<HashMap<String, Object>>) channelList.get(i).get("epgs");
				if (achannelList != null)
					count += achannelList.size();
			}
		}
		return count;
	}

	@Override
	//return item, one row is one item
	public Object getItem(int position) {
		// Position 0 is always the first section's map, which needs a non-empty list.
		if (channelList != null) {
			if (position == 0) {
				return channelList.get(0);
			} else {
				int count = 0;
				for (int i=0;i<channelList.size();i++) {
					HashMap<String, Object> map = null;
					ArrayList<HashMap<String, Object>> achannelList = null;
					map = channelList.get(i);
					achannelList = (ArrayList<HashMap<String, Object>>) map.get("epgs");
					// A match on the section start returns the section map itself, which the date
					// branch of getView reads "date" from.
					if (position == count) {
						//it's the date item
						return map;
					} else if (achannelList != null && position > count && position < (count+achannelList.size()+1)) {
						//it's the channel item
						return achannelList.get(position-count-1); 
					}
					// Advances past this section's header and its programmes, the same step used
					// by getItemViewType and getDateWithIndex.
					count += (1+(achannelList != null ? achannelList.size() : 0));
				} 
			}
		}
		// Reached for a null list or a position at or beyond getCount.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are flat positions, so they do not stay stable when the list changes.
		return position;
	}
	
	/**
	 * Holds one programme row's views. isOrdered mirrors the booking state read from
	 * CustomFileUtility, and buttonView is the panel that slides in with the play or order
	 * buttons.
	 */
	class ViewHolder {
		TextView channelNameTextView;
		TextView epgProgramTextView;
		TextView epgTimeTextView;
		ImageView cancelYuyueButton;
		View buttonView;
		View playOnTvView;
		View playOnPhoneView;
		View orderView;
		boolean isOrdered = false;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		View view = null;
		int viewType = 0;
		viewType = getItemViewType(position);
		switch (viewType) {
		case CHANNELLISTTYPE_CHANNEL:
			{
				// channel rows are always inflated anew, their listeners are bound to this position
				final ViewHolder vh = new ViewHolder();
				// convertView is ignored here, so no programme row ever inherits another row's
				// listeners or holder state.
				view = inflater.inflate(R.layout.program_detail_channellist_list_item, parent, false);
				vh.channelNameTextView = (TextView)view.findViewById(R.id.textView_channel_name);
				vh.epgProgramTextView = (TextView)view.findViewById(R.id.textView_epg_program);
				vh.epgTimeTextView = (TextView)view.findViewById(R.id.textView_epg_time);
				vh.cancelYuyueButton = (ImageView)view.findViewById(R.id.imageButton_cancel);
				vh.buttonView = view.findViewById(R.id.relativeLayout_control);
				vh.playOnTvView = view.findViewById(R.id.swoohButton_playontv);
				vh.playOnPhoneView = view.findViewById(R.id.swoohButton_playonphone);
				vh.orderView = view.findViewById(R.id.swoohButton_order);
				// Every button carries its row position, so each click handler can find its data
				// through getItem(tag). The buttonView tag is also read by the upcoming tablet tap
				// to tell whether lastViewShow is this same row.
				vh.orderView.setTag(position);
				vh.playOnTvView.setTag(position);
				vh.playOnPhoneView.setTag(position);
				vh.buttonView.setTag(position);
				vh.playOnTvView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HashMap<String, Object> map = (HashMap<String, Object>) getItem((Integer) v.getTag());
						String channelId = ((HashMap<String, String>) map.get("channel")).get("channelId");
						String channelName = ((HashMap<String, String>) map.get("channel")).get("channelName");
						
						// The TV is asked to switch by channel name only, and the same name is
						// added to the play history.
						STBChannelListHelper.playOnTv(mContext, channelName);
						SharedPreferenceUtil.addPlayHistory(channelName);
					}
				});
				vh.playOnPhoneView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HashMap<String, Object> map = (HashMap<String, Object>) getItem((Integer) v.getTag());
						String strTplayUrl = null;
						String channelName=((HashMap<String, String>) map.get("channel")).get("channelName");
						// The player is started only when playOnPhone reports success, and the
						// stream URL is then read from STBConnectHelper.
						boolean isOk = STBChannelListHelper.playOnPhone(mContext, channelName);
						if (isOk) {
							 strTplayUrl= STBConnectHelper.getTVEPlayUrl();
							 VideoPlayerActivity.start(mContext,strTplayUrl, channelName);
						} 
					}
				});
				vh.orderView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HashMap<String, Object> map = (HashMap<String, Object>) getItem((Integer) v.getTag());
						
						// The arguments are the channel name, the section date, the epg id, the
						// start time, the programme name, the duration and the channel id, all
						// read from the tapped row's maps.
						CustomFileUtility.getCustomFileUtility().addYuyueEPG(((HashMap<String, String>)map.get("channel")).get("channelName"),
								getDateWithIndex((Integer) v.getTag()), ((HashMap<String, String>) map.get("epg")).get("epgId"),
								((HashMap<String, String>) map.get("epg")).get("startTime"), ((HashMap<String, String>) map.get("epg")).get("programName"),
								((HashMap<String, String>) map.get("epg")).get("duration"),
								((HashMap<String, String>)map.get("channel")).get("channelId"));
						
						// The booked state is read back after addYuyueEPG rather than assumed. If
						// the programme is not booked afterwards, the row returns to the plain
						// order label and a toast names the programme. Booking is looked up by
						// channel name, date and start time.
						boolean isYuyued = CustomFileUtility.getCustomFileUtility().isEPGAlreadyYuyued(((HashMap<String, String>)map.get("channel")).get("channelName"), getDateWithIndex((Integer) v.getTag()),
									((HashMap<String, String>) map.get("epg")).get("startTime"));
						vh.isOrdered = isYuyued;
						if (vh.isOrdered) {
							((TextView)v.findViewById(R.id.swoohButton_order_text)).setText(mContext.getString(R.string.program_detail_order_cancel));
							((ImageView)v.findViewById(R.id.imageView4)).setImageResource(R.drawable.quxiaoyuyue_btn);
							vh.cancelYuyueButton.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(mContext, mContext.getString(R.string.program_detail_order_cancel_tip)+((HashMap<String, String>) map.get("epg")).get("programName"), Toast.LENGTH_SHORT).show();
							((ImageView)v.findViewById(R.id.imageView4)).setImageResource(R.drawable.swooh_button_order);
							((TextView)v.findViewById(R.id.swoohButton_order_text)).setText(mContext.getString(R.string.program_detail_order));
						}
						// Whatever the booking outcome, the panel slides out and is hidden after
						// an order tap.
						vh.buttonView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_leftright));
						vh.buttonView.setVisibility(View.INVISIBLE);
					}
				});
				// The holder is tagged even though programme rows are never recycled.
				view.setTag(vh);
				// getItem returns null for an out-of-range position, which leaves the inflated row
				// blank and without data listeners.
				HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
				if (map != null) {
					HashMap<String, String> channelHashMap = (HashMap<String, String>) map.get("channel");
					String channelName = "";
					if (channelHashMap != null) {
						channelName = channelHashMap.get("channelName");
						if (channelName != null) {
							vh.channelNameTextView.setText(channelName);
						}
					}
					HashMap<String, String> epgHashMap = (HashMap<String, String>) map.get("epg");
					if (epgHashMap != null) {
						String epgProgram = epgHashMap.get("programName");
						if (epgProgram != null)
							vh.epgProgramTextView.setText(epgProgram);
						String epgstartTime = epgHashMap.get("startTime");
						String epgendTime = epgHashMap.get("endTime");
						String timeStr = epgstartTime;
						// The time label shows the start time alone, and it is set only when an
						// endTime is also present. The start-to-end text built further down is not
						// written to the view.
						if (epgstartTime != null && epgendTime != null) {
							vh.epgTimeTextView.setText(timeStr);
						}
						Date startDate = null;
						Date endDate = null;
						if (timeStr != null) {
							String durationStr = epgHashMap.get("duration");
							if (durationStr != null) {
								int duration = Integer.parseInt(durationStr);
								String format = "yyyy-MM-dd HH:mm";
								// This uses the same date-plus-start parse and seconds-based end
								// time as getCurrentPlayingPosition, so both agree on which row is
								// playing.
								String strStartTime = getDateWithIndex(position)+" "+timeStr;
								SimpleDateFormat sdf = new SimpleDateFormat(format);
						        try {
									startDate = sdf.parse(strStartTime);
								} catch (ParseException e) {
									e.printStackTrace();
								}
						        if (startDate != null) {
						        	endDate = new Date(startDate.getTime() + duration*1000);
						        	
						        	format = "HH:mm";
						        	SimpleDateFormat endDataFormat = new SimpleDateFormat(format);
						        	String endTimeStr = endDataFormat.format(endDate);
									if (endTimeStr != null) {
										timeStr += ("-"+endTimeStr);
									}
						        } 
							}
							// Rows that are neither past nor upcoming fall through to the playing
							// branch. A row with no start or duration gets none of the three.
							Date currDate = new Date();
							if (startDate == null) {

							} else if (endDate.getTime() < currDate.getTime()) {
								vh.cancelYuyueButton.setVisibility(View.INVISIBLE);
								vh.isOrdered = false;
								ColorStateList colors = ((Activity) mContext).getResources().getColorStateList(R.color.epg_out_of_date_program);
								vh.channelNameTextView.setTextColor(colors);
								vh.epgProgramTextView.setTextColor(colors);
								vh.epgTimeTextView.setTextColor(colors);	
								view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										refreshPressOrder(vh);
										// On a tablet the previous panel is closed even when it
										// belongs to this same row. On a phone it is closed only
										// when it belongs to another row.
										if (MyApplication.isTablet()) {
											if (lastViewShow != null) {
												lastViewShow.buttonView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_leftright));
												lastViewShow.buttonView.setVisibility(View.GONE);
												if (lastViewShow.isOrdered) {
													lastViewShow.cancelYuyueButton.setVisibility(View.VISIBLE);
												}
											}
										} else {
											if (lastViewShow != null) {
												if (lastViewShow != vh) {
													if (lastViewShow.buttonView.getVisibility() == View.VISIBLE) {
														lastViewShow.buttonView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_leftright));
														lastViewShow.buttonView.setVisibility(View.INVISIBLE);
													}
													if (lastViewShow.isOrdered) {
														lastViewShow.cancelYuyueButton.setVisibility(View.VISIBLE);
													}
												}
											}
										}
									}
								});
							//is coming program
							} else if (startDate.getTime() > currDate.getTime()) {
								// An upcoming row shows the cancel button only if it is already
								// booked. The check below hides the button again otherwise.
								vh.cancelYuyueButton.setVisibility(View.VISIBLE);
								
								ColorStateList colors = ((Activity) mContext).getResources().getColorStateList(R.color.epg_program);
								vh.channelNameTextView.setTextColor(colors);
								vh.epgProgramTextView.setTextColor(colors);
								vh.epgTimeTextView.setTextColor(colors);
								// The booking lookup uses the channel name, the section date and
								// the raw start time, the same key the order and cancel taps use.
								boolean isYuyued = CustomFileUtility.getCustomFileUtility().isEPGAlreadyYuyued(channelName, getDateWithIndex(position), epgstartTime);
								vh.isOrdered = isYuyued;
								if (vh.isOrdered) {
									vh.isOrdered = true;
									((TextView)vh.orderView.findViewById(R.id.swoohButton_order_text)).setText(mContext.getString(R.string.program_detail_order_cancel));
								} else {
									vh.isOrdered = false;
									((TextView)vh.orderView.findViewById(R.id.swoohButton_order_text)).setText(mContext.getString(R.string.program_detail_order));
									vh.cancelYuyueButton.setVisibility(View.INVISIBLE);
								}
								view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										// A tap on an upcoming row opens its panel with only the
										// order button and makes this row lastViewShow.
										refreshPressOrder(vh);
										
										if (MyApplication.isTablet()) {
											if (lastViewShow == null) {
												vh.buttonView.setVisibility(View.VISIBLE);
											} else {
												// On a tablet, the same row tapped again toggles its
												// panel. A different row closes the old panel and
												// opens this one.
												int tag = (Integer) lastViewShow.buttonView.getTag();
												if (tag != position) {
													lastViewShow.buttonView.setVisibility(View.INVISIBLE);
													vh.buttonView.setVisibility(View.VISIBLE);
												} else {
													if (lastViewShow.buttonView.getVisibility() == View.VISIBLE) {
														lastViewShow.buttonView.setVisibility(View.INVISIBLE);
													} else {
														lastViewShow.buttonView.setVisibility(View.VISIBLE);
													}
												}
												
												if (lastViewShow.isOrdered) {
													lastViewShow.cancelYuyueButton.setVisibility(View.VISIBLE);
												}
											}
										} else {
											if (lastViewShow != null) {
												if (lastViewShow != vh && lastViewShow.buttonView.getVisibility() == View.VISIBLE) {
													// Both branches of this choice pick the same
													// slide-out animation, and the previous panel is
													// only ever hidden here.
													lastViewShow.buttonView.startAnimation(AnimationUtils.loadAnimation(mContext, lastViewShow.buttonView.getVisibility() != View.VISIBLE ? R.anim.out_leftright : R.anim.out_leftright));
													lastViewShow.buttonView.setVisibility(lastViewShow.buttonView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
												}
												if (lastViewShow.isOrdered) {
													lastViewShow.cancelYuyueButton.setVisibility(View.VISIBLE);
												}
											}
											// The animation direction depends on the current
											// visibility, but the panel ends visible whichever way
											// the toggle goes.
											vh.buttonView.startAnimation(AnimationUtils.loadAnimation(mContext, vh.buttonView.getVisibility() != View.VISIBLE ? R.anim.in_rightleft : R.anim.out_leftright));
											vh.buttonView.setVisibility(vh.buttonView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
											vh.buttonView.setVisibility(View.VISIBLE);
										}
										// The cancel button is hidden while the panel is open. A
										// later tap on another row restores it through
										// lastViewShow.isOrdered.
										vh.playOnTvView.setVisibility(View.GONE);
										vh.playOnPhoneView.setVisibility(View.GONE);
										vh.orderView.setVisibility(View.VISIBLE);
										vh.cancelYuyueButton.setVisibility(View.GONE);
										lastViewShow = vh;
									}

									 
								});
							//is playing program
							} else if (startDate.getTime() <= currDate.getTime() && endDate.getTime() >= currDate.getTime()) {
								// Playing rows are never bookable: isOrdered is cleared and the
								// cancel button hidden.
								vh.cancelYuyueButton.setVisibility(View.INVISIBLE);
								vh.isOrdered = false;
								ColorStateList colors = ((Activity) mContext).getResources().getColorStateList(R.color.epg_playing_program);
								vh.channelNameTextView.setTextColor(colors);
								vh.epgProgramTextView.setTextColor(colors);
								vh.epgTimeTextView.setTextColor(colors);							
								view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										// A tap on a playing row opens its panel with the two play
										// buttons and no order button, and then makes this row
										// lastViewShow.
										refreshPressOrder(vh);
										if (MyApplication.isTablet()) {
											if (lastViewShow != null) {
												// On a tablet the previous panel is closed with no
												// animation, even when it belongs to this same row,
												// before this row's panel is shown.
												lastViewShow.buttonView.setVisibility(View.GONE);
												if (lastViewShow.isOrdered) {
													lastViewShow.cancelYuyueButton.setVisibility(View.VISIBLE);
												}
											}
										} else {
											if (lastViewShow != null) {
												if (lastViewShow != vh && lastViewShow.buttonView.getVisibility() == View.VISIBLE) {
													lastViewShow.buttonView.startAnimation(AnimationUtils.loadAnimation(mContext, lastViewShow.buttonView.getVisibility() != View.VISIBLE ? R.anim.out_leftright : R.anim.out_leftright));
													lastViewShow.buttonView.setVisibility(lastViewShow.buttonView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
												}
												if (lastViewShow.isOrdered) {
													lastViewShow.cancelYuyueButton.setVisibility(View.VISIBLE);
												}
											}
											vh.buttonView.startAnimation(AnimationUtils.loadAnimation(mContext, vh.buttonView.getVisibility() != View.VISIBLE ? R.anim.in_rightleft : R.anim.out_leftright));
											vh.buttonView.setVisibility(vh.buttonView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
										}
										// This runs on both device kinds, so the panel always ends
										// visible whatever the toggle above did.
										vh.buttonView.setVisibility(View.VISIBLE);
										vh.playOnPhoneView.setVisibility(View.VISIBLE);
										vh.playOnTvView.setVisibility(View.VISIBLE);
										vh.orderView.setVisibility(View.GONE);
										vh.cancelYuyueButton.setVisibility(View.GONE);
										lastViewShow = vh;
									}
								});
							}
							// The cancel listener is attached to every dated row, although past
							// and playing rows keep the button hidden.
							vh.cancelYuyueButton.setTag(position);
							vh.cancelYuyueButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									HashMap<String, Object> map = (HashMap<String, Object>) getItem((Integer) v.getTag());
									// This is the same call the order button makes. The booking
									// state is then read back to decide whether the row falls back
									// to the plain order label.
									CustomFileUtility.getCustomFileUtility().addYuyueEPG(((HashMap<String, String>)map.get("channel")).get("channelName"),
											getDateWithIndex((Integer) v.getTag()), ((HashMap<String, String>) map.get("epg")).get("epgId"),
											((HashMap<String, String>) map.get("epg")).get("startTime"), ((HashMap<String, String>) map.get("epg")).get("programName"),
											((HashMap<String, String>) map.get("epg")).get("duration"),
											((HashMap<String, String>)map.get("channel")).get("channelId"));
									
									boolean isYuyued = CustomFileUtility.getCustomFileUtility().isEPGAlreadyYuyued(((HashMap<String, String>)map.get("channel")).get("channelName"), getDateWithIndex((Integer) v.getTag()),
											((HashMap<String, String>) map.get("epg")).get("startTime"));
									vh.isOrdered = isYuyued;
									if (!vh.isOrdered) {
										Toast.makeText(mContext, mContext.getString(R.string.program_detail_order_cancel_tip)+((HashMap<String, String>) map.get("epg")).get("programName"), Toast.LENGTH_SHORT).show();
										((TextView)vh.orderView.findViewById(R.id.swoohButton_order_text)).setText(mContext.getString(R.string.program_detail_order));
										v.setVisibility(View.INVISIBLE);
									}
									// Once the cancel button is hidden, this restores the order
									// button and its icon.
									refreshPressOrder(vh);
								}
							});
						}
					}
				}
			}
			break;
		case CHANNELLISTTYPE_DATE:
			{
				final DateViewHolder vh;
				// Header views are reused through convertView, and their holder comes back from
				// the tag.
				if(convertView == null) {
					vh = new DateViewHolder();
					view = inflater.inflate(R.layout.program_detail_channel_list_date_section_item, parent, false);
					vh.dateTextView = (TextView)view.findViewById(R.id.textView_date);
					vh.tipImageView = (ImageView)view.findViewById(R.id.imageView_tophead);
					view.setTag(vh);
				} else {
					view = convertView;
					vh = (DateViewHolder) convertView.getTag();
				}
				// consumes clicks on the date section row
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					}
				});
				HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
	        	String dateStr = (String) map.get("date");
				// Only indexes 0 to 6 are shown as a weekday. Any other index shows the raw date
				// string, and the background and colours stay as the recycled view left them.
				int index = CustomTimeUtility.getCustomTimeUtility().getDayIndexWithDate(dateStr);
				String dayStr = null;
				if (index >= 0 && index <= 6) {
					dayStr = CustomTimeUtility.getCustomTimeUtility().getDateArray().get(index);
					// Today's header gets the highlighted background, white text, the today icon
					// and the today label in place of the weekday name.
					if (CustomTimeUtility.getCustomTimeUtility().isDayTody(index)) {
			        	vh.dateTextView.setBackgroundResource(R.drawable.order_date_today);
			        	vh.dateTextView.setTextColor(Color.WHITE);
			        	vh.tipImageView.setImageResource(R.drawable.order_date_icon_today);
			        	dateStr = mContext.getString(R.string.day_today);
					} else {
						vh.dateTextView.setBackgroundResource(R.drawable.order_date_normal);
						vh.dateTextView.setTextColor(mContext.getResources().getColor(R.color.channellist_detail_list_epg_title_not_tody));
			        	vh.tipImageView.setImageResource(R.drawable.order_date_icon_normal);
			        	dateStr = dayStr;
					}
					if (dayStr != null && dayStr.length() > 0) {
						// The label becomes the day name, three spaces, then the short date that
						// CustomTimeUtility gives for the same index. It is appended only when the
						// weekday entry is non-empty.
						dateStr = dateStr + "   "+CustomTimeUtility.getCustomTimeUtility().getDateStrNoYearWithIndex(index);
					}
				}
	        	vh.dateTextView.setText(dateStr);
				break;
			}
		}
		
		return view;
	}
	/**
	 * Shows the order button and resets its icon background only while the cancel button is not
	 * visible, so a booked row keeps the cancel button as its control. A null holder is ignored.
	 */
	public void refreshPressOrder(ViewHolder vh){
		
		if (vh != null && vh.cancelYuyueButton.getVisibility() != View.VISIBLE) {
			
			vh.orderView.setVisibility(View.VISIBLE);
			((ImageView)vh.orderView.findViewById(R.id.imageView4)).setBackgroundResource(R.drawable.swooh_button_order);
		}
		
	}

}
