/*
 * Lists SignBean signup records, each with its branch, phone, name, review result and service
 * content, and with a grid of attached files when it has any. Tapping an attachment opens
 * ImageDetailActivity with the image paths of that record and the index of the tapped cell among
 * them. Row views are cached in a ViewHodler tag and refilled when a row is reused.
 */
package com.lordelia.shqzyfw.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.renronix.android.attachment.FileGridAdapter;
import com.renronix.android.attachment.FileInfo;
import com.renronix.android.attachment.FileUtil;
import com.renronix.android.image.ImageDetailActivity;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.bean.SignBean;

import java.util.ArrayList;

public class SignListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SignBean> list;

	public SignListAdapter(Context context, ArrayList<SignBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodle;
		if (convertView == null) {
			hodle = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.sign_list_item, null);
			
			hodle.signParty = (TextView) convertView.findViewById(R.id.sign_item_party);
			hodle.signPhone = (TextView) convertView.findViewById(R.id.sign_item_phone);
			hodle.signName = (TextView) convertView.findViewById(R.id.sign_item_name);
			hodle.signScore = (TextView) convertView.findViewById(R.id.sign_item_tscore);
			hodle.contentTextView = (TextView) convertView.findViewById(R.id.sign_item_tcontent);
			hodle.fileLabel = (TextView) convertView.findViewById(R.id.file_label);
			hodle.filesView = (GridView) convertView.findViewById(R.id.gridView);
			
			convertView.setTag(hodle);
		} else {
			hodle = (ViewHodler) convertView.getTag();
			// A reused row may still show another record's attachments, so it is first reset to
			// the no-file state: label visible and grid gone. The file branch below undoes this
			// only for records that have files.
			hodle.fileLabel.setVisibility(View.VISIBLE);
			hodle.filesView.setVisibility(View.GONE);
		}
		SignBean bean = (SignBean) getItem(position);
		hodle.signParty.setText("所在党支部：" + bean.zidCard);
		hodle.signPhone.setText("手机号码：" + bean.zphone);
		hodle.signName.setText("党员名称：" + bean.zname);
		
		String score = null;
		// A null or empty zscore means not yet reviewed, "01" means passed and "02" means
		// rejected.
		if (bean.zscore == null || bean.zscore.equals("")) {
			score = "未审核";
		} else if (bean.zscore.equals("01")) {
			score = "审核通过";
		} else if (bean.zscore.equals("02")) {
			score = "审核不通过";
		}
		hodle.signScore.setText("表现情况：" + score);
		hodle.contentTextView.setText("服务内容：" + bean.content);
		
		final  ArrayList<FileInfo> fileList= bean.fileList;
		if(fileList!=null&&!fileList.isEmpty()){
			System.out.println("fileList.size()--->" +fileList.size() );
			// INVISIBLE, unlike GONE, keeps the label's space in the layout while the grid is
			// shown.
			hodle.fileLabel.setVisibility(View.INVISIBLE);
			hodle.filesView.setVisibility(View.VISIBLE);
			// A new adapter and a new listener are set on every bind. The grid therefore shows
			// this record's files, and the listener works on this record's fileList, captured as a
			// final local.
			hodle.filesView.setAdapter(new FileGridAdapter(fileList, context));
			hodle.filesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						 Intent intent = new Intent(context, ImageDetailActivity.class);
                         // Holds only image paths, in fileList order. image_index is the tapped
                         // image's place among them.
                         ArrayList<String> urlList = new ArrayList<String>();
                         for (FileInfo f : fileList) {
                        	 if(FileUtil.isImage(f.type)){
                        		 urlList.add(f.path);
                        	 }
                         }
                         // Example: files [image a, document b, image c] give urlList [a, c], so
                         // tapping cell 2 sends image_index 1.
                         intent.putExtra("image_index", urlList.indexOf(fileList.get(position).path));
                         intent.putStringArrayListExtra("image_urls", urlList);
						 context.startActivity(intent);
					}
			});
		}
		return convertView;
	}

	private static class ViewHodler {
		TextView signParty;
		TextView signPhone;
		TextView signName;

		TextView signScore;

		TextView contentTextView;

		TextView fileLabel;
		GridView filesView;
	}

}
