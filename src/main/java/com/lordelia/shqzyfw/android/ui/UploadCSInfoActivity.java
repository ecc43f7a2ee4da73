/*
 * Collects text and optional attachments and posts them against the id passed in the launching
 * intent. Attachments are chosen in MediaChooserActivity and held in fileList, and a random
 * fileuuid created once per activity links the posted record to its files. The text is posted
 * first; only after the server answers code "200" are the files handed to AttachmentService with
 * the same fileuuid and an upload URL. The activity then returns RESULT_OK and closes.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.attachment.AttachmentService;
import com.renronix.android.attachment.FileInfo;
import com.renronix.android.attachment.MediaChooserActivity;
import com.renronix.android.utils.LogUtils;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.message.BaseMessage;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 信息上传界面
 */
public class UploadCSInfoActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<FileInfo> fileList;
	/**
	 * Request code shared by the chooser launch in onClick and the result check in
	 * onActivityResult.
	 */
	private static final int REQUEST_ATTACHMENT = 1;
	private TextView attachNumTextView;
	private Button attachButton, addButton, resetButton;
	private EditText contentEditText;
	/**
	 * Created once per activity instance, so a retry after a rejected post sends the same uuid.
	 */
	private String fileuuid = UUID.randomUUID().toString();

	private ProgressDialog addProgressDialog;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadsc_info);
		// This id is sent as zuid when the form is posted.
		id=getIntent().getStringExtra("id");
		initComponent();
	}



	/**
	 * 初始化组件
	 */
	private void initComponent() {
		contentEditText = (EditText) findViewById(R.id.edit_content);
		attachNumTextView = (TextView) findViewById(R.id.add_attach_text);
		attachButton = (Button) findViewById(R.id.btn_attach);
		addButton = (Button) findViewById(R.id.btn_add);
		resetButton = (Button) findViewById(R.id.btn_reset);
		attachButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
	}

	/**
	 * 重置数据
	 */
	private void resetData() {
		contentEditText.setText("");
		// Clearing the list means the next chooser opens with no selection and no fileuuid is
		// sent.
		fileList = null;
		attachNumTextView.setText("未选附件");
	}

	/**
	 * 数据校验
	 */
	private boolean checkData() {
		String content = contentEditText.getText().toString().trim();
		boolean cancel = false;
		View focusView = null;
		// Fails only when the text is blank and no attachment is chosen; either one alone is
		// enough to pass.
		if (TextUtils.isEmpty(content) && (fileList == null || fileList != null && fileList.size() == 0)) {
			Crouton.showText(UploadCSInfoActivity.this, "内容和图片不能同时为空", Style.ALERT);
			contentEditText.setError("不能为空");
			attachNumTextView.setError("不能为空");
			focusView = contentEditText;
			cancel = true;
		}
		if (cancel) {
			// There was an error; focus the form field with an error.
			focusView.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ATTACHMENT:
			if (resultCode == RESULT_OK) {
				// The chooser returns the whole selection, which replaces the previous list; a
				// missing extra is shown as zero attachments.
				fileList = data.getParcelableArrayListExtra("files");
				attachNumTextView.setText(getString(R.string.add_attach, fileList == null ? 0 : fileList.size()));
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_attach:
			intent = new Intent(this, MediaChooserActivity.class);
			// The current selection is passed in so the chooser starts from it.
			if (fileList != null && !fileList.isEmpty()) {
				intent.putParcelableArrayListExtra("files", fileList);
			}
			startActivityForResult(intent, REQUEST_ATTACHMENT);
			break;
		case R.id.btn_add:
			if (checkData()) {
				new AddTask().execute();
			}
			break;
		case R.id.btn_reset:
			resetData();
			break;
		}
	}
	/**
	 * 提交信息
	 */
	private class AddTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			addProgressDialog = new ProgressDialog(UploadCSInfoActivity.this);
			addProgressDialog.setMessage("正在提交，请稍候……");
			addProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			String url = ipPort + ":9191/mshqwggl/api/party/upMs";
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("zuid", id);
				map.put("card", sharedPreferences.getString("card", ""));
				map.put("content", contentEditText.getText().toString().trim());
				// fileuuid is sent only when there are attachments, matching the condition for
				// starting the upload service in onPostExecute.
				if(fileList != null && !fileList.isEmpty())
					map.put("fileuuid", fileuuid);
				HttpRequest request = HttpRequest.post(url).form(map);
				// A non-200 status or any thrown exception leaves result null, which is reported
				// as a connection failure.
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
			if (!StringUtil.isNull(result)) {
				Gson gson = new Gson();
				BaseMessage msg = gson.fromJson(result, BaseMessage.class);
				if (msg.code.equals("200")) {
					// Files are uploaded by a separate service after the record is accepted, so
					// the activity can finish without waiting for them.
					if(fileList != null && !fileList.isEmpty()) {
						LogUtils.E("开始上传文件");
						Intent intent = new Intent(UploadCSInfoActivity.this, AttachmentService.class);
						intent.putExtra("fileuuid", fileuuid);
						intent.putExtra("access_token",accessToken);
						intent.putExtra("url",ipPort + ":9191/mshqwggl/api/file/upload");
						intent.putParcelableArrayListExtra("files", fileList);
						startService(intent);
					}
					setResult(RESULT_OK);
					finish();
				} else {
					Crouton.showText(UploadCSInfoActivity.this, msg.msg, Style.ALERT);
				}
			} else {
				Crouton.showText(UploadCSInfoActivity.this, "无法连接服务器", Style.ALERT);
			}
			// The dialog is dismissed after the result is handled, whether or not the post
			// succeeded.
			if (addProgressDialog != null) {
				addProgressDialog.dismiss();
			}
		}
	}
}
