/*
 * Edits one existing BeiAn event record that is loaded from the server by the "detail_id" intent
 * extra, and sends the edited record back. onCreate wires the form and starts DetailTask; when
 * that finishes it stores info and fileuuid, and setupData copies them into the views. AddTask
 * posts the form together with fileuuid. Only after the server answers does it start
 * AttachmentService, which uploads the files picked during this session under that same fileuuid.
 * DeleteBeianTask removes the whole record, DeleteTask removes one attachment already on the
 * server, and long-pressing three of the text fields opens a voice-dictation dialog.
 */
package com.lordelia.shqzyfw.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.renronix.android.attachment.AttachmentService;
import com.renronix.android.attachment.FileGridAdapter;
import com.renronix.android.attachment.FileInfo;
import com.renronix.android.attachment.MediaChooserActivity;
import com.renronix.android.event.bean.EventBean;
import com.renronix.android.fragment.DeleteFileDialog;
import com.renronix.android.utils.LogUtils;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.BaiDuMapActivity;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.message.BaseMessage;
import com.lordelia.shqzyfw.android.message.EventBeiAnDetailMessage;
import com.lordelia.shqzyfw.android.util.BaseDataAdapterFactory;
import com.lordelia.shqzyfw.android.util.JsonParser;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class EventBeiAnActivity extends BaseActivity implements OnLongClickListener {


    /**
     * Request codes passed to startActivityForResult and told apart again in onActivityResult.
     */
    private static final int REQUEST_BAIDU_MAP = 0;
    private static final int REQUEST_ATTACHMENT = 1;

    private TextView attactText;
    /**
     * Local files picked through MediaChooserActivity, added to on each return from the chooser.
     * They are only uploaded after a successful submit and are separate from the server-side
     * attachments held in info.fileList.
     */
    private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
    private Spinner typeSpinner;
    private EditText gps;
    private CheckBox checkBox;
    /**
     * Coordinates filled by setupData or by the map screen. If neither runs they stay 0.0, and
     * AddTask sends them as "0.0".
     */
    private double latitude;
    private double longitude;
    /**
     * Values sent as the if_record form field: the accept button sends TYPE_BEIAN_ADD and the
     * records button sends TYPE_BEIAN_BEIAN.
     */
    private static final String TYPE_BEIAN_ADD = "2";
    private static final String TYPE_BEIAN_BEIAN = "3";

    private EditText et_title,et_describe,et_place,et_luru_tell,tv_luru_name;
    private ProgressDialog addProgressDialog,deleteProgressDialog,detailProgressDialog;
    /**
     * Random id for each activity instance, sent with the form and with the upload service so both
     * share one key. DetailTask replaces it with the server's value when that value is non-empty.
     */
    private String fileuuid = UUID.randomUUID().toString();

    /**
     * Taken from the intent in onCreate and used as event_id when adding, and as id when deleting
     * or loading the detail.
     */
    private String detailId;
    /**
     * Filled from the detail response. Nothing in this class reads them after that.
     */
    public String jiGouId,jiGouName;
    public int isSuper;

    private GridView gridView;
    private FileGridAdapter netAttachmentGridAdapter;
    /**
     * Stays null until DetailTask succeeds, and setupData does nothing while it is null.
     */
    private EventBean info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_beian);
        initSpeech();

        et_title = (EditText)findViewById(R.id.add_corritor_title);
        et_describe = (EditText)findViewById(R.id.add_corritor_describe);
        et_place = (EditText)findViewById(R.id.add_corritor_place);
        et_luru_tell = (EditText)findViewById(R.id.add_corritor_luru_tell);
        tv_luru_name = (EditText)findViewById(R.id.add_corritor_luru);
        typeSpinner = (Spinner)findViewById(R.id.add_corritor_type);
        Button bt_gps = (Button)findViewById(R.id.add_corritor_gps);
        gps = (EditText)findViewById(R.id.add_corritor_gps_tv);
        Button bt_add_attach = (Button)findViewById(R.id.add_corritor_add_attach);
        Button bt_accept = (Button)findViewById(R.id.add_corritor_accept);
        Button bt_records = (Button)findViewById(R.id.add_corritor_records);
        Button bt_reset = (Button)findViewById(R.id.add_corritor_reset);

        // Only these three fields accept voice input. onLongClick tells them apart by view id.
        et_title.setOnLongClickListener(this);
        et_describe.setOnLongClickListener(this);
        et_luru_tell.setOnLongClickListener(this);

        // Pre-fills name and phone from shared preferences, using an empty string when a key is
        // missing.
        tv_luru_name.setText(sharedPreferences.getString("name",""));
        et_luru_tell.setText(sharedPreferences.getString("user_phone",""));
        bt_gps.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(EventBeiAnActivity.this,BaiDuMapActivity.class);
                startActivityForResult(intent,REQUEST_BAIDU_MAP);
            }
        });
        bt_add_attach.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(EventBeiAnActivity.this,MediaChooserActivity.class);
                startActivityForResult(intent,REQUEST_ATTACHMENT);
            }
        });
        // Both submit buttons run the same validation and AddTask. They differ only in the
        // if_record value.
        bt_accept.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if(checkData()) {
                    new AddTask().execute(TYPE_BEIAN_ADD);
                }
            }
        });
        bt_records.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if(checkData()) {
                    new AddTask().execute(TYPE_BEIAN_BEIAN);
                }
            }
        });

        // Reset copies the loaded record back into the views. It does not clear the local fileList
        // or the phone field, and does nothing if the detail never loaded.
        bt_reset.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                setupData();
            }
        });
        attactText = (TextView)findViewById(R.id.add_attach_text);
        gridView = (GridView)findViewById(R.id.gridView);

        // The spinner is backed by a cursor. SelectSpinnerItemByValue matches on column
        // base_data_name, and AddTask sends column base_data_code.
        SimpleCursorAdapter adapter = BaseDataAdapterFactory.getTroubleAdapter(this);
        typeSpinner.setAdapter(adapter);

        // If the extra is missing, detailId is null and that null goes into every request map.
        detailId = getIntent().getStringExtra("detail_id");
        new DetailTask().execute(detailId);
    }


    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 0, item id 1, order 1, with the item always shown in the action bar. Tapping it
        // asks for confirmation before DeleteBeianTask runs.
        MenuItem delete = menu.add(0, 1, 1, R.string.menu_beian_delete);
        MenuItemCompat.setShowAsAction(delete, MenuItem.SHOW_AS_ACTION_ALWAYS);
        delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem menuItem) {
                AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
                        EventBeiAnActivity.this);
                alertbBuilder
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle("删除备案事件")
                        .setMessage("确定删除吗？");
                alertbBuilder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                new DeleteBeianTask().execute();
                            }
                        });
                alertbBuilder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertbBuilder.create();
                alertDialog.show();
                // Returning false does not consume the click, so normal menu handling still runs
                // after the dialog is shown.
                return false;
            }
        });
        return true;
    }

    /**
     * Fills the form from info. The spinner is matched by type name, and the attachment grid is
     * built only when the record has server files.
     */
    private void setupData() {
        if(info != null ) {

            et_title.setText(info.title);
            et_describe.setText(info.desc);
            SelectSpinnerItemByValue(typeSpinner, info.eventType);
            latitude = info.latitude;
            longitude = info.longitude;
            // Shown as "lat,lng". For example, latitude 31.2 and longitude 121.5 give
            // "31.2,121.5".
            gps.setText(latitude + "," + longitude);
            et_place.setText(info.address);

            // With no server files the grid's visibility and adapter stay as they were.
            if(info.fileList != null && !info.fileList.isEmpty()) {
                gridView.setVisibility(View.VISIBLE);
                netAttachmentGridAdapter = new FileGridAdapter(info.fileList, this);
                gridView.setAdapter(netAttachmentGridAdapter);

                // A long press on a server attachment opens a confirmation dialog. Confirming
                // starts DeleteTask for that FileInfo.
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override public boolean onItemLongClick(AdapterView<?> av, View view,
                                                   int position, long l) {
                        FileInfo file = (FileInfo) av.getItemAtPosition(position);
                        DeleteFileDialog f = DeleteFileDialog.newInstance(
                                file,
                                new  DeleteFileDialog.DeleteListener() {
                                    @Override public void onDelete(FileInfo file) {
                                        new DeleteTask().execute(file);
                                    }
                                });
                        f.show(getSupportFragmentManager(), "DeleteFileDialog");
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Walks the adapter rows in order and selects the first whose base_data_name equals value. If
     * no row matches, the current selection stays, and a null value never matches.
     */
    public static void SelectSpinnerItemByValue(Spinner spnr, String value) {
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) spnr.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            Cursor c = (Cursor) adapter.getItem(position);
            String s = c.getString(c.getColumnIndex("base_data_name"));
            if (s.equals(value)) {
                spnr.setSelection(position);
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_ATTACHMENT:
            if(resultCode == Activity.RESULT_OK ) {
                // New picks are appended, not swapped in, and duplicates are kept. For example,
                // picking 2 files and then 3 more shows a count of 5.
                ArrayList<FileInfo> files = data.getParcelableArrayListExtra("files");
                fileList.addAll(files);
                attactText.setText(getString(R.string.add_attach,fileList ==null?0:fileList.size()));
            }
            break;

        case REQUEST_BAIDU_MAP:
            if(resultCode == Activity.RESULT_OK ) {
                // If the map screen omits an extra, it falls back to 0.
                latitude = data.getDoubleExtra("latitude",0);
                longitude = data.getDoubleExtra("longitude",0);
                gps.setText(latitude + "," + longitude);
                et_place.setText(data.getStringExtra("address"));
            }
            break;
        }
    }

    /**
     * Checks all three fields so that every empty one gets an error at once. Because title is
     * checked last, focus goes to the topmost empty field. For example, with title and place both
     * empty, both show errors and title gets focus.
     */
    private boolean checkData() {
        String sTitle = et_title.getText().toString().trim();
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
        if (TextUtils.isEmpty(sTitle)) {
            et_title.setError("事件标题不能为空..");
            focusView = et_title;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Its single parameter is the if_record value. The form, the selected spinner row and the
     * coordinates are read when the request is built.
     */
    class AddTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            addProgressDialog = new ProgressDialog(EventBeiAnActivity.this);
            addProgressDialog.setMessage("正在提交，请稍候……");
            addProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String,String> data = new HashMap<String,String>();
                data.put("event_id",detailId);
                data.put("if_record",params[0]);
                data.put("title", et_title.getText().toString());
                data.put("content", et_describe.getText().toString());
                data.put("address", et_place.getText().toString());
                data.put("phone", et_luru_tell.getText().toString());
                data.put("latitude", String.valueOf(latitude));
                data.put("longitude",String.valueOf(longitude));

                // The selected item is the cursor positioned on the chosen row, so its
                // base_data_code column gives the type code.
                Cursor cursor = (Cursor) typeSpinner.getSelectedItem();
                String typeCode = cursor.getString(cursor.getColumnIndex("base_data_code"));
                data.put("type", typeCode);
                data.put("access_token",accessToken);
                data.put("fileuuid",fileuuid);
                // The address is built from ipPort plus port 9191 and the API path, and the map is
                // sent as a form body.
                HttpRequest request = HttpRequest.post(ipPort+":9191/mshqwggl/api/event/add").form(data);

                // Any status other than 200, or any exception, gives null. With status 200, any
                // non-empty body counts as success, because the body is never parsed.
                return request.code() == 200 ? request.body() : null;
            } catch (Exception e) {
                LogUtils.E("采集异常", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            if(addProgressDialog != null) {
                addProgressDialog.dismiss();
            }
            if(!StringUtil.isNull(resultString)) {
                // Attachments are sent only after the record is saved. The service receives the
                // same fileuuid that went out with the form.
                if(fileList != null && !fileList.isEmpty()) {
                    Intent i = new Intent(EventBeiAnActivity.this, AttachmentService.class);
                    i.putExtra("fileuuid", fileuuid);
                    i.putExtra("access_token", accessToken);
                    i.putExtra("url", ipPort +":9191/mshqwggl/api/file/upload");
                    i.putParcelableArrayListExtra("files",fileList);
                    startService(i);
                }
                // RESULT_OK tells the calling screen the record changed. This screen then closes.
                setResult(Activity.RESULT_OK);
                finish();
            }else {
                Crouton.showText(EventBeiAnActivity.this, "采集失败", Style.ALERT);
            }
        }
    }


    /**
     * Deletes the whole record by detailId. It succeeds only when HTTP returns 200 and the JSON
     * body also carries code "200".
     */
    class DeleteBeianTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            deleteProgressDialog = new ProgressDialog(EventBeiAnActivity.this);
            deleteProgressDialog.setMessage("正在提交，请稍候……");
            deleteProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String,String> data = new HashMap<String,String>();
                data.put("id",detailId);
                data.put("access_token",accessToken);
                HttpRequest request = HttpRequest.post(ipPort+":9191/mshqwggl/api/event/beian_delete").form(data);

                return request.code() == 200 ? request.body() : null;
            } catch (Exception e) {
                LogUtils.E("删除异常", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            if(deleteProgressDialog != null) {
                deleteProgressDialog.dismiss();
            }
            if(!StringUtil.isNull(resultString)) {
                Gson gson = new Gson();
                BaseMessage msg = gson.fromJson(resultString, BaseMessage.class);
                if(msg != null && "200".equals(msg.code)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }else {
                    // When the body parses but its code is not "200", the server's own msg is
                    // shown.
                    Crouton.showText(EventBeiAnActivity.this, msg != null ? msg.msg : "删除失败", Style.INFO);
                }
            }else {
                Crouton.showText(EventBeiAnActivity.this, "无法连接服务器", Style.ALERT);
            }
        }
    }

    /**
     * Dismisses any progress dialog still open when the activity is destroyed. The per-task dialog
     * inside DeleteTask is not tracked here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(addProgressDialog != null) {
            addProgressDialog.dismiss();
        }
        if(deleteProgressDialog != null) {
            deleteProgressDialog.dismiss();
        }
        if(detailProgressDialog != null) {
            detailProgressDialog.dismiss();
        }
    }

    /**
     * Deletes one attachment already on the server. The file is kept in a field so onPostExecute
     * can take it out of the grid.
     */
    private class DeleteTask extends AsyncTask<FileInfo, Void, String> {

        private ProgressDialog dialog;
        private FileInfo file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(EventBeiAnActivity.this);
            dialog.setMessage("正在删除，请稍候……");
            dialog.show();
        }

        @Override
        protected String doInBackground(FileInfo... fileInfos) {
            file = fileInfos[0];
            // The attachment id is the part of path after "file_url=". For example,
            // ".../get?file_url=abc123" gives "abc123".
            String id = file.path.split("file_url=")[1];
            //post
            HashMap<String,String> data = new HashMap<String,String>();
            data.put("id",id);
            data.put("access_token",accessToken);
            try {
                HttpRequest httpRequest = HttpRequest.post(ipPort+":9191/mshqwggl/api/file/delete").form(data);
                // Unlike the other tasks, the body is returned whatever the HTTP status, and only
                // the JSON code decides success.
                return httpRequest.body();
            } catch (Exception e) {
                LogUtils.E("删除异常", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if(dialog != null) {
                dialog.dismiss();
            }
            // With a null result nothing is shown to the user.
            if(!StringUtil.isNull(result)) {
                Gson gson = new Gson();
                BaseMessage message = gson.fromJson(result,BaseMessage.class);
                if(message != null && "200".equals(message.code)) {
                    //刷新界面
                    info.fileList.remove(file);
                    netAttachmentGridAdapter.notifyDataSetChanged();
                }else {
                    Crouton.showText(EventBeiAnActivity.this, message != null ? message.msg : "删除失败", Style.INFO);
                }
            }
        }
    }

    /**
     * Loads the record's detail once from onCreate. Its result drives setupData and may replace
     * fileuuid.
     */
    private class DetailTask extends AsyncTask<String,Void,EventBeiAnDetailMessage> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            detailProgressDialog = new ProgressDialog(EventBeiAnActivity.this);
            detailProgressDialog.setMessage("正在加载信息，请稍候……");
            detailProgressDialog.show();
        }

        @Override
        protected EventBeiAnDetailMessage doInBackground(String... params) {
            EventBeiAnDetailMessage msg = null;
            try {
                HashMap<String,String> data = new HashMap<String,String>();
                data.put("id",params[0]);
                // The "way" field is always sent as "2".
                data.put("way",String.valueOf(2));
                data.put("access_token",accessToken);
                HttpRequest httpRequest = HttpRequest.post(ipPort+":9191/mshqwggl/api/event/beian_detail").form(data);
                Gson gson = new Gson();
                // The body is parsed without checking the status code. A parse failure or network
                // error is logged and gives null.
                msg = gson.fromJson(httpRequest.body(),EventBeiAnDetailMessage.class);
            }catch(Exception e) {

                LogUtils.E("无法获取备案信息",e);
            }
            return msg;
        }

        @Override
        protected void onPostExecute(EventBeiAnDetailMessage msg) {
            if(detailProgressDialog != null) {
                detailProgressDialog.dismiss();
            }
            if(msg != null) {
                info = msg.info;
                isSuper = msg.isSuper;
                jiGouId = msg.jiGouId;
                jiGouName = msg.jiGouName;
                // An empty or missing server fileuuid leaves the random one created with the
                // activity.
                if(!TextUtils.isEmpty(msg.fileuuid)) {
                    fileuuid = msg.fileuuid;
                }
                setupData();
            }else {
                Crouton.showText(EventBeiAnActivity.this, "无法获取备案信息", Style.ALERT);
            }

        }

    }

    //语音识别模块
    private int SpeechType = 0;
    /**
     * Shows the dictation dialog and records which field gets the text: 0 for title, 1 for phone,
     * 2 for description. Results arrive later through the listener, so setting SpeechType after
     * show is early enough. Returning false leaves the long click unconsumed.
     */
    @Override public boolean onLongClick(View v) {
        iatDialog.setListener(recognizerDialogListener);
        iatDialog.show();
        switch (v.getId()) {
        case R.id.add_corritor_title:
            SpeechType = 0;
            break;
        case R.id.add_corritor_luru_tell:
            SpeechType = 1;
            break;
        case R.id.add_corritor_describe:
            SpeechType = 2;
            break;
        }
        return false;
    }

    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {


        // Each result chunk is parsed to text, appended to the field chosen by SpeechType, and the
        // cursor is moved to the end. isLast is ignored, so every chunk is appended as it arrives.
        @Override public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            String text = JsonParser.parseIatResult(recognizerResult.getResultString());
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

        // Recognition errors are ignored, and the field keeps whatever text it already had.
        @Override public void onError(SpeechError speechError) {

        }
    };
}
