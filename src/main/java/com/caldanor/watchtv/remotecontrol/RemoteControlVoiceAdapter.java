/*
 * Feeds a list of spoken phrases to a list view as chat-style bubbles, sizing each bubble by text
 * length and alternating sides by position. setWords replaces the backing list, and getView builds
 * each row from that list.
 */
package com.caldanor.watchtv.remotecontrol;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.watchtv.R;

import java.util.List;

public class RemoteControlVoiceAdapter extends BaseAdapter {
    private List<String> listWords;
    private Activity act;

    public RemoteControlVoiceAdapter(List<String> listWords, Activity act) {
        super();
        this.listWords = listWords;
        this.act = act;
    }

    /**
     * Only swaps the reference; nothing here asks the list view to refresh.
     */
    public void setWords(List<String> listWords) {
        this.listWords = listWords;
    }

    @Override
    public int getCount() {
        return listWords.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the phrase; callers read the text from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(act).inflate(
                R.layout.remote_control_voice_listview_item, null);
        TextView leftV = (TextView) view.findViewById(R.id.tx1);
        TextView rightV = (TextView) view.findViewById(R.id.tx2);
        ImageView imageView = (ImageView) view
                .findViewById(R.id.remote_control_voice_txt_img1);
        RelativeLayout reLeft = (RelativeLayout) view
                .findViewById(R.id.remote_control_voice_left);
        RelativeLayout reRight = (RelativeLayout) view
                .findViewById(R.id.remote_control_voice_right);
        ViewGroup.LayoutParams lp = reLeft.getLayoutParams();
        ViewGroup.LayoutParams lpTextLeft = leftV.getLayoutParams();
        // Phrases over 10 characters get a wrap-content height and the wider width; shorter ones
        // get the fixed height and normal width. Example: a 6-character phrase uses the fixed
        // size, and a 12-character one uses the wider, wrapping size.
        if (listWords.get(position).length() > 10) {
            lpTextLeft.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = (int) act.getResources().getDimension(
                    R.dimen.remote_control_voice_listitem_width_tip);
            lpTextLeft.width = lp.width;
        } else {
            lpTextLeft.height = (int) act.getResources().getDimension(
                    R.dimen.remote_control_voice_listitem_height);
            lp.height = lpTextLeft.height;
            lpTextLeft.width = (int) act.getResources().getDimension(
                    R.dimen.remote_control_voice_listitem_width);
            lp.width = lpTextLeft.width;
        }
        // The left container and its text are resized whichever side the row ends up on.
        reLeft.setLayoutParams(lp);
        reLeft.requestLayout();
        leftV.setLayoutParams(lpTextLeft);
        leftV.requestLayout();
        // Odd positions (1, 3, ...) make the left bubble visible and even positions (0, 2, ...)
        // make the right one visible.
        if (position % 2 == 1) {
            reLeft.bringChildToFront(leftV);
            reLeft.setVisibility(View.VISIBLE);
        } else {
            reRight.bringChildToFront(rightV);
            reRight.setVisibility(View.VISIBLE);
        }
        // Both text views get the phrase, so the row shows it whichever bubble is visible.
        leftV.setText(listWords.get(position));
        rightV.setText(listWords.get(position));
        return view;
    }

}
