/*
 * Base screen that puts a left and a right panel, both supplied by subclasses, into a SlidingMenu
 * and sets that menu as the content view. onCreate calls createLeftView and createRightView before
 * the rest of the subclass's onCreate runs, so those methods must not depend on state the subclass
 * sets after super.onCreate. The drawer-button listener is built only at the end of onCreate and
 * toggles between the left panel and the content using the shared isSlided flag.
 */
package com.caldanor.watchtv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 继承了该类将可拥有抽屉菜单的效果 继承此类后：
 * 1、需要添加到左view的成员变量，需要在createLeftView中实例化，并
 * 在该方法中将此成员变量return 2、需要添加到右view的成员变量，需要在createRightView中实例化，并
 * 在该方法中将此成员变量return
 * 
 * isSlided值的意义：
 * 
 * false -> 抽屉没有被打开，此时点击按钮后，左菜单被滑动出来
 * true -> 抽屉是打开的，又按了一下按钮，抽屉被关闭
 * 
 */
public abstract class AbstractSlidingActivity extends FragmentActivity {

	protected View.OnClickListener showLeftViewOnClickLisener = null;// 点击抽屉图标触发此事件

	/**
	 * Static, so the drawer state is shared by all instances of every subclass. A new screen's
	 * drawer starts closed, so onCreate clears it.
	 */
	public static boolean isSlided = false;

	protected SlidingMenu mSlidingMenu;

	// 此函数定义了抽屉，返回值为左边抽屉的布局
	protected abstract ViewGroup createLeftView();

	// 此函数定义了抽屉，返回值为右边抽屉的布局
	protected abstract ViewGroup createRightView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Lets the screen appear over the lock screen and wake the display when it opens.
		winParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
		win.setAttributes(winParams);

		ViewGroup leftViewGroup = createLeftView();
		ViewGroup rightViewGroup = createRightView();

		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.addLeftView(leftViewGroup);
		mSlidingMenu.addRightView(rightViewGroup);
		setContentView(mSlidingMenu);
		isSlided = false;

		// Subclasses must read this field after super.onCreate returns; before that it is null.
		showLeftViewOnClickLisener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isSlided == false) {

					mSlidingMenu.showLeftView(); // 打开左view
					// Also refreshes the backgrounds of the left menu items through a static call
					// on WatchTVMainAbstractActivity.
					WatchTVMainAbstractActivity.setLeftViewItemBg();
					isSlided = true;
				}

				else {
					mSlidingMenu.showContentView();
					isSlided = false;
				}

			}
		};

	}
	public void showContentView() {
		mSlidingMenu.showContentView();
	}
}
