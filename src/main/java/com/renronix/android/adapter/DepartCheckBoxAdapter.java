/*
 * Turns a database cursor into a list of DepartCheckBox views, one per row, for picking several
 * entries. Each getView call moves the shared cursor to that row. It then copies the name and code
 * columns, plus up to two optional extra columns, into a newly built checkbox. Column names are
 * fixed at construction, and the adapter never closes or requeries the cursor.
 */
package com.renronix.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.renronix.android.widget.DepartCheckBox;

/**
 * 选择多个部门或人员的checkbox适配器
 */
public class DepartCheckBoxAdapter extends BaseAdapter {
	private Cursor mCursor;
	private Context mContext;
	/**
	 * Column names read from the cursor; the two extras stay null with the four-argument
	 * constructor, so their columns are skipped.
	 */
	private String cursorName;
	private String cursorCode;
	private String cursorExtra1;
	private String cursorExtra2;

	public DepartCheckBoxAdapter(Context c, Cursor cursor, String code,
			String name) {
		this.mCursor = cursor;
		this.mContext = c;
		this.cursorName = name;
		this.cursorCode = code;
	}

	public DepartCheckBoxAdapter(Context c, Cursor cursor, String name,
			String code, String depart_state, String depart_len) {
		this.mCursor = cursor;
		this.mContext = c;
		this.cursorName = name;
		this.cursorCode = code;
		this.cursorExtra1 = depart_state;
		this.cursorExtra2 = depart_len;
	}

	public int getCount() {
		return mCursor == null ? 0 : mCursor.getCount();
	}

	/**
	 * Repositions the single shared cursor and returns it, so the result only holds until the next
	 * call moves it again.
	 */
	public Cursor getItem(int position) {
		mCursor.moveToPosition(position);
		return mCursor;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh checkbox is built on every call, ignoring convertView, and its id is the row
		// position.
		DepartCheckBox tb = new DepartCheckBox(mContext);
		tb.setId(position);
		Cursor departCursor = getItem(position);
		tb.setText(departCursor.getString(departCursor
				.getColumnIndex(cursorName)));
		tb.setDepartId(departCursor.getString(departCursor
				.getColumnIndex(cursorCode)));
		tb.setDepartName(departCursor.getString(departCursor
				.getColumnIndex(cursorName)));
		// Extra columns are read only when a name was given for them.
		if (!TextUtils.isEmpty(cursorExtra1))
			tb.setDepartState(departCursor.getString(departCursor
					.getColumnIndex(cursorExtra1)));
		if (!TextUtils.isEmpty(cursorExtra2))
			tb.setDepartLen(departCursor.getString(departCursor
					.getColumnIndex(cursorExtra2)));
		tb.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		return tb;
	}
}
