/*
 * Shows a dialog for editing the server URL prefix, starting from Constant.getServer_url_header().
 * OK normalizes the entry and writes it both to Constant.server_url_header and to the "watchtv"
 * preferences. Cancel closes the dialog. The neutral button stores a fixed prefix under the same
 * preference key.
 */
package com.caldanor.watchtv.personality;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.Constant;

public class DataServerUtil {
	public static void setDataServer(final Context ctx){
		final EditText urlHeaderEditText = new EditText(ctx);
		if ((urlHeaderEditText.getParent())!= null) {
			((ViewGroup) urlHeaderEditText.getParent()).removeAllViews();
		}
		urlHeaderEditText.setText(Constant.getServer_url_header());
		
		new AlertDialog.Builder(ctx)
		.setTitle(ctx.getString(R.string.settings_portal_tip1))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(urlHeaderEditText)
		.setPositiveButton(ctx.getString(R.string.public_ok), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//判断是否没有输入
				String urlHeaderStr = urlHeaderEditText.getText().toString();
				// An empty entry only shows a hint toast, and nothing is stored.
				if(urlHeaderStr != null && urlHeaderStr.length()>0){
					// Every request appends "AppInterface/..." to the prefix, so it must end with "/".
					if(!urlHeaderStr.endsWith("/")){
						// For example, an entry ending in "itv" becomes "itv/". One that already
						// ends in "/" is kept as is, so the slash is never doubled.
						urlHeaderStr = urlHeaderStr + "/";
					}
					//修改全局变量Constant里的服务器地址
					Constant.server_url_header = urlHeaderStr;
					//修改sharepreference中的服务器地址
					SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("watchtv",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					// This key is the same one the neutral button writes, so both buttons set the
					// same stored value.
					editor.putString("server_url_header_preference_key", urlHeaderStr);
					// commit() writes synchronously, so the toast follows a finished write; its
					// boolean result is not checked here.
					editor.commit();
					Toast.makeText(ctx, ctx.getString(R.string.settings_portal_success), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ctx, ctx.getString(R.string.settings_portal_tip_null), Toast.LENGTH_SHORT).show();
				}
			}
		})
		.setNegativeButton(ctx.getString(R.string.public_cancel), null)
		.setNeutralButton(ctx.getString(R.string.settings_portal_button_neutral), 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("watchtv",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("server_url_header_preference_key", "http://media.portal.example/itvapp/");
				// Here the toast appears only when commit() reports success.
				if(editor.commit())
					Toast.makeText(ctx, ctx.getString(R.string.settings_portal_success), Toast.LENGTH_SHORT).show();
			}
		})
		.show();
	}

}
