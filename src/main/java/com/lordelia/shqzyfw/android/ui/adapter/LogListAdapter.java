/*
 * Fills each row of a paged list of LogBean records with the service target, the content, the
 * start and end dates and a signup status. Each inflated row stores its views in a ViewHolder kept
 * in the row's tag, so a recycled row skips the lookups and is only refilled.
 */
package com.lordelia.shqzyfw.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.bean.LogBean;
import com.paging.listview.PagingBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogListAdapter extends PagingBaseAdapter<LogBean> {

	public LogListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodle;
		if (convertView == null) {
			hodle = new ViewHolder();
			convertView = mInflater.inflate(R.layout.log_list_item, parent,
					false);
			hodle.object = (TextView) convertView
					.findViewById(R.id.log_item_object);

			hodle.startdate = (TextView) convertView
					.findViewById(R.id.log_item_startdate);
			hodle.content = (TextView) convertView
					.findViewById(R.id.log_item_content);
			hodle.enddate = (TextView) convertView
					.findViewById(R.id.log_item_enddate);

			hodle.score = (TextView) convertView
					.findViewById(R.id.log_item_score);
			convertView.setTag(hodle);
		} else {
			hodle = (ViewHolder) convertView.getTag();
		}
		LogBean bean = getItem(position);
		// beginDate and endDate must hold epoch milliseconds as decimal text, because
		// Long.parseLong throws NumberFormatException on anything else, null included.
		Date startdate = new Date( Long.parseLong(bean.beginDate ));
		Date enddate = new Date( Long.parseLong(bean.endDate ));
		
		// Only the day is shown, and it is worked out in the device's default time zone, so one
		// millisecond value can fall on different days on different devices.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		hodle.startdate.setText("开始时间：" + format.format(startdate));

		// A target over 15 characters is cut: a 20-character target shows its first 15 characters
		// followed by "...", and one of exactly 15 shows in full.
		if (bean.duixiang != null && bean.duixiang.length() > 15) {
			hodle.object.setText("服务对象：" + bean.duixiang.substring(0, 15)
					+ "...");
		} else {
			hodle.object.setText("服务对象：" + bean.duixiang);
		}
		hodle.content.setText("服务内容：" + bean.neirong);
		hodle.enddate.setText("结束时间：" + format.format(enddate));
		// isJoin 0 gives the not-signed-up label in red, and 1 gives the signed-up label in green.
		switch (bean.isJoin) {
		case 0:
			hodle.score.setText("未报名");
			hodle.score.setTextColor(Color.RED);
			break;

		case 1:
			hodle.score.setText("已报名");
			hodle.score.setTextColor(Color.GREEN);
			break;
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView startdate;
		TextView object;
		TextView content;
		TextView enddate;
		TextView score;
	}
}
