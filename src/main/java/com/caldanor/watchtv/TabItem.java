/*
 * Holds the values for one tab, all set once in the constructor and exposed only through getters.
 */
package com.caldanor.watchtv;

import android.content.Intent;

/**
 * One tab of CustomTabHostActivity: its title, normal and selected icons and the Intent of the
 * Activity it shows.
 */
public class TabItem {

	private String title;
	private int icon;
	private int iconSelected;
	/** Passed as 0 by every caller; nothing reads it. */
	private int bg;
	private Intent intent;

	/**
	 * Arguments in order: title, normal icon, selected icon, bg, and the Intent of the tab's
	 * content.
	 */
	public TabItem(String title, int icon, int iconSelected, int bg, Intent intent) {
		this.title = title;
		this.icon = icon;
		this.iconSelected = iconSelected;
		this.bg = bg;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * Returns the icon shown while the tab is selected.
	 */
	public int getIconSelected() {
		return iconSelected;
	}

	public Intent getIntent() {
		return intent;
	}
}
