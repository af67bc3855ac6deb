/*
 * A modal text-input dialog whose showDialog blocks its caller until the user closes it, then
 * returns 1 for OK or 0 for Cancel. showDialog runs a nested message loop. Closing the dialog
 * makes onStop post a message whose handler throws, and catching that exception ends the loop. OK
 * closes the dialog only for non-empty text that passes the type rule, after which the typed text
 * can be read with getinputValue.
 */
package com.caldanor.tve.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.caldanor.tve.IpUtil;
import com.caldanor.watchtv.R;

public class InputDialog extends AlertDialog {
	
	private static View dialogView;
	private EditText promptLbl;
	private Handler mHandler;
	private  String inputValue;
	private String mTitle;
	private int OK = 1;
	private int CANCLE = 0;
	private int dialogResult;
	private Context ctx;
	private String mType;

	public InputDialog(Context context, String title,String type) {
		super(context);
		this.ctx = context;
		this.mTitle = title;
		/* 调用onCreate(Context) */
		onCreate(ctx);
		this.mType = type;
		
	}

	public int getDialogResult() {
		return this.dialogResult;
	}

	public void setDialogResult(int dialogResult) {
		this.dialogResult = dialogResult;
	}


	/* 在这个函数中加入每个对话框的点击事件和入口函数 */
	public void onCreate(Context context) {

		if (ctx != null && ctx instanceof Activity) {
			dialogView = LayoutInflater.from(context).inflate(
					R.layout.custom_input_dialog, null);
			promptLbl = (EditText) dialogView
					.findViewById(R.id.input);

			this.setView(dialogView, 0, 0, 0, 0);
			this.setTitle(mTitle);
			dialogView.findViewById(R.id.cancelBtn).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							endDialog(CANCLE);
						}
					});
			/* 处理OK的事件,把用户选中的数据返回 */
			dialogView.findViewById(R.id.okBtn).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							inputValue = promptLbl.getText().toString();
							promptLbl.clearFocus();
							if(!inputValue.equals("")){
								// && binds tighter than ||, so type "ip" accepts any non-empty
								// text, "verfiCode" also needs IpUtil.checkverfiCode to pass, and
								// any other type never closes on OK.
								if("ip".equals(mType)||"verfiCode".equals(mType)&&IpUtil.checkverfiCode(inputValue)){
									endDialog(OK);
								}
							}
							
						}
					});
		}

	}

	/* 关闭对话框并记录结果 */
	public void endDialog(int result) {
		dismiss();
		// The message posted from onStop is handled only after this click callback returns, so the
		// result set here is in place when showDialog reads it.
		setDialogResult(result);
	}

	/**
	 * Function:主线程退出的触发事件
	 */
	protected void onStop() {
		super.onStop();
		setView(null);
		mHandler.sendMessage(mHandler.obtainMessage());
	}

	/* 这是当A窗口弹出时，屏幕锁住，不能点击B窗口，在没关闭A窗口前只能点击A窗口的内容。 */
	@SuppressLint("HandlerLeak")
	public int showDialog() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				throw new RuntimeException();
			}
		};
		super.show();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		try {
			Looper.getMainLooper();
			// Blocks here, dispatching events, until the handler's exception unwinds out of the
			// loop.
			Looper.loop();
		} catch (RuntimeException e) {
		}
		return this.dialogResult;
	}

	public String getinputValue() {
		return inputValue;
	}

	public void setinputValue(String inputValue) {
		this.inputValue = inputValue;
	}

	public int getOK() {
		return OK;
	}

}
