/*
 * Shows one service activity, identified by the intent's "id". The list has a header holding the
 * details text, a join button and an upload button; the registered volunteers fill the rows.
 * onResume runs DetailTask, which fetches the details through post() and fills the header and the
 * list. The join button runs JoinTask, which reloads the details on success. Both buttons stay
 * hidden until details arrive; then isJoin shows exactly one of them. Upload opens
 * UploadCSInfoActivity with the same id.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.utils.LogUtils;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.bean.LogBean;
import com.lordelia.shqzyfw.android.message.BaseMessage;
import com.lordelia.shqzyfw.android.message.SignListMessage;
import com.lordelia.shqzyfw.android.ui.adapter.SignListAdapter;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 社区服务活动详情：活动信息和报名的志愿者，可以报名，报名后可以上传服务信息
 */
public class CommunityServiceDetailActivity extends BaseActivity {

	/**
	 * Activity id from the starting intent, sent with every request.
	 */
	private String id;
	private String userid;
	private ListView listView;
	private TextView infoView;
	private Button joinButton, uploadButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("社区服务详情");
		id = getIntent().getStringExtra("id");
		// Current user's id from preferences; empty string when not stored.
		userid = sharedPreferences.getString("user_id", "");

		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setPadding(padding, padding, padding, padding);
		infoView = new TextView(this);
		header.addView(infoView);
		joinButton = new Button(this);
		joinButton.setText("我要报名");
		// Hidden until the details say whether the user has already joined.
		joinButton.setVisibility(View.GONE);
		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new JoinTask().execute();
			}
		});
		header.addView(joinButton);
		uploadButton = new Button(this);
		uploadButton.setText("上传服务信息");
		uploadButton.setVisibility(View.GONE);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommunityServiceDetailActivity.this, UploadCSInfoActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		header.addView(uploadButton);
		TextView label = new TextView(this);
		label.setPadding(0, padding, 0, 0);
		label.setText("报名志愿者：");
		header.addView(label);

		listView = new ListView(this);
		// Header is not selectable and carries no data, so it scrolls with the volunteer rows but
		// cannot be clicked as a row.
		listView.addHeaderView(header, null, false);
		// Set before any data arrives so the header can show while loading.
		listView.setAdapter(new SignListAdapter(this, null));
		setContentView(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 第一次进入和从上传界面返回时都重新加载
		new DetailTask().execute();
	}

	private void showDetail(SignListMessage msg) {
		LogBean bean = msg.bean;
		if (bean != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// beginDate and endDate hold millisecond timestamps as text; they are shown as
			// yyyy-MM-dd in the default time zone.
			infoView.setText("服务类型：" + bean.leixing + "\n服务对象：" + bean.duixiang + "\n服务内容：" + bean.neirong
					+ "\n开始时间：" + format.format(new Date(Long.parseLong(bean.beginDate)))
					+ "\n结束时间：" + format.format(new Date(Long.parseLong(bean.endDate)))
					+ "\n报名状态：" + (bean.isJoin == 1 ? "已报名" : "未报名"));
			// Only isJoin == 1 counts as joined; any other value shows the join button and hides
			// upload.
			joinButton.setVisibility(bean.isJoin == 1 ? View.GONE : View.VISIBLE);
			uploadButton.setVisibility(bean.isJoin == 1 ? View.VISIBLE : View.GONE);
		}
		// Replaces the adapter with the new volunteer list even when the details are missing.
		listView.setAdapter(new SignListAdapter(this, msg.zhiyuanList));
	}

	/**
	 * 以本活动的id提交表单，返回结果，连接失败时为null
	 */
	private String post(String path, String error) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("access_token", accessToken);
			map.put("user_id", userid);
			map.put("id", id);
			// Port 9191 and the api path are appended to ipPort, so ipPort must end with the host
			// part. The map sends token, user and activity id as form fields.
			HttpRequest request = HttpRequest.post(ipPort + ":9191/mshqwggl/api/" + path).form(map);
			// A non-200 status also returns null, so callers show the same "cannot connect"
			// message as for a network failure.
			if (request.code() == 200) {
				return request.body();
			}
		} catch (Exception e) {
			// The exception is logged with the caller's message, and the method falls through to
			// return null.
			LogUtils.E(error, e);
		}
		return null;
	}

	/**
	 * 获取活动详情和志愿者列表
	 */
	class DetailTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CommunityServiceDetailActivity.this);
			dialog.setMessage("正在加载数据，请稍候……");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return post("party/list_detail", "获取活动详情异常");
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (!StringUtil.isNull(result)) {
				SignListMessage msg = new Gson().fromJson(result, SignListMessage.class);
				// The server's status code is compared as the string "200".
				if ("200".equals(msg.code)) {
					showDetail(msg);
				} else {
					// Shows the server's own error message.
					Crouton.showText(CommunityServiceDetailActivity.this, msg.msg, Style.ALERT);
				}
			} else {
				Crouton.showText(CommunityServiceDetailActivity.this, "无法连接服务器", Style.ALERT);
			}
		}
	}

	/**
	 * 报名参加活动
	 */
	class JoinTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CommunityServiceDetailActivity.this);
			dialog.setMessage("正在报名，请稍候……");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return post("party/join", "报名异常");
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (!StringUtil.isNull(result)) {
				BaseMessage msg = new Gson().fromJson(result, BaseMessage.class);
				if ("200".equals(msg.code)) {
					Crouton.showText(CommunityServiceDetailActivity.this, "报名成功", Style.INFO);
					// Reloads so isJoin flips the buttons and the volunteer list includes the new
					// entry.
					new DetailTask().execute();
				} else {
					Crouton.showText(CommunityServiceDetailActivity.this, msg.msg, Style.ALERT);
				}
			} else {
				Crouton.showText(CommunityServiceDetailActivity.this, "无法连接服务器", Style.ALERT);
			}
		}
	}
}
