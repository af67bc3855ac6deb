/*
 * A TabActivity base that builds its tab bar from subclass hooks. onCreate calls prepare first,
 * then places getTop's view in the tab_top container. After that it asks for the item count and,
 * for each position, the text, image, tag and content Intent. Subclasses keep their item data
 * however they like, as long as prepare makes it ready before the first hook is read.
 */
package com.caldanor.watchtv;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Tab host screen: a top bar from getTop() above a TabWidget whose tabs (one per item given by the
 * subclass) each show an Activity.
 */
public abstract class CustomTabHostActivity extends TabActivity {

	protected TabHost mTabHost;

	protected TabWidget mTabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to provide tab_top and the TabHost and TabWidget that getTabHost and
		// getTabWidget look up.
		setContentView(R.layout.public_tab_host);
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();
		// prepare fills the subclass's items, which every hook below reads.
		prepare();
		((ViewGroup) findViewById(R.id.tab_top)).addView(getTop(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < getTabItemCount(); i++) {
			// Inflated without a parent, so the item root's layout params are not applied until
			// TabHost adds it.
			View item = getLayoutInflater().inflate(R.layout.public_tab_host_item, null);
			setTabImageView((ImageView) item.findViewById(R.id.tab_item_image), i);
			setTabItemTextView((TextView) item.findViewById(R.id.tab_item_text), i);
			mTabHost.addTab(mTabHost.newTabSpec(getTabItemId(i)).setIndicator(item)
					.setContent(getTabItemIntent(i)));
		}
	}

	/**
	 * Indexes follow the order of addTab, so index i is the tab built for position i.
	 */
	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	protected abstract void prepare();

	protected abstract View getTop();

	protected abstract void setTabItemTextView(TextView txtView, int position);

	protected abstract void setTabImageView(ImageView imageView, int position);

	protected abstract String getTabItemId(int position);

	protected abstract Intent getTabItemIntent(int position);

	protected abstract int getTabItemCount();
}
