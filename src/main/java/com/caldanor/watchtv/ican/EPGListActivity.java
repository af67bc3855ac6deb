/*
 * Shows the program guide for one channel, read from the launching intent's "id" and "name"
 * extras. The title bar shows the name and offers back and a favourite toggle, with favourites
 * stored by channel name through SharedPreferenceUtil. Each resume hands the channel to the
 * EPGFragment in the layout. Each pause stops any STB guide polling held by the shared
 * EpgGetFromSTBFunction.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

/**
 * 展示EPG的页面
 *
 */
@SuppressLint("SimpleDateFormat")
public class EPGListActivity extends FragmentActivity {

    /**
     * Both values come from the intent extras in doArgs, which onCreate calls before initView.
     * channelName is also the key used for favourites.
     */
    private String channelId;
    private String channelName;
    private View backButtonView;
    private View rightButtonView;
    private View favChannelView;
    private TextView channelNameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_list);
        doArgs();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout must declare an EPGFragment under fragment_epg_list for this cast to hold.
        // The channel is passed again on every resume, not only the first.
        EPGFragment epgFragment = (EPGFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_epg_list);
        epgFragment.setChannelInfo(channelId, channelName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    // 获取EPG所需的数据
    private void doArgs() {
        // Expects the intent to carry extras. A missing "id" or "name" key leaves that field null.
        Bundle bundle = getIntent().getExtras();
        channelId = bundle.getString("id");
        channelName = bundle.getString("name");
    }

    /**
     * 初始化界面信息及初始数据
     */
    private void initView() {
        rightButtonView = findViewById(R.id.relativeLayout_title_right_button);
        favChannelView = findViewById(R.id.imageButton_right_normal);
        rightButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                handlerCollect();

            }
        });
        // The icon starts in the state that matches whether this channel name is already a stored
        // favourite.
        if (SharedPreferenceUtil.isHasFavChannel(channelName)) {
            favChannelView.setBackgroundResource(R.drawable.epg_list_collect_selector);
        } else {
            favChannelView.setBackgroundResource(R.drawable.epg_list_collect_normal);
        }

        backButtonView = findViewById(R.id.relativeLayout_title_left_button);
        backButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EPGListActivity.this.finish();
            }
        });
        channelNameTextView = (TextView) findViewById(R.id.textView_channel_name);
        channelNameTextView.setText(channelName);
    }

    @Override
    protected void onPause() {
        // Stops the singleton's timer and broadcast receiver before the screen leaves the
        // foreground. If no request is running, the end call only removes callbacks.
        EpgGetFromSTBFunction.getInstance(this).endGetEPGFromSTB();
        super.onPause();
    }

    private void handlerCollect() {
        // Toggles the favourite: the icon is switched first, then the stored favourite is removed
        // or added under the channel name.
        if (SharedPreferenceUtil.isHasFavChannel(channelName)) {
            favChannelView.setBackgroundResource(R.drawable.epg_list_collect_normal);
            SharedPreferenceUtil.deleteFavChannel(channelName);
        } else {
            favChannelView.setBackgroundResource(R.drawable.epg_list_collect_selector);
            SharedPreferenceUtil.addFavChannel(channelName);
        }
    }




}
