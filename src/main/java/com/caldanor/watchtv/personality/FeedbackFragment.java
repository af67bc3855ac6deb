/*
 * Sends user feedback to the server. onAttach keeps the activity, and onActivityCreated builds a
 * main-thread Handler and wires the activity's right title button to sendInfo(). sendInfo checks
 * the text, then posts a JSON body on a new thread. The thread reports back through the handler
 * with what 0 for failure or 1 for success, and success clears the detail field. onPause hides the
 * soft keyboard.
 */
package com.caldanor.watchtv.personality;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.UserInfoUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {

	/**
	 * Set in onAttach. Every view lookup and toast goes through it, so it must be set before
	 * onActivityCreated.
	 */
	private Activity activity;
	private Button sendButton;
	private EditText detailEditText;
	private EditText emailEditText;
	private Handler handler;
	@Override
	public void onPause() {
		super.onPause();
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
			// getCurrentFocus returns null when nothing has focus, and the catch absorbs the
			// resulting exception.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personality_fragment_feedback, container, false);
		
		return view;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = activity;
	}
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Created in onActivityCreated on the main thread, so handleMessage runs there and can
		// show toasts and edit views for results posted from the worker thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0: //发送失败
					Toast.makeText(activity, activity.getString(R.string.setting_feed_send_fail), Toast.LENGTH_SHORT).show();
					break;
				case 1://发送成功
					Toast.makeText(activity, activity.getString(R.string.setting_feed_send_success), Toast.LENGTH_SHORT).show();
					detailEditText.setText("");
					break;
				}
			}
			
		};
		// The send button is in the activity's layout, not the fragment's view, so it is found
		// through activity.
		sendButton = (Button) activity.findViewById(R.id.imageButton_right);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendInfo();
			}
		});
	}
	
	private boolean sendInfo(){
		//获得Url
		final String url = Constant.getServer_url_header()+"AppInterface/insertSuggest.ashx";
		
		//获得要发送的数据
		detailEditText = (EditText) activity.findViewById(R.id.feedback_info);
		emailEditText = (EditText) activity.findViewById(R.id.feedback_email);
		//判断是否没有输入信息
		if(detailEditText.getText().toString().equals("")){
			Toast.makeText(activity, activity.getString(R.string.setting_feed_tip_input), Toast.LENGTH_SHORT).show();
			return false;
		}

		
		new Thread(){
			public void run() {
				
				super.run();
				// The worker reads the EditText contents itself, after the click has returned.
				HttpPost httpPost = new HttpPost(url);
				
				JSONObject json;
				try {
					json = new JSONObject();
					json.put("suggestion",detailEditText.getText().toString());
					json.put("mail",emailEditText.getText().toString());
					json.put("mac",UserInfoUtil.getLocalMacAddress());
					json.put("userName",UserInfoUtil.getUserName());
					
					Log.i("FeedbackFragment","json = "+json.toString());
					
					// getBytes() with no argument uses the platform default charset.
					ByteArrayEntity byteEntity = new ByteArrayEntity(json.toString().getBytes());
					
					httpPost.setEntity(byteEntity);
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					//发送POST数据
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// The body is read and discarded. Only a 200 answer counts as success.
					EntityUtils.toString(httpResponse.getEntity());
					// For example, a 500 answer posts 0 and shows the failure toast, just as an
					// exception does.
					handler.sendEmptyMessage(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? 1 : 0);
				} catch (JSONException e1) {
					handler.sendEmptyMessage(0);
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					handler.sendEmptyMessage(0);
					e1.printStackTrace();
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
				
			};
		}.start();
		
		
		// true only means the request was started, and the click listener ignores it. The result
		// arrives later through the handler.
		return true;
	}
	
}
