/*
 * Renders browsed media rows, each a HashMap keyed by Util constants, in one row layout whose
 * parts are shown or hidden by the row's media type. Pictures get a thumbnail, video and audio get
 * a play icon, and audio adds a singer line. A caller-set index highlights one row. Rows whose
 * type is "1" show a child count in brackets, and rows alternate between two grey backgrounds.
 */
package com.dramevik.dlna.dmc.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevik.dlna.R;
import com.dramevik.dlna.dmc.Util;
import com.dramevik.dlna.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader; 
    /**
     * -1 means no row is highlighted; setCurrentSelectIndex changes it, and views reflect it only
     * after the list redraws.
     */
    private int currentSelectIndex = -1;
    
    public MediaListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext(), R.drawable.dlna_dmc_medialist_pic_thumb); 
    }
    
    @Override
	public int getCount() {
    	return data.size();
    }
 
    @Override
	public Object getItem(int position) {
    	return position;
    }
 
    @Override
	public long getItemId(int position) {
    	return position;
    }
   
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null) {
            vi = inflater.inflate(R.layout.dlna_dmr_list_media_row, null);
        }
        
        TextView titleCenter = (TextView)vi.findViewById(R.id.title_center);
        TextView count = (TextView)vi.findViewById(R.id.media_count);
        TextView title = (TextView)vi.findViewById(R.id.title);
        TextView info = (TextView)vi.findViewById(R.id.info);
        // The selected row gets the highlight colour on its front layer; the others are reset to
        // colour 0, fully transparent, which recycled views need.
        if(this.currentSelectIndex == position) {
        	vi.findViewById(R.id.background_color_front).setBackgroundColor(vi.getResources().getColor(R.color.dlna_music_select_bg));
        } else {
        	vi.findViewById(R.id.background_color_front).setBackgroundColor(0);
        }
        ImageView imagePlayIcon=(ImageView)vi.findViewById(R.id.image_playicon);
        
        HashMap<String, String> media = data.get(position);

        // Branches on a substring of the media type, checked in the order image, video, audio, so
        // a type string containing more than one of them takes the first match.
        if(media.get(Util.KEY_MEDIA_TYPE).contains("object.item.imageItem")) {
        	title.setVisibility(View.GONE);
        	titleCenter.setText(media.get(Util.KEY_TITLE));
        	titleCenter.setVisibility(View.VISIBLE);
            LinearLayout thumbLayout = (LinearLayout)vi.findViewById(R.id.thumbnail);
            thumbLayout.setVisibility(View.VISIBLE);
			ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image);
			// Resets to the placeholder before loading, so a recycled view does not keep the
			// previous row's picture.
			thumb_image.setImageResource(R.drawable.dlna_dmc_medialist_pic_thumb);
			imageLoader.DisplayImage(media.get(Util.KEY_THUMB_URL), thumb_image);
			info.setVisibility(View.GONE);
			imagePlayIcon.setVisibility(View.GONE);
        } else if(media.get(Util.KEY_MEDIA_TYPE).contains("object.item.videoItem")) {
        	title.setVisibility(View.GONE);
        	titleCenter.setText(media.get(Util.KEY_TITLE));
        	titleCenter.setVisibility(View.VISIBLE);
        	vi.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        	info.setVisibility(View.GONE);
        	imagePlayIcon.setVisibility(View.VISIBLE);
			imagePlayIcon.setImageResource(R.drawable.dlna_player_icon_small_play);
        } else if(media.get(Util.KEY_MEDIA_TYPE).contains("object.item.audioItem")) {//音频
        	// Audio rows use the two-line layout: the title on top and info as the singer label
        	// string followed by the singer value; the selected row shows a pause icon instead of
        	// play.
        	titleCenter.setVisibility(View.GONE);
        	vi.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        	title.setText(media.get(Util.KEY_TITLE));
        	title.setVisibility(View.VISIBLE);
        	info.setText(activity.getString(R.string.dlan_media_singer)+""+media.get(Util.KEY_MEDIA_SINGER));
        	info.setVisibility(View.VISIBLE);
			imagePlayIcon.setVisibility(View.VISIBLE);
			if(this.currentSelectIndex == position) {
				imagePlayIcon.setImageResource(R.drawable.dlna_player_icon_small_pause);
			} else {
				imagePlayIcon.setImageResource(R.drawable.dlna_player_icon_small_play);
			}
        } else {
        	// Any other media type shows only the centred title, with no icon, thumbnail or info.
        	title.setVisibility(View.GONE);
			titleCenter.setText(media.get(Util.KEY_TITLE));
			titleCenter.setVisibility(View.VISIBLE);
			vi.findViewById(R.id.thumbnail).setVisibility(View.GONE);
			info.setVisibility(View.GONE);
			imagePlayIcon.setVisibility(View.GONE);
        }
        
        // A KEY_TYPE of "1", compared ignoring case, shows the child count in parentheses; for
        // child_count "12" the text is "(12)". Other rows get empty text.
        if(media.get(Util.KEY_TYPE).equalsIgnoreCase("1")) {
        	String countValue = media.get(Util.KEY_CHILD_COUNT);
        	count.setText("("+countValue+")");
			count.setVisibility(View.VISIBLE);
        } else {
        	count.setText("");
        }
        
        Log.d("media", "position = " + position + " " + (position%2 == 0));
        // Alternate row shading: odd positions get #E7E7E7 and even ones #F0F0F0, so position 0
        // takes the lighter #F0F0F0.
        if(position%2 != 0) {
			vi.setBackgroundColor(Color.parseColor("#E7E7E7"));
		} else {
			vi.setBackgroundColor(Color.parseColor("#F0F0F0"));
		}
        
        return vi;
    }
    
    public void setCurrentSelectIndex(int index) {
    	this.currentSelectIndex = index;
    }
    
    /**
     * Returns the highlighted index, or -1 if none has been set.
     */
    public int getCurrentSelectView() {
    	return this.currentSelectIndex;
    }
}
