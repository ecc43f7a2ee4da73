/*
 * Lets a user edit their registration details. On creation it fetches the current record from the
 * server, using the stored user name and phone, fills the form with it, and keeps the returned ids
 * in fields. The grid and party buttons open picker screens, and onActivityResult copies their
 * results over those ids and texts. Submitting validates the form, then posts the text values plus
 * the held ids; when the server answers code "200" its message is toasted and the login screen
 * opens. Both network tasks share one progress dialog field, which onDestroy dismisses.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.gridtree.TreeActivity;
import com.lordelia.shqzyfw.android.message.BaseMessage;
import com.lordelia.shqzyfw.android.message.PartyUserMessage;
import com.lordelia.shqzyfw.android.util.VerifyIdCardUtil;
import com.lordelia.shqzyfw.android.util.VerifyPhoneNumUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

/**
 * 修改报到信息
 */
public class UpdateRegisterActivity extends BaseActivity implements View.OnClickListener {

	private Button communityButton, registerButton, resetButton,submitButton;
	private EditText communityEditText, nameEditText, cardEditText,
			phoneEditText;
	private ProgressDialog registerProgressDialog;
	private EditText partyEditText;
	private Button partyButton;
	/**
	 * Ids carried between the initial load, the grid picker and the submit; mid is set only by a
	 * successful RegisterDataTask, so it is null until that load succeeds.
	 */
	private String bscId,qxId,sqId,wgId,name,phone,mid,departname;
	private TableRow row;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initCompnent();
		// The load starts after initCompnent because its onPostExecute writes into the EditText
		// fields bound there.
		new RegisterDataTask().execute();
	}

	/**
	 * 初始化组件
	 */
	private void initCompnent() {
		// The stored name and phone are the lookup keys sent by RegisterDataTask, and departname
		// becomes the community text once the record loads; missing keys give empty text.
		name = sharedPreferences.getString("name", "");
		phone = sharedPreferences.getString("user_phone", "");
		departname =sharedPreferences.getString("depart_name","");
		nameEditText = (EditText) findViewById(R.id.name);

		// The register_tab row is hidden on this edit screen, leaving the submit and reset buttons
		// in use.
		row = (TableRow) findViewById(R.id.register_tab);
		row.setVisibility(View.GONE);

		cardEditText = (EditText) findViewById(R.id.card);
		phoneEditText = (EditText) findViewById(R.id.phone);
		partyEditText = (EditText) findViewById(R.id.party);
		communityEditText = (EditText) findViewById(R.id.sswg);
		communityButton = (Button) findViewById(R.id.sswg_btn);
		partyButton = (Button) findViewById(R.id.party_btn);

		registerButton = (Button) findViewById(R.id.register);
		resetButton = (Button) findViewById(R.id.reset);
		submitButton = (Button) findViewById(R.id.submit);
		communityButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		partyButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	/**
	 * 数据校验
	 */
	private boolean checkData() {
		// Checks run from community up to name, and each failure overwrites focusView, so the last
		// failing check gets focus while every failing field keeps its error mark; for example, an
		// empty name with a bad phone focuses the name field.
		String name = nameEditText.getText().toString().trim();
		String card = cardEditText.getText().toString().trim();
		String phone = phoneEditText.getText().toString().trim();
		String party = partyEditText.getText().toString().trim();
		String commity = communityEditText.getText().toString().trim();

		boolean cancel = false;
		View focusView = null;

		if (TextUtils.isEmpty(commity)) {
			communityEditText.setError("报到社区不能为空..");
			focusView = communityEditText;
			cancel = true;
		}
		if (TextUtils.isEmpty(party)) {
			partyEditText.setError("所属党组织不能为空..");
			focusView = partyEditText;
			cancel = true;
		}
		if (TextUtils.isEmpty(phone)) {
			phoneEditText.setError("手机号不能为空..");
			focusView = phoneEditText;
			cancel = true;
		} else if (!VerifyPhoneNumUtil.isMobile(phone)) {
			phoneEditText.setError("不合法");
			focusView = phoneEditText;
			cancel = true;
		}

		if (TextUtils.isEmpty(card)) {
			cardEditText.setError("身份证号不能为空..");
			focusView = cardEditText;
			cancel = true;
		} else {
			try {
				VerifyIdCardUtil verifyIdCardUtil=new VerifyIdCardUtil();
				// A non-empty return is shown as the card error text; the number-format and parse
				// exceptions it may throw are caught below and all report the same generic card
				// error.
				String errorInfo = verifyIdCardUtil.IDCardValidate(card);
				if (!errorInfo.equals("")) {
					cardEditText.setError(errorInfo);
					focusView = cardEditText;
					cancel = true;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				cardEditText.setError("身份证号错误");
				focusView = cardEditText;
				cancel = true;
			} catch (ParseException e) {
				e.printStackTrace();
				cardEditText.setError("身份证号错误");
				focusView = cardEditText;
				cancel = true;
			} catch (java.text.ParseException e) {
				e.printStackTrace();
				cardEditText.setError("身份证号错误");
				focusView = cardEditText;
				cancel = true;
			}
		}
		if (TextUtils.isEmpty(name)) {
			nameEditText.setError("党员姓名不能为空..");
			focusView = nameEditText;
			cancel = true;
		}
		// cancel is only set together with focusView, so focusView is non-null whenever this
		// branch runs.
		if (cancel) {
			// There was an error; focus the first form field with an error.
			focusView.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 重置数据
	 */
	private void resetData() {
		nameEditText.setText("");
		cardEditText.setText("");
		phoneEditText.setText("");
		partyEditText.setText("");
		communityEditText.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the tree picker started from onClick; it sets the community text and
		// qxId, bscId, sqId and wgId, replacing the ids loaded by RegisterDataTask.
		if(requestCode == 0 && resultCode ==RESULT_OK){
			communityEditText.setText(data.getStringExtra("wg_name"));
			qxId=data.getStringExtra("qu_id");
			bscId=data.getStringExtra("bsc_id");
			sqId=data.getStringExtra("sq_id");
			wgId=data.getStringExtra("wg_id");
		}
		// Request code 1 is the party picker; only the text changes, since the submitted dzb value
		// is read from this field.
		if(requestCode == 1 && resultCode ==RESULT_OK){
			partyEditText.setText(data.getStringExtra("partyName"));
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm;
		switch (v.getId()) {
		case R.id.sswg_btn://所属网格
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before opening the tree picker; this call needs a currently
			// focused view to take its window token from.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent(this, TreeActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.party_btn://所属党组织
			Intent party = new Intent(this, SelectPartyActivity.class);
			startActivityForResult(party, 1);
			break;
		case R.id.submit:
			// The task starts only when checkData passes; otherwise the errors are already marked
			// on the fields.
			if (checkData()) {
				new RegisterTask().execute();
			}
			break;
		case R.id.reset:
			resetData();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Only the dialog from the most recently started task is held here, and it is dismissed so
		// it does not outlive the activity window.
		if (registerProgressDialog != null) {
			registerProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 提交修改请求
	 */
	private class RegisterTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// Assigning the shared field replaces any reference to the loading task's dialog.
			registerProgressDialog = new ProgressDialog(
					UpdateRegisterActivity.this);
			registerProgressDialog.setMessage("正在提交，请稍候……");
			registerProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			String url = ipPort + ":9191/mshqwggl/api/user/updateRegister";
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// mid, sqId, bscId and qxId come from the loaded record or the tree picker; the
				// other values are read from the form fields.
				map.put("mid", mid);
				map.put("mname", nameEditText.getText().toString().trim());
				map.put("card", cardEditText.getText().toString().trim());
				map.put("phone", phoneEditText.getText().toString().trim());
				map.put("sqid", sqId);
				map.put("bscid",bscId);
				map.put("sxqid", qxId);
				map.put("dzb", partyEditText.getText().toString().trim());
				HttpRequest request = HttpRequest.post(url).form(map);
				// A non-200 status or any thrown exception leaves result null, which onPostExecute
				// reports as a connection failure.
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
			if (registerProgressDialog != null) {
				registerProgressDialog.dismiss();
			}
			if (!StringUtil.isNull(result)) {
				Gson gson = new Gson();
				BaseMessage msg = gson.fromJson(result, BaseMessage.class);
				// On code "200" the server message is toasted and the login screen opens; any
				// other code shows the server message as an alert.
				if (msg.code.equals("200")) {
					Toast.makeText(UpdateRegisterActivity.this, msg.msg, Toast.LENGTH_SHORT).show();
					startActivity(new Intent(UpdateRegisterActivity.this,LoginActivity.class));
				}else {
					Crouton.showText(UpdateRegisterActivity.this, msg.msg,
							Style.ALERT);
				}
			} else {
				Crouton.showText(UpdateRegisterActivity.this, "无法连接服务器",Style.ALERT);
			}
		}
	}


	private class RegisterDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			registerProgressDialog = new ProgressDialog(
					UpdateRegisterActivity.this);
			registerProgressDialog.setMessage("正在请求数据，请稍候……");
			registerProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			String url = ipPort + ":9191/mshqwggl/api/user/registerInfo";
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// The record is looked up by the user name and phone read from shared preferences
				// in initCompnent.
				map.put("username", name);
				map.put("user_phone", phone);
				HttpRequest request = HttpRequest.post(url).form(map);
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
			if (registerProgressDialog != null) {
				registerProgressDialog.dismiss();
			}
			if (!StringUtil.isNull(result)) {
				Gson gson = new Gson();
				PartyUserMessage msg = gson.fromJson(result, PartyUserMessage.class);
				// On success the form is filled from the record and its ids are kept for
				// RegisterTask; the community text comes from the stored department name, not from
				// the response.
				if (msg.code.equals("200")) {
				   nameEditText.setText(msg.MNAME);
				   cardEditText.setText(msg.CARD);
				   phoneEditText.setText(msg.PHONE);
				   partyEditText.setText(msg.PNAME);
				   communityEditText.setText(departname);
				   sqId=msg.SQID;
				   bscId=msg.BSCID;
				   qxId=msg.SXQID;
				   mid=msg.MID;
				}else{
					Crouton.showText(UpdateRegisterActivity.this,msg.msg, Style.ALERT);
				}
			} else {
				Crouton.showText(UpdateRegisterActivity.this, "无法连接服务器",Style.ALERT);
			}
		}
	}
}
