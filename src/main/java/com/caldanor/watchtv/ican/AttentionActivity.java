/*
 * Shows the followed programs from the program table in a grid, opens a detail screen when a row
 * is tapped, and offers a delete mode that unfollows the chosen programs. onCreate opens one
 * writable database that stays open until onDestroy, builds the adapter over the followed-programs
 * cursor and wires the title and bottom-bar buttons in initListener. The adapter owns the
 * NORMAL/DELETE state and the set of selected ids. The activity switches the title button and the
 * button bar between the two modes and keeps mDeleteCount equal to the selection size so the
 * delete label can show it. The cursor is requeried on resume and after a delete so rows no longer
 * followed drop out.
 */
package com.caldanor.watchtv.ican;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.util.DB;

import java.util.Set;

public class AttentionActivity extends Activity {
	private AttentionAdapter mAdapter = null;
	private SQLiteDatabase db;
	/**
	 * Mirrors the size of the adapter's selection set; zero means the delete label carries no
	 * count.
	 */
	private int mDeleteCount = 0;
	@Override
	protected void onResume() {
		super.onResume();
		// Requeries so changes made to the program table while this screen was away show up;
		// queryFollowed only returns rows with follow = 'true'.
		Cursor c = mAdapter.getCursor();
		if (c != null) c.requery();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		DB dbHelper = new DB(this);
		// Writable because unFollow updates rows through this handle; it is closed in onDestroy
		// after the adapter's cursor.
		db = dbHelper.getWritableDatabase();
		final Cursor data = AttentionManager.queryFollowed(db);
		mAdapter = new AttentionAdapter(this, data);
		GridView grid = (GridView)findViewById(R.id.attention_list);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Moves the cursor captured in onCreate to the tapped position, then reads column
				// 1 as the program id and column 2 as the name.
				data.moveToPosition(arg2);
				Intent intent = new Intent(AttentionActivity.this, ProgramDetailActivity.class);
				String programID = data.getString(1);
				String programName = data.getString(2);
				intent.putExtra("programID", programID);
				intent.putExtra("programName", programName);
				// A null or empty program id means the tap is ignored and no screen is opened.
				if (programID != null && programID.length() > 0) {
					startActivity(intent);
				}
			}
		});
		
		initListener();
		// Checked only once, at creation, so the empty tip reflects the row count at that moment.
		if (data != null) {
			if (data.getCount() <= 0) {
				findViewById(R.id.relativelayout_none_tip).setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initListener() {
		findViewById(R.id.relativeLayout_title_left_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.relativeLayout_title_right_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delete mode is entered only when at least one followed program is listed.
				if (mAdapter.getCursor().getCount() > 0) {
					mAdapter.setState(AttentionAdapter.STATE.DELETE);
					toDeleteState();
				}
			}
		});
		
		findViewById(R.id.attention_btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAdapter.setState(AttentionAdapter.STATE.NORMAL);
				toNormalState();
			}
		});
		
		findViewById(R.id.attention_btn_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Set<String> selectedSet = mAdapter.getSelectedItems();
				// Must be read before setState(NORMAL), because getSelectedItems returns the
				// adapter's live set and switching to NORMAL clears it.
				boolean delete = selectedSet.size() > 0 ? true : false;
				for(String pid : selectedSet) {
					AttentionManager.unFollow(db, pid);
				}
				// Switching back clears the selection and unchecks every row; the unchecks fire
				// the listener, but it ignores them because the state is already NORMAL.
				mAdapter.setState(AttentionAdapter.STATE.NORMAL);
				if (delete) {
					Cursor c = mAdapter.getCursor();
					if (c != null) {
						// The unfollowed rows now have follow = 'false', so the requery drops them
						// from the grid.
						c.requery();
					}
				}
				toNormalState();
			}
		});
		
		findViewById(R.id.attention_btn_select_all).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAdapter.setSelectedAll();
				// Counts the selected ids, not the rows. For example, with 3 distinct followed
				// programs the label gets the suffix (3).
				mDeleteCount = mAdapter.getSelectedItems().size();
				updateDeleteBtnUI();
			}
		});
		
		mAdapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Boxes are also checked or unchecked by code (select-all, bindView, updateState),
				// so changes count toward the selection only in DELETE mode.
				if (mAdapter.getState() == AttentionAdapter.STATE.DELETE) {
					// bindView sets the tag to the row's program id.
					String pid = (String)buttonView.getTag();
					if (isChecked) {
						mAdapter.addSelectedItem(pid);
					} else {
						mAdapter.removeSelectedItem(pid);
					}
					mDeleteCount = mAdapter.getSelectedItems().size();
					updateDeleteBtnUI();
				}
			}
		});
	}
	
	private void toNormalState() {
		findViewById(R.id.relativeLayout_title_right_button).setVisibility(View.VISIBLE);
		findViewById(R.id.attention_btns).setVisibility(View.GONE);
		// Resetting to zero makes updateDeleteBtnUI drop the count suffix.
		mDeleteCount = 0;
		updateDeleteBtnUI();
	}
	
	private void toDeleteState() {
		findViewById(R.id.relativeLayout_title_right_button).setVisibility(View.GONE);
		findViewById(R.id.attention_btns).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.attention_btn_select_all)).setTextColor(getResources().getColor(R.color.attention_btn_text_select));
		((TextView)findViewById(R.id.attention_btn_cancel)).setTextColor(getResources().getColor(R.color.attention_btn_text_select));
		((TextView)findViewById(R.id.attention_btn_delete)).setTextColor(getResources().getColor(R.color.attention_btn_text_select));
	}
	
	/**
	 * Builds the label from the string resource and appends (n) when n > 0. For example,
	 * mDeleteCount 2 appends (2), and 0 leaves the plain label.
	 */
	private void updateDeleteBtnUI() {
		TextView text = (TextView)findViewById(R.id.attention_btn_delete);
		StringBuilder result = new StringBuilder(getResources().getString(R.string.attention_delete));
		if (mDeleteCount > 0) {
			result.append('(');
			result.append(mDeleteCount);
			result.append(')');
		}
		text.setText(result.toString());
	}
	
	@Override
	protected void onDestroy() {
		// Closing the adapter closes its cursor before the database that produced it is closed.
		if (mAdapter != null) mAdapter.close();
		if (db != null) db.close();
		super.onDestroy();
	}
}
