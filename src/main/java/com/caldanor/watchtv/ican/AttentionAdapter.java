/*
 * Binds rows of the followed-programs cursor into grid items with a poster, title, score text and
 * a selection checkbox, in either NORMAL or DELETE mode. Every view from newView is kept in
 * mChildrens, so mode changes and select-all can update the checkboxes of rows already inflated.
 * newView attaches the listener set by the activity to each checkbox. bindView fills the row and
 * tags the checkbox with the program id. The set of selected ids is handed to the activity as the
 * live set and is cleared whenever the mode goes back to NORMAL.
 */
package com.caldanor.watchtv.ican;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.ImageLoader;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AttentionAdapter extends CursorAdapter {
	enum STATE {NORMAL, DELETE}
	
	private STATE mState = STATE.NORMAL;
	/**
	 * Every view returned by newView, in creation order; updateState and setSelectedAll walk this
	 * list.
	 */
	private List<View> mChildrens = new LinkedList<View>();
	private ImageLoader imgLoader = null;
	/**
	 * Program ids from column 1. Being a set, adding an id twice (manual check followed by
	 * select-all) still counts once.
	 */
	private Set<String> mSelectedItems = new HashSet<String>();
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	
	public AttentionAdapter(Context context, Cursor cursor) {
		// Automatic requery is off; the list refreshes only when the activity calls requery
		// itself.
		super(context, cursor, false);
		imgLoader = new ImageLoader(context);
		imgLoader.defaultImageId = R.drawable.default_background_portrait;
	}

	/**
	 * Returns the live set, not a copy, so the caller sees later changes, including the clear in
	 * updateState.
	 */
	public Set<String> getSelectedItems() {
		return mSelectedItems;
	}
	
	@Override
	public long getItemId(int position) {
		// Uses the list position as the item id.
		return position;
	}
	
	public void setState(STATE state) {
		mState = state;
		updateState();
	}
	
	public STATE getState() {
		return mState;
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		mOnCheckedChangeListener = onCheckedChangeListener;
	}
	
	public void addSelectedItem(String pid) {
		mSelectedItems.add(pid);
	}
	
	public void removeSelectedItem(String pid) {
		mSelectedItems.remove(pid);
	}
	
	private void updateState() {
		// INVISIBLE is only a starting value; both enum cases overwrite it.
		int visiblity = View.INVISIBLE;
		switch(mState) {
		case NORMAL:
			visiblity = View.GONE;
			mSelectedItems.clear();
			break;
		case DELETE:
			visiblity = View.VISIBLE;
			break;
		}
		
		for(View view : mChildrens) {
			View pauze = view.findViewById(R.id.attention_item_select_pauze);
			CheckBox checkbox = (CheckBox)view.findViewById(R.id.attention_item_checkbox);
			pauze.setVisibility(visiblity);
			checkbox.setVisibility(visiblity);
			if (visiblity == View.GONE) {
				// Unchecks happen after mState is already NORMAL, so the activity's listener does
				// not treat them as deselections.
				checkbox.setChecked(false);
			}
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View view = inflate.inflate(R.layout.attention_program_item, parent, false);
		CheckBox checkbox = (CheckBox)view.findViewById(R.id.attention_item_checkbox);
		// The listener must be set with setOnCheckedChangeListener before rows are inflated; a row
		// inflated earlier keeps a null listener.
		checkbox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// A row inflated while in delete mode shows its box like the rows already there.
		int visiblity = mState == STATE.DELETE ? View.VISIBLE : View.GONE;
		view.findViewById(R.id.attention_item_select_pauze).setVisibility(visiblity);
		checkbox.setVisibility(visiblity);
		mChildrens.add(view);
		return view;
	}
	
	public void setSelectedAll() {
		Cursor cursor = this.getCursor();
		// Saves the position so the scan leaves the cursor where it was for other readers.
		int backup = cursor.getPosition();
		// On an empty cursor moveToFirst is false and nothing is added.
		if (cursor.moveToFirst()) {
			do {
				addSelectedItem(cursor.getString(1));
			} while(cursor.moveToNext());
		}
		cursor.moveToPosition(backup);
		
		for(View view : mChildrens) {
			CheckBox checkbox = (CheckBox)view.findViewById(R.id.attention_item_checkbox);
			// Each setChecked(true) fires the listener in DELETE mode, which re-adds the id (no
			// change to the set) and refreshes the count.
			checkbox.setChecked(true);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CheckBox checkbox = (CheckBox)view.findViewById(R.id.attention_item_checkbox);
		Object tag = checkbox.getTag();
		// columns: 1 = program id, 2 = name, 3 = poster, 4 = score
		if (tag == null || ! ((String)tag).equals(cursor.getString(1))) {
			ImageView poster = (ImageView)view.findViewById(R.id.attention_item_img);
			TextView title = (TextView)view.findViewById(R.id.attention_item_title);
			TextView code = (TextView)view.findViewById(R.id.attention_item_code);
			title.setText(cursor.getString(2));
			code.setText(cursor.getString(4));
			imgLoader.displayImage(cursor.getString(3), poster);
			checkbox.setTag(cursor.getString(1));
			// In NORMAL mode the box is hidden, so its checked state is left alone.
			if (mState == STATE.DELETE) {
				if (mSelectedItems.contains(cursor.getString(1))) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}
	
	public void close() {
		Cursor cursor = getCursor();
		if (cursor != null) cursor.close();
	}

}
