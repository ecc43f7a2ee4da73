/*
 * Shows the basic details of one event passed in the fragment's arguments, along with a grid of
 * its attachments. onCreateView inflates the layout and stores every view in a field.
 * onActivityCreated, which the fragment lifecycle runs after it, fills those views from the
 * EventBean.
 */
package com.lordelia.shqzyfw.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renronix.android.attachment.FileGridAdapter;
import com.renronix.android.attachment.FileInfo;
import com.renronix.android.event.bean.EventBean;
import com.renronix.android.utils.FileGridUtil;
import com.lordelia.shqzyfw.android.R;

import java.util.ArrayList;

public class EventBasicInfoFragment extends Fragment {
	private TextView titleView;
	private TextView typeView;
	private TextView collectTypeView;
	private TextView peopleView;
	private TextView peopleDepartView;
	private TextView peoplePhoneView;
	private TextView timeView;
	private TextView descView;
	private TextView addressView;
	private TextView fujian;
	private GridView gridView;
	private ArrayList<FileInfo> fujianList;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment needs an arguments Bundle. Its "info" entry is the EventBean to show, and
		// when that entry is absent the text views keep their layout contents.
		final EventBean bean = (EventBean) getArguments().getSerializable("info");

		if (bean != null) {
			titleView.setText(bean.title);
			typeView.setText(bean.eventType);

			collectTypeView.setText(bean.collectType);
			peopleView.setText(bean.people);
			peopleDepartView.setText(bean.peopleDepart);
			peoplePhoneView.setText(bean.peoplePhone);
			timeView.setText(bean.time);
			descView.setText(bean.desc);
			addressView.setText(bean.address);
			// fujianList is a field so the click listener below can reach it. When bean is null it
			// keeps its earlier value, which starts as null.
			fujianList = bean.fileList;
		}
		// With attachments, the grid is shown and a tap hands the file, the whole list and the
		// position to FileGridUtil.gridItemClick. Without attachments, the attachment label reads
		// "无" instead.
		if(fujianList!=null&&!fujianList.isEmpty()){
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new FileGridAdapter(fujianList, getActivity()));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					FileInfo file = (FileInfo) parent.getItemAtPosition(position);
					FileGridUtil.gridItemClick(getActivity(), file,fujianList,position);
				}
			});
		}else{
			fujian.setText("无");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sheqing_detail_view_frist, container, false);
		titleView = (TextView) view.findViewById(R.id.event_title);
		typeView = (TextView) view.findViewById(R.id.event_type);

		collectTypeView = (TextView) view.findViewById(R.id.event_collect_type);
		peopleView = (TextView) view.findViewById(R.id.event_people);
		peopleDepartView = (TextView) view.findViewById(R.id.event_people_depart);
		peoplePhoneView = (TextView) view.findViewById(R.id.event_people_phone);
		timeView = (TextView) view.findViewById(R.id.event_time);
		descView = (TextView) view.findViewById(R.id.event_desc);
		addressView = (TextView) view.findViewById(R.id.event_address);
		
		fujian= (TextView) view.findViewById(R.id.sheqing_fujian);
		// The label and the grid are both looked up here because onActivityCreated decides which
		// of them shows the attachments.
		gridView=(GridView) view.findViewById(R.id.gridView);

		return view;
	}

}
