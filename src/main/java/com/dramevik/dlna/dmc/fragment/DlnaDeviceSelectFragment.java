/*
 * Lets the user pick a DLNA media server (DMS) and renderer (DMR) from two horizontal lists and
 * reports each pick to the native DLNA layer through DramevikDLNAJniProxy. When the activity is
 * created, it finds its views in the host activity, reads the current DMS and DMR as JSON from the
 * native layer, and builds row lists of string maps that HorizontalDeviceAdapter displays. While
 * the fragment is resumed, a broadcast receiver listens for device-list changes and rebuilds only
 * the list that changed. Server and renderer clicks update currentDMS and currentDMR. The static
 * listener is then asked to show the media list, either at once in two-panel layouts or after the
 * select-media button confirms both choices.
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
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.dlna.DramevikDLNADMCReflection;
import com.dramevik.dlna.DramevikDLNAJniProxy;
import com.dramevik.dlna.R;
import com.dramevik.dlna.dmc.DMCCenter;
import com.dramevik.dlna.dmc.Util;
import com.dramevik.dlna.dmc.adapter.HorizontalDeviceAdapter;
import com.dramevik.dlna.dmp.image.HorizontalList;
import com.dramevik.dlna.entity.Device;
import com.dramevik.dlna.util.DLNAHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择设备界面
 */
@SuppressLint("NewApi")
public class DlnaDeviceSelectFragment extends Fragment {
    public static final String TAG = "DlnaDeviceSelectFragment";
    /**
     * Held statically, so one listener serves every instance of this fragment and stays set until
     * it is replaced.
     */
    private static DlnaDeviceSelectFragmentLisener dlnaDeviceSelectFragmentLisener;

    public static DlnaDeviceSelectFragmentLisener getDlnaDeviceSelectFragmentLisener() {
        return dlnaDeviceSelectFragmentLisener;
    }

    public static void setDlnaDeviceSelectFragmentLisener(DlnaDeviceSelectFragmentLisener dlnaDeviceSelectFragmentLisener) {
        DlnaDeviceSelectFragment.dlnaDeviceSelectFragmentLisener = dlnaDeviceSelectFragmentLisener;
    }

    private RelativeLayout layoutSelectMedia;
    private HorizontalList selectRenderHL;
    private HorizontalList selectServerHL;
    private HorizontalDeviceAdapter serverAdapter = null;
    /**
     * Server rows: each map has "title" (name), "info" (uuid), "thumb_url" and optionally
     * "is_current" = "true". The adapter is built on this same list, so click positions index
     * straight into it.
     */
    ArrayList<HashMap<String, String>> dmsList;
    private HorizontalDeviceAdapter renderAdapter = null;
    /**
     * Renderer rows in display order: the current renderer (only when not in built-in-player
     * mode), then the built-in player row, then the discovered renderers.
     */
    ArrayList<HashMap<String, String>> dmrList;
    TextView serverCountTextView = null;
    TextView renderCountTextView = null;

    /**
     * Non-null while registered, so initBroadcastReceiver can avoid registering a second receiver.
     */
    DmcBroadcastReceiver dmcBroadcastReceiver = null;
    /**
     * Filled from the native layer in getCurrentDevice, cleared by reSelectCurrentDMS when that
     * server is no longer listed, and replaced on each server click.
     */
    Device currentDMS = null;
    Device currentDMR = null;

    /**
     * True when the layout has no select-media button; a server click then opens the media list
     * directly.
     */
    private boolean isTwoPanel = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView 3");
        View contentView = inflater.inflate(
                R.layout.dlna_media_device_select_fragment, container, false);
        return contentView;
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
        // Views are looked up through getActivity(), so the activity's content must exist by now.
        // findView runs first because the list setup writes to the count views and list views.
        // getCurrentDevice runs before both list builds because they read currentDMS and
        // currentDMR.
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated 4");
        findView();
        getCurrentDevice();
        setServerListView();
        setRenderListView();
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
        // Registered here and removed in onPause, so list-change broadcasts are handled only while
        // the fragment is resumed.
        initBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause 7");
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

    // 找到相应的View
    private void findView() {


        // Whether this view exists in the activity decides between single-panel and two-panel
        // behaviour.
        layoutSelectMedia = (RelativeLayout) getActivity().findViewById(R.id.layout_select_media);

        if (layoutSelectMedia != null) {
            isTwoPanel = false;
            layoutSelectMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // A server is always required; a renderer is required only when the built-in
                    // player is not the selected output.
                    if (currentDMS == null) {
                        Toast.makeText(getActivity(), getString(R.string.dlan_select_dms), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (currentDMR == null && !Util.isPlayerSelf) {
                        Toast.makeText(getActivity(), getString(R.string.dlan_select_dmr), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (dlnaDeviceSelectFragmentLisener != null)
                        dlnaDeviceSelectFragmentLisener.showMediaListFragment();
                }
            });

        } else {
            isTwoPanel = true;
        }

        selectServerHL = (HorizontalList) getActivity().findViewById(R.id.select_server_LL);
        selectRenderHL = (HorizontalList) getActivity().findViewById(
                R.id.select_player_LL);

        // 设置到最左边
        selectRenderHL.post(new Runnable() {
            @Override
            public void run() {
                ((View) selectServerHL.getParent()).scrollTo(0, 0);
            }
        });
        selectRenderHL.post(new Runnable() {
            @Override
            public void run() {
                ((View) selectRenderHL.getParent()).scrollTo(0, 0);
            }
        });
        // These count views show "(n)", where n is the number of rows in each list.
        serverCountTextView = (TextView) getActivity().findViewById(R.id.text_server_count);
        renderCountTextView = (TextView) getActivity().findViewById(R.id.text_player_count);


    }

    // 把设备加入列表，跳过当前设备
    private ArrayList<HashMap<String, String>> getDeviceArrayList(JSONArray deviceArray, ArrayList<HashMap<String, String>> arrayList, Device currentDevice) {
        // On null or empty input the caller's list is returned as is, keeping any rows it already
        // holds.
        if (deviceArray == null || deviceArray.length() == 0) {
            return arrayList;
        }
        int totalCount = deviceArray.length();
        Log.d("device", "device length = " + totalCount);
        HashMap<String, String> map;
        JSONObject tmpJson;
        for (int i = 0; i < totalCount; i++) {
            map = new HashMap<String, String>();
            try {
                tmpJson = deviceArray.getJSONObject(i);
                // The uuid is compared case-insensitively, so a renderer already added first is
                // not listed twice. For example, with three entries where the second has uuid
                // "abc" and the current device has "ABC", two rows are appended.
                if (currentDevice != null && tmpJson.getString("uuid").equalsIgnoreCase(currentDevice.uuid))
                    continue;
                // A missing "name" or "uuid" throws JSONException before the add, so that entry is
                // dropped and the loop moves on.
                map.put("title", tmpJson.getString("name"));
                map.put("info", tmpJson.getString("uuid"));
                Log.d("device", "title" + tmpJson.getString("name") + " info" + tmpJson.getString("uuid"));
                // The icon is optional; without "iconurl" the row gets an empty thumb_url.
                String iconString = "";
                try {
                    iconString = tmpJson.getString("iconurl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("thumb_url", iconString);
                arrayList.add(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    // 设置服务设备列表
    private void setServerListView() {

        // Each rebuild creates a fresh list and, below, a fresh adapter, so earlier row flags and
        // the selected view do not carry over.
        dmsList = new ArrayList<HashMap<String, String>>();
        JSONArray deviceArray = DLNAHelper.getDeviceJSONArray(DLNAHelper.DEVICE_TYPE_SERVER);
        dmsList = getDeviceArrayList(deviceArray, dmsList, null);
        // Must run before the adapter is created so the "is_current" mark is in the rows it
        // displays; it may also clear currentDMS.
        reSelectCurrentDMS();

        // 设置总个数
        serverCountTextView.setText("(" + dmsList.size() + ")");

        serverAdapter = new HorizontalDeviceAdapter(getActivity(), dmsList, DLNAHelper.DEVICE_TYPE_SERVER);

        selectServerHL.setAdapter(serverAdapter);

        selectServerHL.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long id) {
                // Moves the highlight: the previously selected view gets the normal background
                // back, the clicked view gets the selected one, and the adapter remembers the
                // clicked view for the next click.
                View selectedServerView = serverAdapter.getCurrentSelectView();
                if (selectedServerView != null)
                    selectedServerView.findViewById(R.id.image_addon).setBackgroundResource(R.drawable.dlna_devicelist_item_bg);
                arg1.findViewById(R.id.image_addon).setBackgroundResource(R.drawable.dlna_devicelist_selected_item_bg);
                serverAdapter.setCurrentSelectView(arg1);
                String uuid = dmsList.get(position).get("info");
                // The native layer is told the new server before currentDMS is replaced with a
                // Device built from the same row.
                DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_SET_DMS, uuid, "");

                String name = dmsList.get(position).get("title");
                String uri = dmsList.get(position).get("thumb_url");
                currentDMS = new Device(name, uuid, uri);

                // In two-panel mode every server click opens the media list immediately, with no
                // separate confirm step.
                if (isTwoPanel)
                    dlnaDeviceSelectFragmentLisener.showMediaListFragment();
            }
        });
    }

    // 重新标记当前DMS，不在列表中则清空
    private void reSelectCurrentDMS() {

        // Scans for the first row whose uuid matches the current server, sends SET_DMS again for
        // it and marks it current. If the list is empty or nothing matches, currentDMS becomes
        // null, so the select-media click asks for a server again.
        boolean currentDMSExist = false;

        if (currentDMS != null && dmsList.size() > 0) {
            for (int i = 0; i < dmsList.size(); i++) {
                HashMap<String, String> currentMap = dmsList.get(i);
                String uuid = currentMap.get("info");
                if (currentDMS.uuid.equalsIgnoreCase(uuid)) {
                    DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_SET_DMS, uuid, "");
                    currentMap.put("is_current", "true");
                    currentDMSExist = true;
                    break;
                }
            }
        }

        if (!currentDMSExist)
            currentDMS = null;

    }

    // 选择渲染设备列表
    private void setRenderListView() {

        dmrList = new ArrayList<HashMap<String, String>>();
        JSONArray deviceArray = DLNAHelper.getDeviceJSONArray(DLNAHelper.DEVICE_TYPE_RENDER);

        // Decides the leading rows. With isPlayerSelf false and current renderer X, the list is [X
        // (current), built-in player, discovered minus X]. With isPlayerSelf true, it is [built-in
        // player (current), all discovered].
        if (Util.isPlayerSelf) {
            setSelfPlayerRender();
        } else {
            setCurrentRenderFirst();
            //加上自己的播放器
            setSelfPlayerRender();
        }

        // The current renderer is skipped only where it was added above.
        dmrList = getDeviceArrayList(deviceArray, dmrList, Util.isPlayerSelf ? null : currentDMR);


        // 设置总个数
        renderCountTextView.setText("(" + dmrList.size() + ")");

        // The adapter is given the device type as well as the rows.
        renderAdapter = new HorizontalDeviceAdapter(getActivity(), dmrList, DLNAHelper.DEVICE_TYPE_RENDER);
        selectRenderHL.setAdapter(renderAdapter);

        selectRenderHL.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long id) {
                View selectedRenderView = renderAdapter.getCurrentSelectView();
                if (selectedRenderView != null)
                    selectedRenderView.findViewById(R.id.image_addon).setBackgroundResource(R.drawable.dlna_devicelist_item_bg);
                arg1.findViewById(R.id.image_addon).setBackgroundResource(R.drawable.dlna_devicelist_selected_item_bg);
                renderAdapter.setCurrentSelectView(arg1);
                String uuid = dmrList.get(position).get("info");

                // The built-in player row is recognised by its fixed uuid suffix. Picking it
                // switches to local playback without sending SET_DMR; any other pick clears that
                // flag and sets the renderer in the native layer.
                if (uuid.endsWith("inspurdmp")) {
                    Util.isPlayerSelf = true;
                } else {
                    Util.isPlayerSelf = false;
                    DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_SET_DMR, uuid, "");
                }
                String name = dmrList.get(position).get("title");
                String uri = dmrList.get(position).get("thumb_url");
                currentDMR = new Device(name, uuid, uri);
                // Announces a renderer change to the rest of the app; it is sent for both built-in
                // and network renderers.
                Intent intent = new Intent("com.caldanor.watchtv.dlna.dmrchange");
                getActivity().sendBroadcast(intent);
            }
        });

    }

    // 当前播放的渲染设备，排在前面
    private void setCurrentRenderFirst() {
        // Only called when not in built-in-player mode; does nothing when no current renderer is
        // known.
        if (currentDMR == null)
            return;
        HashMap<String, String> currentMap = new HashMap<String, String>();
        currentMap.put("title", currentDMR.name);
        currentMap.put("info", currentDMR.uuid);
        currentMap.put("thumb_url", currentDMR.thumbUri);

        // Marking the row current lets the adapter show it as the selected renderer.
        currentMap.put("is_current", "true");
        dmrList.add(currentMap);
    }

    // 添加自带播放器设备到渲染列表
    private void setSelfPlayerRender() {
        // The built-in player row has no "thumb_url" key and is marked current only when local
        // playback is active.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("title", getActivity().getString(R.string.dlan_myplayer));
        map.put("info", "inspurdmp");
        if (Util.isPlayerSelf)
            map.put("is_current", "true");
        dmrList.add(map);
    }

    // 获取当前的DMS和DMR的设备信息
    private void getCurrentDevice() {
        // 得到 dlna 的选择设备信息
        String currMsJson = DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GET_CURRENT_DMS, "", "");
        // Each query returns the device as a JSON string; a null or empty reply leaves that device
        // unset.
        String currMrJson = DramevikDLNAJniProxy.dmcControlEvent(DramevikDLNADMCReflection.DMC_CONTROL_EVENT_MSG_GET_CURRENT_DMR, "", "");

        // Both fields are reset first, so a parse failure leaves null rather than a stale device
        // from an earlier call.
        currentDMS = null;
        currentDMR = null;

        // "name" and "uuid" are required; if either is missing, the exception skips the assignment
        // and currentDMS stays null. "iconurl" is optional and defaults to an empty string.
        if (currMsJson != null && !currMsJson.equals("")) {
            try {
                JSONObject msJsonObject = new JSONObject(currMsJson);
                String name = msJsonObject.getString("name");
                String uuid = msJsonObject.getString("uuid");
                String uri = "";
                try {
                    uri = msJsonObject.getString("iconurl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                currentDMS = new Device(name, uuid, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parsed the same way as the server reply, with currentDMR left null when "name" or "uuid"
        // is missing.
        if (currMrJson != null && !currMrJson.equals("")) {
            try {
                JSONObject mrJsonObject = new JSONObject(currMrJson);
                String name = mrJsonObject.getString("name");
                String uuid = mrJsonObject.getString("uuid");
                String uri = "";
                try {
                    uri = mrJsonObject.getString("iconurl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                currentDMR = new Device(name, uuid, uri);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收添加，删除 dlna 设备的广播
     */
    class DmcBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DMCCenter.CALDANOR_DLNA_DMC_INTENT)) {
                // A missing "event" extra reads as 0. Each change event rebuilds only its own
                // list, but getCurrentDevice refreshes both current devices first.
                int cmd = intent.getIntExtra("event", 0);
                if (cmd == DramevikDLNADMCReflection.DLNA_DEVICE_DMS_LIST_CHANGE_REFLECTION) {
                    getCurrentDevice();
                    setServerListView();
                } else if (cmd == DramevikDLNADMCReflection.DLNA_DEVICE_DMR_LIST_CHANGE_REFLECTION) {
                    getCurrentDevice();
                    setRenderListView();
                }
            }
        }
    }

    private void initBroadcastReceiver() {
        // The null check keeps a second resume from registering another receiver while one is
        // still registered.
        if (dmcBroadcastReceiver == null) {
            dmcBroadcastReceiver = new DmcBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    DMCCenter.CALDANOR_DLNA_DMC_INTENT);
            getActivity().registerReceiver(dmcBroadcastReceiver, intentFilter);
        }
    }

    private void unregisterBroadcastReceiver() {
        if (dmcBroadcastReceiver != null) {
            try {
                // The field is cleared only if unregistering succeeds, so a failed attempt leaves
                // it set.
                getActivity().unregisterReceiver(dmcBroadcastReceiver);
                dmcBroadcastReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 回调接口
    public interface DlnaDeviceSelectFragmentLisener {
        /**
         * Called to move from device selection to the media list once a server (and, if needed, a
         * renderer) is chosen.
         */
        abstract void showMediaListFragment();
    }


}
