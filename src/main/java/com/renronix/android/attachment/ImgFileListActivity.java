/*
 * Lets the user pick several gallery images and returns them to the caller. onCreate first fills
 * images from the media store, newest first, then builds in code a three-column grid of square
 * tiles above a confirm button. Each tap toggles an entry in selected, which the tile check boxes
 * and the button count both read. The button puts selected under "files" as the activity result
 * and closes the screen.
 */
package com.renronix.android.attachment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 从手机图库中选择多张图片，确定后以"files"（FileInfo列表）返回
 */
public class ImgFileListActivity extends FragmentActivity {
	/**
	 * Every image loadImages found, in grid order; a grid position indexes straight into this
	 * list.
	 */
	private ArrayList<FileInfo> images = new ArrayList<FileInfo>();
	/**
	 * Picked images in tap order, holding the same objects as images, so a second tap on a tile
	 * removes exactly the object the first tap added.
	 */
	private ArrayList<FileInfo> selected = new ArrayList<FileInfo>();
	private Button okBtn;
	/**
	 * Tile edge in pixels, a third of the screen width, e.g. 1080 / 3 = 360, so three square tiles
	 * fill a row.
	 */
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择图片");
		// Must run before the adapter exists, since getCount reads images directly and nothing
		// notifies the grid of later additions.
		loadImages();
		size = getResources().getDisplayMetrics().widthPixels / 3;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		GridView gridView = new GridView(this);
		gridView.setNumColumns(3);
		final ImgAdapter adapter = new ImgAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo f = images.get(position);
				// remove returns false when f wasn't picked, so one tap selects and the next
				// deselects.
				if (!selected.remove(f))
					selected.add(f);
				adapter.notifyDataSetChanged();
				// okBtn is assigned further down, but no tap can arrive before onCreate returns,
				// so it is set by then.
				okBtn.setText("确定(" + selected.size() + ")");
			}
		});
		// Zero height with weight 1 gives the grid all the height the button leaves free.
		root.addView(gridView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		okBtn = new Button(this);
		okBtn.setText("确定(0)");
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// An empty selection still returns RESULT_OK, with an empty list.
				bundle.putParcelableArrayList("files", selected);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		root.addView(okBtn, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/**
	 * 查询手机上的图片，最新的在前
	 */
	private void loadImages() {
		// Projection order is path, name, type; the getString indexes below depend on it.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.MIME_TYPE }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves images empty and the grid blank.
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Rows without a file path can't be shown or returned, so they are skipped.
			if (path == null)
				continue;
			String name = cursor.getString(1);
			String type = cursor.getString(2);
			// A missing name falls back to the file's last path segment, a missing type to
			// image/jpeg.
			images.add(new FileInfo(path, name == null ? new File(path).getName() : name,
					type == null ? "image/jpeg" : type));
		}
		cursor.close();
	}

	private class ImgAdapter extends BaseAdapter {
		public int getCount() {
			return images.size();
		}

		public FileInfo getItem(int position) {
			return images.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new tile is built only when no recycled view is offered: child 0 is the image and
		 * child 1 the check box, and the binding below reads them by those indexes.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				FrameLayout layout = new FrameLayout(ImgFileListActivity.this);
				layout.setLayoutParams(new AbsListView.LayoutParams(size, size));
				ImageView imageView = new ImageView(ImgFileListActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				layout.addView(imageView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				CheckBox checkBox = new CheckBox(ImgFileListActivity.this);
				// The check box ignores touches and focus so taps reach the grid's item listener,
				// which alone changes selected.
				checkBox.setClickable(false);
				checkBox.setFocusable(false);
				layout.addView(checkBox, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.RIGHT));
				convertView = layout;
			}
			FrameLayout layout = (FrameLayout) convertView;
			FileInfo f = getItem(position);
			ImageLoader.getInstance().displayImage("file://" + f.path,
					(ImageView) layout.getChildAt(0));
			((CheckBox) layout.getChildAt(1)).setChecked(selected.contains(f));
			return convertView;
		}
	}
}
