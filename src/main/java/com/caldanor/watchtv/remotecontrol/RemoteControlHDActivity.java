/*
 * Hosts the remote-control fragment and drives its three input modes (traditional, simple and
 * voice) from a row of tab views and two title buttons. initView wires one shared click listener
 * to all five views, and setType restyles the tabs, shows or hides the title buttons and passes
 * the chosen mode to the fragment. The voice tab needs a connected set-top box and is locked for a
 * short cooldown after each use by a Handler and Runnable that share the isAllowVoiceClick flag.
 * The Back key needs two presses within two seconds to close the activity.
 */
package com.caldanor.watchtv.remotecontrol;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.ican.UserActionCollection;

public class RemoteControlHDActivity extends FragmentActivity {
    View.OnClickListener buttonOclickListener;
    RemoteControlFragment remoteControlFragment;
    STBConnectHelper stbConnectHelper;
    private View moreButtonView, touchTipButton;
    private TextView typeSelectTraditionView, typeSelectSimpleView,
            typeSelectVoiceView;
    private Handler voiceHandler;
    private Runnable voiceRunnable;
    /**
     * Cooldown in milliseconds, 1000, before the voice tab accepts another tap.
     */
    private int voiceOffTim = 1 * 1000;
    /**
     * Gate for the voice tab: cleared when voice mode starts and set again by voiceRunnable after
     * voiceOffTim.
     */
    private boolean isAllowVoiceClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);
        // The helper is fetched before initView because the voice-tab branch of the click listener
        // asks it for the connection state.
        stbConnectHelper = STBConnectHelper.getInstance(this);
        initView();
        // setType needs the views found in initView, so it must run after it.
        setType(RemoteControlFragment.TYPE_SIMPLE);
    }

    /**
     * Time of the last Back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    /**
     * 重写kyeDown方法，监听back，退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double-press exit: a press more than 2000 ms after exitTime shows the toast and records
        // the time, and a press within that window records the logout and finishes. Example:
        // presses at t=0 and t=1500 ms close the activity; a second press at t=2500 ms only shows
        // the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.public_exit_tip), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                UserActionCollection.recordLoginOrLogout("0");
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including right after onCreate, so the activity always comes back
        // in simple mode whatever mode was active before.
        setType(RemoteControlFragment.TYPE_SIMPLE);
        super.onResume();
    }

    private void initView() {
        FragmentManager fm = getSupportFragmentManager();
        // The Handler is bound to the main thread's looper, so voiceRunnable resets the flag on
        // the UI thread.
        voiceHandler = new Handler();
        voiceRunnable = new Runnable() {
            @Override
            public void run() {
                isAllowVoiceClick = true;
            }
        };
        // The fragment is declared in the layout, so it is looked up by id rather than added in
        // code.
        remoteControlFragment = (RemoteControlFragment) fm.findFragmentById(R.id.fragment_remote_control);
        buttonOclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.relativeLayout_title_button_more:
                        // Each title button and the traditional and simple tabs stop any speech
                        // and end voice mode before acting.
                        remoteControlFragment.stopSpeak();
                        remoteControlFragment.setYuYingOver();
                        if (remoteControlFragment != null) {
                            remoteControlFragment.showHideExtraButtons(true);
                        }
                        break;
                    case R.id.relativeLayout_title_button_tip:
                        remoteControlFragment.stopSpeak();
                        remoteControlFragment.setYuYingOver();
                        if (remoteControlFragment != null) {
                            remoteControlFragment.showHideTouchTip(true);
                        }
                        break;
                    case R.id.remote_control_type_select_left:
                        remoteControlFragment.stopSpeak();
                        remoteControlFragment.setYuYingOver();
                        setType(RemoteControlFragment.TYPE_TRADITION);
                        break;
                    case R.id.remote_control_type_select_middle:
                        remoteControlFragment.stopSpeak();
                        remoteControlFragment.setYuYingOver();
                        setType(RemoteControlFragment.TYPE_SIMPLE);
                        break;
                    case R.id.remote_control_type_select_right:
                        // Without a connection the fragment only shows a connect prompt, and the
                        // cooldown is not touched.
                        if (!stbConnectHelper.isConnected()) {
                            remoteControlFragment.tipConnect();
                            break;
                        }
                        if (remoteControlFragment != null && isAllowVoiceClick) {
                            try {
                                // Drops any pending reset before a new cooldown is scheduled, so
                                // only one reset is ever queued. Example: a tap at t=0 locks the
                                // tab until t=1000 ms; a tap at t=500 ms is ignored, and a tap at
                                // t=1200 ms is accepted and locks the tab until t=2200 ms.
                                voiceHandler.removeCallbacks(voiceRunnable);
                            } catch (Exception | Error e) {
                            }
                            // The tab is restyled before voice input starts, and the flag is
                            // cleared only after that.
                            setType(RemoteControlFragment.TYPE_VOICE);
                            remoteControlFragment.yuyinKongzhi();
                            isAllowVoiceClick = false;
                            voiceHandler.postDelayed(voiceRunnable, voiceOffTim);
                        }
                        break;
                }

            }
        };
        touchTipButton = findViewById(R.id.relativeLayout_title_button_tip);
        touchTipButton.setOnClickListener(buttonOclickListener);
        moreButtonView = findViewById(R.id.relativeLayout_title_button_more);
        moreButtonView.setOnClickListener(buttonOclickListener);

        typeSelectTraditionView = (TextView) findViewById(R.id.remote_control_type_select_left);
        typeSelectSimpleView = (TextView) findViewById(R.id.remote_control_type_select_middle);
        typeSelectVoiceView = (TextView) findViewById(R.id.remote_control_type_select_right);

        typeSelectVoiceView.setOnClickListener(buttonOclickListener);
        typeSelectTraditionView.setOnClickListener(buttonOclickListener);
        typeSelectSimpleView.setOnClickListener(buttonOclickListener);


    }

    private void setType(int type) {
        // Both sizes are resolved to pixels, so they are applied with COMPLEX_UNIT_PX to avoid
        // scaling them a second time.
        int textSize = this.getResources().getDimensionPixelSize(R.dimen.remote_control_type_textsize);
        int textSizeFocus = this.getResources().getDimensionPixelSize(R.dimen.remote_control_type_select_textsize);

        // Each tab first gets the normal text size and a non-selected background; the branch below
        // then enlarges and highlights the chosen tab.
        typeSelectTraditionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        typeSelectTraditionView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_left);

        typeSelectSimpleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        typeSelectVoiceView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_left);

        typeSelectVoiceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        typeSelectSimpleView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_right);
        // The title buttons stay visible only in simple mode. An unknown type leaves every tab
        // non-selected but is still passed on to the fragment.
        if (type == RemoteControlFragment.TYPE_SIMPLE) {
            typeSelectSimpleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFocus);
            typeSelectSimpleView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_right_select);
            touchTipButton.setVisibility(View.VISIBLE);
            moreButtonView.setVisibility(View.VISIBLE);
        } else if (type == RemoteControlFragment.TYPE_TRADITION) {
            typeSelectTraditionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFocus);
            typeSelectTraditionView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_left_select);
            touchTipButton.setVisibility(View.GONE);
            moreButtonView.setVisibility(View.GONE);
        } else if (type == RemoteControlFragment.TYPE_VOICE) {
            typeSelectVoiceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFocus);
            typeSelectVoiceView.setBackgroundResource(R.drawable.remotecontrol_button_type_select_right_select);
            touchTipButton.setVisibility(View.GONE);
            moreButtonView.setVisibility(View.GONE);
        }

        if (remoteControlFragment != null) {
            remoteControlFragment.setTypeButtonView(type);
        }

    }

}
