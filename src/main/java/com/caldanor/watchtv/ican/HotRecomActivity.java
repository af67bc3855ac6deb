/*
 * Shows the hot recommendation list full-screen, with a title-bar button that closes the activity.
 * onCreate places a HotRecomFragment, tagged "HOTRECOM", into the fragment_hot_recom container.
 */
package com.caldanor.watchtv.ican;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.caldanor.watchtv.R;

/**
 * 热播推荐页面
 *
 */
public class HotRecomActivity extends FragmentActivity {

    private HotRecomFragment hotRecomFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_recom);
        findViewById(R.id.relativeLayout_title_left_button).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                HotRecomActivity.this.finish();
            }
        });
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction trx = fm.beginTransaction();
        if (hotRecomFragment == null) {
            hotRecomFragment = new HotRecomFragment();
        }

        trx.replace(R.id.fragment_hot_recom, hotRecomFragment, "HOTRECOM");
        // commitAllowingStateLoss doesn't throw when state has already been saved. If that
        // happens, the placement may not survive a restore.
        trx.commitAllowingStateLoss();
    }
}
