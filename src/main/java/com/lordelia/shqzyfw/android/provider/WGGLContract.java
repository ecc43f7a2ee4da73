/*
 * Defines the content authority, the base URI and the base_data column names that the database
 * helper and the sync service share. BaseData builds item URIs from an id and reads the id back
 * from such a URI.
 */
package com.lordelia.shqzyfw.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class WGGLContract {
	public static final String CONTENT_AUTHORITY = "com.lordelia.shqzyfw.android.provider.WGGLProvider";

	public static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ CONTENT_AUTHORITY);

	/**
	 * Package-private, so only classes in this package can use these column names.
	 */
	interface BaseDataColumns {
		String TYPE = "base_data_type";
		String CODE = "base_data_code";
		String NAME = "base_data_name";
		String EXTRA_1 = "base_data_extra_1";
		String EXTRA_2 = "base_data_extra_2";
	}

	public static class BaseData implements BaseDataColumns, BaseColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jsdld.base_data";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jsdld.base_data";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath("base_data").build();

		public static Uri buildUri(String postId) {
			return CONTENT_URI.buildUpon().appendPath(postId).build();
		}

		/**
		 * Segment 0 is base_data and segment 1 is the id, so buildUri("7") gives a URI whose id
		 * reads back as "7"; a URI with no id segment throws IndexOutOfBoundsException.
		 */
		public static String getId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

}
