/*
 * Lets the user pick a node from the grid tree and returns that node's identifiers to the calling
 * activity. onCreate inflates the layout and starts GetGirdDataTask, which posts to the allSq
 * endpoint, parses the JSON into SyncGridDataMessage and, on code "200", fills lvAddressData and
 * calls setData to bind the tree. Tapping the right-hand area of a row starts GetWGInfoTask with
 * that node's id. If the reply has isSQ set, the ids and name go back through setResult with
 * RESULT_OK and the activity finishes; otherwise an alert is shown and the tree stays open.
 */
package com.lordelia.shqzyfw.android.gridtree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.utils.LogUtils;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.bean.SyncGridBean;
import com.lordelia.shqzyfw.android.message.SyncGridDataMessage;
import com.lordelia.shqzyfw.android.message.SyncWGInfoMessage;
import com.lordelia.shqzyfw.android.ui.BaseActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 *基层组织树形结构  同步注册
 * */
public class TreeActivity extends BaseActivity {
    public static final String TAG = "TreeActivity";
    private TreeView lvAddress;
    /**
     * Filled once from the server reply and handed to lvAddress.initData; the adapter itself is
     * built over lvAddress.currentElements, not this list.
     */
    private List<SyncGridBean> lvAddressData = new ArrayList<SyncGridBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girdtree);
        // Looked up before the task starts so setData can use it when the reply arrives.
        lvAddress = (TreeView) findViewById(R.id.frame_listview_address);

        // 获取基层数据
        new GetGirdDataTask().execute();

    }


    private void setData() {
        // The adapter wraps lvAddress.currentElements and is set on the view before initData
        // receives both the full data and this adapter.
        TreeViewAdapter treeViewAdapter = new TreeViewAdapter(this, lvAddress.currentElements,
                new TreeView.RightLevelItemClickListener() {
                    @Override
                    public void OnRightLevelItemClick(int position) {
                        // The position indexes the adapter's list, so the node is fetched through
                        // the adapter rather than from lvAddressData.
                        SyncGridBean data = (SyncGridBean) lvAddress.getAdapter().getItem(position);
                        LogUtils.D("" + data.toString());
                        // Each tap starts a new request; the node id becomes the depart_id form
                        // field.
                        new GetWGInfoTask().execute(data.id);
                    }
                });
        lvAddress.setAdapter(treeViewAdapter);

        lvAddress.initData(this, lvAddressData, treeViewAdapter);
    }

    /**
     * 使用线程获取基层数据
     *
     */
    private class GetGirdDataTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the request so onPostExecute can dismiss it on
            // either outcome.
            dialog = new ProgressDialog(TreeActivity.this);
            dialog.setMessage("正在请求数据，请稍候……");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null on a non-200 status or any exception, and onPostExecute then reports that
            // the server could not be reached.
            String info = null;
            try {
                // Empty form: the allSq request carries no parameters.
                HashMap<String, String> map = new HashMap<String, String>();
                // The URL is ipPort followed by port 9191 and the sync path, so ipPort must hold
                // the scheme and host without a port.
                HttpRequest request = HttpRequest.post(ipPort+":9191/mshqwggl/api/sync/allSq").form(map);
                if (request.code() == HttpURLConnection.HTTP_OK) {
                    info = request.body();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (result != null) {
                Gson g = new Gson();
                SyncGridDataMessage txGson = g.fromJson(result, SyncGridDataMessage.class);
                // Only the string "200" counts as success; any other code shows the server's msg
                // as an alert.
                if (txGson.code.equals("200")) {

                    // addAll appends, so running this task twice would duplicate nodes; here it
                    // runs once per onCreate.
                    lvAddressData.addAll(txGson.grids);
                    setData();

                } else {
                    Crouton.showText(TreeActivity.this, txGson.msg, Style.ALERT);
                }

            } else {
                Crouton.showText(TreeActivity.this, "无法连接服务器", Style.ALERT);
            }
        }
    }


    /**
     * 使用线程获取所选节点的网格信息
     *
     */
    private class GetWGInfoTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(TreeActivity.this);
            dialog.setMessage("正在请求数据，请稍候……");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String info = null;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                // The clicked node's id, passed as the single execute argument.
                map.put("depart_id", params[0]);
                HttpRequest request = HttpRequest.post(ipPort+":9191/mshqwggl/api/sync/wg_info").form(map);
                if (request.code() == HttpURLConnection.HTTP_OK) {
                    info = request.body();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (result != null) {
                Gson g = new Gson();
                SyncWGInfoMessage txGson = g.fromJson(result, SyncWGInfoMessage.class);
                // isSQ decides whether the node may be returned; for any other node the activity
                // stays open with an alert.
                if (txGson.isSQ) {
                    Intent data = new Intent();
                    // These five keys form the result contract; renaming one changes what the
                    // caller receives.
                    data.putExtra("qu_id", txGson.qu_id);
                    data.putExtra("bsc_id", txGson.bsc_id);
                    data.putExtra("sq_id", txGson.sq_id);
                    data.putExtra("wg_id", txGson.wg_id);
                    data.putExtra("wg_name", txGson.wg_name);

                    // setResult must come before finish so the caller gets RESULT_OK together with
                    // these extras.
                    setResult(Activity.RESULT_OK, data);
                    TreeActivity.this.finish();
                } else {
                    Crouton.showText(TreeActivity.this, "请选择到社区", Style.ALERT);
                }

            } else {
                Crouton.showText(TreeActivity.this, "无法连接服务器", Style.ALERT);
            }
        }
    }

    protected static final String EXTRA_NAME = "name";

}
