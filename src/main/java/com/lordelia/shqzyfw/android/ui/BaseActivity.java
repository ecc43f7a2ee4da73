/*
 * Base class for the app's screens. onCreate registers the screen with AppManager, and onDestroy
 * removes it. It also loads the server address and access token from shared preferences for
 * subclasses' requests, and turns on the Up button, which finishes the screen. checkNet is an
 * empty hook that runs at the end of onCreate. initSpeech creates the dictation dialog, and
 * showDateTimeDialog picks one date of a range bounded by the other. Subclasses must call
 * super.onCreate before reading ipPort, accessToken or sharedPreferences.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.EditText;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.renronix.android.utils.DateUtils;
import com.lordelia.shqzyfw.android.Contract;
import com.lordelia.shqzyfw.android.util.AppManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 所有界面的基类：标题栏返回、用户信息、语音听写对话框和日期选择
 */
public class BaseActivity extends AppCompatActivity {

	protected ActionBar actionBar;
	protected SharedPreferences sharedPreferences;
	/**
	 * Server base that shown subclasses prefix to ":9191/..."; empty string when nothing is saved.
	 */
	protected String ipPort;
	protected String accessToken;
	// 语音听写对话框，initSpeech()创建
	protected RecognizerDialog iatDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		sharedPreferences = getSharedPreferences(Contract.SHARE_FILE_NAME, MODE_PRIVATE);
		ipPort = sharedPreferences.getString(Contract.IP_PORT, "");
		accessToken = sharedPreferences.getString(Contract.ACCESS_TOKEN, "");
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// Runs last, so overrides can already use the preferences and the action bar.
		checkNet();
	}

	/**
	 * 网络监听，登录和主界面注册自己的广播接收者
	 */
	protected void checkNet() {
	}

	/**
	 * 初始化语音听写
	 */
	protected void initSpeech() {
		iatDialog = new RecognizerDialog(this);
	}

	/**
	 * 选择开始或结束日期，另一个日期作为可选范围的边界
	 */
	protected void showDateTimeDialog(final EditText start, final EditText end, final boolean isStart) {
		final EditText editText = isStart ? start : end;
		final Calendar c = Calendar.getInstance(Locale.CHINA);
		// When the field's text yields a date, the picker opens there; otherwise it opens on
		// today.
		Date date = DateUtils.stringToDate(editText.getText().toString().trim());
		if (date != null) {
			c.setTime(date);
		}
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is zero-based, like Calendar's, so the values go straight in.
				c.set(year, monthOfYear, dayOfMonth);
				updateDate(editText, c);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		// The opposite field bounds the picker: editing the start caps it at the end date, and
		// editing the end floors it at the start date, so start never passes end.
		Date other = DateUtils.stringToDate((isStart ? end : start).getText().toString().trim());
		if (other != null) {
			if (isStart) {
				dialog.getDatePicker().setMaxDate(other.getTime());
			} else {
				dialog.getDatePicker().setMinDate(other.getTime());
			}
		}
		dialog.show();
	}

	/**
	 * Writes the chosen date back in DateUtils' format; subclasses may override to react to the
	 * change.
	 */
	protected void updateDate(EditText editText, Calendar c) {
		editText.setText(DateUtils.formatD(c.getTime()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}
}
