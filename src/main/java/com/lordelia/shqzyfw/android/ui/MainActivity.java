/*
 * Home screen after sign-in. It checks for an app update at the configured server, routes five
 * buttons to feature screens and offers logoff from the action bar menu. Logoff blanks the stored
 * account keys, sets isLogin false and reopens LoginActivity. Two back presses within 1.5 seconds
 * exit the whole app. A connectivity receiver drives an offline banner while the activity lives.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renronix.android.update.UpdateChecker;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.util.AppManager;
import com.lordelia.shqzyfw.android.util.NetUtil;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseActivity {

	public static final String TAG = "MainActivity";

	/**
	 * Request code used when the event form is opened for a result.
	 */
	private static final int REQUEST_ADD_EVENT = 100;

	private RelativeLayout unconnect_layout_main;

	// 开启网络检测广播接收者

	public BroadcastReceiver connectionReceiver_main = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes the offline banner layout to NetUtil.warnWin on each connectivity broadcast.
			NetUtil.warnWin(unconnect_layout_main, context);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		unconnect_layout_main = (RelativeLayout) findViewById(R.id.unconnect_layout_main);

		// 通过接口来检查更新
		UpdateChecker.checkForDialog(this, ipPort + ":9191/mshqwggl/api/app/updateGJ", false, false);

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		// 事件列表
		findViewById(R.id.home_btn_plan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, EventFragmentListActivity.class);
				startActivity(intent);
			}
		});

		// 上报事件
		findViewById(R.id.home_btn_evenGather).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, EventAddActivity.class);
				startActivityForResult(intent, REQUEST_ADD_EVENT);
			}
		});
		// 社区服务
		findViewById(R.id.home_btn_partylog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, CommunityServiceListActivity.class);
				startActivity(intent);
			}
		});
		// 党员志愿者列表
		findViewById(R.id.home_btn_party).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, PartyVolunteerListActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.home_btn_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.logoff, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_logoff:
			showExitDialog();
			break;

		default:
			break;
		}
		// Logoff is handled here, but the call still falls through to the base class for every
		// item.
		return super.onOptionsItemSelected(item);
	}

	private void showExitDialog() {
		AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
		abuilder.setTitle("您要注销当前登录帐号吗？").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Blanks the account keys the login flow wrote, plus the password and
						// auto-login keys, so the next login screen starts with empty fields.
						sharedPreferences.edit().putString("username", "").putString("password", "").putBoolean("save_password", false).putString("user_id", "")
								.putString("login_json", "").putString("user_info", "").putBoolean("auto_login", false).putString("access_token", "")
								.putString("user_phone", "").putString("depart_name", "").putString("name", "").putString("card", "").putInt("isUserAdmin", 0)
								.putInt("isGird", 0).putInt("isParty", 0).putInt("isXC", 0).putInt("departType", 0).putString("bsc_id", "")
								.putString("sq_id", "").commit();
						sharedPreferences.edit().putBoolean("isLogin", false).commit();
						// The home screen finishes before the login screen opens, so it is not
						// left on the back stack.
						finish();
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = abuilder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Two presses within 1500 ms exit. A first press at time t stores t and shows a toast; a
		// second press at t+1000 exits because t+1500 > t+1000, while one at t+2000 only restarts
		// the window.
		if (back_pressed + 1500 > System.currentTimeMillis()) {
			super.onBackPressed();
			MobclickAgent.onKillProcess(this);
			AppManager.getAppManager().exitApp(this);
			// Exiting clears isLogin but, unlike logoff, leaves the stored account fields in
			// place.
			sharedPreferences.edit().putBoolean("isLogin", false).commit();
		} else {
			Toast.makeText(getBaseContext(), "连续点击2次，退出应用!", Toast.LENGTH_SHORT).show();
			back_pressed = System.currentTimeMillis();
		}
	}

	/**
	 * Static, so the timestamp of the last press survives across MainActivity instances.
	 */
	private static long back_pressed;

	@Override
	protected void checkNet() {
		// 开启网络监听服务广播
		NetUtil.broadcastReceiverRegister(this, connectionReceiver_main);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that checkNet registered.
		if (connectionReceiver_main != null)
			unregisterReceiver(connectionReceiver_main);
	}

}
