/*
 * Collects a party member's registration details, checks them, and posts them to the server's
 * partyRegister endpoint. Two fields are filled by child screens. The community button opens
 * TreeActivity with request code 0 and the party button opens SelectPartyActivity with request
 * code 1. onActivityResult then copies the returned names into the text fields and the area ids
 * into fields. The register button runs checkData and, only if it passes, starts RegisterTask,
 * which sends the trimmed text plus the stored ids and closes the screen when the server's code is
 * "200".
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lordelia.shqzyfw.android.util.VerifyIdCardUtil;
import com.lordelia.shqzyfw.android.util.VerifyPhoneNumUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class RegisterActivity extends BaseActivity implements OnClickListener {

	private Button registerButton;
	private Button resetButton;
	private EditText nameEditText;
	private EditText cardEditText;
	private EditText phoneEditText;
	private EditText communityEditText;
	private EditText partyEditText;
	private Button communityButton;
	private Button partyButton;
	/**
	 * Area ids returned by TreeActivity in onActivityResult; they stay null until a community is
	 * picked there, and qxId, bscId and sqId are sent as sxqid, bscid and sqid.
	 */
	private String qxId, bscId, sqId, wgId;
	/**
	 * Shared by RegisterTask's onPreExecute and onPostExecute and by onDestroy, so a dialog still
	 * showing can be dismissed when the screen is destroyed mid-request.
	 */
	private ProgressDialog registerProgressDialog;
	private TableRow row;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initCompnent();
	}

	/**
	 * Binds the views from activity_register and routes all four buttons to this activity's
	 * onClick; it runs after setContentView so the views exist.
	 */
	private void initCompnent() {
		nameEditText = (EditText) findViewById(R.id.name);
		row = (TableRow) findViewById(R.id.submit_tab);
		// The submit_tab row is hidden as soon as the screen is built.
		row.setVisibility(View.GONE);
		cardEditText = (EditText) findViewById(R.id.card);
		phoneEditText = (EditText) findViewById(R.id.phone);
		partyEditText = (EditText) findViewById(R.id.party);
		communityEditText = (EditText) findViewById(R.id.sswg);
		communityButton = (Button) findViewById(R.id.sswg_btn);
		partyButton = (Button) findViewById(R.id.party_btn);
		registerButton = (Button) findViewById(R.id.register);
		resetButton = (Button) findViewById(R.id.reset);
		communityButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		partyButton.setOnClickListener(this);
	}

	/**
	 * Returns true only when all five fields pass. Each failing field gets its own error, but
	 * focus goes to the last failing one in check order: community, party, phone, card, name. For
	 * example, with phone and name both empty, both show errors and focus lands on name.
	 */
	private boolean checkData() {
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
		} else {
			// A non-empty phone must still pass VerifyPhoneNumUtil.isMobile.
			if (!VerifyPhoneNumUtil.isMobile(phone)) {
				phoneEditText.setError("不合法");
				focusView = phoneEditText;
				cancel = true;
			}
		}
		if (TextUtils.isEmpty(card)) {
			cardEditText.setError("身份证号不能为空..");
			focusView = cardEditText;
			cancel = true;
		} else {
			try {
				VerifyIdCardUtil verifyIdCardUtil = new VerifyIdCardUtil();
				// Any non-empty text returned here is treated as the error and shown as-is; parse
				// failures thrown during the check are caught below and mapped to one generic
				// error.
				String msg = verifyIdCardUtil.IDCardValidate(card);
				if (!msg.equals("")) {
					cardEditText.setError(msg);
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
		// focusView is non-null whenever cancel is true, because every branch that sets cancel
		// also sets focusView.
		if (cancel) {
			focusView.requestFocus();
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Clears only the text fields; the area ids from the tree picker keep their last values.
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
		if (requestCode == 0 && resultCode == RESULT_OK) {
			communityEditText.setText(data.getStringExtra("wg_name"));
			qxId = data.getStringExtra("qu_id");
			bscId = data.getStringExtra("bsc_id");
			sqId = data.getStringExtra("sq_id");
			wgId = data.getStringExtra("wg_id");
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			partyEditText.setText(data.getStringExtra("partyName"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.party_btn:
			Intent party = new Intent(RegisterActivity.this, SelectPartyActivity.class);
			startActivityForResult(party, 1);
			break;
		case R.id.sswg_btn:
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard through the focused view's window token before opening the
			// tree picker.
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent(RegisterActivity.this, TreeActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.register:
			// Nothing is sent unless checkData passes.
			if (checkData()) {
				new RegisterTask().execute();
			}
			break;
		case R.id.reset:
			resetData();
			break;
		}
	}

	/**
	 * Posts the form on a background thread. doInBackground returns the body only with HTTP status
	 * 200, and null on any other status or exception, which onPostExecute reports as a connection
	 * failure.
	 */
	private class RegisterTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			registerProgressDialog = new ProgressDialog(RegisterActivity.this);
			registerProgressDialog.setMessage("正在提交，请稍候……");
			registerProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mname", nameEditText.getText().toString().trim());
				map.put("card", cardEditText.getText().toString().trim());
				map.put("phone", phoneEditText.getText().toString().trim());
				// Keys differ from the field names; for example, qxId goes out as sxqid.
				map.put("sqid", sqId);
				map.put("bscid", bscId);
				map.put("sxqid", qxId);
				map.put("dzb", partyEditText.getText().toString().trim());
				HttpRequest request = HttpRequest.post(
						ipPort + ":9191/mshqwggl/api/user/partyRegister").form(map);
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
				BaseMessage message = gson.fromJson(result, BaseMessage.class);
				// The screen closes only when the server's own code field is "200"; any other code
				// keeps the form open and shows the server's msg as an alert.
				if (message.code.equals("200")) {
					Toast.makeText(RegisterActivity.this, message.msg, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Crouton.showText(RegisterActivity.this, message.msg, Style.ALERT);
				}
			} else {
				Crouton.showText(RegisterActivity.this, "无法连接服务器", Style.ALERT);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog that is still showing because the request outlived the
		// screen.
		if (registerProgressDialog != null) {
			registerProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
