/*
 * Browses a media server's directories as a list and plays audio items inside the fragment, with a
 * control bar for play/pause, previous/next and seeking. Navigation keeps a stack of container
 * ids: clicking a container pushes its id and calls setList, and back pops and reloads the parent,
 * or id "0" when the stack is empty. dmcCenterGetMediaListState rebuilds mediaList from
 * MediaList's JSON array. Row clicks branch on "type" and "media_type": video goes to an
 * ACTION_VIEW activity, images and remote playback go to the static listener, and audio uses one
 * shared MediaPlayer. stopAndHideMusic ends playback on back, pause, updateViewWithArgs and the
 * broadcast.
 */
package com.dramevik.dlna.dmc.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.dlna.R;
import com.dramevik.dlna.dmc.DMCCenter;
import com.dramevik.dlna.dmc.Util;
import com.dramevik.dlna.dmc.adapter.MediaListAdapter;
import com.dramevik.dlna.util.MediaList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DlnaMediaSelectFragment extends Fragment implements DMCCenter.DMCCenterListener {

	
	/**
	 * The host supplies these callbacks for leaving this list. They are held in a static field, so
	 * one listener serves every instance and stays set until it is replaced.
	 */
	public interface DlnaMediaSelectFragmentLisener{
		public void showDMCDMRControlFragment(HashMap<String, Object> args);
		public void showDMPImageViewFragment(HashMap<String, Object> args);
		public void fragmentBackAction();
	}
	
	private static DlnaMediaSelectFragmentLisener dlnaMediaSelectFragmentLisener;
	
	public static DlnaMediaSelectFragmentLisener getDlnaMediaSelectFragmentLisener() {
		return dlnaMediaSelectFragmentLisener;
	}

	public static void setDlnaMediaSelectFragmentLisener(
			DlnaMediaSelectFragmentLisener dlnaMediaSelectFragmentLisener) {
		DlnaMediaSelectFragment.dlnaMediaSelectFragmentLisener = dlnaMediaSelectFragmentLisener;
	}

	
	
	private ListView mediaListView;
	private MediaListAdapter mediaListAdapter;
	public static final String TAG = "DlnaMediaSelectFragment";
	
	
	TextView nomediaTextView;
	TextView mediaListLoadingTextView;
	DmrChangeBroadcastReceiver dmrChangeBroadcastReceiver;
	/**
	 * Holds one map per JSON entry of the shown directory, keyed title, type, id, media_type,
	 * thumb_url, child_count and, by class, media_uri and media_singer. Its indexes match the
	 * ListView positions used by clicks and by next/prev.
	 */
	ArrayList<HashMap<String, String>> mediaList;  //原始list
	private ImageButton imageButtonBack;
	
	
	private TextView textTitle = null;
	
	 private TextView processStTime;  //开始时间
	 private TextView processEdTime;  //结束时间

	/**
	 * Index into mediaList of the last clicked or stepped-to row. It is passed on as currentIndex
	 * and moved by nextMusic and prvMusic.
	 */
	private int currentListItme = 0;
	
	RelativeLayout musicControlRL;
	SeekBar musicSeekBar;
	TextView musicTitleView;
	TextView musicSingerView;
	ImageView musicPrvButton;
	 ImageView musicNextButton;
	 ImageView musicPlayButton;
	
	/**
	 * Guards initMusicView so the control views are looked up and wired once. stopAndHideMusic
	 * clears it, so the next audio click repeats the lookup, and showMusicView does nothing while
	 * it is false.
	 */
	boolean isMusicViewInit = false;
	
	MediaPlayer player;
    /**
     * Millisecond position saved by pause and by a finished seek. resume seeks here before
     * starting.
     */
    private int currentPosition= 0;
    private Handler handler = new Handler();  
    /**
     * Stays null until handlerTopTitle runs in onActivityCreated, so setTopTitle must not be
     * called before then.
     */
    private Handler handlerTitle = null;  
    
    /**
     * Container ids from the first opened directory down to the one shown. The root "0" is never
     * pushed, so an empty stack means the root list. The stack is a fragment field, so a rebuilt
     * view reopens its top id.
     */
    Stack<String> directoryStack = new Stack<String>();
    
    public DlnaMediaSelectFragment() {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.dlna_media_select_fragment, container, false); 
		
		textTitle = (TextView) v.findViewById(R.id.textView_title);
		return v;
	}




	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated 4");
		
		// The title handler must exist before any click or back press can call setTopTitle.
		handlerTopTitle();
		// Registers this fragment so that list-loading states reach dmcCenterGetMediaListState.
		DMCCenter.getDMCCenter().setDmcCenterListener(this);
		
		mediaListView = (ListView) getActivity().findViewById(R.id.listView_media_selcet);
        nomediaTextView = (TextView) getActivity().findViewById(R.id.textView_no_media);
        mediaListLoadingTextView = (TextView) getActivity().findViewById(R.id.textView_medialist_loading);

		 mediaListView.setOnItemClickListener(new MediaListOnItemClick());
		 
		 imageButtonBack = (ImageButton) getActivity().findViewById(R.id.imageButton_back);
		 
		 imageButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// At the root, back leaves the screen through the listener; otherwise it closes
				// one directory level.
				if (directoryStack.empty()) {
					if (dlnaMediaSelectFragmentLisener != null) {
						dlnaMediaSelectFragmentLisener.fragmentBackAction();
					}
				} else {
					stopAndHideMusic();
					
					// Pops the directory being left and shows the new top. Example: stack [A, B]
					// pops B and reloads A, and stack [A] pops A and reloads "0".
					directoryStack.pop();
					
					String dir;
					if (directoryStack.empty()) {
						dir = "0";
					} else {
						dir = directoryStack.peek();
					}
					
					// The title is blanked, not restored to the parent's name, because the stack
					// stores ids only.
					setTopTitle("");
					setList(dir);
				}
			}
		});
		 
		 
		 // Reopens the directory that was showing when the view was rebuilt, else the root.
		 if (directoryStack != null && directoryStack.size() > 0) {
			 String currentDirectory = directoryStack.peek();
			 setList(currentDirectory);
		 } else {
			 setList("0");
		 }
		 
		
	}



	/**
	 * Builds the handler that applies titles posted by setTopTitle. A failed cast or view access
	 * is printed and ignored, so a bad message does not stop message handling.
	 */
	public void handlerTopTitle(){
		handlerTitle = new Handler() {
            public void handleMessage(Message msg) {
                   try {
                	   String title  = (String) msg.obj;
                	   textTitle.setText(title);
                   } catch (Exception e) {
                           System.out.println("DlnaMediaSelectFragment   title apply error !");
                   }
                   super.handleMessage(msg);
            }       
    };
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
		// Registered here and unregistered in onPause, so DMR-change broadcasts are handled only
		// while the fragment is resumed.
		initBroadcastReceiver();
	}




	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause 7");
		// Leaving the foreground stops and hides playback and drops the control-bar bindings.
		stopAndHideMusic();
		unregisterBroadcastReceiver();
		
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
	
	
	/**
	 * Looks up the control bar's child views and wires their listeners. The play and seek handlers
	 * use player directly, so they rely on an audio click having created it first.
	 */
	protected void initMusicView(){
		if (!isMusicViewInit) {
			isMusicViewInit = true;
			musicSeekBar = (SeekBar) getActivity().findViewById(R.id.music_seekbar);
	        musicTitleView = (TextView) getActivity().findViewById(R.id.music_title);
	        musicSingerView = (TextView) getActivity().findViewById(R.id.music_artist);
	        musicPlayButton = (ImageView) getActivity().findViewById(R.id.button_play_pause);
	        musicPrvButton = (ImageView) getActivity().findViewById(R.id.button_prv);
	        musicNextButton = (ImageView) getActivity().findViewById(R.id.button_next);
	         
	        processStTime = (TextView) getActivity().findViewById(R.id.text_music_curr_time);
	        processEdTime = (TextView) getActivity().findViewById(R.id.text_music_total_time);
	        
	        musicPrvButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("media", "music prv");
					prvMusic();
					
				}
			});
			
			musicNextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("media", "music next");
					nextMusic();
				}
			});
			
			
			musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  
                        if (fromUser == true) {  
                        	// During a drag only the time label follows the thumb; the player
                        	// moves when the thumb is released.
                        	processStTime.setText(ShowTime(progress));
                        }  
                }  
        
                public void onStartTrackingTouch(SeekBar seekBar) {  
                }  
        
                // Progress is in milliseconds because onPrepared set the maximum to the duration.
                // The same value is kept for resume.
                public void onStopTrackingTouch(SeekBar seekBar) {  
                           // seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字  
                	player.seekTo(musicSeekBar.getProgress());
                	currentPosition = musicSeekBar.getProgress();
                	
                }  
       });
			
			musicPlayButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles on the player's actual state, not on the button icon.
					if (player.isPlaying()) {
						pause();
					} else {
						resume();
					}
					
				}
			});
		}
		
		
	}
	
	/**
	 * Any update from the host stops audio; the args are not read.
	 */
	public void updateViewWithArgs(HashMap<String, Object> args) {
		stopAndHideMusic();
	}

	
	
	
	/**
	 * Hides the audio bar, shows the loading text and asks DMCCenter for the children of the given
	 * container id. The rows are rebuilt when dmcCenterGetMediaListState reports the result.
	 */
	public void setList(String id) {
		showMusicView(false);
		showHideMediaListLoading(true);
		DMCCenter.getDMCCenter().getDMSListWithId(id);
	}
	
	/**
	 * Acts only after initMusicView and caches the bar layout on first use. Hiding also clears the
	 * adapter's highlighted row with index -1.
	 */
	private void showMusicView(boolean visible) {
		if (isMusicViewInit) {
			if (musicControlRL == null) {
				musicControlRL = (RelativeLayout) getActivity().findViewById(R.id.relative_medialist_music_controler);
			}
			
			if (visible) {
				musicControlRL.setVisibility(View.VISIBLE);
			} else {
				musicControlRL.setVisibility(View.GONE);
				if (mediaListAdapter != null) {
					mediaListAdapter.setCurrentSelectIndex(-1);
					mediaListAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}

	private void stopMusic() {
		if (player != null) {
			// reset also ends a song still being prepared, where stop would throw
			player.reset();
		}
	}
	
	/**
	 * Formats milliseconds as mm:ss, and the modulo drops whole hours. Example: 3,725,000 ms is
	 * 3725 s, which gives 62 minutes and 5 seconds, shown as "02:05".
	 */
	@SuppressLint("DefaultLocale")
	public String ShowTime(int time) {  
        time /= 1000;  
        int minute = time / 60;  
        int second = time % 60;  
        minute %= 60; 
        return String.format("%02d:%02d", minute, second);  
	}  
	
	/**
	 * Starts the progress loop once; progressUpdater then reposts itself.
	 */
	public void StrartbarUpdate(){
		
		handler.post(progressUpdater);
	}
	
    /**
     * Every 100 ms while playing, copies the position to the time label and seek bar. When
     * playback pauses or stops the loop ends, and resume or onPrepared restart it. Any exception,
     * such as from a released player, ends the loop silently.
     */
    Runnable progressUpdater = new Runnable() {  
        public void run() {  
        	try {
        		if (player.isPlaying()) {
        			int CurrentPosition = player.getCurrentPosition();
                	processStTime.setText(ShowTime(CurrentPosition));
                	musicSeekBar.setProgress(CurrentPosition);
                	handler.postDelayed(progressUpdater, 100);
                	
        		}
			} catch (Exception e) {
				
			}
        	
        }  
    };  
	
	
	private void play(String path) throws IOException
	 {
	   // reset puts a player that already played back in the idle state, so setDataSource is
	   // allowed. setDataSource can throw IOException, which the callers handle. prepareAsync does
	   // not hold the UI thread while a slow server answers: the player starts in onPrepared, and
	   // play/pause and seeking wait until then.
	   player.reset();
	   player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	   player.setDataSource(path);    //设置数据源
	   musicPlayButton.setEnabled(false);
	   musicSeekBar.setEnabled(false);
	   player.prepareAsync();    //准备
	}
	
	private void nextMusic() {
		// Folders and other media are stepped over. After the last song the index goes back to the
		// song playing, and that song plays again after the toast.
		int playing = currentListItme;
		while (++currentListItme < mediaList.size() && !mediaList.get(currentListItme).get("media_type").contains("object.item.audioItem"));
		// Example: with types [audio, folder, audio] and index 0, the loop skips 1 and lands on 2.
		// From 2 the index reaches 3, the list size, and falls back to 2.
		if (currentListItme >= mediaList.size()) {
			currentListItme = playing;
            Toast.makeText(getActivity(), "已经是最后一首歌曲！", Toast.LENGTH_SHORT).show();  
		}
		
		try {
			// Title and artist are set before play, so they show while the player prepares.
			showMusicName(mediaList.get(currentListItme).get("title"));
			showSingerName(mediaList.get(currentListItme).get("media_singer"));
			
			play(mediaList.get(currentListItme).get("media_uri"));
			if (mediaListAdapter != null) {
				mediaListAdapter.setCurrentSelectIndex(currentListItme);
				mediaListAdapter.notifyDataSetChanged();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void prvMusic() {
	
		// Folders and other media are stepped over. Before the first song the index goes back to
		// the song playing, and that song plays again.
		int playing = currentListItme;
		while (--currentListItme >= 0 && !mediaList.get(currentListItme).get("media_type").contains("object.item.audioItem"));
		// Example: from index 0 the loop stops at -1, so the index returns to 0.
		if (currentListItme < 0) {
			currentListItme = playing;
            Toast.makeText(getActivity(), "已经是第一首歌曲！", Toast.LENGTH_SHORT).show();
		}
		try {
			showMusicName(mediaList.get(currentListItme).get("title"));
			showSingerName(mediaList.get(currentListItme).get("media_singer"));
			
			play(mediaList.get(currentListItme).get("media_uri"));
			if (mediaListAdapter != null) {
				mediaListAdapter.setCurrentSelectIndex(currentListItme);
				mediaListAdapter.notifyDataSetChanged();
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Order matters: showMusicView runs while isMusicViewInit is still true, or the bar would stay
	 * visible. Clearing the flag afterwards makes the next audio click look up the views again.
	 */
	private void stopAndHideMusic() {
		showMusicView(false);
		stopMusic();
		isMusicViewInit = false;
	}
	
	private void showMusicName(String name) {
		musicTitleView.setText(name);
		
	}
	
	private void showSingerName(String name) {
		musicSingerView.setText(name);
	}
	
	
	/**
	 * Only a playing player is paused. The position is saved first so resume restarts from it, and
	 * the icon switches to play.
	 */
	private void pause()
	{
		if (player !=null && player.isPlaying()) {
			currentPosition = player.getCurrentPosition();  //记录当前的播放位置
		    player.pause();
		    musicPlayButton.setImageResource(R.drawable.dlna_audio_play_play);
		
		}
	}
	/**
	 * Needs an existing, prepared player. Seeking to the saved position also applies a seek made
	 * while paused.
	 */
	private void resume()
	{  
		player.seekTo(currentPosition);
		player.start();
		StrartbarUpdate();
		musicPlayButton.setImageResource(R.drawable.dlna_audio_play_pause);
		
	}
	
	/**
	 * Passes the current index and a type constant to the host's image-viewer callback.
	 */
	private void goImageViewFragment(int type) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("currentIndex", currentListItme);
		args.put("player_type", type);
		if (dlnaMediaSelectFragmentLisener != null) {
			dlnaMediaSelectFragmentLisener.showDMPImageViewFragment(args);
		}
		

	}
	
	
	/**
	 * Sends a row click by its "type": "0" is a playable item and "1" is a container to open.
	 */
	class MediaListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			
			// Stored first, so next/prev and the listener arguments start from the clicked row.
			currentListItme = position;
			
			if (mediaList.get(position).get("type").equalsIgnoreCase("0")) {  //媒体
				
				// When Util.isPlayerSelf is set, media play on this device. Otherwise images go to
				// the viewer with TYPE_DMR and all other items go to the control fragment.
				if (Util.isPlayerSelf) {
					
					if (mediaList.get(position).get("media_type").contains("object.item.videoItem")) {  //视频
						Log.e("lxy", "contains object.item.videoItem");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						String type = "video/*";
						Uri uri = Uri.parse(mediaList.get(position).get("media_uri"));
						Log.e("media", mediaList.get(position).get("media_uri"));
						intent.setDataAndType(uri, type);
						startActivity(intent);
						
					} else if (mediaList.get(position).get("media_type").contains("object.item.imageItem")) {  //图片
						goImageViewFragment(Util.TYPE_DMP);
						
					} else if (mediaList.get(position).get("media_type").contains("object.item.audioItem")) {  //音频
						Log.e("chen", "audio audio");
						
						initMusicView();
						showMusicView(true);
						showMusicName(mediaList.get(position).get("title"));
						showSingerName(mediaList.get(position).get("media_singer"));
						
						// The player and its listeners are created once and reused for later
						// tracks. onCompletion releases the player and nulls the field, so the
						// next click builds a fresh one.
						if (player == null) {
							player = new MediaPlayer();  
				        	player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
								@Override
								public void onCompletion(MediaPlayer mp) {
									Log.d("music", ".......CompletionListener.......");
									player.release();
									player = null;
									showMusicView(false);
								}
							});
							
							player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									
									// The duration in ms becomes the seek bar maximum, which keeps
									// progress values in milliseconds.
									int mMax = player.getDuration();  
									musicSeekBar.setMax(mMax);  
									player.start();
									StrartbarUpdate();
									processEdTime.setText(ShowTime(mMax));
									musicPlayButton.setImageResource(R.drawable.dlna_audio_play_pause);
									musicPlayButton.setEnabled(true);
									musicSeekBar.setEnabled(true);
								}
							});
							
							player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
									// A stream that cannot be opened; false goes on to onCompletion.
									Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_LONG).show();
									return false;
								}
							});
						}
						
						
						// Highlights the playing row before preparation starts.
						mediaListAdapter.setCurrentSelectIndex(position);
						mediaListAdapter.notifyDataSetChanged();
						
						try {
							play(mediaList.get(position).get("media_uri"));
						} catch (IOException e1) {
							
							// When the data source cannot be set, the bar is hidden and the
							// failure is reported.
							showMusicView(false);
							Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_LONG).show();
							e1.printStackTrace();
						}
						
						
						
					} else {
						
						Log.e("lxy", "! not contains object.item.videoItem" + mediaList.get(position).get("media_type"));
						Toast.makeText(getActivity(), getString(R.string.dlna_dmc_unrecognized_file_type), Toast.LENGTH_LONG).show();
					}
				} else {
					
					if (mediaList.get(position).get("media_type").contains("object.item.imageItem")) {  //图片
						goImageViewFragment(Util.TYPE_DMR);
						
					} else {
						HashMap<String, Object> args = new HashMap<String, Object>();
						args.put("currentIndex", position);
						if (dlnaMediaSelectFragmentLisener != null) {
							dlnaMediaSelectFragmentLisener.showDMCDMRControlFragment(args);
						}
					}
					
				}
				
				// Every media click, whichever branch ran, puts the item's title in the header.
				String title = mediaList.get(position).get("title");
				setTopTitle(title);
				
			} else if (mediaList.get(position).get("type").equalsIgnoreCase("1")) { //目录
				String directoryId = mediaList.get(position).get("id");
				
				String title = mediaList.get(position).get("title");
				setTopTitle(title);
				
				// Pushed before loading, so back can return from this directory. The title shows
				// at once while the list loads.
				directoryStack.push(directoryId);
				setList(directoryId);
			}
		}
	}
	
	
	
	/**
	 * Showing the loading text always hides the empty-list text. Hiding it leaves that text as the
	 * caller set it.
	 */
	private void showHideMediaListLoading(boolean visible) {
		if (visible) {
			nomediaTextView.setVisibility(View.GONE);
			mediaListLoadingTextView.setVisibility(View.VISIBLE);
		} else {
			mediaListLoadingTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Titles go through handlerTitle instead of setText, so they are applied by the handler in
	 * message order.
	 */
	private void setTopTitle(String title) {
		
		Message msg = new Message();
        msg.obj = title;
        handlerTitle.sendMessage(msg);
        
	
	}
	
	
	
	
	



	/**
	 * Handles the three loading states. START and FAILD swap in a new empty mediaList with a new
	 * adapter, so no rows of the old directory remain. DID refills the current list in place and
	 * notifies the adapter.
	 */
	@Override
	public void dmcCenterGetMediaListState(int state) {
		Activity activity = getActivity();

		switch (state)
		{
		case DMCCenter.DMCDMSCONTROL_START_GET_MEDIALIST:    //获取媒体列表开始
		{
			showHideMediaListLoading(true);
			mediaList = new ArrayList<HashMap<String,String>>();
			mediaList.clear();
			// The adapter needs a context, so it is rebuilt only while attached.
			if (activity != null) {
				mediaListAdapter = new MediaListAdapter(activity, mediaList);
				mediaListView.setAdapter(mediaListAdapter);
			}
				
			nomediaTextView.setVisibility(View.INVISIBLE);

		} break;
		case DMCCenter.DMCDMSCONTROL_DID_GET_MEDIALIST:   //获取媒体列表成功
		{
			if (mediaList !=null) {
				mediaList.clear();
			}
			
			nomediaTextView.setVisibility(View.GONE);
			showHideMediaListLoading(false);
			
			// Rows come from MediaList's JSON array, not from the state argument.
			JSONArray mediaJsonArray = MediaList.getMediaListJsonArray();
			
			if (mediaJsonArray != null && mediaJsonArray.length() > 0) {
				try {
					// Only logs when the first entry is an image; nothing else depends on this
					// check.
					String object_class_type = mediaJsonArray.getJSONObject(0).getString("m_ObjectClass_type");
					if (object_class_type.contains("object.item.imageItem")) {  //如果是image文件夹
						Log.e("media", "是否可以根据第一个文件类型判断是否是图片目录");
						
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			// Each JSON entry becomes one row map. An entry missing a required key is reported
			// with a toast and left out, so later rows move up one position.
			for(int i=0;i < mediaJsonArray.length();i++)
			{
				HashMap<String, String> map = new HashMap<String, String>();
				
				try {
					JSONObject jsonMedia = mediaJsonArray.getJSONObject(i);
					map.put("title",jsonMedia.getString("name"));
					map.put("type", jsonMedia.getString("iscontainer"));
					map.put("id", jsonMedia.getString("id"));
					map.put("media_type", jsonMedia.getString("m_ObjectClass_type"));
					
				 	// Images use the first resource URI for both the item and its thumbnail, or ""
				 	// when that path is missing.
				 	if (jsonMedia.getString("m_ObjectClass_type").contains("object.item.imageItem")) {
				 		String imgUri ="";
						try {
							imgUri = jsonMedia.getJSONObject("mediaobject").getJSONArray("m_Resources").getJSONObject(0).getString("m_Resources_m_Uri");
						} catch (Exception e) {
							Log.e("media", "json object error");
						}
						map.put("media_uri", imgUri);
						map.put("thumb_url", imgUri);
				        
					} else if (jsonMedia.getString("m_ObjectClass_type").contains("object.item.videoItem")) {
						// video items get no thumbnail entry
					} else if (jsonMedia.getString("m_ObjectClass_type").contains("object.item.audioItem")) {
						map.put("thumb_url", "");
						String acter = "未知";
						try {
							acter = jsonMedia.getJSONObject("mediaobject").getJSONObject("m_People").getJSONArray("m_People_actors").getJSONObject(0).getString("m_People_actors_name");
						} catch (Exception e) {
							Log.e("media", "json object error" + " " + " m_People_actors_name");
						}
						map.put("media_singer", acter);
					}else {
						map.put("thumb_url", "");
					}
				 	
					map.put("child_count", jsonMedia.getString("childrencount"));
					// Items whose iscontainer is "0" get media_uri from the first resource. For
					// images this repeats the lookup above and stores the same value.
					if (jsonMedia.getString("iscontainer").equalsIgnoreCase("0")) {
						String media_uri ="";
						try {
							media_uri = jsonMedia.getJSONObject("mediaobject").getJSONArray("m_Resources").getJSONObject(0).getString("m_Resources_m_Uri");
						} catch (Exception e) {
							Log.e("media", "json object error");
						}
						
						map.put("media_uri", media_uri);
					}
					mediaList.add(map);
					
				 } catch (JSONException e) {
					Toast.makeText(getActivity(), 
							getActivity().getString(R.string.dlan_media_alysis), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			
			// One notify after the loop redraws the whole list.
			mediaListAdapter.notifyDataSetChanged();
			
		} break;
		// On failure, an empty adapter and the no-media text replace the old rows. When detached,
		// nothing changes.
		case DMCCenter.DMCDMSCONTROL_FAILD_GET_MEDIALIST:   //获取媒体列表失败
		{
			if (activity != null) {
				showHideMediaListLoading(false);
				mediaList = new ArrayList<HashMap<String,String>>();
				mediaList.clear();
				mediaListAdapter = new MediaListAdapter(activity, mediaList);
				mediaListView.setAdapter(mediaListAdapter);
				nomediaTextView.setVisibility(View.VISIBLE);
			}
			
		} break;
		}
	}
	
	
	/**
	 * Both branches register the receiver for the same action. A receiver kept from a failed
	 * unregister is registered again instead of being replaced.
	 */
	private void initBroadcastReceiver() {
		if (dmrChangeBroadcastReceiver == null) {
			dmrChangeBroadcastReceiver = new DmrChangeBroadcastReceiver();
			 IntentFilter intentFilter = new IntentFilter("com.caldanor.watchtv.dlna.dmrchange");  
	           getActivity().registerReceiver(dmrChangeBroadcastReceiver, intentFilter);    
		} else {
			IntentFilter intentFilter = new IntentFilter("com.caldanor.watchtv.dlna.dmrchange");
			getActivity().registerReceiver(dmrChangeBroadcastReceiver, intentFilter);
		}
		
         
	}
	
	/**
	 * The field is cleared only when unregistering succeeds, so after a failure the same receiver
	 * is reused at the next registration.
	 */
	private void unregisterBroadcastReceiver() {
		if (dmrChangeBroadcastReceiver != null) {
			try {
				getActivity().unregisterReceiver(dmrChangeBroadcastReceiver);
				dmrChangeBroadcastReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
	}
	
	/**
	 * A DMR-change broadcast stops local audio and hides its controls.
	 */
	class DmrChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.caldanor.watchtv.dlna.dmrchange")) {
				stopAndHideMusic();
			} 
			
		}  
    }
	
}
