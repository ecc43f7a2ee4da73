/*
 * Shows a two-group expandable list of party organisations and returns the tapped name to the
 * caller as the "partyName" extra with RESULT_OK. The group titles are fixed in onCreate.
 * PartyTask fetches the entries from the partyData endpoint, and setData splits them into the two
 * child lists by their extra1 value. Until that fetch has filled childList, the adapter reports no
 * children, and tapping a group shows a failure toast and closes the screen.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.bean.CommonBean;
import com.lordelia.shqzyfw.android.message.SyncBaseDataMessage;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectPartyActivity extends BaseActivity {
	/**
	 * Children of the first group: values of entries whose extra1 equals "1".
	 */
	private List<String> party1 = new ArrayList<String>();
	/**
	 * Children of the second group: values of every other entry.
	 */
	private List<String> party2 = new ArrayList<String>();
	private List<String> parentList = new ArrayList<String>();
	/**
	 * Holds party1 then party2 once setData runs, so its index matches the group index in
	 * parentList; it is empty before that.
	 */
	private List<List<String>> childList = new ArrayList<List<String>>();
	private ExpandableListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_list);
		listView = (ExpandableListView) findViewById(R.id.lv_party);
		parentList.add("市直工委直属党组织");
		parentList.add("区直工委直属党组织");
		// The fetch runs asynchronously, so the adapter below is attached while childList is still
		// empty.
		new PartyTask().execute();
		listView.setAdapter(new ExpandableListViewAdapter(this));
		listView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Taps do nothing until the data has loaded.
				if (childList.size() != 0) {
					String partyName = childList.get(groupPosition).get(childPosition);
					Intent intent = new Intent();
					intent.putExtra("partyName", partyName);
					setResult(RESULT_OK, intent);
					finish();
				}
				return false;
			}
		});
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				// An empty childList here means the fetch has not finished or has failed; the
				// screen closes without setting a result.
				if (childList.size() == 0) {
					Toast.makeText(SelectPartyActivity.this, "数据请求失败，请重新获取", Toast.LENGTH_LONG).show();
					finish();
				}
				// Returning false lets the list handle the click itself, so the group still
				// expands or collapses.
				return false;
			}
		});
	}

	class ExpandableListViewAdapter extends BaseExpandableListAdapter {
		private Context context;

		private ExpandableListViewAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Each child lookup guards on childList being empty, because the list can be drawn before
		 * PartyTask finishes.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			if (childList.size() != 0) {
				return childList.get(groupPosition).get(childPosition);
			}
			return null;
		}

		/**
		 * Ids are just positions and hasStableIds returns false, so the list does not rely on them
		 * across data changes.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView = null;
			if (childList.size() != 0) {
				String string = childList.get(groupPosition).get(childPosition);
				textView = getGenericView(string, 0);	
			}
			return textView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (childList.size() != 0) {
				return childList.get(groupPosition).size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parentList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return parentList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String string = parentList.get(groupPosition);
			return getGenericView(string, 1);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Builds a new TextView on every call instead of reusing convertView. Type 1 is used for
		 * group headers at 20sp, and any other value for children at 18sp.
		 */
		private TextView getGenericView(String string, int type) {
			// AbsListView，ExpandableListView的父类，用于配置布局的显示模式
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(context);
			textView.setLayoutParams(lp);
			textView.setGravity(android.view.Gravity.CENTER_VERTICAL
					| android.view.Gravity.LEFT);
			
			textView.setPadding(60, 10, 0, 10);
			textView.setText(string);
			textView.setTextColor(Color.BLACK);
			if (type == 1) {
				textView.setTextSize(20f);
			} else {
				textView.setTextSize(18f);
			}
			return textView;
		}
	}

	public class PartyTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(SelectPartyActivity.this);
			dialog.setMessage("数据正在加载，请稍后···");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Posts an empty form; the body is kept only with HTTP status 200, otherwise null
				// is returned.
				HttpRequest request = HttpRequest.post(ipPort+ ":9191/mshqwggl/api/sync/partyData").form(map);
				if (request.code() == 200) {
					result = request.body();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (!StringUtil.isNull(result)) {
				Gson gson = new Gson();
				SyncBaseDataMessage syncBaseMessage = gson.fromJson(result,
						SyncBaseDataMessage.class);
				setData(syncBaseMessage.getLists());
			} else {
				Crouton.showText(SelectPartyActivity.this, "无法连接服务器", Style.ALERT);
			}
		}

		/**
		 * Sorts each CommonBean's value into party1 when extra1 is "1" and into party2 otherwise.
		 * It then appends both lists to childList in that order, so group 0 maps to party1 and
		 * group 1 to party2. For example, extra1 values "1", "2", "1" give party1 two entries and
		 * party2 one.
		 */
		private void setData(List<CommonBean> lists){
			for (int i = 0; i < lists.size(); i++) {
				if (lists.get(i).extra1.equals("1")) {
					party1.add(lists.get(i).value);
				} else {
					party2.add(lists.get(i).value);
				}
			}
			childList.add(party1);
			childList.add(party2);
		}

	}

}
