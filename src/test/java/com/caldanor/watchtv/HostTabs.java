/*
 * Two Robolectric shadows make tabs behave visibly. OfActivity finds the tab host in the
 * activity's layout. OfTabHost, after the normal addTab bookkeeping, moves each view indicator
 * into the tab widget and links clicks and selection between widget and host. Tabs are indexed in
 * the order they were added, so the widget's children line up with the host's tabs as long as
 * every tab goes through addTab.
 */
package com.caldanor.watchtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Tabs as Android has them, where Robolectric only records them: a TabActivity's tab host is the
 * one in its layout, and each tab's indicator stands in the tab widget, selected with its tab and
 * selecting it when clicked. The tab's activity itself is opened by Host.currentTab. Registered for
 * every test in robolectric.properties.
 */
public class HostTabs {

	@Implements(TabActivity.class)
	public static class OfActivity extends ShadowTabActivity {

		@RealObject
		private TabActivity activity;

		@Implementation
		protected TabHost getTabHost() {
			// A layout without a view of id android.R.id.tabhost falls back to the host the parent
			// shadow keeps.
			TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
			return host != null ? host : super.getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return getTabHost().getTabWidget();
		}
	}

	@Implements(TabHost.class)
	public static class OfTabHost extends ShadowTabHost {

		@RealObject
		private TabHost host;

		@Implementation
		protected void addTab(TabHost.TabSpec spec) {
			super.addTab(spec);
			// A spec given no view as indicator yields null here, and the method stops after the
			// bookkeeping.
			View indicator = shadowOf(spec).getIndicatorAsView();
			TabWidget widget = host.getTabWidget();
			if (indicator == null || widget == null)
				return;
			// A view can have only one parent, so an indicator still attached to the host is
			// detached before it is added to the widget.
			if (indicator.getParent() == host)
				host.removeView(indicator);
			// The index is taken before adding, so the first tab gets 0 and the second 1, matching
			// the host's order; the click listener captures it.
			final int index = widget.getChildCount();
			// Width 0 with weight 1 shares the widget's width equally among the indicators.
			widget.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			indicator.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					host.setCurrentTab(index);
				}
			});
		}

		@Implementation
		protected void setCurrentTab(int index) {
			super.setCurrentTab(index);
			TabWidget widget = host.getTabWidget();
			// The bound check skips the widget when the tab has no indicator there, for example
			// index 2 with only two indicators added.
			if (widget != null && index < widget.getChildCount())
				widget.setCurrentTab(index);
		}
	}
}
