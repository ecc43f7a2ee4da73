/*
 * Shows the handling panel for one event and submits the chosen handling to the server.
 * onCreateView only looks up the ViewStub sections. onActivityCreated reads the arguments and
 * shows either the sign-off section or a list of handling types, and choosing a type reveals its
 * sections through handleActivesRadioClick. The send menu action makes send collect the form into
 * the shared data map and start HandleTask, which posts it off the UI thread and, on a "200"
 * reply, starts the attachment upload and finishes the activity with RESULT_OK. Attachments picked
 * in the chooser come back through onActivityResult into fileList, and the form and the upload
 * service both get the same fileuuid.
 */
package com.lordelia.shqzyfw.android.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.adapter.DepartCheckBoxAdapter;
import com.renronix.android.attachment.AttachmentService;
import com.renronix.android.attachment.FileInfo;
import com.renronix.android.attachment.MediaChooserActivity;
import com.renronix.android.utils.LogUtils;
import com.renronix.android.utils.StringUtil;
import com.renronix.android.widget.DepartCheckBox;
import com.renronix.android.widget.MyRadioButton;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.bean.EventSignBean;
import com.lordelia.shqzyfw.android.message.BaseMessage;
import com.lordelia.shqzyfw.android.provider.WGGLContract;
import com.lordelia.shqzyfw.android.util.BaseDataAdapterFactory;
import com.lordelia.shqzyfw.android.util.SheQingUtil;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Its arguments bundle must carry sign, access_token, ip_port, is_xc, departType, state, sortAll,
 * actives, title and event_id, because onActivityCreated, nonSign and send read them from there.
 */
public class EventOtherFragment extends Fragment {
    private static final String TAG = EventOtherFragment.class.getSimpleName();
    private View rootView;
    private EventSignBean signBean;
    /**
     * state and sortAll together add extra handling types in nonSign: with state 1, a sortAll of
     * length 6 adds type 23 and one of length 9 adds type 12.
     */
    private int state;
    private String sortAll;
    private Button fujianBtn;
    private TextView attactText;
    private EditText msgEditText;
    private RadioGroup activesRadioGroup;
    /**
     * isXC equal to 1 makes nonSign add handling type 11 after the listed ones.
     */
    private int isXC, departType;
    private TextView handleLabel;

    private String accessToken;
    private String ipPort;

    /**
     * Null until the chooser first returns RESULT_OK. Whether it is non-empty decides if send adds
     * fileuuid and if a successful reply starts uploadFile.
     */
    private ArrayList<FileInfo> fileList;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The send item inflated here is the only action that onOptionsItemSelected handles
        // itself.
        inflater.inflate(R.menu.send, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_send:
                // send may return early on a validation error without starting a request, but the
                // click is still reported as consumed.
                send();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the stubs are looked up here. Nothing is inflated until onActivityCreated or a
        // handling-type choice makes a stub visible.
        rootView = inflater.inflate(R.layout.sheqing_detail_view_third,
                container, false);
        stub11 = (ViewStub) rootView.findViewById(R.id.handle_11);
        stub12 = (ViewStub) rootView.findViewById(R.id.handle_12);
        stub13 = (ViewStub) rootView.findViewById(R.id.handle_13);
        stub14 = (ViewStub) rootView.findViewById(R.id.handle_14);
        stub15 = (ViewStub) rootView.findViewById(R.id.handle_15);
        stub16 = (ViewStub) rootView.findViewById(R.id.handle_16);
        stub17 = (ViewStub) rootView.findViewById(R.id.handle_17);
        stub18 = (ViewStub) rootView.findViewById(R.id.handle_18);
        stub1921 = (ViewStub) rootView.findViewById(R.id.handle_19_21);
        stub1922 = (ViewStub) rootView.findViewById(R.id.handle_19_22);
        stub20 = (ViewStub) rootView.findViewById(R.id.handle_20);
        stub1923 = (ViewStub) rootView.findViewById(R.id.handle_19_23);
        stub1912 = (ViewStub) rootView.findViewById(R.id.handle_19_12);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the send action would not
        // appear.
        setHasOptionsMenu(true);
        signBean = getArguments().getParcelable("sign");
        accessToken = getArguments().getString("access_token");
        ipPort = getArguments().getString("ip_port");

        isXC = getArguments().getInt("is_xc");
        departType = getArguments().getInt("departType");
        state = getArguments().getInt("state");
        sortAll = getArguments().getString("sortAll");

        if (signBean != null) {
            if (!TextUtils.isEmpty(signBean.levelName)) {
                // Making an uninflated ViewStub visible inflates its layout into rootView, so the
                // findViewById on the next line can find handle_yujinjibie only after this call.
                stub11.setVisibility(View.VISIBLE);
                TextView yujinjibie = (TextView) rootView.findViewById(R.id.handle_yujinjibie);
                yujinjibie.setText(signBean.levelName);
            }
            if (!TextUtils.isEmpty(signBean.info)) {
                stub12.setVisibility(View.VISIBLE);
                TextView banliqixian = (TextView) rootView.findViewById(R.id.handle_banliqixian);
                banliqixian.setText(signBean.info);
            }
            // A sign-off only needs stub13. Otherwise the handling sections 14, 15, 16 and 20 are
            // shown and nonSign builds the choice of handling types.
            if (signBean.isSign) {
                stub13.setVisibility(View.VISIBLE);
            } else {
                stub14.setVisibility(View.VISIBLE);
                stub15.setVisibility(View.VISIBLE);
                stub16.setVisibility(View.VISIBLE);
                stub20.setVisibility(View.VISIBLE);
                nonSign();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still running when the fragment is destroyed would otherwise leave its dialog
        // on screen.
        if (handleProgressDialog != null) {
            handleProgressDialog.dismiss();
        }
        if (departCursor != null) {
            departCursor.close();
        }
    }

    private void nonSign() {
        // Each int becomes one radio button, in array order. The extra types below are added only
        // when this array is present.
        int[] activies = getArguments().getIntArray("actives");
        activesRadioGroup = (RadioGroup) rootView.findViewById(R.id.actives);
        if (activies != null) {
            for (int active : activies) {
                MyRadioButton rb = getRadioBtnByActive(active);
                if (rb != null) {
                    activesRadioGroup.addView(rb);
                }
            }
            if (isXC == 1) {
                MyRadioButton rb = getRadioBtnByActive(11);
                if (rb != null) {
                    activesRadioGroup.addView(rb);
                }
            }
            // For example, with actives {14}, state 1 and a six-character sortAll, the group holds
            // buttons 14 and 23, in that order.
            if (sortAll.length() == 6 && state == 1) {
                MyRadioButton rb = getRadioBtnByActive(23);
                if (rb != null) {
                    activesRadioGroup.addView(rb);
                }
            }
            if (sortAll.length() == 9 && state == 1) {
                MyRadioButton rb = getRadioBtnByActive(12);
                if (rb != null) {
                    activesRadioGroup.addView(rb);
                }
            }
        }
        // The listener is attached before the first button is checked below, so that initial check
        // already sets handType and shows the matching sections.
        activesRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is the resource id given in getRadioBtnByActive, so this
                        // lookup returns the button that was just checked.
                        MyRadioButton myRadioButton = (MyRadioButton) group
                                .findViewById(checkedId);
                        handleActivesRadioClick(myRadioButton, checkedId);
                    }
                });
        handleLabel = (TextView) rootView.findViewById(R.id.handle_label);
        handle14DoInfo = (TextView) rootView.findViewById(R.id.handle_14_doinfo);
        attactText = (TextView) rootView.findViewById(R.id.add_attach_text);
        fujianBtn = (Button) rootView.findViewById(R.id.handle_fujian);
        // The current fileList, if it has any entries, is handed to the chooser under "files". Its
        // reply arrives in onActivityResult with REQUEST_ATTACHMENT.
        fujianBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MediaChooserActivity.class);
                if (fileList != null && !fileList.isEmpty()) {
                    intent.putParcelableArrayListExtra("files", fileList);
                }
                startActivityForResult(intent, REQUEST_ATTACHMENT);
            }
        });
        msgEditText = (EditText) rootView.findViewById(R.id.msg_editext);
        // The SMS text is pre-filled from the event title argument. send reads whatever the edit
        // box holds when it runs.
        msgEditText.setText("已到社情民情事件：" + getArguments().getString("title")
                + "；请注意查收和处理!");
        msgCheckBox = (CheckBox) rootView.findViewById(R.id.msg_checkBox);
        msgCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Hiding the text box also matters to send, which adds the SMS fields only
                        // when the checkbox itself is shown and checked.
                        if (isChecked) {
                            msgEditText.setVisibility(View.VISIBLE);
                        } else {
                            msgEditText.setVisibility(View.GONE);
                        }
                    }
                });
        // getRadioBtnByActive never returns null, so a non-empty array guarantees a child at index
        // 0. Checking it fires the listener above.
        if (activies != null && activies.length > 0) {
            ((RadioButton) activesRadioGroup.getChildAt(0)).setChecked(true);
        }
    }

    protected void handleActivesRadioClick(MyRadioButton myRadioButton, int checkedId) {
        // The button's value is the key it was built from, so handType holds the chosen handling
        // number that send posts as handle_type.
        handType = myRadioButton.getValue();
        updateHandleLabel(handType);
        // Types 8 and 9 hide stub20; every other type shows it.
        if (handType == 9 || handType == 8) {
            stub20.setVisibility(View.GONE);
        } else {
            stub20.setVisibility(View.VISIBLE);
        }
        // The handover types 21, 22 and 23, and type 12, share the warning-level and work-day
        // sections, and setupWarn rebinds the warning spinner each time one of them is chosen.
        if (handType == 21 || handType == 22 || handType == 23 || handType == 12) {
            stub17.setVisibility(View.VISIBLE);
            stub18.setVisibility(View.VISIBLE);
            setupWarn();
        } else {
            stub17.setVisibility(View.GONE);
            stub18.setVisibility(View.GONE);
        }
        // Type 21 hands the event to an area, which the area spinner picks from base data.
        if (handType == 21) {
            stub1921.setVisibility(View.VISIBLE);
            areaSpinner = (Spinner) rootView
                    .findViewById(R.id.depart_areas);
            areaSpinner.setAdapter(BaseDataAdapterFactory
                    .getAreasAdapter(getActivity()));
        } else {
            stub1921.setVisibility(View.GONE);
        }
        if (handType == 22) {
            stub1922.setVisibility(View.VISIBLE);
            gridView = (GridView) rootView
                    .findViewById(R.id.gridView);

            // Departments come from base data rows of type 6. The adapter shows base_data_name and
            // uses base_data_code as the id. A new query runs each time 22 is chosen, and the
            // previous one is closed; onDestroy closes the last.
            if (departCursor != null) {
                departCursor.close();
            }
            departCursor = getActivity()
                    .getContentResolver()
                    .query(WGGLContract.BaseData.CONTENT_URI, null,
                            "base_data_type=?",
                            new String[]{
                                    String.valueOf(6)}, null);
            gridView.setAdapter(new DepartCheckBoxAdapter(
                    getActivity(), departCursor,
                    "base_data_code",
                    "base_data_name"));
        } else {
            stub1922.setVisibility(View.GONE);
        }
        // This runs after the warning block, so for type 12 it hides stub17 and stub18 again after
        // that block showed them; setupWarn has still run.
        if (handType == 12) {
            stub1912.setVisibility(View.VISIBLE);
            stub18.setVisibility(View.GONE);
            stub17.setVisibility(View.GONE);
            sp_report = (Spinner) rootView
                    .findViewById(R.id.sp_report);
            sp_report.setAdapter(BaseDataAdapterFactory
                    .getAssignAdapter(getActivity()));
        } else {
            stub1912.setVisibility(View.GONE);
        }
        // For type 23 only stub18 is hidden again, so stub17 stays visible. For example, choosing
        // 23 ends with stub17 and stub1923 shown and stub18, stub1921, stub1922 and stub1912
        // hidden.
        if (handType == 23) {
            stub1923.setVisibility(View.VISIBLE);
            stub18.setVisibility(View.GONE);
            sp_assigned = (Spinner) rootView
                    .findViewById(R.id.sp_assigned);
            sp_assigned.setAdapter(BaseDataAdapterFactory
                    .getAssignAdapter(getActivity()));
        } else {
            stub1923.setVisibility(View.GONE);
        }
    }

    protected void updateHandleLabel(int value) {
        // SheQingUtil turns the handling number into the text that the sheqing_pro_label format
        // string shows.
        String doTypeInfo = SheQingUtil.getDoTypeInfo(value);
        handleLabel.setText(getString(R.string.sheqing_pro_label, doTypeInfo));
    }

    private void setupWarn() {
        // This runs on every choice of 21, 22, 23 or 12, so each time it sets a new adapter and
        // listener on the same spinner.
        warningSpinner = (Spinner) rootView
                .findViewById(R.id.warning);
        warningSpinner.setAdapter(BaseDataAdapterFactory
                .getWarningAdapter(getActivity()));
        final TextView warningLabel = (TextView) rootView
                .findViewById(R.id.warning_label);

        warningSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // The spinner's items are cursor rows, so the returned Cursor is already
                        // positioned on the selected row.
                        Cursor cursor = (Cursor) warningSpinner
                                .getItemAtPosition(position);
                        String string = cursor.getString(cursor
                                .getColumnIndex("base_data_extra_1"));
                        warningLabel.setText(getString(R.string.sheqing_warning,
                                string));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        // send reads this field as workDays for the handover types.
        workDay = (TextView) rootView.findViewById(R.id.hand_18_workDay);
    }

    /**
     * 根据处理序号，返回处理类型对象
     */
    private MyRadioButton getRadioBtnByActive(int key) {
        Context context = getActivity();
        MyRadioButton rb = new MyRadioButton(context);
        Resources resources = context.getResources();
        // Both the view id and the label string are found by name. For example, key 14 looks up
        // "jpsy_wggl_handle_14" as an id and as a string.
        int idId = resources.getIdentifier("jpsy_wggl_handle_" + key, "id",
                context.getPackageName());
        int stringId = resources.getIdentifier("jpsy_wggl_handle_" + key,
                "string", context.getPackageName());
        // A real resource id lets the group listener find the button by checkedId. setValue stores
        // the key that handleActivesRadioClick reads back.
        rb.setId(idId);
        rb.setText(stringId);
        rb.setValue(key);
        return rb;
    }

    private ViewStub stub17, stub18;
    private TextView workDay;
    private Spinner warningSpinner;
    private ViewStub stub11, stub12, stub13, stub14, stub15, stub16,
            stub20;
    private TextView handle14DoInfo;
    /**
     * 交办 区域
     */
    private ViewStub stub1921;
    private Spinner areaSpinner;
    /**
     * 交办 部门
     */
    private ViewStub stub1922;
    private GridView gridView;
    private Cursor departCursor;
    /**
     * 交办 上报
     */
    private ViewStub stub1912;
    private Spinner sp_report;
    /**
     * 交办 上级
     */
    private ViewStub stub1923;
    private Spinner sp_assigned;

    /**
     * Stays 0 until a handling-type button is checked. The sign-off path in send posts "0" without
     * reading it.
     */
    private int handType;

    private CheckBox msgCheckBox;
    /**
     * Kept in a field so onDestroy and onPostExecute can dismiss the dialog that onPreExecute
     * created.
     */
    private ProgressDialog handleProgressDialog;

    /**
     * 发送请求
     */
    private void send() {
        // A new map is built on each send. HandleTask reads this field on its background thread,
        // so it must be fully filled before execute is called.
        data = new HashMap<String, String>();
        data.put("access_token", accessToken);
        data.put("event_id", getArguments().getString("event_id"));
        // A sign-off sends only the token, event id and handle_type "0".
        if (signBean.isSign) {//如果是签收
            data.put("handle_type", "0");
            new HandleTask().execute();
        } else {
            data.put("handle_type", String.valueOf(handType));
            String doInfo = handle14DoInfo.getText().toString();
            // The handling text is required for every handling type. An empty field shows an error
            // naming the chosen type and sends nothing.
            if (TextUtils.isEmpty(doInfo)) {
                handle14DoInfo.setError(getString(R.string.sheqing_handle_doinfo, (SheQingUtil.getDoTypeInfo(handType))));
                handle14DoInfo.requestFocus();
                return;
            } else {
                data.put("doInfo", doInfo);
            }
            // fileuuid is sent only when attachments were picked. The same value is later given to
            // the upload service.
            if (fileList == null || fileList.isEmpty()) {
            } else {
                data.put("fileuuid", fileuuid);
            }
            Cursor cursor = null;
            // 是否发送短信
            if (msgCheckBox.isShown()
                    && msgCheckBox.isChecked()) {
                data.put("sendMsg", "1");
                data.put("msgContent", msgEditText.getText().toString());
            }
            //上报
            if (handType == 12) {
                // Type 12 sends the code of the row selected in the report spinner.
                cursor = (Cursor) sp_report
                        .getSelectedItem();
                data.put("compositeDepart", cursor.getString(cursor
                        .getColumnIndex("base_data_code")));
            }
            //交办时附带预警级别和办理天数
            if (handType == 21 || handType == 22
                    || handType == 23) {
                // The warning spinner was bound by setupWarn when the handover type was chosen.
                // Its row code is sent as "id", together with the raw work-day text.
                cursor = (Cursor) warningSpinner
                        .getSelectedItem();
                String warningId = cursor.getString(cursor
                        .getColumnIndex("base_data_code"));
                data.put("id", warningId);
                String workDayStr = workDay.getText().toString();
                data.put("workDays", workDayStr);
            }
            //交办-区域
            if (handType == 21) {
                cursor = (Cursor) areaSpinner.getSelectedItem();
                data.put("areaIds", cursor.getString(cursor
                        .getColumnIndex("base_data_code")));
                data.put("areaNames", cursor.getString(cursor
                        .getColumnIndex("base_data_name")));
            } else if (handType == 22) {//交办部门
                // The checked state is read from the DepartCheckBox child views currently in the
                // grid.
                int count = gridView.getChildCount();
                List<String> ids = new ArrayList<String>();
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < count; i++) {
                    DepartCheckBox c = (DepartCheckBox) gridView.getChildAt(i);
                    if (c.isChecked()) {
                        ids.add(c.getDepartId());
                        names.add(c.getDepartName());
                    }
                }
                //必须选择一个单位
                if (ids.isEmpty() || names.isEmpty()) {
                    Crouton.showText(getActivity(), "请至少选择一个交办单位",
                            Style.ALERT, (ViewGroup) getView());
                    return;
                }
                final String[] idsArray = ids.toArray(new String[ids.size()]);
                final String[] namesArray = names.toArray(new String[names.size()]);
                // The ids and names go through StringUtil.pinjie in the same order, so the nth id
                // matches the nth name.
                data.put("unitIds", StringUtil.pinjie(idsArray));
                data.put("unitNames", StringUtil.pinjie(namesArray));
            } else if (handType == 23) {//交办上级
                cursor = (Cursor) sp_assigned.getSelectedItem();
                // For type 23 the selected row's code is sent twice, as areaIds and as
                // assignDepart.
                data.put("areaIds", cursor.getString(cursor
                        .getColumnIndex("base_data_code")));
                data.put("areaNames", cursor.getString(cursor
                        .getColumnIndex("base_data_name")));
                data.put("assignDepart", cursor.getString(cursor
                        .getColumnIndex("base_data_code")));
            }
            new HandleTask().execute();
        }
    }

    /**
     * Created once per fragment instance, so every send and the later upload from this screen
     * share the same value.
     */
    private String fileuuid = UUID.randomUUID().toString();
    private HashMap<String, String> data = null;
    private static final int REQUEST_ATTACHMENT = 0;

    public void uploadFile() {
        LogUtils.E("上传开始");
        Context context = getActivity();
        Intent intent = new Intent(context, AttachmentService.class);
        intent.putExtra("fileuuid", fileuuid);
        intent.putExtra("access_token", accessToken);
        // The upload goes to the same host as the handling request, on port 9191.
        intent.putExtra("url", ipPort + ":9191/mshqwggl/api/file/upload");
        intent.putParcelableArrayListExtra("files", fileList);
        // The service is only started from onPostExecute after the server accepted the handling,
        // so files are never uploaded for a failed submission.
        context.startService(intent);
    }

    private class HandleTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getActivity is safe to use here because onPreExecute runs on the UI thread right
            // after execute is called from send.
            handleProgressDialog = new ProgressDialog(getActivity());
            handleProgressDialog.setMessage("正在提交信息，请稍候……");
            handleProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;

            try {
                // data is posted as form fields. The body is kept only when the status is HTTP
                // 200.
                HttpRequest httpRequest = HttpRequest.post(ipPort
                        + ":9191/mshqwggl/api/event/handle").form(data);

                if (httpRequest.code() == HttpURLConnection.HTTP_OK) {
                    response = httpRequest.body();
                }
            } catch (final Exception e) {
                LogUtils.E("处理失败");
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // A fragment taken from its activity (the screen turned or closed) meanwhile has no
            // activity to report to; onDestroy has dismissed the dialog.
            if (!isAdded()) {
                return;
            }
            if (handleProgressDialog != null) {
                handleProgressDialog.dismiss();
            }

            if (!StringUtil.isNull(s)) {
                Gson gson = new Gson();
                BaseMessage msg = gson.fromJson(s, BaseMessage.class);
                // Success is the code field equal to the string "200". Any other code shows the
                // server's msg, and an unparsable reply falls back to a fixed alert.
                if (msg != null && "200".equals(msg.code)) {
                    // 提交成功后再上传附件
                    if (fileList != null && !fileList.isEmpty()) {
                        uploadFile();
                    }
                    // Setting RESULT_OK before finish lets the calling activity know the event was
                    // handled.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    Crouton.showText(getActivity(), msg != null ? msg.msg : "处理失败",
                            Style.ALERT, (ViewGroup) getView());
                }
            } else {
                // Reached on a non-200 status, an exception, or a body that StringUtil.isNull
                // rejects.
                Crouton.showText(getActivity(), "无法连接服务器",
                        Style.ALERT, (ViewGroup) getView());
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ATTACHMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK replaces the list, so a cancelled chooser keeps the earlier
                    // selection.
                    fileList = data
                            .getParcelableArrayListExtra("files");
                    attactText
                            .setText(getString(
                                    R.string.add_attach,
                                    fileList == null ? 0 : fileList
                                            .size()));
                }
        }
    }

}
