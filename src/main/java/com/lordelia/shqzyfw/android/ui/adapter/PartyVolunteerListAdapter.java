/*
 * Fills each row of a paged list of ServiceBean records with the service date, the target, the
 * content and the person serving. Each row keeps its TextView lookups in a ViewHolder stored in
 * the row's tag.
 */
package com.lordelia.shqzyfw.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.bean.ServiceBean;
import com.paging.listview.PagingBaseAdapter;

public class PartyVolunteerListAdapter extends PagingBaseAdapter<ServiceBean>{

	public PartyVolunteerListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodle;
		if (convertView == null) {
			hodle = new ViewHolder();
			// Passing parent with attachToRoot false gives the row the parent's layout parameters
			// and leaves the ListView to add the row itself.
			convertView = mInflater.inflate(R.layout.list_party_volunteer, parent,	false);
			hodle.object = (TextView) convertView.findViewById(R.id.log_item_object);

			hodle.date = (TextView) convertView.findViewById(R.id.log_item_date);
			hodle.content = (TextView) convertView.findViewById(R.id.log_item_content);
			hodle.name = (TextView) convertView.findViewById(R.id.log_item_name);

			convertView.setTag(hodle);
		} else {
			// A recycled row gets all four of its views overwritten below, so nothing from its
			// previous item carries over.
			hodle = (ViewHolder) convertView.getTag();
		}
		ServiceBean bean = getItem(position);

		// Only the text before the first space is kept, so "yyyy-MM-dd HH:mm" shows as
		// "yyyy-MM-dd". When the date is null, only the label shows.
		if(bean.getServiceDate()!=null ){
			String[] str= bean.getServiceDate().split(" ");
			hodle.date.setText("服务时间：" +str[0]);
		} else {
			hodle.date.setText("服务时间：");
		}
		
		hodle.object.setText("服务对象：" + bean.getTarget());
		
		hodle.content.setText("服务内容：" + bean.getContent());
		hodle.name.setText("服务人：" + bean.getName());
		
		
		return convertView;
	}

	/**
	 * Caches the row's four TextViews, so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		TextView date;
		TextView object;
		TextView content;
		TextView name;
	}

}
