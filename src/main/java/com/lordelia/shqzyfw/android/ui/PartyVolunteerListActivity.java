/*
 * Shows the user's service records page by page. The first ListTask runs with a progress dialog.
 * Afterwards, the PagingListView calls onLoadMoreItems at the end of the list, and that starts
 * another ListTask only while pages remain. Each task posts the current pageNo and increments it.
 * On success it recomputes totalPage from the total with a page size of 10 and appends the rows.
 * It turns paging off once pageNo passes totalPage. pageNo and totalPage are shared by the
 * listener and every task.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.utils.LogUtils;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.message.PartyVolunteerListMessage;
import com.lordelia.shqzyfw.android.ui.adapter.PartyVolunteerListAdapter;
import com.paging.listview.PageUtil;
import com.paging.listview.PagingListView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

/**
 * 党员志愿者服务记录列表，分页加载
 */
public class PartyVolunteerListActivity extends BaseActivity {

	private PagingListView mListView;
	private PartyVolunteerListAdapter mAdapter;
	/**
	 * Next page to request, starting at 1; it is incremented when a request is sent, whether or
	 * not that request succeeds.
	 */
	private int pageNo = 1;
	/**
	 * Zero until the first response, so a load-more before then sees 1 < 1 as false and finishes
	 * without a request.
	 */
	private int totalPage;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("党员志愿者");
		userid = sharedPreferences.getString("user_id", "");

		FrameLayout layout = new FrameLayout(this);
		TextView emptyView = new TextView(this);
		emptyView.setText("暂无数据");
		emptyView.setGravity(Gravity.CENTER);
		layout.addView(emptyView);
		mListView = new PagingListView(this);
		layout.addView(mListView);
		setContentView(layout);

		mAdapter = new PartyVolunteerListAdapter(this);
		mListView.setEmptyView(emptyView);
		mListView.setHasMoreItems(true);
		mListView.setPagingableListener(new PagingListView.Pagingable() {

			@Override
			public void onLoadMoreItems() {
				// Same as pageNo <= totalPage, e.g. with totalPage 3 and pageNo 4 no request is
				// made.
				if (pageNo < totalPage + 1) {
					new ListTask(false).execute();
				} else {
					mListView.onFinishLoading(false, null);
				}
			}
		});
		new ListTask(true).execute();
	}

	class ListTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;
		private boolean showLoading;

		public ListTask(boolean showLoading) {
			this.showLoading = showLoading;
		}

		@Override
		protected void onPreExecute() {
			if (showLoading) {
				dialog = new ProgressDialog(PartyVolunteerListActivity.this);
				dialog.setMessage("正在刷新数据，请稍候……");
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				Map<String, String> data = new HashMap<String, String>();
				data.put("access_token", accessToken);
				data.put("user_id", userid);
				// The current value is sent, then pageNo is incremented for the next task.
				data.put("pageNo", String.valueOf(pageNo++));
				HttpRequest res = HttpRequest.post(ipPort + ":9191/mshqwggl/api/service/list").form(data);
				if (res.code() == 200) {
					result = res.body();
				}
			} catch (Exception e) {
				LogUtils.E("获取服务列表异常", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (!StringUtil.isNull(result)) {
				PartyVolunteerListMessage msg = new Gson().fromJson(result, PartyVolunteerListMessage.class);
				if (!"200".equals(msg.code)) {
					mListView.onFinishLoading(false, null);
					Crouton.showText(PartyVolunteerListActivity.this, msg.msg, Style.ALERT);
					return;
				}
				// Page count, computed by PageUtil from msg.total with a page size of 10.
				totalPage = PageUtil.getTotalPage(msg.total, 10);
				// The adapter is attached only after the first successful page; until then the
				// list has none and the empty view shows.
				if (mListView.getAdapter() == null) {
					mListView.setAdapter(mAdapter);
				}
				// Appends this page's records to the adapter.
				mListView.onFinishLoading(true, msg.services);
				// E.g. after page 3 of 3 loads, pageNo is 4 > 3, so paging stops.
				if (pageNo > totalPage) {
					mListView.setHasMoreItems(false);
				}
			} else {
				mListView.onFinishLoading(false, null);
				Crouton.showText(PartyVolunteerListActivity.this, "无法连接服务器", Style.ALERT);
			}
		}
	}
}
