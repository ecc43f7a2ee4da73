/*
 * Loads one set of statistics from the activityTj endpoint when the screen is created and shows
 * them in ten text views. A ListTask shows a progress dialog and posts the access token. On
 * success it parses the JSON into LogStaticMessage, copies nine of its fields into matching views
 * and turns the biaoxian count into a rating word. If the request fails, an alert is shown
 * instead.
 */
package com.lordelia.shqzyfw.android.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.utils.StringUtil;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.message.LogStaticMessage;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

public class CommunityServiceStaticActivity extends BaseActivity {

    /**
     * Nine of these views show server fields unchanged. resultTextView shows the rating word
     * derived from biaoxian.
     */
    private TextView name, bscname, sqname, sq_sum, sq_pass, sq_no_pass, party_sum, party_pass, party_no_pass, resultTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_static);

        name = (TextView) findViewById(R.id.name);
        bscname = (TextView) findViewById(R.id.bscname);
        sqname = (TextView) findViewById(R.id.sqname);
        sq_sum = (TextView) findViewById(R.id.sq_sum);
        sq_pass = (TextView) findViewById(R.id.sq_pass);
        sq_no_pass = (TextView) findViewById(R.id.sq_no_pass);
        party_sum = (TextView) findViewById(R.id.party_sum);
        party_pass = (TextView) findViewById(R.id.party_pass);
        party_no_pass = (TextView) findViewById(R.id.party_no_pass);
        resultTextView = (TextView) findViewById(R.id.result);

        // The statistics are fetched once for each time the activity is created.
        new ListTask().execute();
    }

    class ListTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(CommunityServiceStaticActivity.this);
            dialog.setMessage("正在加载数据，请稍候……");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result = null;
            Map<String, String> data = new HashMap<String, String>();
            data.put("access_token", accessToken);

            // Only access_token is sent. A non-200 status or a failed connection leaves result
            // null, which is shown as a connection failure.
            try {
                HttpRequest res = HttpRequest.post(ipPort + ":9191/mshqwggl/api/party/activityTj").form(data);
                if (res.code() == 200) {
                    result = res.body();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPreExecute always creates the dialog before this runs, so dismiss is always
            // reached.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (!StringUtil.isNull(result)) {
                Gson gson = new Gson();
                LogStaticMessage lsm = gson.fromJson(result, LogStaticMessage.class);

                name.setText(lsm.mname);
                bscname.setText(lsm.bscname);
                sqname.setText(lsm.sqname);
                // The server values are strings and go to setText unchanged, with no number
                // formatting.
                sq_sum.setText(lsm.zongshu);
                sq_pass.setText(lsm.youxiu);
                sq_no_pass.setText(lsm.lianghao);
                party_sum.setText(lsm.fuwuzongshu);
                party_pass.setText(lsm.yiban);
                party_no_pass.setText(lsm.buliaojie);

                // biaoxian is read as an integer count. For example, 12 gives 优秀, 7 gives 良好, 2
                // gives 一般 and 0 gives 差. A negative count matches no range and leaves the result
                // view as it was.
                if (lsm.biaoxian != null) {
                    int temp = Integer.parseInt(lsm.biaoxian);
                    if (temp >= 10) {
                        resultTextView.setText("优秀");
                    }
                    if (temp >= 4 && temp <= 9) {
                        resultTextView.setText("良好");
                    }
                    if (temp > 0 && temp < 4) {
                        resultTextView.setText("一般");
                    }
                    if (temp == 0) {
                        resultTextView.setText("差");
                    }
                } else {
                    // When biaoxian is absent, null is passed on to the result view.
                    resultTextView.setText(lsm.biaoxian);
                }
            } else {
                // This alert covers both a non-200 status and a failed connection, because both
                // leave result null.
                Crouton.showText(CommunityServiceStaticActivity.this, "无法连接服务器", Style.ALERT);
            }
        }
    }
}
