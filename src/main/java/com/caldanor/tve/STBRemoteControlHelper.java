/*
 * Holds the remote-control key codes and forwards a key to STBConnectHelper, which sends it to the
 * box as a /SendKey request.
 */
package com.caldanor.tve;

import android.content.Context;

/**
 * 机顶盒遥控辅助类
 * 
 */
public class STBRemoteControlHelper {
	/**
	 * Each value is passed to sendKeyCodeToStb and sent in decimal, so 0x1c goes out as KEY=28.
	 */
	public static int KEYCODE_ENTER = 0x1c;
	public static int KEYCODE_UP = 0x67;
	public static int KEYCODE_DOWN = 0x6c;
	public static int KEYCODE_LEFT = 0x69;
	public static int KEYCODE_RIGHT = 0x6a;
	public static int KEYCODE_RETURN = 0x0E;
	public static int KEYCODE_PLAY = 0x77;
	public static int KEYCODE_MENU = 0x66;
	public static int KEYCODE_VOLDOWN = 0x7C;
	public static int KEYCODE_VOLUP = 0x7D;
	public static int KEYCODE_REWIND = 0x57;
	public static int KEYCODE_FORWARD = 0x58;
	public static int KEYCODE_PAGEUP = 0x68;
	public static int KEYCODE_PAGEDOWN = 0x6D;
	public static int KEYCODE_NUM1 = 0x02;
	public static int KEYCODE_NUM2 = 0x03;
	public static int KEYCODE_NUM3 = 0x04;
	public static int KEYCODE_NUM4 = 0x05;
	public static int KEYCODE_NUM5 = 0x06;
	public static int KEYCODE_NUM6 = 0x07;
	public static int KEYCODE_NUM7 = 0x08;
	public static int KEYCODE_NUM8 = 0x09;
	public static int KEYCODE_NUM9 = 0x0A;
	public static int KEYCODE_NUM0 = 0x0B;
	public static int KEYCODE_F1 = 0x3B;
	public static int KEYCODE_F2 = 0x3C;
	public static int KEYCODE_F3 = 0x3D;
	public static int KEYCODE_F4 = 0x3E;
	public static int KEYCODE_ASTERISK = 0x37;
	public static int KEYCODE_JING = 0x40;
	public static int KEYCODE_JINGYIN = 0x32;
	public static int KEYCODE_CHANNELUP = 0x43;
	public static int KEYCODE_CHANNELDOWN = 0x0C;
	public static int KEYCODE_ESC = 0x14;

	/**
	 * 发送遥控器键值到STB
	 * 
	 * @param ctx : 应用活动窗口
	 * @param keycode
	 *            : 按键值
	 * 
	 */
	public boolean sendKeyCodeToStb(Context ctx,int keycode) {
		// Also makes ctx the helper's shared context, and returns true whatever the send does.
		STBConnectHelper.getInstance(ctx).sendKeyCodeToStb(ctx, keycode);
		return true;
	}
}
