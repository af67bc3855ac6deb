/*
 * Binds a list of device rows, each a HashMap keyed by Util constants, to an adapter view. Every
 * row shows a title, an image loaded from the row's thumbnail URL and an add-on background marking
 * the current device. The constructor picks the loader's fallback icon from the device type.
 * getView remembers the marked row's view, which callers read or replace through the select-view
 * accessors.
 */
package com.dramevik.dlna.dmc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.dlna.R;
import com.dramevik.dlna.dmc.Util;
import com.dramevik.dlna.util.DLNAHelper;
import com.dramevik.dlna.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalDeviceAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so every adapter instance shares one inflater, and each constructor call replaces it
     * with one from its own activity.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader; 
    private View currentSelectView = null;
    private int type;
    /**
     * The list is kept by reference, so changes to it appear once the caller notifies the adapter.
     */
    public HorizontalDeviceAdapter(Activity a, ArrayList<HashMap<String, String>> d, int type) {
        this.activity = a;
        this.data = d;
        this.type = type;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        int defaultImageId;
        // DLNAHelper.DEVICE_TYPE_SERVER selects the server icon. Any other value selects the
        // player icon.
        if(this.type == DLNAHelper.DEVICE_TYPE_SERVER) {
        	defaultImageId = R.drawable.dlna_devicelist_server_icon;
        } else {
        	defaultImageId = R.drawable.dlna_devicelist_plaer_icon;
        }
        imageLoader=new ImageLoader(activity.getApplicationContext(), defaultImageId);
        
    }
        
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map; callers wanting the data must index their
        // own list.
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
        	// Inflated only when no recycled view is offered; a reused view keeps any state the
        	// lines below don't set again.
        	vi = inflater.inflate(R.layout.dlna_dmc_horizontal_device_list_row, null);
        }

        TextView title = (TextView)vi.findViewById(R.id.title);
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.image);
        ImageView image_addon = (ImageView)vi.findViewById(R.id.image_addon);

        HashMap<String, String> device = data.get(position);

        title.setText(device.get(Util.KEY_TITLE));
        imageLoader.DisplayImage(device.get(Util.KEY_THUMB_URL), thumb_image);
        
        // The match ignores case. currentSelectView ends up as the last row drawn with "true"; other
        // rows get the plain background back, which a recycled row may have lost.
        String imgAddon = device.get(Util.KEY_IS_CURRENT);
        if(imgAddon!=null && imgAddon.equalsIgnoreCase("true")) {
        	image_addon.setBackgroundResource(R.drawable.dlna_devicelist_selected_item_bg);
        	currentSelectView = vi;
        } else {
        	image_addon.setBackgroundResource(R.drawable.dlna_devicelist_item_bg);
        }
        return vi;
    }
    
    public void setCurrentSelectView(View view) {
    	this.currentSelectView = view;
    }
    
    public View getCurrentSelectView() {
    	return this.currentSelectView;
    }
}
