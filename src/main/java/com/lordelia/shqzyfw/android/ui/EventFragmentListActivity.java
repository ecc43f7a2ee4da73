/*
 * Shows a paged list of events for the way chosen in the action bar's list navigation, with an
 * optional search form. Shared fields hold the way, the next page number, the total page count and
 * the filter strings. ListTask posts them to the partyList endpoint, advances pageNo and feeds the
 * results to the PagingListView. refresh clears the list and the filters, and the search button
 * reads the filters and fetches from page 1. Tapping an item opens EventBeiAnActivity for
 * WAY_BEIAN and EventDetailActivity otherwise. A RESULT_OK return sets isload, so refresh reloads
 * at once.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.event.adapter.EventListAdapter;
import com.renronix.android.event.bean.EventBean;
import com.renronix.android.utils.DateUtils;
import com.renronix.android.utils.LogUtils;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.message.EventListMessage;
import com.lordelia.shqzyfw.android.util.BaseDataAdapterFactory;
import com.lordelia.shqzyfw.android.util.BaseDataUtil;
import com.paging.listview.PageUtil;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class EventFragmentListActivity extends BaseActivity
        implements ActionBar.OnNavigationListener, AdapterView.OnItemClickListener {
    public static final String TAG = "EventListFragment";
    /**
     * The way constants match action-bar navigation positions, because onNavigationItemSelected
     * assigns the position straight to way. The value is also sent to the server as "way".
     */
    public static final int WAY_DAIBAN = 0;
    public static final int WAY_ZAIBAN = 1;
    public static final int WAY_BEIAN = 2;
    public static final int WAY_BANJIE = 3;

    private static final int REQUEST_ADD_EVENT = 100;
    private static final int REQUEST_BEIAN_EVENT = 101;
    private static final int REQUEST_HANDLE_EVENT = 102;

    /**
     * When true, the search panel is visible. The menu item, the search button and navigation all
     * change it and then call hideSearchView.
     */
    private boolean isSearch = true;

    private PagingListView mListView;
    private EventListAdapter mAdapter;
    private int way = WAY_DAIBAN;
    /**
     * pageNo is the next 1-based page to request, and ListTask post-increments it when it builds
     * each request. totalPage stays 0 until a response arrives and is reset to 0 by refresh.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int totalPage = 0;
    public String collectWay = "";
    public String type = "";
    public String title = "";
    public String num = "";
    public String dayOrWeek = "0";
    public String startTime = "";
    public String endTime = "";
    /**
     * onActivityResult sets this to "OK" so that refresh starts a load, and refresh clears it
     * again.
     */
    private String isload = "";

    private View searchView;
    private Spinner collectWaySpinner, typeSpinner, timeSpinner;
    private EditText titleView, numView, startTimeView, endTimeView;
    private Button searchBtn;

    private String accessToken;
    private ProgressDialog listProgressDialog;
    private ListTask moreTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list_event);
        searchView = findViewById(R.id.search_event);
        collectWaySpinner = (Spinner) findViewById(R.id.search_collectWay);
        typeSpinner = (Spinner) findViewById(R.id.search_type);
        timeSpinner = (Spinner) findViewById(R.id.search_time);
        titleView = (EditText) findViewById(R.id.search_title);
        numView = (EditText) findViewById(R.id.search_num);
        startTimeView = (EditText) findViewById(R.id.search_start_time);
        endTimeView = (EditText) findViewById(R.id.search_end_time);
        searchBtn = (Button) findViewById(R.id.search_btn);

        mListView = (PagingListView) findViewById(R.id.lv_event);
        View emptyView = findViewById(android.R.id.empty);
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(this);

        mListView.setHasMoreItems(true);
        mListView.setPagingableListener(new PagingListView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                // This is the same as pageNo <= totalPage. With totalPage 5 and pageNo 6, loading
                // just finishes. While totalPage is 0, before any response or after refresh, no
                // page is fetched here.
                if (pageNo < totalPage + 1) {
                    LogUtils.E("加载更多");
                    // Page loads run without a dialog. The task is kept so that refresh and search
                    // can cancel one in flight.
                    moreTask = new ListTask(false);
                    moreTask.execute();
                } else {
                    mListView.onFinishLoading(false, null);
                }
            }
        });

        // The token comes from the "user_info" preferences, with "" as default, and every ListTask
        // request sends it.
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        accessToken = sp.getString("access_token", "");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("事件处置");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        SimpleCursorAdapter waysAdapter = BaseDataAdapterFactory.getWayAdapter(this);
        actionBar.setListNavigationCallbacks(waysAdapter, this);

        // The adapter is created here but attached to the list only on the first successful
        // response in ListTask.onPostExecute.
        mAdapter = new EventListAdapter(this);

        setupView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventBean eventBean = (EventBean) mListView.getItemAtPosition(position);
        // WAY_BEIAN items open their own activity. All other ways open the detail screen, which
        // uses the passed way to pick its title and tabs. Each uses its own request code, so
        // onActivityResult can match it.
        if (way == WAY_BEIAN) {
            Intent intent = new Intent(this, EventBeiAnActivity.class);
            intent.putExtra("detail_id", eventBean.id);
            startActivityForResult(intent, REQUEST_BEIAN_EVENT);
        } else {
            Intent intent = new Intent(this, EventDetailActivity.class);
            intent.putExtra("detail_id", eventBean.id);
            intent.putExtra("way", way);
            startActivityForResult(intent, REQUEST_HANDLE_EVENT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                isSearch = !isSearch;
                hideSearchView(isSearch);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ADD_EVENT:
            case REQUEST_BEIAN_EVENT:
            case REQUEST_HANDLE_EVENT:
                // Only RESULT_OK reloads. isload is set first so that refresh's closing check
                // starts a ListTask with a dialog.
                if (resultCode == RESULT_OK) {
                    isload = "OK";
                    refresh();
                }
                break;
            default:
                break;
        }
    }

    private void hideSearchView(boolean b) {
        if (b) {
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
        }
    }

    private void setupView() {
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancelling with AsyncTask means that page's onPostExecute does not run, so its
                // items are not added to the list after the clear below.
                if (moreTask != null) moreTask.cancel(true);
                // The list is re-initialised only when it currently has no footer view.
                if (mListView.getFooterViewsCount() == 0) {
                    mListView.init();
                }
                mAdapter.removeAllItems();
                pageNo = 1;
                String collectWayStr = (String) collectWaySpinner.getSelectedItem();
                // The "全部" entry becomes "", which sends no filter. Other collect-way text is sent
                // as shown, while the type name is turned into a code by BaseDataUtil.
                collectWay = "全部".equals(collectWayStr) ? "" : collectWayStr;

                String typeName = (String) typeSpinner.getSelectedItem();
                type = "全部".equals(typeName) ? "" : BaseDataUtil.getEventTypeCodeByName(EventFragmentListActivity.this, typeName);

                String time = (String) timeSpinner.getSelectedItem();
                dayOrWeek = getDayWeek(time);
                title = titleView.getText().toString();
                num = numView.getText().toString();
                startTime = startTimeView.getText().toString();
                endTime = endTimeView.getText().toString();

                // After a search the panel is toggled, which hides it when it was shown.
                isSearch = !isSearch;
                hideSearchView(isSearch);

                // A search always fetches page 1, because pageNo was reset above, and it shows the
                // loading dialog.
                new ListTask(true).execute();
            }
        });


        ArrayAdapter<CharSequence> collectWayAdapter = ArrayAdapter.createFromResource(this, R.array.collect_way,
                android.R.layout.simple_spinner_item);
        collectWayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        collectWaySpinner.setAdapter(collectWayAdapter);

        ArrayList<String> eventTypes = BaseDataUtil.getAllEvent(this);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, eventTypes);
        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        ArrayAdapter<CharSequence> timeAdapter = ArrayAdapter.createFromResource(this,
                R.array.event_time, android.R.layout.simple_spinner_item);
        timeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        timeSpinner.setAdapter(timeAdapter);

        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate(startTimeView);
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate(endTimeView);
            }
        });
    }

    /**
     * Maps the time spinner text to the day_or_week code: "本日" gives "1" through "本年" gives "5".
     * Any other text, including null, gives "0", the same as the field's default.
     */
    protected String getDayWeek(String time) {
        if ("本日".equals(time)) {
            return "1";
        } else if ("本周".equals(time)) {
            return "2";
        } else if ("本月".equals(time)) {
            return "3";
        } else if ("本季".equals(time)) {
            return "4";
        } else if ("本年".equals(time)) {
            return "5";
        }
        return "0";
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        way = itemPosition;
        // Setting false and then toggling always leaves the panel visible after a navigation
        // change.
        isSearch = false;
        isSearch = !isSearch;
        hideSearchView(isSearch);
        refresh();
        return true;
    }

    private void refresh() {
        if (moreTask != null) moreTask.cancel(true);
        if (mListView.getFooterViewsCount() == 0) {
            mListView.init();
        }
        mAdapter.removeAllItems();
        pageNo = 1;
        // With totalPage at 0, the paging listener fetches nothing until a response sets it again.
        totalPage = 0;
        collectWaySpinner.setSelection(0);
        collectWay = "";
        typeSpinner.setSelection(0);
        type = "";
        timeSpinner.setSelection(0);
        dayOrWeek = "0";
        titleView.setText("");
        title = "";
        numView.setText("");
        num = "";
        startTimeView.setText("");
        startTime = "";
        endTimeView.setText("");
        endTime = "";
        // A load starts here only after a child activity returned RESULT_OK. A navigation change
        // just clears the list and the filters.
        if (isload.equals("OK")) {
            isload = "";
            new ListTask(true).execute();
        }
    }

    protected void showDate(final EditText editText) {

        // The calendar starts at the current date, which the dialog opens on. The listener writes
        // the picked date back into the same calendar; monthOfYear is zero-based, like
        // Calendar.MONTH.
        final Calendar c = Calendar.getInstance(Locale.CHINA);

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DATE, dayOfMonth);

                updateDate(editText, c);
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DATE));
        datePickerDialog.show();
    }

    @Override
    protected void updateDate(EditText editText, Calendar c) {
        // This formatted text is what the search button later sends as start_time or end_time.
        editText.setText(DateUtils.formatD(c.getTime()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from leaking its window. The running ListTask is
        // not cancelled.
        if (listProgressDialog != null) {
            listProgressDialog.dismiss();
        }
    }

    class ListTask extends AsyncTask<Void, Void, EventListMessage> {

        /**
         * True for refresh and search loads, which show the dialog, and false for paging loads.
         */
        private boolean showLoading;

        public ListTask(boolean show) {
            showLoading = show;
        }

        @Override
        protected void onPreExecute() {
            if (showLoading) {
                // The field is replaced each time a dialog-showing load starts. onPostExecute
                // dismisses whichever dialog the field then holds.
                listProgressDialog = new ProgressDialog(EventFragmentListActivity.this);
                listProgressDialog.setMessage("正在刷新数据，请稍候……");
                listProgressDialog.show();
            }
        }

        @Override
        protected EventListMessage doInBackground(Void... params) {
            EventListMessage msg = null;
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("access_token", accessToken);
                data.put("way", String.valueOf(way));
                // The current page is sent and pageNo moves on in the same step. For example, a
                // search sends 1 and leaves pageNo at 2.
                data.put("pageNo",String.valueOf(pageNo++));
                data.put("collect_way", collectWay);
                data.put("event_type", type);
                data.put("day_or_week", dayOrWeek);
                data.put("start_time", startTime);
                data.put("end_time", endTime);
                data.put("event_num", num);
                data.put("event_title", title);

                // The body is read whatever the HTTP status is. A network error or unparsable JSON
                // is caught, and msg stays null.
                String body = HttpRequest.post(ipPort + ":9191/mshqwggl/api/event/partyList").form(data)
                        .body();
                Gson gson = new Gson();
                msg = gson.fromJson(body, EventListMessage.class);
            } catch (Exception e) {
                LogUtils.E("登录异常", e);
            }
            return msg;
        }

        @Override
        protected void onPostExecute(EventListMessage msg) {
            if (listProgressDialog != null) {
                listProgressDialog.dismiss();
            }
            if (msg != null) {
                // totalPage is recomputed from msg.total on every response. The adapter is
                // attached on the first successful response. A null msg, from an exception or an
                // unparsable body, only ends the loading, with no more pages.
                totalPage = PageUtil.getTotalPage(msg.total, pageSize);
                if (mListView.getAdapter() == null) {
                    mListView.setAdapter(mAdapter);
                }
                mListView.onFinishLoading(true, msg.list);

                // pageNo was already advanced, so once it passes totalPage the last page has been
                // requested. For example, with totalPage 3, after page 3 is fetched pageNo is 4
                // and paging stops.
                if (pageNo > totalPage) {
                    mListView.setHasMoreItems(false);
                }
            } else {
                mListView.onFinishLoading(false, null);
            }
        }

    }
}
