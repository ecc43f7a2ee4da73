/*
 * Builds spinner adapters over the base-data content provider. Each public getter passes a fixed
 * numeric type code to one private method. That method queries the rows whose base_data_type
 * matches and binds their base_data_name column into the spinner_dropdown_item layout for both the
 * closed and dropdown views. The returned adapter holds the open cursor, and nothing here closes
 * it. Flags 0 means the adapter does not register to requery when the data changes.
 */
package com.lordelia.shqzyfw.android.util;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.provider.WGGLContract;

public class BaseDataAdapterFactory {
	private static SimpleCursorAdapter getAdapter(String type,Context mContext){
		Cursor cursor = mContext.getContentResolver().query(WGGLContract.BaseData.CONTENT_URI, null, "base_data_type=?", new String[]{type}, null);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(mContext, R.layout.spinner_dropdown_item, cursor, new String[]{"base_data_name"}, new int[]{R.id.menu_pop_name}, 0);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		return adapter;
	}
	public static SimpleCursorAdapter getTroubleAdapter(Context mContext){
		return getAdapter(String.valueOf(1), mContext);
	}
	
	public static SimpleCursorAdapter getWayAdapter(Context mContext){
		return getAdapter(String.valueOf(2), mContext);
	}
	
	public static SimpleCursorAdapter getDepartAdapter(Context mContext){
		return getAdapter(String.valueOf(3), mContext);
	}
	
	public static SimpleCursorAdapter getWarningAdapter(Context mContext){
		return getAdapter(String.valueOf(4), mContext);
	}
	
	public static SimpleCursorAdapter getAreasAdapter(Context mContext){
		return getAdapter(String.valueOf(5), mContext);
	}
	
	public static SimpleCursorAdapter getAssignAdapter(Context mContext){
		// Type codes do not follow declaration order: assign uses 7 while units below uses 6.
		return getAdapter(String.valueOf(7), mContext);
	}
	
	public static SimpleCursorAdapter getUnitsAdapter(Context mContext){
		return getAdapter(String.valueOf(6), mContext);
	}
}
