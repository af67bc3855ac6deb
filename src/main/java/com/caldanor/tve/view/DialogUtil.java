/*
 * Builds and shows three kinds of alert dialog from static helpers: a plain message with one OK
 * button, an OK/Cancel choice that turns the "dlan" preference and the media server on or off, and
 * an OK/Cancel prompt whose OK starts automatic connection through STBConnectHelper. Each helper
 * shows its dialog only when it is given an Activity; with null or any other Context it returns
 * without doing anything. The dialogs are not kept, so callers get no handle and no result back,
 * and all effects happen inside the button listeners.
 */
package com.caldanor.tve.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

public class DialogUtil {

	/**
	 * show a simple message dialog with an OK button
	 */
	public static void showDialog(Context ctx, String title, String content) {

		// An alert dialog needs an Activity window to attach to, so any other kind of context is
		// ignored here.
		if (ctx != null && ctx instanceof Activity) {
			AlertDialog mDialog = new AlertDialog.Builder(ctx)
					.setTitle(title)
					.setMessage(content)
					.setPositiveButton(ctx.getString(R.string.public_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).create();

			mDialog.show();
		}

	}

	/**
	 * show the dialog window for dlna setting
	 */
	public static void showDlanSureNo(final Context ctx, String title,
			String content) {

		if (ctx != null && ctx instanceof Activity) {
			AlertDialog mDialog = new AlertDialog.Builder(ctx)
					.setTitle(title)
					.setPositiveButton(ctx.getString(R.string.public_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Reads the current flag first, so the server is started only
									// on a change from off to on; pressing OK while it is already
									// on just closes the dialog.
									boolean isOpenDlan = SharedPreferenceUtil
											.getPreferenceBooleanValueByDefault(
													"dlan", false);
									if (!isOpenDlan) {
										SharedPreferenceUtil
												.setPreferenceBooleanValue(
														"dlan", true);
										MyApplication.getInstance()
												.startDMS();
									}
									dialog.dismiss();

								}
							})
					.setNegativeButton(ctx.getString(R.string.public_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									boolean isOpenDlan = SharedPreferenceUtil
											.getPreferenceBooleanValueByDefault(
													"dlan", false);

									// Mirrors OK: the server is stopped and the flag cleared only
									// if it was on, so Cancel on an off setting just closes the
									// dialog.
									if (isOpenDlan) {
										SharedPreferenceUtil
												.setPreferenceBooleanValue(
														"dlan", false);
										MyApplication.getInstance().stopDMS();
									}

									dialog.dismiss();

								}
							}).create();

			mDialog.show();
		}

	}

	/**
	 * show the dialog window for auto connect for device
	 */
	public static void showAutoConDialog(final Context ctx, String title,
			String content) {

		if (ctx != null && ctx instanceof Activity) {

			// A custom TextView is used instead of setMessage so that the text can be drawn at 20
			// sp and centered.
			TextView message = new TextView(ctx);
			message.setText(content);
			message.setTextSize(20);
			message.setGravity(Gravity.CENTER);

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

			builder.setView(message);

			builder.setTitle(title);

			builder.setPositiveButton(ctx.getString(R.string.public_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only OK starts the connection attempt; Cancel just closes the
							// dialog.
							STBConnectHelper.getInstance(ctx)
									.autoConnectSTB(true);
							dialog.dismiss();
						}
					});

			builder.setNegativeButton(ctx.getString(R.string.public_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.show();

		}

	}

}
