/*
 * Loads one event's details from the server and shows them in a tabbed pager. onCreate reads four
 * preference values and the intent's detail_id and way, sets the title from way, then starts
 * DetailTask. The task shows a progress dialog and posts the id, way and access token to the
 * event_detail endpoint. When the response body's JSON code is "200", it installs a
 * DetailPagerAdapter and binds the tab strip. The adapter passes parts of the parsed message, plus
 * the stored preference values, to each tab's fragment as arguments. way also decides how many
 * tabs appear, and onDestroy dismisses the dialog and cancels the task.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.utils.LogUtils;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.message.EventDetailMessage;
import com.lordelia.shqzyfw.android.ui.fragment.EventBasicInfoFragment;
import com.lordelia.shqzyfw.android.ui.fragment.EventFlowFragment;
import com.lordelia.shqzyfw.android.ui.fragment.EventOtherFragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

/**
 * <p>事件详情Activity</p>
 *
 */
public class EventDetailActivity extends BaseActivity {
    private ViewPager mPager;
    private int way;
    private ProgressDialog detailProgressDialog;
    private DetailTask task;

    private int isXC;
    private int state;
    private String sortAll;
    private int departType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These preference values are read once, with -1 or "" as defaults, and are passed
        // unchanged only to the third tab's fragment in getItem.
        isXC = sharedPreferences.getInt("isXC", -1);
        state = sharedPreferences.getInt("state", -1);
        sortAll = sharedPreferences.getString("sortAll", "");
        departType=sharedPreferences.getInt("departType", -1);
        Intent intent = getIntent();
        String detailId = intent.getStringExtra("detail_id");
        // way falls back to WAY_DAIBAN when the extra is absent. Besides the title, it is sent
        // with the request and fixes the tab count in getCount. A value with no case here, such as
        // WAY_BEIAN, leaves the title unchanged.
        way = intent.getIntExtra("way", EventFragmentListActivity.WAY_DAIBAN);
        switch (way) {
            case EventFragmentListActivity.WAY_DAIBAN:
                setTitle("待办事件");
                break;
            case EventFragmentListActivity.WAY_ZAIBAN:
                setTitle("在办事件");
                break;
            case EventFragmentListActivity.WAY_BANJIE:
                setTitle("办结事件");
                break;
            default:
                break;
        }

        setContentView(R.layout.activity_event_detail);
        mPager = (ViewPager) findViewById(R.id.pager);

        // The task is kept in a field so that onDestroy can cancel it.
        task = new DetailTask();
        task.execute(detailId);
    }

    class DetailPagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles are indexed by page position, and getCount returns at most 3, so the index stays
         * within this array.
         */
        private String[] TITLES = {"事件信息", "流程信息", "事件处理"};
        EventDetailMessage msg;

        public DetailPagerAdapter(FragmentManager fm, EventDetailMessage msg) {
            super(fm);
            this.msg = msg;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            // WAY_DAIBAN shows all three tabs, while WAY_ZAIBAN and WAY_BANJIE drop the third
            // (handling) tab. For example, way 1 gives 2 pages: info and flow. Any other way gives
            // no pages.
            switch (way) {
                case EventFragmentListActivity.WAY_DAIBAN:
                    return 3;
                case EventFragmentListActivity.WAY_ZAIBAN:
                case EventFragmentListActivity.WAY_BANJIE:
                    return 2;
                default:
                    break;
            }
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and a fresh Bundle. The arguments are the only data
            // this activity hands to the fragment.
            Fragment f = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    f = new EventBasicInfoFragment();
                    args.putSerializable("info", msg.info);
                    break;
                case 1:
                    f = new EventFlowFragment();
                    args.putStringArrayList("flows", msg.flows);
                    args.putString("stopInfo", msg.stopInfo);
                    args.putSerializable("proList",msg.proList);
                    break;
                case 2:
                    f = new EventOtherFragment();
                    // The handling tab gets the event's title and id from msg.info, the token and
                    // server address, and the four preference values read in onCreate.
                    args.putString("title", msg.info.title);
                    args.putParcelable("sign", msg.sign);
                    args.putIntArray("actives", msg.doAlls);
                    args.putString("access_token", accessToken);
                    args.putString("event_id", msg.info.id);
                    args.putString("ip_port", ipPort);
                    args.putInt("is_xc",isXC);
                    args.putInt("state",state);
                    args.putString("sortAll",sortAll);
                    args.putInt("departType",departType);
                    break;
                default:
                    break;
            }
            f.setArguments(args);
            return f;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here as well as in onPostExecute. A load still running is cancelled, so its
        // onPostExecute never fills this destroyed activity's pager.
        if (detailProgressDialog != null){
            detailProgressDialog.dismiss();
        }
        task.cancel(true);
    }

    private class DetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            detailProgressDialog = new ProgressDialog(EventDetailActivity.this);
            detailProgressDialog.setMessage("正在加载信息，请稍候……");
            detailProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // body stays null on a non-200 status or on any exception, and onPostExecute reports
            // that case as a failure to reach the server.
            String body = null;
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("id", params[0]);
                data.put("way", String.valueOf(way));
                data.put("access_token", accessToken);
                // The request is a form-encoded POST to ipPort plus fixed port 9191 and the
                // event_detail path.
                HttpRequest httpRequest = HttpRequest.post(ipPort + ":9191/mshqwggl/api/event/event_detail").form(data);
                // code() performs the request, and the body is read only when the HTTP status is
                // 200.
                if (httpRequest.code() == 200) {
                    body = httpRequest.body();
                }
            } catch (Exception e) {
                LogUtils.E("获取详情失败", e);
            }
            return body;
        }

        @Override
        protected void onPostExecute(String result) {
            if (detailProgressDialog != null){
                detailProgressDialog.dismiss();
            }
            if (!StringUtil.isNull(result)) {
                Gson gson = new Gson();
                EventDetailMessage msg = gson.fromJson(result, EventDetailMessage.class);
                // This is the code field inside the JSON, separate from the HTTP status. For any
                // other value the dialog is dismissed and the pager stays empty, with no notice
                // shown.
                if (msg.code.equals("200")) {
                    // The adapter is created only after the data arrives, because getItem reads
                    // from msg.
                    mPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager(), msg));
                    PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
                    tabs.setIndicatorColor(getResources().getColor(R.color.item_background_pressed));
                    // The tab strip takes its titles from the pager's adapter, so it is bound only
                    // after setAdapter.
                    tabs.setViewPager(mPager);
                }
            } else {
                Crouton.showText(EventDetailActivity.this, "无法连接服务器", Style.ALERT);
            }
        }
    }

}
