/*
 * Shows the locally chosen attachments as a grid of thumbnails. Images and videos get 60 by 60
 * thumbnails built from their file path each time a cell is bound, and audio gets a placeholder
 * drawable. Cells are recycled through a view holder kept in the view's tag.
 */
package com.renronix.android.attachment;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renronix.android.R;

import java.util.ArrayList;

public class LocalAttachmentGridAdapter extends BaseAdapter {
	/**
	 * Held by reference: the owning activity adds and removes entries in this same list and then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<FileInfo> files;
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public LocalAttachmentGridAdapter(ArrayList<FileInfo> files, Context c) {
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
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MyGridViewHolder hodle;
		// Inflates only when no recycled view is passed in; otherwise the holder cached in the tag
		// is reused.
		if (convertView == null) {
			hodle = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.gridview_item, parent, false);
			hodle.imageView = (ImageView) convertView
					.findViewById(R.id.album_image);
			convertView.setTag(hodle);
		} else
			hodle = (MyGridViewHolder) convertView.getTag();
		FileInfo f = getItem(position);
		if (FileUtil.isImage(f.type)) {
			hodle.imageView.setImageBitmap(AttachmentUtil.getImageThumbnail(
					f.path, 60, 60));
		} else if (FileUtil.isVideo(f.type)) {
			hodle.imageView.setImageBitmap(AttachmentUtil.getVideoThumbnail(
					f.path, 60, 60, MediaStore.Video.Thumbnails.MICRO_KIND));
		} else if (FileUtil.isAudio(f.type)) {
			hodle.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.empty_photo));
		}

		return convertView;
	}
}
