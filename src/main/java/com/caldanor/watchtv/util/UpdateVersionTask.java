/*
 * Checks for a newer app version and offers to download it. doInBackground fetches a JSON
 * description from the URL in params[0] and returns the intro, version name and download URL.
 * onPostExecute then either reports that nothing is new, or shows a dialog and registers a
 * receiver for finished downloads. Choosing to update queues the APK with DownloadManager; when a
 * download completes, the receiver unregisters itself and opens the installer. The manager and
 * receiver fields are shared between these callbacks.
 */
package com.caldanor.watchtv.util;

import android.annotation.TargetApi;
import android.app.AlertDialog.Builder;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.caldanor.watchtv.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateVersionTask extends AsyncTask<String, Integer, String[]> {

    private Context context;
    private DownloadManager manager;
    /**
     * Callers pass one of these as START_FROM. Toasts are shown only for START_FROM_PERSONALITY,
     * so a check from the welcome flow stays silent when there is no update.
     */
    public final int START_FROM_WELCOME = 1;
    public final int START_FROM_PERSONALITY = 2;
    private int START_FROM;

    public UpdateVersionTask(Context context, int START_FROM) {
        this.context = context;
        this.START_FROM = START_FROM;
    }

    @Override
    protected String[] doInBackground(String... params) {

        // The slots hold the intro, version name and URL. Any failure in fetching or parsing is
        // swallowed and leaves the unfilled slots null.
        String[] strings = new String[3];
        String result = CustomHttpClient.httpGet(params[0]);

        try {
            JSONTokener jsonParser = new JSONTokener(result);

            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

            strings[0] = jsonObject.getString("versionIntro");
            strings[1] = jsonObject.getString("versionName");
            strings[2] = jsonObject.getString("versionUrl");

        } catch (Exception e) {
            e.toString();
        }

        return strings;
    }

    @Override
    protected void onPostExecute(final String[] result) {
        super.onPostExecute(result);
        try {

            // A version name of "0" means no update. A null name from a failed fetch makes equals
            // throw, and the catch turns that into the no-new-version toast.
            if (result[1].equals("0")) {
                if(START_FROM==START_FROM_PERSONALITY){
                Toast.makeText(
                        context,
                        context.getResources().getString(R.string.update_latest),
                        Toast.LENGTH_SHORT).show();
                }
                return;
            }
        } catch (Exception e) {        	
        	if(START_FROM==START_FROM_PERSONALITY){
            Toast.makeText(context,
                    context.getResources().getString(R.string.update_no_new),
                    Toast.LENGTH_SHORT).show();
        	}
            return;
        }

        dialog(result);
        // The receiver is registered as soon as the dialog shows, before the user chooses; the
        // later button unregisters it.
        initBroadCastReceiver();
    }

    protected void dialog(final String[] result) {
        Builder builder = new Builder(context);
        builder.setMessage(result[0]);
        builder.setTitle(context.getResources().getString(
                R.string.update_new_version));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(context.getResources().getString(
                R.string.update_update_now),
                new android.content.DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        try {
                            // manager is kept in a field because the receiver later needs it to
                            // resolve the downloaded file.
                            manager = (DownloadManager) context
                                    .getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request down = new DownloadManager.Request(
                                    Uri.parse(result[2]));

                            down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                                    | DownloadManager.Request.NETWORK_WIFI);
                            down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                            down.setTitle("iCan_" + result[1] + ".apk");
                            // The file is saved to the app's external Downloads folder under a
                            // fixed name, while the notification title carries the version name.
                            down.setDestinationInExternalFilesDir(context,
                                    Environment.DIRECTORY_DOWNLOADS, "iCan.apk");
                            manager.enqueue(down);
                        } catch (final Exception e) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(result[2]);
                            intent.setData(content_url);
                            context.startActivity(intent);
                        } catch (final Error e) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(result[2]);
                            intent.setData(content_url);
                            context.startActivity(intent);
                        }


                    }
                });
        builder.setNegativeButton(context.getResources().getString(
                R.string.update_update_later),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseBroadCastReveiver();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private DownloadCompleteReceiver receiver;

    /**
     * The null check makes repeated calls register only once; releaseBroadCastReveiver clears the
     * field so the receiver can be registered again.
     */
    private void initBroadCastReceiver() {
        if (receiver == null) {
            receiver = new DownloadCompleteReceiver();
            context.registerReceiver(receiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    private void releaseBroadCastReveiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

                // Unregisters first, so this receiver handles only one completion.
                releaseBroadCastReveiver();
                try {
                    // The id defaults to -1 when the broadcast carries none. The installer intent
                    // needs FLAG_ACTIVITY_NEW_TASK because the context here may not be an
                    // activity, and any failure is ignored silently.
                    long downId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setAction(Intent.ACTION_VIEW);
                    i.setDataAndType(manager.getUriForDownloadedFile(downId),
                            "application/vnd.android.package-archive");
                    context.startActivity(i);
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.update_download_success),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }

    }

}
