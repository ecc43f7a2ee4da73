/*
 * Shows a list of attachments in a grid, each cell holding the file name and an icon chosen from
 * its MIME type. Images are loaded from their path through the shared ImageLoader, and video,
 * audio, text and Excel types get fixed drawables. Anything else is checked by file-name extension
 * for Word documents, with an empty placeholder as the fallback. Cells are recycled through a view
 * holder stored in the view's tag.
 */
package com.renronix.android.attachment;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronix.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FileGridAdapter extends BaseAdapter {
	/**
	 * Held by reference, so a caller that changes the list must call notifyDataSetChanged
	 * afterwards.
	 */
	private ArrayList<FileInfo> files;
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public FileGridAdapter(ArrayList<FileInfo> files, Context c) {
		this.files = files;
		this.mContext = c;
		this.mLayoutInflater = LayoutInflater.from(c);
	}

	public int getCount() {
		return files == null ? 0 : files.size();
	}

	public FileInfo getItem(int position) {
		return files.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private static class MyGridViewHolder {
		ImageView imageView;
		TextView textView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MyGridViewHolder hodle;
		// New cells are inflated once and their child views cached in the tag; recycled cells
		// reuse that holder instead of searching again.
		if (convertView == null) {
			hodle = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.file_gridview_item, parent, false);
			hodle.imageView = (ImageView) convertView
					.findViewById(R.id.file_grid_image);
			hodle.textView = (TextView) convertView
					.findViewById(R.id.file_grid_name);
			convertView.setTag(hodle);
		} else
			hodle = (MyGridViewHolder) convertView.getTag();
		FileInfo f = getItem(position);
		Resources resources = mContext.getResources();
		hodle.textView.setText(f.name);
		// Checks run in this order, so the first matching type prefix decides the icon.
		if (FileUtil.isImage(f.type)) {
			ImageLoader.getInstance().displayImage(f.path, hodle.imageView);
		} else if (FileUtil.isVideo(f.type)) {
			hodle.imageView.setImageDrawable(resources
					.getDrawable(R.drawable.video));
		} else if (FileUtil.isAudio(f.type)) {
			hodle.imageView.setImageDrawable(resources
					.getDrawable(R.drawable.audio));
		} else if (FileUtil.isTxt(f.type)) {
			hodle.imageView.setImageDrawable(resources
					.getDrawable(R.drawable.txt));
		} else if (FileUtil.isExcel(f.type)) {
			hodle.imageView.setImageDrawable(resources
					.getDrawable(R.drawable.excel));
		} else {
			// For example, "report.DOCX" gives "DOCX", which isDoc accepts regardless of case.
			// Other extensions get the empty placeholder.
			String extension = FileUtil.getExtension(f.name);
			if (FileUtil.isDoc(extension)) {
				hodle.imageView.setImageDrawable(resources
						.getDrawable(R.drawable.doc));
			} else {
				hodle.imageView.setImageDrawable(resources
						.getDrawable(R.drawable.empty_photo));
			}
		}
		return convertView;
	}
}
