/*
 * Looks up base-data rows through the content provider by type code and by code or name. getString
 * serves single-value lookups for type 1 (events) and type 4 (warnings), returning the first
 * matching base_data_name or null. getAllEvent lists every type-1 name after a fixed leading
 * entry. getEventTypeCodeByName goes the other way, returning base_data_extra_1 for a type-1 name.
 */
package com.lordelia.shqzyfw.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.renronix.android.utils.LogUtils;
import com.lordelia.shqzyfw.android.provider.WGGLContract;

import java.util.ArrayList;

public class BaseDataUtil {
	private static String getString(Context context,int type,String value){
		ContentResolver cr = context.getContentResolver();
		Cursor corsor = cr.query(WGGLContract.BaseData.CONTENT_URI, null, "base_data_type=? AND base_data_code=?", new String[]{String.valueOf(type),value}, null);
		String result = null;
		// A null cursor and a query with no matching row both give null. When several rows share
		// the code, only the first one's name is returned.
		if(corsor!=null){
			if(corsor.moveToFirst()){
				result = corsor.getString(corsor.getColumnIndex("base_data_name"));
				LogUtils.D(result+"");
			}
			corsor.close();
		}
		return result;
	}
	public static String getEvent(Context context,String trouble_type){
		return getString(context, 1, trouble_type);
	}
	public static String getWarning(Context context,String notice_type){
		return getString(context, 4, notice_type);
	}
	
	public static ArrayList<String> getAllEvent(Context context){
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(
				WGGLContract.BaseData.CONTENT_URI, null, "base_data_type=?", new String[]{String.valueOf(1)}, null);
		ArrayList<String> result = new ArrayList<String>();
		result.add("全部");
		// moveToNext starts from before the first row, so every row is visited in provider order.
		// An empty result still returns a list holding only the leading entry.
		while(cursor.moveToNext()){
			result.add(cursor.getString(cursor.getColumnIndex("base_data_name")));
		}
		cursor.close();
		return result;
	}
	public static String getEventTypeCodeByName(Context context,String trouble_type_name){
		ContentResolver cr = context.getContentResolver();
		Cursor corsor = cr.query(WGGLContract.BaseData.CONTENT_URI, null, "base_data_type=? AND base_data_name=?", new String[]{String.valueOf(1),trouble_type_name}, null);
		String result = null;
		if(corsor!=null){
			if(corsor.moveToFirst()){
				// The value returned here comes from base_data_extra_1, not base_data_code, so
				// this is not the inverse of getString.
				result = corsor.getString(corsor.getColumnIndex("base_data_extra_1"));
				LogUtils.D(result+"");
			}
			corsor.close();
		}
		return result;
	}
}
