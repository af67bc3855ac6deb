/*
 * Drives a remote media renderer from a list of media items and shows its playback state. On
 * resume it reads the current list index, either asks the renderer to open that item or only
 * queries its volume and mute, and then fills the music or video info panel from the item's JSON.
 * It registers two broadcast receivers in onResume and removes them in onPause. The receivers turn
 * renderer result events into setter calls, and the setters redraw the screen. Button, seek bar
 * and volume dial actions go out as control events, while the local state changes only when the
 * matching result broadcast comes back.
 */
package com.dramevik.dlna.dmc.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.dlna.DramevikDLNADMCReflection;
import com.dramevik.dlna.DramevikDLNAJniProxy;
import com.dramevik.dlna.R;
import com.dramevik.dlna.dmc.DMCCenter;
import com.dramevik.dlna.dmc.view.CircularSeekBar;
import com.dramevik.dlna.util.MediaList;
import com.dramevik.dlna.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渲染器控制界面的Fragment
 */
@SuppressLint("NewApi")
public class DlnaDmcDmrControllerFragment extends Fragment implements DMCCenter.DMCCenterListener{

	public static final String TAG = "DlnaDmcDmrControllerFragment";
	/**
	 * Static, so it is shared by every instance of this fragment. It is the only route back to the
	 * host: the back button, a failed open and a renderer change all call it, and each of those
	 * calls does nothing while it is null.
	 */
	private static DlnaDmcDmrControllerFragmentLisener dlnaDmcDmrControllerFragmentLisener = null;
	
	private TextView playFileTitle = null;
	
	/**
	 * Static arguments from updateWithArgs; initData and the next button read and write the
	 * "currentIndex" key.
	 */
	static HashMap<String,Object> localArgs=null;
	
	/**
	 * Index into playJSONArray of the item being shown; the next button wraps it back to 0 after
	 * the last item.
	 */
	private int playListPosition;
	/**
	 * Reloaded from MediaList on every initData call, so the next button always counts against the
	 * latest list.
	 */
	private JSONArray playJSONArray;
	
	/**
	 * Chooses which info panel is visible. It keeps its last value when an item's class type names
	 * neither audio nor video.
	 */
	private boolean isItemMusic;
	
	/*根据播放状态，控制播放状态界面和发送播放状态命令*/
	private static int playState;		// 0：显示暂停状态，发送播放命令 1:显示播放状态，发送暂停命令
	
	/**
	 * Set by updateWithArgs and the next button, and cleared at the end of initData. While true,
	 * initData opens the item on the renderer; while false, it only queries renderer state.
	 */
	private boolean shouldSendPlay;		//是否需要发送 播放命令
	/*渲染器静音或非静音显示，*/
	private boolean dmrMute;			//true 静音；false, 非静音
	/*当前播放的时间，秒为单位*/
	private int playTimePosition;
	/*音量*/
	private int dmrVolum;
	/*总时长，秒为单位*/
	private static int totalTimeLength;
	
	private String musicName;			//音乐名称
	private String musicResource;		//音乐资源来源
	private String musicPlayer;			//歌手
	private String musicSinger;
	private String musicSpecial;		//类型
	
	private String videoName;			//视频名称
	private String videoResource;		//视频资源来源
	private String videoPlayer;			//播放器
	/*控件*/
	private ImageButton imageButtonMute;
	private ImageButton imageButtonPlayPause;
	private ImageButton imageButtonNext;
	private ImageButton imageButtonBack;
	private ImageView mediaTypeImageView;
	
	private SeekBar seekBarProgressBar;
	private TextView currentTimeTextView;
	private TextView totalTimeTextView;
	private CircularSeekBar circularVolumSeekBar;
	
	private TableLayout musicInfoView;
	private TableLayout videoInfoView;
	
	private TextView musicNameTextView;
	private TextView musicResourceTextView;
	private TextView musicPlayerTextView;
	private TextView musicSingerTextView;
	private TextView musicSpecialTextView;
	
	private TextView videoNameTextView;
	private TextView videoResourceTextView;
	private TextView videoPlayerTextView;
	
	/*动作事件*/
	private View.OnClickListener buttonOclickListener;
	/*广播接收数据*/
	DmcBroadcastReceiver dmcBroadcastReceiver = null;
	/*广播接收数据*/
	DmrChangeBroadcastReceiver dmrChangeBroadcastReceiver;
	
	
	
	public static DlnaDmcDmrControllerFragmentLisener getDlnaDmcDmrControllerFragmentLisener() {
		return dlnaDmcDmrControllerFragmentLisener;
	}

	public static void setDlnaDmcDmrControllerFragmentLisener(
			DlnaDmcDmrControllerFragmentLisener dlnaDmcDmrControllerFragmentLisener) {
		DlnaDmcDmrControllerFragment.dlnaDmcDmrControllerFragmentLisener = dlnaDmcDmrControllerFragmentLisener;
	}

	

	
	public boolean isItemMusic() {
		return isItemMusic;
	}

	public void setItemMusic(boolean isItemMusic) {
		this.isItemMusic = isItemMusic;
		updateMediaInfoView();
	}
	
	
	
	
	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
		updateMediaInfoView();
	}

	public String getMusicResource() {
		return musicResource;
	}

	public void setMusicResource(String musicResource) {
		this.musicResource = musicResource;
		updateMediaInfoView();
	}

	public String getMusicPlayer() {
		return musicPlayer;
	}

	public void setMusicPlayer(String musicPlayer) {
		this.musicPlayer = musicPlayer;
		updateMediaInfoView();
	}

	public String getMusicSinger() {
		return musicSinger;
	}

	public void setMusicSinger(String musicSinger) {
		this.musicSinger = musicSinger;
		updateMediaInfoView();
	}

	public String getMusicSpecial() {
		return musicSpecial;
	}

	public void setMusicSpecial(String musicSpecial) {
		this.musicSpecial = musicSpecial;
		updateMediaInfoView();
	}
	
	
	
	

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
		updateMediaInfoView();
	}

	public String getVideoResource() {
		return videoResource;
	}

	public void setVideoResource(String videoResource) {
		this.videoResource = videoResource;
		updateMediaInfoView();
	}

	public String getVideoPlayer() {
		return videoPlayer;
	}

	public void setVideoPlayer(String videoPlayer) {
		this.videoPlayer = videoPlayer;
		updateMediaInfoView();
	}

	public int getPlayState() {
		return playState;
	}

	/**
	 * Static like totalTimeLength, so a value set here is shared by all instances. updateView
	 * shows 0 as the play icon and 1 as the pause icon, and leaves the icon alone for any other
	 * value.
	 */
	public void setPlayState(int thePlayState) {
		DlnaDmcDmrControllerFragment.playState = thePlayState;
		updateView();
	}
	

	public int getDmrVolum() {
		return dmrVolum;
	}

	public void setDmrVolum(int dmrVolum) {
		this.dmrVolum = dmrVolum;
		updateView();
	}

	public boolean isDmrMute() {
		return dmrMute;
	}

	public void setDmrMute(boolean dmrMute) {
		this.dmrMute = dmrMute;
		updateView();
	}

	public int getPlayTimePosition() {
		return playTimePosition;
	}

	public void setPlayTimePosition(int playTimePosition) {
		this.playTimePosition = playTimePosition;
		updateView();
	}

	public int getTotalTimeLength() {
		return totalTimeLength;
	}

	/**
	 * Value is in seconds; updateView also uses it as the seek bar maximum, so the bar's progress
	 * is in seconds too.
	 */
	public void setTotalTimeLength(int theTotalTimeLength) {
		DlnaDmcDmrControllerFragment.totalTimeLength = theTotalTimeLength;
		updateView();
	}

	/*
	 * 每次创建、都经过下面的六个状态，具体如下：
		onAttach()
		onCreate()	
		onCreateView()
		onActivityCreated()
		onStart()
		onResume()
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView 3");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.dlna_dmc_dmr_controller_fragment, container,
				false);
		return view;
	}
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach 1");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate 2");
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated 4");
		// initView looks up views through the activity rather than through the inflated view, so
		// it can only run once that view is attached, which is why it runs here and not in
		// onCreateView.
		initView();
		
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart 5");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume 6");
		
		// Receivers go up before initData, so result broadcasts from the open or query commands it
		// sends are not missed.
		initBroadcastReceiver();
		initData();
		// Redraws with whatever values the static and instance fields hold, before any fresh
		// result arrives.
		updateView();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause 7");
		
		uninitBroadcastReceiver();
		// Sent after the receivers are removed, so leaving this screen stops the renderer and no
		// stop result reaches this fragment.
		DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_STOP, "", "");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop 8");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView 9");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy 10");
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
	}
	/*初始化界面*/
	private void initView() {
		// One listener serves all four buttons and branches on the view id. Each button only sends
		// a command; the icons change later, when updateView runs for the matching result
		// broadcast.
		buttonOclickListener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.i("", "点中按钮："+v.getId());
				int id = v.getId();
				// Sends the opposite of the current local flag as the text "true" or "false".
				// dmrMute itself changes only when the set-mute result comes back.
				if (id == R.id.imageButton_mute) {
					if(dmrMute){
						DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_SETMUTE, "false", "");
					}else{
						DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_SETMUTE, "true", "");
					}
				} else if (id == R.id.imageButton_pause_play) {
					// State 0 means the play icon is showing, so PLAY is sent; state 1 sends
					// PAUSE. Any other value sends nothing.
					switch (playState) {
					case 0:
						DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_PLAY, "", "");
						break;
					case 1:
						DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_PAUSE, "", "");
						break;
					}
				} else if (id == R.id.imageButton_next) {
					playListPosition ++;
					// Wraps around: with 5 items, position 4 becomes 5, which equals the length
					// and so resets to 0.
					if(playListPosition==playJSONArray.length()){
						playListPosition=0;
					}
					
					// Written back to the shared args because initData reads the index from there,
					// not from playListPosition.
					localArgs.put("currentIndex", playListPosition);
					
					shouldSendPlay = true;
					
					// Reruns the full load with shouldSendPlay set, so the renderer is told to
					// open the new item and the panels refill.
					initData();
				} else if (id == R.id.imageButton_dmr_controller_back) {
					backAction();
				}
			}
		};
		playFileTitle = (TextView)getActivity().findViewById(R.id.music_play_top_title);
		imageButtonMute = (ImageButton)getActivity().findViewById(R.id.imageButton_mute);
		imageButtonMute.setOnClickListener(buttonOclickListener);
		
		imageButtonPlayPause = (ImageButton)getActivity().findViewById(R.id.imageButton_pause_play);
		imageButtonPlayPause.setOnClickListener(buttonOclickListener);
		
		imageButtonNext = (ImageButton)getActivity().findViewById(R.id.imageButton_next);
		imageButtonNext.setOnClickListener(buttonOclickListener);
		
		imageButtonBack = (ImageButton)getActivity().findViewById(R.id.imageButton_dmr_controller_back);
		imageButtonBack.setOnClickListener(buttonOclickListener);
		
		seekBarProgressBar = (SeekBar)getActivity().findViewById(R.id.seekBar_play);
		// Only a start value; updateView later replaces the maximum with totalTimeLength in
		// seconds.
		seekBarProgressBar.setMax(100);
		
		mediaTypeImageView = (ImageView)getActivity().findViewById(R.id.imageView_media_type_bg);
		
		seekBarProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			

			// Only the release of a drag sends a seek. The progress value is read as seconds and
			// sent as unpadded h:m:s; for example, 3725 gives second 5, minute 62 and hour 1, then
			// minute 62 % 60 = 2, so "1:2:5" is sent.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				/*获取当前进度*/
				int seekTarget = seekBarProgressBar.getProgress();
				
				/*
				 * 分解当前进度，为时分秒，发送seek命令
				 * 
				 */
				int second=seekTarget%60;
				int minute=seekTarget/60;
				int hour=minute/60;
				
				// Skipping the modulo when minute is 0 gives the same result, because 0 % 60 is 0.
				if(minute!=0){
					minute=minute%60;
				}
				String seekTargetStr = hour+":"+minute+":"+second;
				DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_SEEK, ""+seekTargetStr, "");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {}
			
		});
		
		circularVolumSeekBar = (CircularSeekBar)getActivity().findViewById(R.id.circularSeekBar);
		circularVolumSeekBar.setMaxProgress(100);
		circularVolumSeekBar.setBarWidth(10);
		circularVolumSeekBar.setProgress(0);
		// Every change of the dial sends SETVOLUME with the new value as text and stores it
		// locally at once, without waiting for a result.
		circularVolumSeekBar.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener(){
			@Override
			public void onProgressChange(CircularSeekBar view, int newProgress) {
				dmrVolum = newProgress;
				DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_SETVOLUME, ""+newProgress, "");
			}
		});
		// Asks the dial to redraw from any thread after the setup calls above.
		circularVolumSeekBar.postInvalidate();
		
		currentTimeTextView = (TextView)getActivity().findViewById(R.id.textView_current_time);
		totalTimeTextView = (TextView)getActivity().findViewById(R.id.textView_total_time);
		
		/*处理音乐相关信息显示*/
		musicInfoView = (TableLayout) getActivity().findViewById(R.id.dmc_dmr_controller_music_info);
		// Both panels start hidden until updateMediaInfoView picks one, based on the item's type.
		musicInfoView.setVisibility(View.INVISIBLE);
		
		/*处理视频相关信息显示*/
		videoInfoView = (TableLayout) getActivity().findViewById(R.id.dmc_dmr_controller_video_info);
		videoInfoView.setVisibility(View.INVISIBLE);
		
		musicNameTextView = (TextView)getActivity().findViewById(R.id.textView_music_name);
		musicResourceTextView = (TextView)getActivity().findViewById(R.id.textView_music_mediasource);
		musicPlayerTextView = (TextView)getActivity().findViewById(R.id.textView_music_player);
		musicSingerTextView = (TextView)getActivity().findViewById(R.id.textView_singer);
		musicSpecialTextView = (TextView)getActivity().findViewById(R.id.textView_special);
		
		videoNameTextView = (TextView)getActivity().findViewById(R.id.textView_video_name);
		videoResourceTextView = (TextView)getActivity().findViewById(R.id.textView_video_mediasource);
		videoPlayerTextView = (TextView)getActivity().findViewById(R.id.textView_video_player);
	}
	
	
	/**
	 * Must be called before the fragment resumes, because initData casts
	 * localArgs.get("currentIndex") to Integer. It also arms shouldSendPlay, so the next initData
	 * opens the item instead of only querying.
	 */
	public void updateWithArgs(HashMap<String,Object> args){
		localArgs = args;
		shouldSendPlay = true;
	}
	
	/**
	 * 设置文件的标题内容
	 * @param name
	 */
	private void setPlayTitleName(String name) {
		// Null and empty names both show the fixed text for "unknown".
		if(name != null && !name.equals("")){
			playFileTitle.setText(name);
		} else {
			playFileTitle.setText("未知");
		}
		
	}
	
	
	/**
	 * Loads the current item and fills the panels from nested JSON keys. Each lookup catches its
	 * own JSONException and prints it, so a missing key only skips that one field. The setter for
	 * a skipped field is not called, and its view keeps the text it had before.
	 */
	private void initData(){
		String playName = "";
		// 媒体列表
		playJSONArray = MediaList.getMediaListJsonArray();
		// The list is fetched a second time, and only this result is kept.
		playJSONArray = MediaList.getMediaListJsonArray();
		System.out.println("playJSONArray="+playJSONArray);
		//媒体列表中，当前文件在媒体列表中的位置
		playListPosition = (Integer) localArgs.get("currentIndex");
		
		// When the list is null, nothing below runs, shouldSendPlay stays set, and the device rows
		// are not refreshed.
		if(playJSONArray!=null){
			// An index past the end skips the item fields, but the device rows are still refreshed
			// below.
			if(playListPosition<playJSONArray.length()){
				JSONObject playItemObj = null;
				try {
					//取出当前播放文件信息
					playItemObj=playJSONArray.getJSONObject(playListPosition);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				{
					if(playItemObj!=null){
						try {
							if(shouldSendPlay){
								// The play icon is shown first. The pause icon appears only once a
								// PLAYING transport state arrives after OPEN_ITEM.
								setPlayState(0);
								//发送播放文件
								DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_OPEN_ITEM, playItemObj.getString("id"), ""+playListPosition);
							}else{
								//向渲染器查询状态
								getDMRState();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached even when OPEN_ITEM or the state query failed to read the item's
						// id.
						JSONObject mediaobject = null;
						try {
							//获取 显示媒体信息  对象
							mediaobject = playItemObj.getJSONObject("mediaobject");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(mediaobject!=null){
							JSONObject m_ObjectClass = null;
							try {
								//获取 播放文件类别 对象
								m_ObjectClass = mediaobject.getJSONObject("m_ObjectClass");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if(m_ObjectClass != null){
								String m_ObjectClass_type = null;
								try {
									//获取 播放文件类别 信息，audio和video
									m_ObjectClass_type = m_ObjectClass.getString("m_ObjectClass_type");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// The type is matched by substring, so any class under audioItem
								// or videoItem counts. An item matching neither keeps the previous
								// panel.
								if(m_ObjectClass_type!=null){
									if(m_ObjectClass_type.contains("object.item.audioItem")){
										//当前播放的是音乐
										setItemMusic(true);
									}else if(m_ObjectClass_type.contains("object.item.videoItem")){
										
										setItemMusic(false);
									}
								}
							}
							
							
							// Uses the flag as just set, or as it was left by the previous item if
							// no type was found.
							if(isItemMusic){
								try {
									//显示播放音乐名称
									setMusicName(playItemObj.getString("name"));
									playName = playItemObj.getString("name");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// Only the first entry of m_People_actors is used as the singer;
								// an empty array leaves the singer as it was.
								JSONObject m_People = null;
								try {
									//获取 显示演员信息  对象
									m_People = mediaobject.getJSONObject("m_People");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								if(m_People!=null){
									JSONArray m_People_actors = null;;
									try {
										//获取主角列表
										m_People_actors = m_People.getJSONArray("m_People_actors");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									if(m_People_actors!=null && m_People_actors.length()>0){
										JSONObject m_People_actors_name=null;
										try {
											//获取主角
											m_People_actors_name = m_People_actors.getJSONObject(0);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if(m_People_actors_name!=null){
											try {
												//显示 歌手
												setMusicSinger(m_People_actors_name.getString("m_People_actors_name"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
								
								// Only the first genre in m_Affiliation_genres is shown; an empty
								// array leaves the field as it was.
								JSONObject m_Affiliation = null;
								try {
									//获取 显示专辑  对象
									m_Affiliation = mediaobject.getJSONObject("m_Affiliation");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								
								if(m_Affiliation!=null){
									JSONArray m_Affiliation_genres = null;;
									try {
										//获取流派
										m_Affiliation_genres = m_Affiliation.getJSONArray("m_Affiliation_genres");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if(m_Affiliation_genres!=null&&m_Affiliation_genres.length()>0){
										JSONObject m_Affiliation_genres_name=null;
										try {
											m_Affiliation_genres_name = m_Affiliation_genres.getJSONObject(0);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if(m_Affiliation_genres_name!=null){
											try {
												//显示 流派
												setMusicSpecial(m_Affiliation_genres_name.getString("m_Affiliation_genres_name"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}else{
								// Video items show only their name; the source and player rows
								// come from getCurrentDevice.
								try {
									//显示影片名
									setVideoName(playItemObj.getString("name"));
									playName = playItemObj.getString("name");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// playName stays empty if "name" was missing, so the title then shows
							// the fixed unknown text.
							setPlayTitleName(playName);
						}
						
					}
				}
				
			}
			// Runs after the item fields; the player row shows the renderer that 271 names.
			getCurrentDevice();
			// Cleared so that a later onResume with the same args only queries renderer state
			// instead of reopening the item.
			shouldSendPlay = false;
		}
	}
	
	/**
	 * 获取当前 操作服务器和渲染器的信息，显示在 资源行和播放器行
	 */
	private void getCurrentDevice(){
		// Both requests are made up front, and each reply is expected to be a JSON object text
		// with a "name" field; a null or empty reply skips that row.
		String currMsJson = DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GET_CURRENT_DMS, "", "");
		String currMrJson = DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GET_CURRENT_DMR, "", "");
		
		// The server's name fills both the music and video source rows, so switching panels does
		// not need another query.
		if(currMsJson != null && !currMsJson.equals("")){
			try {
				JSONObject msJsonObject = new JSONObject(currMsJson);
				String name = msJsonObject.getString("name");
				// A missing "uuid" throws, which skips the setters below, while a missing
				// "iconurl" only prints its error. Neither value is kept.
				msJsonObject.getString("uuid");
				try {
					msJsonObject.getString("iconurl");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				
				
				//显示资源数据
				setMusicResource(name);
				setVideoResource(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The renderer's name fills both player rows. Unlike the server block, this catch takes
		// only JSONException.
		if(currMrJson != null && !currMrJson.equals("")){
			try {
				JSONObject mrJsonObject = new JSONObject(currMrJson);
				String name = mrJsonObject.getString("name");
				mrJsonObject.getString("uuid");
				try {
					mrJsonObject.getString("iconurl");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				//显示播放器数据
				setMusicPlayer(name);
				setVideoPlayer(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/** Seconds as HH:MM:SS. */
	private static String formatSeconds(int seconds) {
		// Values are whole seconds: 3725 gives "01:02:05". The hour part is not wrapped, so 90000
		// gives "25:00:00".
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/*更新视图*/
	private void updateView(){
		// Posted to the UI thread because the setters that call this also run from broadcast
		// receivers and from resume. The runnable reads the fields when it runs, not when it is
		// posted.
		getActivity().runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				//静音和不静音图标
				if(dmrMute){
					// The icon shows the action the button will take: when muted it shows the
					// unmute image.
					imageButtonMute.setImageResource(R.drawable.dlna_dmc_dmr_control_unmute);
				}else{
					imageButtonMute.setImageResource(R.drawable.dlna_dmc_dmr_control_mute);
				}
				//进度条最大值
				seekBarProgressBar.setMax(totalTimeLength);
				// 进度条值
				seekBarProgressBar.setProgress(playTimePosition);
				//时间文字
				currentTimeTextView.setText(formatSeconds(playTimePosition));
				totalTimeTextView.setText(formatSeconds(totalTimeLength));
				
				if(playState==0){
					imageButtonPlayPause.setImageResource(R.drawable.dlna_dmc_dmr_control_play);
				}else if(playState==1){
					imageButtonPlayPause.setImageResource(R.drawable.dlna_dmc_dmr_control_pause);
				}
				
				
				// updateProgress is used here rather than setProgress, so a redraw from a volume
				// result does not go through the dial's change listener.
				circularVolumSeekBar.updateProgress(dmrVolum);
			}
			
		});
		
	}
	
	/**
	 * Runs directly on the calling thread, unlike updateView. Every media setter calls it, so
	 * initData redraws both panels once for each field it sets.
	 */
	private void updateMediaInfoView(){
		
		musicInfoView.setVisibility(isItemMusic==true?View.VISIBLE:View.INVISIBLE);

		videoInfoView.setVisibility(isItemMusic==true?View.INVISIBLE:View.VISIBLE);
		
		// The background image changes with the media type as well as the panel visibility.
		mediaTypeImageView.setImageResource(isItemMusic==true?R.drawable.dlna_dmc_dmr_controller_volum_bg:R.drawable.dlna_dmc_dmr_controller_volum_video_bg);
		
		// Each text view shows an empty string for a null or empty value.
		if(musicName==null || musicName.length()==0){
			musicNameTextView.setText("");
		}else{
			musicNameTextView.setText(musicName);
		}
		
		if(musicResource==null||musicResource.length()==0){
			musicResourceTextView.setText("");
		}else{
			musicResourceTextView.setText(musicResource);
		}
		
		if(musicPlayer==null||musicPlayer.length()==0){
			musicPlayerTextView.setText("");
		}else{
			musicPlayerTextView.setText(musicPlayer);
		}
		
		if(musicSinger==null||musicSinger.length()==0){
			musicSingerTextView.setText("");
		}else{
			musicSingerTextView.setText(musicSinger);
		}
		
		if(musicSpecial==null||musicSpecial.length()==0){
			musicSpecialTextView.setText("");
		}else{
			musicSpecialTextView.setText(musicSpecial);
		}
		
		
		if(videoName==null||videoName.length()==0){
			videoNameTextView.setText("");
		}else{
			videoNameTextView.setText(videoName);
		}
		
		if(videoResource==null||videoResource.length()==0){
			videoResourceTextView.setText("");
		}else{
			videoResourceTextView.setText(videoResource);
		}
		
		if(videoPlayer==null||videoPlayer.length()==0){
			videoPlayerTextView.setText("");
		}else{
			videoPlayerTextView.setText(videoPlayer);
		}
	}
	
	
	
	/**
	 * 获取渲染器的状态，包括静音状态和音量
	 */
	private void getDMRState() {
		// Both replies arrive later as broadcasts; only the volume result is handled as a value,
		// and nothing here changes local state.
		DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GetVolume, "", "");
		DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GetMute, "", "");
	}
	
	/**
	 * Stops the renderer before telling the host to go back, so playback does not keep running
	 * after this screen is left.
	 */
	private void backAction(){
		DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_STOP, "", "");
		if(dlnaDmcDmrControllerFragmentLisener!=null){
			dlnaDmcDmrControllerFragmentLisener.fragmentBackAction();
		}
	}
	
	/**
	 * Turns control results into state changes. The intent's "event" int picks the case and its
	 * "value" string carries the payload; events not listed fall through to default and are
	 * ignored.
	 */
	class DmcBroadcastReceiver extends BroadcastReceiver {  
        @Override
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  

            if(action.equals(DMCCenter.CALDANOR_DLNA_DMC_INTENT)){
            	// A missing "event" extra reads as 0.
            	int cmd = intent.getIntExtra("event", 0);
            	String value = intent.getStringExtra("value");
            	switch (cmd) {
				// Time values pass through Utils.convertSeekRelTimeToMs and are then divided by
				// 1000, so the fields hold whole seconds.
				case DramevikDLNADMCReflection.DLNA_DEVICE_OnGetMediaInfoResult:     
					//总时长
					setTotalTimeLength(Utils.convertSeekRelTimeToMs(value)/1000);
					break;     
				case DramevikDLNADMCReflection.DLNA_DEVICE_OnGetPositionInfoResult:     
					//当前播放时间
					setPlayTimePosition(Utils.convertSeekRelTimeToMs(value)/1000);
					break;     
				// A pause result of "0" shows the play icon; any other value leaves the state
				// unchanged.
				case DramevikDLNADMCReflection.DLNA_DEVICE_OnPauseResult:     
					if(value.equalsIgnoreCase("0")){
						setPlayState(0);
					}
					break;     
				// After a "0" play result, volume and mute are requested so that the dial and the
				// mute icon match the renderer.
				case DramevikDLNADMCReflection.DLNA_DEVICE_OnPlayResult:     
					if(value.equalsIgnoreCase("0")){
						getDMRState();
					}
					break;     
            	// A result of "0" means the item was accepted, and PLAY is sent next. Any other
            	// value shows the playback-failed toast and returns to the host.
            	case DramevikDLNADMCReflection.DLNA_DEVICE_OnSetAVTransportURIResult:
            		//设置播放文件的结果
            		if(value.equalsIgnoreCase("0")){
						DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_PLAY, "", "");
					}else{
						Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
						if(dlnaDmcDmrControllerFragmentLisener!=null){
							dlnaDmcDmrControllerFragmentLisener.fragmentBackAction();
						}
					}
            		break;
				case DramevikDLNADMCReflection.DLNA_DEVICE_OnSetMuteResult:     
					// The mute query is sent, but the local flag is flipped right away without
					// reading the result value.
					DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GetMute, "", "");

					setDmrMute(isDmrMute()?false:true);
					break;     
				case DramevikDLNADMCReflection.DLNA_DEVICE_OnGetVolumeResult:
					//音量
					try {
						// A value that is not a number is printed and the old volume is kept.
						int intDmrVolum = Integer.parseInt(value);
						setDmrVolum(intDmrVolum);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					break;     
				// TRANSITIONING also re-sends PLAY, STOPPED and PAUSED_PLAYBACK show the play
				// icon, and only PLAYING shows the pause icon. Unlisted states change nothing.
				case DramevikDLNADMCReflection.DLNA_DEVICE_OnGetTransportState:     
					//播放状态变化
					if(value.equalsIgnoreCase("TRANSITIONING")){
						setPlayState(0);
						Toast.makeText(getActivity(), "加载中", Toast.LENGTH_SHORT).show();
						DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_PLAY, "", "");
					}else if(value.equalsIgnoreCase("PLAYING")){
						setPlayState(1);
						Toast.makeText(getActivity(), getString(R.string.dlan_media_play), Toast.LENGTH_SHORT).show();
					}else if(value.equalsIgnoreCase("STOPPED")){
						setPlayState(0);
					}else if(value.equalsIgnoreCase("PAUSED_PLAYBACK")){
						setPlayState(0);
						Toast.makeText(getActivity(), "暂停", Toast.LENGTH_SHORT).show();
					}
					break;     
				default:
					break;

            	}
            	
            }
        }     
    }
	
	/**
	 * Reacts only to the action "com.caldanor.watchtv.dlna.dmrchange".
	 */
	class DmrChangeBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any matching broadcast sends the fragment back through the host callback; the intent
			// carries no data that is read here.
			if(action.equals("com.caldanor.watchtv.dlna.dmrchange")){
				if(dlnaDmcDmrControllerFragmentLisener!=null){
					dlnaDmcDmrControllerFragmentLisener.fragmentBackAction();
				}
			}
		}
		
	}
	
	//监听广播
	private void initBroadcastReceiver() {
		// 创建广播Receiver  
		if(dmcBroadcastReceiver==null){
			// Each receiver is created only once, then registered again on every resume; both
			// branches register it, so only the creation differs.
			dmcBroadcastReceiver = new DmcBroadcastReceiver();
			// 注册Broadcast Receiver  
			IntentFilter intentFilter = new IntentFilter(DMCCenter.CALDANOR_DLNA_DMC_INTENT); 
			getActivity().registerReceiver(dmcBroadcastReceiver, intentFilter);
		}else{
			// 注册Broadcast Receiver  
			IntentFilter intentFilter = new IntentFilter(DMCCenter.CALDANOR_DLNA_DMC_INTENT); 
			getActivity().registerReceiver(dmcBroadcastReceiver, intentFilter);
		} 
		
		
		// This receiver is set to null after each unregister, so it is rebuilt on every resume,
		// while dmcBroadcastReceiver is reused.
		if(dmrChangeBroadcastReceiver == null){
			dmrChangeBroadcastReceiver = new DmrChangeBroadcastReceiver();
			// 注册Broadcast Receiver  
			IntentFilter intentFilter = new IntentFilter("com.caldanor.watchtv.dlna.dmrchange"); 
			getActivity().registerReceiver(dmrChangeBroadcastReceiver, intentFilter);
		}else{
			// 注册Broadcast Receiver  
			IntentFilter intentFilter = new IntentFilter("com.caldanor.watchtv.dlna.dmrchange"); 
			getActivity().registerReceiver(dmrChangeBroadcastReceiver, intentFilter);
		}
	}
	
	/**
	 * Paired with initBroadcastReceiver through onPause and onResume; both calls go through
	 * getActivity, so they need an attached activity.
	 */
	private void uninitBroadcastReceiver(){
		if(dmcBroadcastReceiver!=null){
			getActivity().unregisterReceiver(dmcBroadcastReceiver);
		}
		
		if(dmrChangeBroadcastReceiver!=null){
			try{
			getActivity().unregisterReceiver(dmrChangeBroadcastReceiver);
			// Only cleared after a successful unregister; if that call throws, the old instance is
			// kept and reused on the next resume.
			dmrChangeBroadcastReceiver = null;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Implemented by the host; fragmentBackAction is its only method, called for the back button,
	 * a failed open and a renderer change.
	 */
	public interface DlnaDmcDmrControllerFragmentLisener{
		public void fragmentBackAction();
	}

	/**
	 * Required by DMCCenter.DMCCenterListener; media list state changes are ignored here.
	 */
	@Override
	public void dmcCenterGetMediaListState(int state) {
		
		
	}
	
}
