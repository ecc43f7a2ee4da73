/*
 * Settings screen that links to usage help and profile completion, switches the user's
 * organisation, checks for app updates and logs out, and shows the app version and server address.
 * Switching reads the saved login JSON from the "user_info" preferences to fill DepartDialog, and
 * the chosen user and depart ids go to ChangeDepartTask. On success that task writes the new user
 * info back into the same preferences through saveDataToPref. It then starts SyncBaseDataService
 * with the new access token and the server address.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.update.UpdateChecker;
import com.renronix.android.utils.JPSYDialog;
import com.renronix.android.utils.LogUtils;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.message.UserInfoMessage;
import com.lordelia.shqzyfw.android.message.UserLoginMessage;
import com.lordelia.shqzyfw.android.provider.SyncBaseDataService;
import com.lordelia.shqzyfw.android.ui.fragment.DepartDialog;
import com.lordelia.shqzyfw.android.ui.fragment.DepartDialog.ItemSelectedListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

public class SettingActivity extends BaseActivity {
	/**
	 * Shared between ChangeDepartTask and onDestroy, so a dialog still showing can be dismissed
	 * when the screen goes away.
	 */
	private ProgressDialog changeProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_setting);
		// 使用说明
		findViewById(R.id.departs_use_directions).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,UseDirectionsActivity.class);
				startActivity(intent);
			}
		});
		//用户信息完善
		findViewById(R.id.update_user_register).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,UpdateRegisterActivity.class);
				startActivity(intent);
			}
		});
		// 切换机构
		findViewById(R.id.departs_lay).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDeparts();
			}
		});
		// 版本更新
		findViewById(R.id.versionUpdate_lay).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				versionUpdate();
			}
		});
		// 退出登录
		findViewById(R.id.reback_lay).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reback();
			}
		});
		// 设置版本显示
		TextView current_version = (TextView) findViewById(R.id.current_version);
		// Prefixes the package versionName with "v"; for example, a versionName of 1.2 shows as
		// v1.2.
		current_version.setText("v" + getVersionName());
		current_version.getPaint().setFakeBoldText(true);

		TextView tvIp = (TextView) findViewById(R.id.tv_ip);
		// Shows the server base address that every request on this screen is built from.
		tvIp.setText("IP：" + ipPort);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("系统设置");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	/**
	 * @return 当前应用的版本名称
	 */
	private String getVersionName() {
		// 包管理器
		PackageManager packageManager = getPackageManager();
		// 包的具体信息类
		PackageInfo packInfo = null;
		try {
			// Flags of 0 ask only for the basic package info, which already includes versionName.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	/**
	 * 切换机构
	 */
	protected void selectDeparts() {
		// login_json in the "user_info" file is parsed into UserLoginMessage to get the
		// organisations and user id offered in the dialog.
		SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
		String loginStr = sharedPreferences.getString("login_json", "");
		Gson gson = new Gson();
		UserLoginMessage userLoginMessage = gson.fromJson(loginStr, UserLoginMessage.class);
		
		DepartDialog dialog = new DepartDialog(this,userLoginMessage.departs, userLoginMessage.userId,new ItemSelectedListener() {
			
			@Override
			public void onItemSelected(String userId, String departId) {
				// The dialog passes back the user id and the chosen depart id, which
				// ChangeDepartTask reads as params[0] and params[1].
				new ChangeDepartTask().execute(userId,departId);
			}
		});
		Dialog myDialog = dialog.createDepartsDialog();
		myDialog.show();
	}

	/**
	 * 退出登录
	 */
	protected void reback() {
		JPSYDialog dialog = new JPSYDialog();
		dialog.show(getSupportFragmentManager(), null);
	}

	/**
	 * 版本更新
	 */
	protected void versionUpdate() {
		// Update checks go to the updateGJ endpoint on the same server address as the other
		// requests.
		UpdateChecker.checkForDialog(this, ipPort + ":9191/mshqwggl/api/app/updateGJ");
	}
	
	/**
	 * Like the other tasks here, it takes the body only with HTTP status 200; it returns null when
	 * the status is another or the request throws.
	 */
	class ChangeDepartTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			changeProgressDialog = new ProgressDialog(SettingActivity.this);
			changeProgressDialog.setMessage("正在切换机构，请稍候……");
			changeProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", params[0]);
				map.put("depart_id",params[1]);
				// Sent as a form with user_id and depart_id; any exception is logged and leaves
				// result null.
				HttpRequest request = HttpRequest.post(ipPort+ ":9191/mshqwggl/api/user/partyUserInfo").form(map);
				if (request.code() == 200) {
					result = request.body();
				}
			} catch (Exception pe) {
				LogUtils.E("切换机构异常", pe);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (changeProgressDialog != null) {
				changeProgressDialog.dismiss();
			}
			if (!StringUtil.isNull(result)) {
				Gson gson = new Gson();
				UserInfoMessage userInfoMessage = gson.fromJson(result, UserInfoMessage.class);
				// The new profile is saved first, then SyncBaseDataService is started with the new
				// token and the server address as extras.
				saveDataToPref(userInfoMessage);
				Intent serviceIntent = new Intent(SettingActivity.this, SyncBaseDataService.class);
				serviceIntent.putExtra("accessToken", userInfoMessage.accessToken);
				serviceIntent.putExtra("ipPort", ipPort);
				startService(serviceIntent);
				// The confirmation names the organisation from the server's reply, not the one
				// picked in the dialog.
				Crouton.showText(SettingActivity.this, "切换机构为:" + userInfoMessage.departName, Style.INFO);
			} else {
				Crouton.showText(SettingActivity.this, "无法连接服务器", Style.ALERT);
			}
		}
	}

	/**
	 * Overwrites the profile keys in the same "user_info" file that holds login_json and leaves
	 * login_json as it is. commit writes synchronously on the calling thread, which here is the UI
	 * thread from onPostExecute.
	 */
	public void saveDataToPref(UserInfoMessage userInfoMessage) {
		SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
		SharedPreferences.Editor sharedPrefnEdit = sharedPreferences.edit();
		sharedPrefnEdit.putString("access_token", userInfoMessage.accessToken);
		sharedPrefnEdit.putString("user_phone", userInfoMessage.userPhone);
		sharedPrefnEdit.putString("depart_name", userInfoMessage.departName);
		sharedPrefnEdit.putString("name", userInfoMessage.userName);
		sharedPrefnEdit.putInt("isUserAdmin", userInfoMessage.isUserAdmin);
		sharedPrefnEdit.putInt("isGird", userInfoMessage.isGird);
		sharedPrefnEdit.putInt("isXC", userInfoMessage.isXC);
		sharedPrefnEdit.putInt("isParty", userInfoMessage.isParty);
		sharedPrefnEdit.putInt("state", userInfoMessage.state);
		sharedPrefnEdit.putString("sortAll", userInfoMessage.sortAll);
		sharedPrefnEdit.putInt("departType", userInfoMessage.departType);
		sharedPrefnEdit.putString("card", userInfoMessage.card);
		sharedPrefnEdit.putString("bsc_id", userInfoMessage.bscId);
		sharedPrefnEdit.putString("sq_id", userInfoMessage.sqId);
		sharedPrefnEdit.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a switch dialog still showing if the screen is destroyed before the request
		// returns.
		if (changeProgressDialog != null) {
			changeProgressDialog.dismiss();
		}
	}
}
