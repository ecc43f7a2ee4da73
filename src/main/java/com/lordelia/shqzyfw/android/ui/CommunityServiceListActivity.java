/*
 * Shows a paged list of LogBean items from the server's listBD endpoint, filtered by a date range
 * and a sign type picked in a spinner, and opens a detail screen when a row is tapped. Each load
 * runs a ListTask that posts the token, pageNo, both dates, the user id and the type, then appends
 * the answer to the list, advances pageNo and turns paging off after the last page. A search or a
 * return to the screen clears the items, resets pageNo to 1 and starts a new task, which replaces
 * the one held in task so that late answers from older tasks are ignored. The options menu shows
 * or hides the search panel and opens the statistics screen.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.utils.LogUtils;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.bean.LogBean;
import com.lordelia.shqzyfw.android.message.LogListMessage;
import com.lordelia.shqzyfw.android.ui.adapter.LogListAdapter;
import com.paging.listview.PageUtil;
import com.paging.listview.PagingListView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommunityServiceListActivity extends BaseActivity {

    private PagingListView mListView;
    private LogListAdapter mAdapter;
    private static final String TAG = "LogListActivity";

    private View searchView;
    private EditText startdate;
    private EditText enddate;
    private Spinner signSpinner;

    /**
     * Page count computed from the server's total at 10 items per page. It is 0 until the first
     * answer arrives, so paging asks for nothing before then.
     */
    private int totalPage;
    private String sDate;
    private String eDate;
    private Calendar c = Calendar.getInstance(Locale.CHINA);
    private String userid;

    /**
     * Next page to request. ListTask increments it once page n has loaded, so it then holds n + 1.
     */
    private int pageNo = 1;

    /** The latest ListTask; the answer of an older one is dropped. */
    private ListTask task;

    /**
     * Whether the search panel is shown. Both the search button and the toolbar search item flip
     * it and then apply it through hideSearchView.
     */
    private boolean isSearch = true;

    /**
     * Filter sent as "type". It stays -1 until the spinner reports a selection.
     */
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list_log);

        final View emptyView = findViewById(android.R.id.empty);
        searchView = findViewById(R.id.search_party);
        Button searchBtn = (Button) findViewById(R.id.search_btn);
        startdate = (EditText) findViewById(R.id.search_startdate);
        enddate = (EditText) findViewById(R.id.search_enddate);
        signSpinner = (Spinner) findViewById(R.id.search_sign);

        // The date fields take no typed input and cannot take focus, so a tap goes straight to the
        // date dialog. The dialog gets both fields and a flag that is true when the start date is
        // being set.
        startdate.setInputType(InputType.TYPE_NULL);
        startdate.setFocusable(false);
        startdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDateTimeDialog(startdate, enddate, true);
            }
        });

        enddate.setInputType(InputType.TYPE_NULL);
        enddate.setFocusable(false);
        enddate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDateTimeDialog(startdate, enddate, false);
            }
        });

        ArrayAdapter<CharSequence> signAdapter = ArrayAdapter.createFromResource(this, R.array.sign_type, android.R.layout.simple_spinner_item);
        signAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        signSpinner.setAdapter(signAdapter);
        signSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position 0 gives -1, position 1 gives 1 and position 2 gives 0. Any
                // other position leaves type unchanged.
                switch (i){
                    case 0:
                        type = -1;
                        break;
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 0;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mAdapter = new LogListAdapter(this);

        mListView = (PagingListView) findViewById(R.id.lv_log);
        mListView.setEmptyView(emptyView);
        // Paging is on from the start. onPostExecute turns it off once pageNo passes totalPage.
        mListView.setHasMoreItems(true);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new search starts again from page 1 with an empty list. Flipping isSearch here
                // toggles the panel in the same way the toolbar item does.
                mAdapter.removeAllItems();
                pageNo = 1;
                sDate = startdate.getText().toString();
                eDate = enddate.getText().toString();
                isSearch = !isSearch;
                hideSearchView(isSearch);
                (task = new ListTask(true)).execute();
            }
        });
        /* set on scroll listeners */
        mListView.setPagingableListener(new PagingListView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                // For example, with totalPage 3, loading page 3 raises pageNo to 4. Then 4 < 4 is
                // false, so no task starts and the list is told the load ended with no items.
                if (pageNo < totalPage + 1) {
                    (task = new ListTask(false)).execute();
                } else {
                    //必须调用该方法
                    mListView.onFinishLoading(false, null);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // The tapped row's LogBean id is passed to the detail screen as the "id" extra.
                LogBean bean = (LogBean) mListView
                        .getItemAtPosition(position);
                Intent intent = new Intent(CommunityServiceListActivity.this, CommunityServiceDetailActivity.class);
                intent.putExtra("id", bean.id);
                startActivity(intent);
            }
        });

        // onResume runs after onCreate, so userid is set before the first request. It is an empty
        // string if nothing is stored under "user_id".
        SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
        userid = settings.getString("user_id", "");

    }

    @Override
    protected void onResume(){
        super.onResume();
        // onResume also runs right after onCreate, so this is the first load as well. After that
        // it reloads from page 1 each time the screen comes back to the front.
        pageNo = 1;
        mAdapter.removeAllItems();
        (task = new ListTask(true)).execute();
    }

    /**
     * 显示或隐藏搜索布局
     * @param show true 显示，false 隐藏
     */
    private void hideSearchView(boolean show) {
        if (show) {
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // 搜索
                isSearch = !isSearch;
                // Toggles the search panel without running a search.
                hideSearchView(isSearch);
                break;
            case R.id.action_static:
                // 统计
                Intent intent = new Intent(this, CommunityServiceStaticActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu resources are inflated into the same menu, so the search and statistics items
        // appear together.
        getMenuInflater().inflate(R.menu.search, menu);
        getMenuInflater().inflate(R.menu.statics, menu);
        return super.onCreateOptionsMenu(menu);
    }

    class ListTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        /**
         * True for fresh loads (search and resume), which show a progress dialog. False for scroll
         * paging, which relies on the list's own loading state.
         */
        private boolean showLoading;

        public ListTask(boolean showLoading){
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            if(showLoading){
                dialog = new ProgressDialog(CommunityServiceListActivity.this);
                dialog.setMessage("正在刷新数据，请稍候……");
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // pageNo, the date field texts and type are read here on the background thread
                // when the request is built. The dates are taken from the fields, not from sDate
                // and eDate.
                Map<String, String> data = new HashMap<String, String>();
                data.put("access_token", accessToken);
                data.put("pageNo", String.valueOf(pageNo));
                data.put("beginDate", startdate.getText().toString().trim());
                data.put("endDate", enddate.getText().toString().trim());
                data.put("user_id", userid);
                data.put("type", String.valueOf(type));

                // Any status other than 200, or any exception, leaves result null, and
                // onPostExecute shows that as a connection failure.
                HttpRequest res = HttpRequest.post(ipPort + ":9191/mshqwggl/api/party/listBD").form(data);
                if (res.code() == 200) {
                    result = res.body();
                }
            } catch (Exception e) {
                LogUtils.E("登录异常", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the staleness check, so a replaced task still closes
            // the dialog it opened.
            if (dialog != null) {
                dialog.dismiss();
            }
            // Only the newest task may change the list or pageNo. Without this check, an answer
            // from before a search could append old rows or skip a page.
            if (this != task) {
                return;
            }
            if (!StringUtil.isNull(result)) {
                Gson gson = new Gson();
                LogListMessage lm = gson.fromJson(result, LogListMessage.class);

                totalPage = PageUtil.getTotalPage(lm.total, 10);

                // The adapter is attached on the first successful answer.
                if(mListView.getAdapter() == null)
                {
                    mListView.setAdapter(mAdapter);
                }
                //必须调用该方法
                mListView.onFinishLoading(true, lm.list);
                // pageNo is raised only after a page succeeds, so a failed page is asked for again
                // on the next scroll.
                pageNo++;

                if (pageNo > totalPage) {
                    mListView.setHasMoreItems(false);
                }

            } else {
                // On failure the loading state ends with no rows added, pageNo stays as it was,
                // and an alert is shown.
                mListView.onFinishLoading(false, null);
                Crouton.showText(CommunityServiceListActivity.this, "无法连接服务器", Style.ALERT);
            }
        }
    }
}
