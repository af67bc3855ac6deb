/*
 * Shows the channels of one category, held in currentType and built from the "typeId" and
 * "typeName" fragment arguments. loadData picks the source. Favourite or history names come from
 * shared preferences. When a set-top box is connected, its channel list is read on a worker
 * thread. Otherwise a server request runs, and its response is cached in a private file named from
 * the URL and parsed on a worker thread. Loaders store their result in list and message mHandler,
 * so updateView fills the adapter on the main thread. The box, favourite and history paths then
 * post the gathered channel names to fetch current and next programmes. The
 * "BROADCAST_ACTION_CHANNEL_LIST" receiver, registered from onCreate to onDestroy, and
 * pull-to-refresh both rerun loadData.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.tve.ChannelEntity;
import com.caldanor.tve.ChannelTypeEntity;
import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.CustomHTTPURLUtility;
import com.caldanor.watchtv.util.LogUtil;
import com.caldanor.watchtv.util.ParseDataFunctionUtility;
import com.caldanor.watchtv.util.SharedPreferenceUtil;
import com.caldanor.watchtv.util.UserInfoUtil;
import com.caldanor.watchtv.view.MyXialaGengxinListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The host must set arguments with "typeId" and "typeName" before onCreate, because onCreate reads
 * them from getArguments() without a null check.
 */
public class ChannelListFragment extends Fragment {
    public static final String ACTION_CHANNEL_TYPE = "com.stb.action.channel_type";
    private ChannelListAdapter channelListAdapter;
    private MyXialaGengxinListView channelListView;
    Activity activity;
    ChannelTypeEntity currentType;

    private TextView mDialogText;
    /**
     * Shared between worker threads and the main thread: written by the box loader thread, the
     * parse thread and the favourite and history loaders, and read by updateView. Its shape is a
     * list whose first map has "date" and "content", and "content" is the list of per-channel maps
     * the adapter shows.
     */
    private ArrayList<HashMap<String, Object>> list;
    private View tipNullView;
    private static final int RESERATION_NOTICE = 3;
    // 获取数据的状态
    int get_data_state;
    private RelativeLayout tipGetDataLayout;
    private TextView tipGetDataTextView;
    private ProgressBar tipGetDataProgressBar;
    /**
     * Cache file name derived from the URL of the latest request. Both response handlers read it
     * when saving, so a response that arrives after a newer request is written under the newer
     * name.
     */
    private String localFileName;
    private Thread parsXMLThread;
    private ChannelListBroadcastReveiver channelListBoradcastReveiver;
    /**
     * The adapter the list view actually uses; it can be injected with setAdapter before
     * onCreateView, otherwise initView falls back to a ChannelListAdapter. loadData and updateView
     * call it without null checks, so the view must be created first.
     */
    private ChannelListAbstractAdapter adapter;

    /**
     * Comma-terminated channel names from the last box, favourite or history load; two channels
     * "A" and "B" give "A,B,". It is posted as "channelNames", and onFailure also checks it to
     * decide whether the failure tip appears.
     */
    private String boxProgramList = "";

    @Override
    public void onAttach(Activity activity) {
        // Kept so that initView, the cache file access and the response handlers can use the
        // activity directly.
        this.activity = activity;
        super.onAttach(activity);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CHANNEL_LIST_FRAGMENT_HANDLER_WHAT_UPDATE:
                    updateView();
                    break;
                // Code 2 first shows the locally built rows, which carry channel names only, then
                // asks the server for their programmes. The parsed reply posts code 1, which only
                // refreshes the view, so the two do not loop.
                case CHANNEL_LIST_FRAGMENT_HANDLER_WHAT_UPDATE_LOAD:
                    updateView();
                    loadCurrentAndNextPlayWithChannelNames();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Limits the box channel-list request in onCreateView to the first view creation of this
     * instance; later view recreations skip it.
     */
    private boolean isFirstBoxFresh = true;
    private static final int CHANNEL_LIST_FRAGMENT_HANDLER_WHAT_UPDATE = 1;
    private static final int CHANNEL_LIST_FRAGMENT_HANDLER_WHAT_UPDATE_LOAD = 2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity here and unregistered in onDestroy through getActivity(), so
        // both calls reach the same activity context.
        registerBroadcastReceiver(getActivity());
        // currentType is created once, while its id and name are reloaded from the arguments on
        // every onCreate.
        if (currentType == null) {
            currentType = new ChannelTypeEntity();
        }
        currentType.setTypeID(this.getArguments().getString("typeId"));
        currentType.setTypeName(this.getArguments().getString("typeName"));
    }

    /**
     * Acts only when the activity was started with the "FromNotification" extra set to true. It
     * opens an OrderNotificationDialog for the "id" extra (-1 if absent) and starts an automatic
     * box connection when none is active.
     */
    private void reserveNotition() {
        if (activity.getIntent().getBooleanExtra("FromNotification", false)) {
            int id = activity.getIntent().getIntExtra("id", -1);
            long date = activity.getIntent().getLongExtra("date", -1);
            OrderNotificationDialog d = new OrderNotificationDialog(activity);
            d.setProgramId(id);
            d.show();
            if (!STBConnectHelper.getInstance(activity).isConnected()) {
				STBConnectHelper.getInstance(activity).autoConnectSTB(true);
			}
        } else {
            LogUtil.logError(this.getClass(), "onCreate 预约Noti false");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logInfo(this.getClass(), "onResume");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.channel_list_fragment, container, false);
        initView(rootView);
        // The box request is made only once per fragment instance and only while a box is
        // connected; loadData below runs every time the view is created.
        if (isFirstBoxFresh) {
            if (STBConnectHelper.isBoxConnected()) {
				STBChannelListHelper.requestChannelList(getActivity(), true, null);
			}
            isFirstBoxFresh = false;
        }
        // Runs after initView because every loader path uses the adapter and the tip views that
        // initView sets up.
        loadData(currentType);
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
        unregisteBroadcastReceiver(getActivity());
    }

    public ChannelListAbstractAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ChannelListAbstractAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListView(ListView lv) {

    }

    /**
     * The isAdded guard matters because getString throws while the fragment is not attached. The
     * adapter type is reset to TYPENORMAL first, so a category switched away from favourites does
     * not keep TYPEFAV. Favourites and history are recognised by comparing the type name with
     * localized strings.
     */
    public void loadData(ChannelTypeEntity currentType) {
        if (this.isAdded()) {
            if (this.isAdded()) {
                this.currentType = currentType;
                // 需根据不同的频道分类，展示不同的频道列表
                adapter.setType(ChannelListAbstractAdapter.TYPENORMAL);
                if (currentType.getTypeName().equals(getString(R.string.channel_type_fav))) {
                    adapter.setType(ChannelListAbstractAdapter.TYPEFAV);
                    loadCollectChannel();
                } else if (currentType.getTypeName().equals(getString(R.string.channel_type_history))) {
                    loadHistoryChannel();
                } else {
                    // 检测有没有盒子,如果有，直接获取盒子，没有就从网络
                    if (STBConnectHelper.isBoxConnected()) {
                        loadBoxPlay();
                    } else {
                        loadCurrentOrNextPlayWithType();
                    }

                }
            }
        }
    }

    private void initView(View parentView) {
        channelListAdapter = new ChannelListAdapter(activity, null);
        channelListView = (MyXialaGengxinListView) parentView.findViewById(R.id.listView_channel_list);
        // An adapter injected through setAdapter takes precedence; the ChannelListAdapter built
        // above is then left unattached.
        if (adapter == null) {
			adapter = channelListAdapter;
		}
        channelListView.setAdapter(adapter);
        // 滑动时显示当前第一条节目索引的大字母提示
        mDialogText = (TextView) parentView.findViewById(R.id.textView_show_tip_zimu);
        mDialogText.setVisibility(View.INVISIBLE);
        // 设置下拉刷新的监听器
        channelListView.setonRefreshListener(new MyXialaGengxinListView.OnRefreshListener() {
            public void onRefresh() {
                boolean isBoxConnected = STBConnectHelper.isBoxConnected();
                if (isBoxConnected && STBChannelListHelper.getShouldRequestChannelList()) {
                    STBChannelListHelper.requestChannelList(getActivity(), false, null);
                }
                loadData(currentType);
            }
        });
        tipNullView = parentView.findViewById(R.id.relativeLayout_tip_null);
        tipNullView.setVisibility(View.INVISIBLE);
        tipGetDataLayout = (RelativeLayout) parentView.findViewById(R.id.tip_relativeLayout);
        tipGetDataTextView = (TextView) parentView.findViewById(R.id.tip_data_get_textView);
        tipGetDataProgressBar = (ProgressBar) parentView.findViewById(R.id.tip_data_get_progressBar);
        // Starts with the tip layout hidden until a network load sets the state to getting.
        setGet_data_state(Constant.get_data_state_null);
    }

    private void registerBroadcastReceiver(Context context) {
        channelListBoradcastReveiver = new ChannelListBroadcastReveiver();
        try {
            // Listens only for the "BROADCAST_ACTION_CHANNEL_LIST" action; registration failures
            // are printed and the fragment works without the receiver.
            context.registerReceiver(channelListBoradcastReveiver, new IntentFilter("BROADCAST_ACTION_CHANNEL_LIST"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisteBroadcastReceiver(Context context) {
        if (channelListBoradcastReveiver != null) {
            try {
                context.unregisterReceiver(channelListBoradcastReveiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ChannelListBroadcastReveiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_ACTION_CHANNEL_LIST")) {
                // The reload goes through runOnUiThread so that loadData touches views on the main
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        loadData(currentType);
                    }
                });

            }
        }
    }

    /**
     * 加載盒子边播
     */
    public void loadBoxPlay() {
        boolean isBoxConnected = STBConnectHelper.isBoxConnected();
        if (isBoxConnected) {
            new STBChannelListHelper();
            // The box list is read off the main thread. Each channel becomes a map whose
            // current-programme "program" holds the channel name as a placeholder and whose
            // next-programme fields are blank, until the server reply replaces them. For boxes "A"
            // and "B", boxProgramList becomes "A,B,". If getChannelList returns null, the size
            // call throws inside the try and nothing is posted.
            new Thread() {
                public void run() {
                    ArrayList<ChannelEntity> channelList = STBChannelListHelper.getChannelList(currentType.getTypeID());
                    try {
                        ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
                        HashMap<String, Object> dateHashMap = new HashMap<String, Object>();
                        ArrayList<HashMap<String, Object>> channelMapList = new ArrayList<HashMap<String, Object>>();
                        // 当前时间是头文件夹的title
                        dateHashMap.put("date", "");
                        boxProgramList = "";
                        for (int i = 0; i < channelList.size(); i++) {
                            ChannelEntity ce = channelList.get(i);
                            HashMap<String, Object> channelHashMap = new HashMap<String, Object>();
                            boxProgramList = boxProgramList + ce.getChannelName() + ",";
                            // 放入频道id
                            channelHashMap.put("id", ce.getChannelID());
                            // 放入频道名称
                            channelHashMap.put("name", ce.getChannelName());
                            // 放入频道icon
                            channelHashMap.put("icon", ce.getChannelIcon());

                            HashMap<String, Object> currentEpgMap = new HashMap<String, Object>();
                            currentEpgMap.put("id", "");
                            currentEpgMap.put("duration", "");
                            currentEpgMap.put("starttime", "");
                            currentEpgMap.put("program", ce.getChannelName());
                            currentEpgMap.put("program_id", "");

                            HashMap<String, Object> nextEpgMap = new HashMap<String, Object>();
                            nextEpgMap.put("id", "");
                            nextEpgMap.put("duration", "");
                            nextEpgMap.put("starttime", "");
                            nextEpgMap.put("program", "");
                            nextEpgMap.put("program_id", "");

                            // 放入当前epg
                            channelHashMap.put("currentEpg", currentEpgMap);
                            // 放入下一条epg
                            channelHashMap.put("nextEpg", nextEpgMap);
                            // 放入每道节目
                            channelMapList.add(channelHashMap);
                        }
                        dateHashMap.put("content", channelMapList);
                        lists.add(dateHashMap);
                        list = lists;
                        // Code 2 shows these name-only rows and then posts boxProgramList to fetch
                        // current and next programmes.
                        mHandler.sendEmptyMessage(CHANNEL_LIST_FRAGMENT_HANDLER_WHAT_UPDATE_LOAD);
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    /**
     * 加盬收藏频道
     */
    private void loadCollectChannel() {
        // 收藏频道从sp中获得
        ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> dateHashMap = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> channelList = new ArrayList<HashMap<String, Object>>();
        // 当前时间是头文件夹的title
        dateHashMap.put("date", "");
        boxProgramList = "";
        // The names are joined only to test whether any is non-empty. For ["", "A"], the join
        // gives ",A,", stripping the leading comma gives "A,", and the test passes, so both
        // entries become rows. An empty array or a single "" leaves str empty and adds no rows.
        String[] collectLists = SharedPreferenceUtil.getFavStringArray();
        String str = "";
        for (int i = 0; i < collectLists.length; i++) {
            str = str + collectLists[i] + ",";
        }
        str = str.replaceAll(",,", ",");
        if (str.startsWith(",")) {
            str = str.substring(1, str.length());
        }
        // Unlike history, an empty favourite list shows no toast; updateView still runs and shows
        // the empty tip.
        if (str.length() != 0) {
            for (int i = 0; i < collectLists.length; i++) {
                String collectChannelName = collectLists[i];
                HashMap<String, Object> channelHashMap = new HashMap<String, Object>();
                boxProgramList = boxProgramList + collectChannelName + ",";
                // 放入频道id
                channelHashMap.put("id", "");
                // 放入频道名称
                channelHashMap.put("name", collectChannelName);
                // 放入频道icon
                channelHashMap.put("icon", "");

                HashMap<String, Object> currentEpgMap = new HashMap<String, Object>();
                currentEpgMap.put("id", "");
                currentEpgMap.put("duration", "");
                currentEpgMap.put("starttime", "");
                currentEpgMap.put("program", collectChannelName);
                currentEpgMap.put("program_id", "");

                HashMap<String, Object> nextEpgMap = new HashMap<String, Object>();
                nextEpgMap.put("id", "");
                nextEpgMap.put("duration", "");
                nextEpgMap.put("starttime", "");
                nextEpgMap.put("program", "");
                nextEpgMap.put("program_id", "");

                // 放入当前epg
                channelHashMap.put("currentEpg", currentEpgMap);
                // 放入下一条epg
                channelHashMap.put("nextEpg", nextEpgMap);
                // 放入每道节目
                channelList.add(channelHashMap);
            }
        }

        dateHashMap.put("content", channelList);
        lists.add(dateHashMap);
        list = lists;
        // Code 2 displays the names, then requests their programmes with
        // favAsyncHttpResponseHandler, because the type name matches the favourites string.
        mHandler.sendEmptyMessage(CHANNEL_LIST_FRAGMENT_HANDLER_WHAT_UPDATE_LOAD);
    }

    /**
     * 加载历史频道
     */
    private void loadHistoryChannel() {
        // 历史频道从SP中获得
        ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> dateHashMap = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> channelList = new ArrayList<HashMap<String, Object>>();
        // 当前时间是头文件夹的title
        dateHashMap.put("date", "");
        boxProgramList = "";
        // Uses the same emptiness test as favourites: after joining, collapsing ",," and stripping
        // a leading comma, an empty string means no usable names.
        String[] collectLists = SharedPreferenceUtil.getHistoryStringArray();
        String str = "";
        for (int i = 0; i < collectLists.length; i++) {
            str = str + collectLists[i] + ",";
        }
        str = str.replaceAll(",,", ",");
        if (str.startsWith(",")) {
            str = str.substring(1, str.length());
        }
        if (str.length() == 0) {
            // When there is no history, the toast is shown, and the empty content list still goes
            // through code 2 so updateView shows the empty tip.
            Toast.makeText(getActivity(), getString(R.string.tip_no_history), Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 0; i < collectLists.length; i++) {
                String collectChannelName = collectLists[i];
                HashMap<String, Object> channelHashMap = new HashMap<String, Object>();
                boxProgramList = boxProgramList + collectChannelName + ",";
                // 放入频道id
                channelHashMap.put("id", "");
                // 放入频道名称
                channelHashMap.put("name", collectChannelName);
                // 放入频道icon
                channelHashMap.put("icon", "");
                HashMap<String, Object> currentEpgMap = new HashMap<String, Object>();
                currentEpgMap.put("id", "");
                currentEpgMap.put("duration", "");
                currentEpgMap.put("starttime", "");
                currentEpgMap.put("program", collectChannelName);
                currentEpgMap.put("program_id", "");

                HashMap<String, Object> nextEpgMap = new HashMap<String, Object>();
                nextEpgMap.put("id", "");
                nextEpgMap.put("duration", "");
                nextEpgMap.put("starttime", "");
                nextEpgMap.put("program", "");
                nextEpgMap.put("program_id", "");

                // 放入当前epg
                channelHashMap.put("currentEpg", currentEpgMap);
                // 放入下一条epg
                channelHashMap.put("nextEpg", nextEpgMap);
                // 放入每道节目
                channelList.add(channelHashMap);
            }
        }

        dateHashMap.put("content", channelList);
        lists.add(dateHashMap);
        list = lists;
        mHandler.sendEmptyMessage(CHANNEL_LIST_FRAGMENT_HANDLER_WHAT_UPDATE_LOAD);
    }

    /**
     * 显示本类型的频道边播
     */
    private void loadCurrentOrNextPlayWithType() {

        // The state is set to getting before the request so the progress tip shows while the
        // server is queried.
        tipNullView.setVisibility(View.INVISIBLE);
        setGet_data_state(Constant.get_data_state_getting);
        RequestParams params = new RequestParams();
        String urlFormatStr = getResources().getString(R.string.STBGETCURRENTANDNEXTPLAYCHANNELLISTFROMSERVERURLSTRFORMATE);
        // The URL fills the format resource with server header, region id, category id, device MAC
        // address and user name in that order; the post variant used for named channels leaves out
        // the category id.
        String url_str = String.format(urlFormatStr, Constant.getServer_url_header(), RegionSelectHelper.getReginId(), currentType.getTypeID(), UserInfoUtil.getLocalMacAddress(), UserInfoUtil.getUserName());

        localFileName = Constant.getCacheDecodeString(url_str);
        // Cancels earlier GET requests tied to this activity, so a response for a previously
        // chosen category cannot overwrite this one.
        CustomHTTPURLUtility.cancelGet(activity);
        InputStream stream = null;
        try {
            // A cached response from an earlier success is parsed first so rows appear at once;
            // with no cache file, openFileInput throws FileNotFoundException and only the network
            // result is used.
            stream = activity.openFileInput(localFileName);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (stream != null) {
            parseXML(stream);
        }
        // loadData sends favourites elsewhere, so calls reaching this method normally use
        // asyncHttpResponseHandler.
        if (!currentType.getTypeName().equals(getString(R.string.channel_type_fav)) && !currentType.getTypeName().equals(getString(R.string.channel_type_fav))) {
            CustomHTTPURLUtility.get(url_str, params, asyncHttpResponseHandler);
        } else {
            CustomHTTPURLUtility.get(url_str, params, favAsyncHttpResponseHandler);
        }
    }

    /**
     * 显示传入进来的频道列表边播名单.某些需求(收藏，历史)需要用到
     */
    private void loadCurrentAndNextPlayWithChannelNames() {
        // Reached from mHandler, possibly after the fragment has been detached, hence the isAdded
        // guard before any resource or view access.
        if (this.isAdded()) {
        tipNullView.setVisibility(View.INVISIBLE);
        setGet_data_state(Constant.get_data_state_getting);
        RequestParams params = new RequestParams();
        String url_str = String.format(getResources().getString(R.string.STBGETCURRENTANDNEXTPLAYCHANNELLISTFROMSERVERURLSTRFORMATE_post), Constant.getServer_url_header(), RegionSelectHelper.getReginId(), UserInfoUtil.getLocalMacAddress(),
                UserInfoUtil.getUserName());
        localFileName = Constant.getCacheDecodeString(url_str);
        CustomHTTPURLUtility.cancelGet(activity);
        LogUtil.logInfo(this.getClass(), boxProgramList);
        // The tip is hidden straight after being set to getting, so the name-only rows already
        // shown stay visible without a progress overlay during the post.
        setGet_data_state(Constant.get_data_state_null);
        // 傳輸列名
        if (boxProgramList != null || !boxProgramList.equals("")) {
            // Sends the comma-terminated names built by the last box, favourite or history load;
            // the server reply is parsed like the GET response.
            params.put("channelNames", boxProgramList);
            if (currentType.getTypeName().equals(getString(R.string.channel_type_fav))) {
                CustomHTTPURLUtility.post(url_str, params, favAsyncHttpResponseHandler);
            } else {
                CustomHTTPURLUtility.post(url_str, params, asyncHttpResponseHandler);
            }
        }
        }
    }

    AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The library calls onFinish after onSuccess or onFailure, so the adapter refresh and
            // the end of pull-to-refresh happen in both cases.
            ChannelListFragment.this.adapter.notifyDataSetChanged();
            channelListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(String content) {
            // Favourite replies belong to favAsyncHttpResponseHandler and are dropped here.
            // isAdded is checked first so getString is only reached while attached; a detached
            // fragment skips the check and still caches the reply.
            if (isAdded() && ChannelListFragment.this.currentType.getTypeName().equals(getString(R.string.channel_type_fav))) {
                return;
            }
            if (content != null && content.length() != 0 && !content.equals("")) {
                // The reply is written to the cache file and read back from it, so the same stream
                // path serves both this parse and the cache read on the next load of this URL.
                Constant.saveStringToFileWithFileName(ChannelListFragment.this.activity, localFileName, content);
                InputStream stream = null;
                try {
                    stream = ChannelListFragment.this.activity.openFileInput(localFileName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (stream != null) {
                    parseXML(stream);
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            // If name-only rows or an earlier list are already on screen, the failure just hides
            // the tip. For example, a failed post for "A," leaves rows showing the names "A".
            if ((boxProgramList != null && boxProgramList.length() > 0) || (list != null && list.size() > 0)) {
                setGet_data_state(Constant.get_data_state_null);
            } else {
                setGet_data_state(Constant.get_data_state_fail);
            }

        }
    };

    AsyncHttpResponseHandler favAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The tip is always hidden once the favourites request ends, successful or not.
            setGet_data_state(Constant.get_data_state_null);
            ChannelListFragment.this.adapter.notifyDataSetChanged();
            channelListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(String content) {
            // The reply is used only if the category is still favourites, so a late reply after
            // switching categories is not parsed.
            if (ChannelListFragment.this.currentType.getTypeName().equals(getString(R.string.channel_type_fav)) || ChannelListFragment.this.currentType.getTypeName().equals(getString(R.string.channel_type_fav))) {

                if (content != null && content.length() != 0 && !content.equals("")) {
                    Constant.saveStringToFileWithFileName(ChannelListFragment.this.activity, localFileName, content);

                    InputStream stream = null;

                    try {
                        stream = ChannelListFragment.this.activity.openFileInput(localFileName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (stream != null) {
                        parseXML(stream);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            setGet_data_state(Constant.get_data_state_fail);

        }

    };

    /**
     * 解析XML
     */
    private void parseXML(final InputStream xmlFileStream) {
        // Parsing runs on a new thread for each call. An empty result leaves list unchanged, so an
        // empty reply does not clear rows already on screen; JSON errors are printed and also
        // leave the view as it was.
        parsXMLThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<HashMap<String, Object>> li;
                try {
                    li = ParseDataFunctionUtility.getInstance().getCurrentAndNextPlayEpgList(xmlFileStream);
                    if (li.size() != 0) {
                        list = li;
                        mHandler.sendEmptyMessage(CHANNEL_LIST_FRAGMENT_HANDLER_WHAT_UPDATE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        parsXMLThread.start();
    }

    /**
     * Every state change also redraws the tip, so callers must be on the main thread; the loaders
     * and the library's response callbacks call it there.
     */
    public void setGet_data_state(int get_data_state) {
        this.get_data_state = get_data_state;
        updateTipView();
    }

    private void updateTipView() {
        // getting shows text and spinner, success and fail show text without the spinner, null
        // hides the whole layout; unknown values leave the tip unchanged.
        switch (get_data_state) {

            case Constant.get_data_state_getting:
                tipGetDataLayout.setVisibility(View.VISIBLE);
                tipGetDataTextView.setText(R.string.data_getting);
                tipGetDataProgressBar.setVisibility(View.VISIBLE);
                break;
            case Constant.get_data_state_sucess:
                tipGetDataLayout.setVisibility(View.VISIBLE);
                tipGetDataTextView.setText(R.string.data_get_sucess);
                tipGetDataProgressBar.setVisibility(View.INVISIBLE);
                break;
            case Constant.get_data_state_fail:
                tipGetDataLayout.setVisibility(View.VISIBLE);
                tipGetDataTextView.setText(R.string.data_get_faild);
                tipGetDataProgressBar.setVisibility(View.INVISIBLE);
                break;
            case Constant.get_data_state_null:
                tipGetDataLayout.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * 在主线程中更新UI
     */
    private void updateView() {
        // Guarded because it runs from mHandler and may arrive after detachment, when getString
        // would throw.
        if (this.isAdded()) {
        setGet_data_state(Constant.get_data_state_null);
        tipNullView.setVisibility(View.INVISIBLE);
        if (list != null) {
            if (list.size() > 0) {
                // 頻道的
                ArrayList<HashMap<String, Object>> channelList = (ArrayList<HashMap<String, Object>>) list.get(0).get("content");
                currentType.getTypeName().equals(getString(R.string.channel_type_history));
                if (channelList != null) {
                    // A non-null content list replaces the adapter rows; an empty one also shows
                    // the empty tip.
                    adapter.setChannelList(channelList);
                    adapter.notifyDataSetChanged();
                    if (channelList.size() == 0) {
                        tipNullView.setVisibility(View.VISIBLE);
                    }
                } else {
                    tipNullView.setVisibility(View.VISIBLE);
                }
            } else {
                tipNullView.setVisibility(View.VISIBLE);
            }
        } else {
            // A null list means nothing has loaded yet, so the adapter is cleared and the empty
            // tip is shown.
            tipNullView.setVisibility(View.VISIBLE);
            adapter.setChannelList(null);
            adapter.notifyDataSetChanged();
        }
        }
    }

}
