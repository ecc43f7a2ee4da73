/*
 * Shows an event's processing history. A FlowLayout of step names sits as a header above a list
 * with one row per EventProBean, and a disposal note appears when one is given. onCreateView
 * inflates the page and, separately, the header. onActivityCreated reads "proList", "stopInfo" and
 * "flows" from the arguments, wires header clicks to scroll the list, adds the header and only
 * then sets the adapter.
 */
package com.lordelia.shqzyfw.android.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renronix.android.attachment.FileGridAdapter;
import com.renronix.android.attachment.FileInfo;
import com.renronix.android.attachment.FileUtil;
import com.renronix.android.image.ImageDetailActivity;
import com.renronix.android.widget.FlowLayout;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.bean.EventProBean;
import com.lordelia.shqzyfw.android.util.SheQingUtil;

import java.util.ArrayList;

public class EventFlowFragment extends ListFragment {
	private FlowLayout flowView;

	private ArrayList<EventProBean> proList;

	private TextView stopInfoView; 
	private LinearLayout liner;

 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		Bundle bundle = getArguments();
		// The arguments Bundle is required. If "proList" is absent, the adapter reports no rows.
		proList = (ArrayList<EventProBean>) bundle.getSerializable("proList");

		String stopInfo = bundle.getString("stopInfo");
		

		ArrayList<String> flows = bundle.getStringArrayList("flows");
 

		flowView.setXYFlows(flows);
		//处置信息
		if (!TextUtils.isEmpty(stopInfo)) {
			liner.setVisibility(View.VISIBLE);
			stopInfoView.setText(stopInfo);
			
		}
		//如果流程点击
		flowView.setFlowsClickListener(new FlowLayout.FlowsClickListener() {

			@Override
			public void onFlowClick(int position) {
				// The header takes list position 0, so adding 1 lands on the adapter row at the
				// flow's index: tapping flow 2 scrolls to list position 3, which shows proList
				// item 2.
				setListViewSelection(getListView(), position + 1);
			}
		});
		// The header is added before setListAdapter because ListView on older Android releases
		// rejects addHeaderView once an adapter is set.
		getListView().addHeaderView(flowView);

		ProListListAdapter adapter = new ProListListAdapter();

		setListAdapter(adapter);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	protected void setListViewSelection(ListView listView, final int position) {
		// smoothScrollToPosition exists from API 8 (FROYO), and older devices jump straight to the
		// row with setSelection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			listView.smoothScrollToPosition(position);
		} else {

			listView.setSelection(position);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sheqing_detail_view_second, container, false);
		// The header is inflated with no parent because it is attached to the list later as a
		// header view, not to this page's layout.
		flowView = (FlowLayout) inflater.inflate(R.layout.flows_layout, null);
		
		liner = (LinearLayout) view.findViewById(R.id.liner);
		stopInfoView = (TextView) view.findViewById(R.id.stop_info);
		return view;
	}

	private static class MyListViewHolder {
		// 事件历次流程
		public TextView title;
		public TextView person;
		public TextView person2;
		public TextView time1;
		public TextView time1_1;
		public TextView time2;
		public TextView time2_2;

		public TextView time3;
		public TextView time4;

		public TextView info;
		public TextView info2;
		
		
		public TextView fileLabel;
		public GridView filesView;

		public LinearLayout signTimeLayout;
	}

	private class ProListListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return proList == null ? 0 : proList.size();
		}

		@Override
		public EventProBean getItem(int position) {
			// getCount returns 0 while proList is null, so the list never asks for an item in that
			// case.
			return proList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyListViewHolder hodle;
			if (convertView == null) {
				hodle = new MyListViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_pro_item, null);

				// 处理流程
				hodle.title = (TextView) convertView.findViewById(R.id.pro_title);
				hodle.person = (TextView) convertView.findViewById(R.id.pro_person);
				hodle.person2 = (TextView) convertView.findViewById(R.id.pro_person2);

				hodle.time1 = (TextView) convertView.findViewById(R.id.pro_time1);
				hodle.time1_1 = (TextView) convertView.findViewById(R.id.pro_time1_1);
				hodle.time2 = (TextView) convertView.findViewById(R.id.pro_time2_2);
				hodle.time3 = (TextView) convertView.findViewById(R.id.pro_time3_3);

				hodle.time4 = (TextView) convertView.findViewById(R.id.pro_time4_4);
				hodle.info = (TextView) convertView.findViewById(R.id.pro_info);
				hodle.info2 = (TextView) convertView.findViewById(R.id.pro_info_1);
				
				hodle.fileLabel = (TextView) convertView.findViewById(R.id.file_label);
				hodle.filesView = (GridView) convertView.findViewById(R.id.gridView);
				
				hodle.signTimeLayout = (LinearLayout) convertView.findViewById(R.id.liner_signtime);  
				
				
				convertView.setTag(hodle);
			} else {
				hodle = (MyListViewHolder) convertView.getTag();
				// A reused row may still show another step's attachment grid, so it is reset to
				// label visible and grid gone. Only steps with files switch this back below.
				hodle.fileLabel.setVisibility(View.VISIBLE);
				hodle.filesView.setVisibility(View.GONE);
			}

			EventProBean info = proList.get(position);
			// The step's doType is turned into text once, then inserted into the title, person,
			// time and info labels through the format arguments of their string resources.
			String doTypeInfo = SheQingUtil.getDoTypeInfo(info.doType);

			hodle.title.setText(getString(R.string.sheqing_pro_item_title, info.title, doTypeInfo));
			hodle.person.setText(getString(R.string.sheqing_pro_item_person, doTypeInfo));
			hodle.person2.setText(info.person);
			hodle.time1.setText(getString(R.string.sheqing_pro_item_time1, doTypeInfo));
			hodle.time1_1.setText(info.time1);
			hodle.time2.setText(info.time2);
			hodle.time3.setText(info.time3);
			

			// A step without time4 hides the whole sign-time row. Any other step shows it, which
			// also undoes a hide left over from a recycled row.
			if(info.time4==null){
				hodle.signTimeLayout.setVisibility(View.GONE);
			}else{
				hodle.signTimeLayout.setVisibility(View.VISIBLE);
				hodle.time4.setText(info.time4);
			}
			
			hodle.info.setText(getString(R.string.sheqing_pro_item_info, doTypeInfo));
			hodle.info2.setText(info.info);
			final  ArrayList<FileInfo> fileList= info.files;
			if(fileList!=null&&!fileList.isEmpty()){
				System.out.println("fileList.size()--->" +fileList.size() );
				hodle.fileLabel.setVisibility(View.INVISIBLE);
				hodle.filesView.setVisibility(View.VISIBLE);
				hodle.filesView.setAdapter(new FileGridAdapter(fileList, getActivity()));
				hodle.filesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							  Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
	                          // Holds only image paths, in file order. image_index is the tapped
	                          // image's place among them.
	                          ArrayList<String> urlList = new ArrayList<String>();
	                          for (FileInfo f : fileList) {
	                         	 if(FileUtil.isImage(f.type)){
	                         		 urlList.add(f.path);
	                         	 }
	                          }
	                          // Example: files [image a, document b, image c] give urlList [a, c],
	                          // so tapping grid cell 2 sends image_index 1. Here position is the
	                          // grid cell, not the list row.
	                          intent.putExtra("image_index", urlList.indexOf(fileList.get(position).path));
	                          intent.putStringArrayListExtra("image_urls", urlList);
							  startActivity(intent);
						
				}
			});
		}
			
			
			return convertView;
		}

	}
}
