/*
 * Runs a two-stage sign-in against the configured server. Name and phone are checked on the form
 * and posted to a login endpoint. The reply's department list decides whether the user picks a
 * department in a dialog or the single department is used directly. A second request then fetches
 * the profile and access token for that user and department, writes them to the shared
 * preferences, starts a sync service, sets a push alias and opens the main screen. The server base
 * address lives in ipPort, falls back to a default when empty and can be replaced through a
 * change-server dialog; each request appends port 9191 to it.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.utils.LogUtils;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.bean.CommonBean;
import com.lordelia.shqzyfw.android.message.UserInfoMessage;
import com.lordelia.shqzyfw.android.message.UserLoginMessage;
import com.lordelia.shqzyfw.android.provider.SyncBaseDataService;
import com.lordelia.shqzyfw.android.ui.fragment.DepartDialog;
import com.lordelia.shqzyfw.android.util.NetUtil;
import com.lordelia.shqzyfw.android.util.VerifyPhoneNumUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Set;

public class LoginActivity extends BaseActivity {
	public static final String TAG = "LoginActivity";

	/**
	 * Form fields are read twice: once by checkData into mName and mPhone, and again directly by
	 * UserLoginTask when it builds the request.
	 */
	private EditText login_name_edit;
	private EditText login_phone_edit;
	private Button login_btn;
	private TextView changeButton;
	private Button registerButton;

	private String mName;
	private String mCard;
	private String mPhone;

	/**
	 * Both progress dialogs are kept as fields so that onDestroy can dismiss whichever one is
	 * still showing.
	 */
	private ProgressDialog loginProgressDialog;
	private ProgressDialog infoProgressDialog;

	/**
	 * Set from the login reply and read later by UserInfoTask as the push alias, so the login step
	 * must complete before the info step uses it.
	 */
	private String userid;
	private RelativeLayout unconnect_layout_login;

	// 开启网络检测广播接收者

	public BroadcastReceiver connectionReceiver_login = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes the offline banner layout looked up in onCreate to NetUtil.warnWin on each
			// connectivity broadcast.
			NetUtil.warnWin(unconnect_layout_login, context);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		unconnect_layout_login = (RelativeLayout) findViewById(R.id.unconnect_layout_login);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		login_btn = (Button) findViewById(R.id.login_btn);
		changeButton = (TextView) findViewById(R.id.login_change);
		registerButton = (Button) findViewById(R.id.login_register);
		login_name_edit = (EditText) findViewById(R.id.login_name_edit);
		login_phone_edit = (EditText) findViewById(R.id.login_phone_edit);
		// Prefills the form with the name and phone saved by the last successful login, or empty
		// text on first use.
		String name = sharedPreferences.getString("username", "");
		String phone = sharedPreferences.getString("user_phone", "");
		// With no saved server, fall back to the built-in address and persist it so that later
		// reads of ip_port see the same value.
		if (StringUtil.isNull(ipPort)) {
			ipPort = "http://203.0.113.10";
			sharedPreferences.edit().putString("ip_port", ipPort).commit();
		}
		login_name_edit.setText(name);
		login_phone_edit.setText(phone);
		login_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login request starts only when both fields pass validation.
				if (checkData()) {
					new UserLoginTask().execute();
				}
			}
		});
		changeButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeDialog();
			}
		});
		registerButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
	}

	private Dialog changeServerDialog;
	private View view;

	private EditText ipEditText;

	private Button okButton;
	private Button cancelButton;

	private void showChangeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		view = LayoutInflater.from(this).inflate(R.layout.view_change_server, null);

		TextView tvIp = (TextView) view.findViewById(R.id.tv_ip_show);
		ipEditText = (EditText) view.findViewById(R.id.edit_ip);
		okButton = (Button) view.findViewById(R.id.btn_change);
		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		if (StringUtil.isNull(ipPort)) {
			tvIp.setText("当前服务器网址：" + ipPort);
		} else {
			tvIp.setText("当前服务器网址：" + ipPort.substring(7, ipPort.length()));
		}
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ipString = ipEditText.getText().toString().trim();
				if (ipString == null || ipString.equals("")) {
					ipEditText.setError("请输入有效的IP地址");
					ipEditText.setFocusable(true);
					return;
				}
				// The entry must be a bare dotted IPv4 address: the scheme is added here and the
				// port is appended by each request, so an entry that includes a port fails the
				// check.
				if (ipCheck(ipString)) {
					String str = "http://" + ipString;
					sharedPreferences.edit().putString("ip_port", str).commit();
					ipPort = str;
					Crouton.showText(LoginActivity.this, "切换IP成功", Style.INFO);
					// The dialog stays open on any invalid entry and closes only after a valid
					// address has been stored.
					changeServerDialog.dismiss();
				} else {
					ipEditText.setError("IP地址不合法！");
					ipEditText.setFocusable(true);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeServerDialog.dismiss();
			}
		});
		builder.setTitle("切换服务器IP");
		builder.setView(view);
		changeServerDialog = builder.create();
		changeServerDialog.show();
	}

	/**
	 * Accepts exactly four dot-separated decimal octets without leading zeros, the first from 1 to
	 * 255 and the rest from 0 to 255. For example, a first octet of 0 or 256, or an octet written
	 * as 01, is rejected, and an empty string never matches.
	 */
	public boolean ipCheck(String text) {
		// 定义正则表达式
		String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])" + "\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)" + "\\."
				+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)" + "\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
		// 判断ip地址是否与正则表达式匹配
		return text.matches(regex);
	}

	/**
	 * Clears old errors and then runs both checks, so each bad field gets its own message; focus
	 * goes to the last failing field, which is the phone field when both fail. It also copies the
	 * entered text into mName and mPhone, which the login reply handler saves.
	 */
	public boolean checkData() {
		boolean cancel = false;
		View focusView = null;
		login_name_edit.setError(null);
		login_phone_edit.setError(null);
		mName = login_name_edit.getText().toString();
		mPhone = login_phone_edit.getText().toString();

		if (TextUtils.isEmpty(mName)) {
			login_name_edit.setError(getString(R.string.hint_input_name));
			focusView = login_name_edit;
			cancel = true;
		}
		if (TextUtils.isEmpty(mPhone)) {
			login_phone_edit.setError(getString(R.string.hint_input_phone));
			focusView = login_phone_edit;
			cancel = true;
		} else if (!VerifyPhoneNumUtil.isMobile(mPhone)) {
			login_phone_edit.setError("不合法");
			focusView = login_phone_edit;
			cancel = true;
		}
		if (cancel) {
			// There was an error; don't attempt login and focus the
			// form field with an error.
			focusView.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Login request with a progress dialog. A null result means no usable reply, and a non-null
	 * result is the raw JSON body.
	 */
	private class UserLoginTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loginProgressDialog = new ProgressDialog(LoginActivity.this);
			loginProgressDialog.setMessage("正在登录，请稍候……");
			loginProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", login_name_edit.getText().toString());
				map.put("phone", login_phone_edit.getText().toString());
				// Form-encoded POST with a 5-second connect timeout; any status other than 200, or
				// any exception, leaves result null.
				HttpRequest request = HttpRequest.post(ipPort + ":9191/mshqwggl/api/user/partyLogin").connectTimeout(5000).form(map);
				if (request.code() == 200) {
					result = request.body();
				}
			} catch (Exception e) {
				LogUtils.E("登录异常", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loginProgressDialog != null) {
				loginProgressDialog.dismiss();
			}

			if (result == null) {// 无法连接服务器
				Crouton.showText(LoginActivity.this, "无法连接服务器", Style.ALERT);
			} else {
				Gson gson = new Gson();
				UserLoginMessage msg = gson.fromJson(result, UserLoginMessage.class);
				if (msg != null) {
					// Only the string code "200" counts as success. Name, phone, user id and the
					// raw reply are saved before department handling, so they persist even if the
					// info step later fails.
					if (msg.code.equals("200")) {// 成功登陆
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putString("username", mName).putString("card", mCard).putString("user_phone", mPhone).putString("user_id", msg.userId)
								.putString("login_json", result).commit();
						userid = msg.userId;
						// When the server asks for a choice, the user picks a department.
						// Otherwise exactly one department must be present and its key is used;
						// zero or several departments are reported as an error.
						if (msg.selectDepart) {
							showDepartDialog(msg.departs, msg.userId);
						} else {
							CommonBean[] departs = msg.departs;
							if (departs != null && departs.length == 1) {
								new UserInfoTask().execute(msg.userId, departs[0].key);
							} else {
								// 用户名密码有误
								Crouton.showText(LoginActivity.this, "用户名密码错误", Style.ALERT);
							}
						}

					} else { // 登陆失败，输出错误信息
						Crouton.showText(LoginActivity.this, msg.msg, Style.ALERT);
					}
				} else {
					Crouton.showText(LoginActivity.this, "解析失败", Style.ALERT);
				}
			}
		}
	}

	/**
	 * Shows the department picker and starts UserInfoTask with the user id and chosen department
	 * id that the dialog's listener reports.
	 */
	public void showDepartDialog(final CommonBean departs[], final String userId) {
		DepartDialog departDialog = new DepartDialog(this, departs, userId, new DepartDialog.ItemSelectedListener() {

			@Override
			public void onItemSelected(String userId, String departId) {
				new UserInfoTask().execute(userId, departId);
			}
		});
		Dialog myDialog = departDialog.createDepartsDialog();
		myDialog.show();
	}

	// 获取用户信息
	class UserInfoTask extends AsyncTask<String, Void, UserInfoMessage> {
		@Override
		protected void onPreExecute() {
			infoProgressDialog = new ProgressDialog(LoginActivity.this);
			infoProgressDialog.setMessage("正在获取用户信息，请稍候……");
			infoProgressDialog.show();
		}

		@Override
		protected UserInfoMessage doInBackground(String... params) {
			String result = null;
			UserInfoMessage userInfoMessage = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// params must hold the user id first and the department id second, as passed by
				// the login handler or the department dialog.
				map.put("user_id", params[0]);
				map.put("depart_id", params[1]);
				// Unlike the login request, this call sets no timeout and checks no status: the
				// body is parsed whatever the status, and a network or parse exception yields
				// null.
				HttpRequest request = HttpRequest.post(ipPort + ":9191/mshqwggl/api/user/partyUserInfo").form(map);
				result = request.body();
				Gson gson = new Gson();
				userInfoMessage = gson.fromJson(result, UserInfoMessage.class);
			} catch (Exception e) {
				LogUtils.E("登录异常", e);
			}
			return userInfoMessage;
		}

		@Override
		protected void onPostExecute(UserInfoMessage msg) {
			if (infoProgressDialog != null) {
				infoProgressDialog.dismiss();
			}
			// A non-empty access token is the only success test; anything else, including a failed
			// parse, is shown as a connection error.
			if (msg != null && !TextUtils.isEmpty(msg.accessToken)) {
				sharedPreferences.edit().putString("access_token", msg.accessToken).putString("user_phone", msg.userPhone).putString("depart_name", msg.departName)
						.putString("name", msg.userName).putInt("isUserAdmin", msg.isUserAdmin).putInt("isGird", msg.isGird).putInt("isParty", msg.isParty)
						.putInt("isXC", msg.isXC).putInt("state", msg.state).putString("sortAll", msg.sortAll).putInt("departType", msg.departType)
						.putString("card", msg.card).putString("bsc_id", msg.bscId).putString("sq_id", msg.sqId).commit();
				// isLogin is committed only after the profile fields have been committed.
				sharedPreferences.edit().putBoolean("isLogin", true).commit();
				// 同步数据
				Intent intent = new Intent(LoginActivity.this, SyncBaseDataService.class);
				// The sync service gets the token and the current server address through the
				// intent rather than reading them back from the preferences.
				intent.putExtra("accessToken", msg.accessToken);
				intent.putExtra("ipPort", ipPort);
				startService(intent);
				// Uses the userid field saved from the login reply as the push alias; a non-zero
				// result code only shows a warning and does not hold back navigation.
				JPushInterface.setAlias(getApplicationContext(), userid, new TagAliasCallback() {
					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
						if (arg0 != 0) {
							Crouton.showText(LoginActivity.this, "推送服务器异常", Style.ALERT);
						}
					}
				});
				Intent mainIntent = new Intent();
				mainIntent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(mainIntent);
				// Finishing removes the login screen so that back from the main screen does not
				// return to it.
				LoginActivity.this.finish();
			} else {
				Crouton.showText(LoginActivity.this, "无法连接服务器", Style.ALERT);
			}
		}
	}

	@Override
	protected void checkNet() {
		// 开启网络监听服务广播
		NetUtil.broadcastReceiverRegister(this, connectionReceiver_login);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that checkNet registered, then dismisses any progress dialog
		// still open.
		if (connectionReceiver_login != null)
			unregisterReceiver(connectionReceiver_login);
		if (loginProgressDialog != null) {
			loginProgressDialog.dismiss();
		}
		if (infoProgressDialog != null) {
			infoProgressDialog.dismiss();
		}

	}
}
