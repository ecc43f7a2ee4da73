/*
 * Collects an event report from a form, checks it, and posts it on a background AsyncTask to the
 * server's event/add endpoint. The map and media pickers return their results through
 * onActivityResult into fields that AddTask reads later when it builds the request. When the
 * reply's code is "200", AddTask starts AttachmentService to upload the chosen files under the
 * same fileuuid, runs ReportTask with the reply's msg as the event id, sets RESULT_OK and
 * finishes. Long-pressing the title, description or phone field opens the speech dialog, and
 * SpeechType records which field receives the recognised text.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.renronix.android.attachment.AttachmentService;
import com.renronix.android.attachment.FileInfo;
import com.renronix.android.attachment.MediaChooserActivity;
import com.renronix.android.utils.LogUtils;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.BaiDuMapActivity;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.message.BaseMessage;
import com.lordelia.shqzyfw.android.util.BaseDataAdapterFactory;
import com.lordelia.shqzyfw.android.util.JsonParser;
import com.lordelia.shqzyfw.android.util.VerifyPhoneNumUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class EventAddActivity extends BaseActivity implements View.OnLongClickListener {

    /**
     * Request code whose result fills handleFileList; its value differs from 0 and 1 so the switch
     * in onActivityResult can tell the three results apart.
     */
    private final static int RESULT_HANDLE_ATTACH = 102;
    /**
     * One random id per activity instance. It goes out as "fileuuid" with the event and again to
     * AttachmentService, so both requests carry the same value.
     */
    private String fileuuid = UUID.randomUUID().toString();

    private static final int REQUEST_BAIDU_MAP = 0;
    private static final int REQUEST_ATTACHMENT = 1;
    private EditText et_title;
    private EditText et_describe;
    private EditText et_place;
    private EditText tv_luru_name;
    private EditText et_luru_tell;
    private Spinner typeSpinner;

    private EditText gps;
    private TextView attactText;
    private TextView handleAttactTextView;
    /**
     * These stay 0 until a map result arrives, so an event sent without a map pick posts "0.0" for
     * both coordinates.
     */
    private double latitude;
    private double longitude;
    private ArrayList<FileInfo> fileList;
    private ArrayList<FileInfo> handleFileList;

    /**
     * Sent as "if_record": the accept button sends TYPE_ADD and the records button sends
     * TYPE_BEIAN. Both otherwise build the same request.
     */
    private static final String TYPE_ADD = "0";
    private static final String TYPE_BEIAN = "1";
    /**
     * Kept in fields rather than locals so onDestroy can dismiss whichever dialog is still showing
     * when the activity goes away.
     */
    private ProgressDialog addProgressDialog;
    private ProgressDialog reportProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_add);
        initSpeech();

        et_title = (EditText) findViewById(R.id.add_corritor_title);
        et_describe = (EditText) findViewById(R.id.add_corritor_describe);
        et_place = (EditText) findViewById(R.id.add_corritor_place);
        et_luru_tell = (EditText) findViewById(R.id.add_corritor_luru_tell);
        tv_luru_name = (EditText) findViewById(R.id.add_corritor_luru);
        typeSpinner = (Spinner) findViewById(R.id.add_corritor_type);

        Button bt_gps = (Button) findViewById(R.id.add_corritor_gps);
        gps = (EditText) findViewById(R.id.add_corritor_gps_tv);

        Button bt_add_attach = (Button) findViewById(R.id.add_corritor_add_attach);
        Button bt_accept = (Button) findViewById(R.id.add_corritor_accept);
        Button bt_records = (Button) findViewById(R.id.add_corritor_records);
        Button bt_reset = (Button) findViewById(R.id.add_corritor_reset);

        // sharedPreferences comes from BaseActivity. A missing key leaves the field empty, and
        // checkData then rejects an empty phone.
        tv_luru_name.setText(sharedPreferences.getString("name", ""));
        et_luru_tell.setText(sharedPreferences.getString("user_phone", ""));

        // The three fields share this activity as their long-click listener, and onLongClick picks
        // the target by view id. The place field has no voice input.
        et_title.setOnLongClickListener(this);
        et_describe.setOnLongClickListener(this);
        et_luru_tell.setOnLongClickListener(this);

        bt_gps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(EventAddActivity.this, BaiDuMapActivity.class),
                        REQUEST_BAIDU_MAP);

            }
        });

        bt_add_attach.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventAddActivity.this, MediaChooserActivity.class);
                // Passes the current selection back so the chooser starts from it. On the first
                // open no "files" extra is sent.
                if (fileList != null && !fileList.isEmpty()) {
                    intent.putParcelableArrayListExtra("files", fileList);
                }
                startActivityForResult(intent, REQUEST_ATTACHMENT);
            }
        });

        bt_accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkData marks every failing field before this returns, and the task starts
                // only when all checks pass.
                if (checkData())
                    new AddTask().execute(TYPE_ADD);


            }
        });

        bt_records.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkData())
                    new AddTask().execute(TYPE_BEIAN);
            }
        });

        bt_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetData();
            }
        });

        attactText = (TextView) findViewById(R.id.add_attach_text);
        // Spinner items are Cursor rows. AddTask reads the "base_data_code" column from the
        // selected row, so this adapter's cursor must provide that column.
        SimpleCursorAdapter adapter = BaseDataAdapterFactory
                .getTroubleAdapter(EventAddActivity.this);
        typeSpinner.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case acts only on RESULT_OK, so a cancelled picker leaves the earlier values in
        // place. Missing coordinate extras default to 0, and the gps field shows them joined by a
        // comma, e.g. 30.5 and 114.3 become "30.5,114.3".
        switch (requestCode) {
            case REQUEST_BAIDU_MAP:
                if (resultCode == RESULT_OK) {
                    latitude = data.getDoubleExtra("latitude", 0);
                    longitude = data.getDoubleExtra("longitude", 0);
                    gps.setText(latitude + "," + longitude);
                    et_place.setText(data.getStringExtra("address"));
                }
                break;

            case REQUEST_ATTACHMENT:
                if (resultCode == RESULT_OK) {
                    // Replaces the whole list rather than adding to it. A null list is shown as a
                    // count of 0.
                    fileList = data.getParcelableArrayListExtra("files");
                    attactText.setText(getString(R.string.add_attach, fileList == null ? 0
                            : fileList.size()));
                }
                break;

            case RESULT_HANDLE_ATTACH:
                if (resultCode == RESULT_OK) {
                    handleFileList = data.getParcelableArrayListExtra("files");
                    handleAttactTextView.setText(getString(R.string.add_attach,
                            handleFileList == null ? 0 : handleFileList.size()));
                }
                break;
        }
    }

    /**
     * All four checks run instead of stopping at the first failure, so each bad field gets its own
     * error. Focus goes to the last one set, and title is checked last: with place and title both
     * empty, both are marked and title gets focus. The phone must be non-empty and pass isMobile
     * or isPhone.
     */
    private boolean checkData() {
        String sTitle = et_title.getText().toString().trim();
        String phone = et_luru_tell.getText().toString().trim();
        String sDescribe = et_describe.getText().toString().trim();
        String sPlace = et_place.getText().toString().trim();


        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(sPlace)) {
            et_place.setError("发生地点不能为空..");
            focusView = et_place;
            cancel = true;
        }

        if (TextUtils.isEmpty(sDescribe)) {
            et_describe.setError("事件描述不能为空..");
            focusView = et_describe;
            cancel = true;
        }

        if (TextUtils.isEmpty(phone)) {
            et_luru_tell.setError("录入人电话不能为空..");
            focusView = et_luru_tell;
            cancel = true;
        } else if (!(VerifyPhoneNumUtil.isMobile(phone) || VerifyPhoneNumUtil.isPhone(phone))) {
            et_luru_tell.setError("不合法");
            focusView = et_luru_tell;
            cancel = true;
        }
        if (TextUtils.isEmpty(sTitle)) {
            et_title.setError("事件标题不能为空..");
            focusView = et_title;
            cancel = true;
        }

        if (cancel) {
            // Each failing branch sets focusView together with cancel, so it is non-null here.
            focusView.requestFocus();
            return false;
        } else {

            return true;
        }
    }

    /**
     * Only title, description and place are cleared. The name, phone, coordinates, attachments and
     * spinner choice stay as they are.
     */
    private void resetData() {
        et_title.setText("");
        et_describe.setText("");
        et_place.setText("");
    }

    class AddTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            addProgressDialog = new ProgressDialog(EventAddActivity.this);
            addProgressDialog.setMessage("正在提交，请稍候……");
            addProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // body stays null on a non-200 status or on any exception, and onPostExecute reports
            // null as "cannot reach the server".
            String body = null;
            try {
                HashMap<String, String> datas = new HashMap<String, String>();
                datas.put("if_record", params[0]);
                datas.put("title", et_title.getText().toString());
                datas.put("content", et_describe.getText().toString());
                datas.put("address", et_place.getText().toString());
                datas.put("phone", et_luru_tell.getText().toString());
                datas.put("latitude", String.valueOf(latitude));
                datas.put("longitude", String.valueOf(longitude));
                Cursor selectedItem = (Cursor) typeSpinner.getSelectedItem();
                String typeCode = selectedItem.getString(selectedItem.getColumnIndex("base_data_code"));
                datas.put("type", typeCode);
                datas.put("access_token", accessToken);
                // fileuuid is added under the same condition that later starts AttachmentService,
                // so it is sent only when files will be uploaded.
                if (fileList != null && !fileList.isEmpty()) {
                    datas.put("fileuuid", fileuuid);
                }
                // The URL is ipPort from BaseActivity plus the fixed port 9191 and the API path.
                // form() encodes the map as the request body.
                HttpRequest request = HttpRequest.post(ipPort + ":9191/mshqwggl/api/event/add")
                        .form(datas);
                if (request.code() == HttpURLConnection.HTTP_OK) {
                    body = request.body();
                }
            } catch (Exception e) {
                LogUtils.E("采集异常", e);
            }

            return body;
        }

        @Override
        protected void onPostExecute(String result) {
            if (addProgressDialog != null)
                addProgressDialog
                        .dismiss();
            // There are three outcomes: an empty or null result gives a connection alert, code
            // "200" leads to upload, report and finish, and anything else shows the server's msg
            // or a fallback alert.
            if (!StringUtil.isNull(result)) {
                Gson gson = new Gson();
                BaseMessage msg = gson.fromJson(result, BaseMessage.class);
                if (msg != null && "200".equals(msg.code)) {
                    //开启Service上传文件
                    if (fileList != null && !fileList.isEmpty()) {
                        LogUtils.E("开始上传文件");
                        Intent intent = new Intent(EventAddActivity.this,
                                AttachmentService.class);
                        intent.putExtra("fileuuid", fileuuid);
                        intent.putExtra("access_token", accessToken);
                        intent.putExtra("url", ipPort + ":9191/mshqwggl/api/file/upload");
                        intent.putParcelableArrayListExtra("files", fileList);
                        startService(intent);
                    }
                    // The reply's msg field is used as the event id for the handle request.
                    // finish() follows at once, so onDestroy may dismiss ReportTask's dialog
                    // before its reply arrives.
                    report(msg.msg);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Crouton.showText(EventAddActivity.this, msg != null ? msg.msg : "采集失败", Style.ALERT);
                }

            } else {
                Crouton.showText(EventAddActivity.this, "无法连接服务器", Style.ALERT);
            }
        }


    }


    /**
     * Each call starts a new ReportTask that is not tracked anywhere.
     */
    private void report(String eventid) {
        new ReportTask().execute(eventid);

    }

    @Override
    protected void onDestroy() {
        // Each dialog exists only once its task's onPreExecute has run, so both need null checks.
        if (addProgressDialog != null)
            addProgressDialog
                    .dismiss();
        if (reportProgressDialog != null)
            reportProgressDialog.dismiss();
        super.onDestroy();

    }

    /**
     * Posts the event id to event/handle with handle_type "1" and reports the result as a toast on
     * success or an alert otherwise.
     */
    private class ReportTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            reportProgressDialog = new ProgressDialog(EventAddActivity.this);
            reportProgressDialog.setMessage("正在上报，请稍候……");
            reportProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // response stays null when the status is not 200 or the request throws. onPostExecute
            // treats that the same as no connection.
            String response = null;
            try {
                HashMap<String, String> datas = new HashMap<String, String>();
                datas.put("access_token", accessToken);
                datas.put("event_id", params[0]);
                datas.put("handle_type", "1");

                HttpRequest request = HttpRequest.post(ipPort + ":9191/mshqwggl/api/event/handle")
                        .form(datas);
                if (request.code() == HttpURLConnection.HTTP_OK) {
                    response = request.body();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (reportProgressDialog != null)
                reportProgressDialog.dismiss();
            if (!StringUtil.isNull(result)) {
                Gson gson = new Gson();
                BaseMessage reportMessage = gson.fromJson(result, BaseMessage.class);
                // Success needs both a parsed message and code "200"; anything else shows the
                // message text, or "上报失败" when none was parsed, as an alert.
                if (reportMessage != null && "200".equals(reportMessage.code)) {
                    Toast.makeText(EventAddActivity.this, "上报成功", Toast.LENGTH_SHORT).show();

                } else {
                    Crouton.showText(EventAddActivity.this, reportMessage != null ? reportMessage.msg : "上报失败", Style.ALERT);
                }
            } else {
                Crouton.showText(EventAddActivity.this, "无法连接服务器", Style.ALERT);
            }
        }

    }

    /**
     * The dialog is shown before SpeechType is set, which works because results arrive later
     * through the listener. An id not in the switch leaves SpeechType as it was. Returning false
     * leaves the long-click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        iatDialog.setListener(recognizerDialogListener);
        iatDialog.show();
        switch (v.getId()) {
            case R.id.add_corritor_title:
                SpeechType = 0;
                break;
            case R.id.add_corritor_describe:
                SpeechType = 2;
                break;
            case R.id.add_corritor_luru_tell:
                SpeechType = 1;
                break;
        }
        return false;
    }

    /**
     * Selects the field that onResult appends to: 0 is title, 1 is phone and 2 is description. It
     * starts at 0, so title is the default.
     */
    private int SpeechType = 0;

    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult arg0, boolean arg1) {
            // JsonParser turns the recognizer's JSON into plain text. append keeps any text
            // already typed, and setSelection moves the cursor to the end. The second argument is
            // ignored, so every result is appended as it arrives.
            String text = JsonParser.parseIatResult(arg0.getResultString());
            switch (SpeechType) {
                case 0:
                    et_title.append(text);
                    et_title.setSelection(et_title.length());
                    break;
                case 1:
                    et_luru_tell.append(text);
                    et_luru_tell.setSelection(et_luru_tell.length());
                    break;
                case 2:
                    et_describe.append(text);
                    et_describe.setSelection(et_describe.length());
                    break;
            }
        }

        @Override
        public void onError(SpeechError arg0) {
        }
    };

}
