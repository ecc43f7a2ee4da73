/*
 * Checks a server for a newer app build and offers to install it. checkForDialog posts to the
 * check address on a background task, parses the reply with Gson and, back on the main thread,
 * compares versionCode with the installed one. When it is newer, showUpdateDialog asks the user;
 * 立即更新 resolves the package address against the check address, and download saves it to a fixed
 * file and opens the system installer. Each step starts only after the previous one succeeded;
 * download failures always end in a toast, check failures only when showLatest is set.
 */
package com.renronix.android.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.renronix.android.utils.LogUtils;
import com.renronix.android.utils.SDCardUtils;

import java.io.File;
import java.net.URL;

/**
 * 检查新版本：向url（后台的app/updateGJ）POST，不带参数，应答为
 * {"code":"200","msg":"...","versionCode":2,"versionName":"1.1","content":"更新说明","url":"http://.../app.apk"}
 * code为"200"时其余字段有效；url是安装包的下载地址，可以是绝对地址，也可以是相对于检查地址的路径。
 * 新版本的versionCode大于已安装的versionCode时提示下载，下载完成后打开安装界面。
 */
public class UpdateChecker {

    /**
     * Gson fills these by field name from the reply; an absent field stays null or 0.
     */
    private static class VersionInfo {
        String code;
        String msg;
        int versionCode;
        String versionName;
        String content;
        String url;
    }

    /**
     * 手动检查（设置界面）：显示检查进度，没有新版本时提示"已是最新版本"
     */
    public static void checkForDialog(Context context, String url) {
        // Shows both the progress box and the up-to-date or failure toasts.
        checkForDialog(context, url, true, true);
    }

    /**
     * @param showProgress 检查时是否显示进度框
     * @param showLatest   没有新版本或检查失败时是否提示
     */
    public static void checkForDialog(final Context context, final String url,
                                      final boolean showProgress, final boolean showLatest) {
        new AsyncTask<Void, Void, VersionInfo>() {
            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // dialog stays null without showProgress, which onPostExecute checks.
                if (showProgress) {
                    dialog = ProgressDialog.show(context, null, "正在检查新版本，请稍候……");
                }
            }

            @Override
            protected VersionInfo doInBackground(Void... params) {
                try {
                    // Any network or parse error is logged and becomes null; an empty body also
                    // parses to null.
                    return new Gson().fromJson(HttpRequest.post(url).body(), VersionInfo.class);
                } catch (Exception e) {
                    LogUtils.E("检查新版本失败", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(VersionInfo info) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // No toast or dialog is shown for an activity that is already closing.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                // code must be exactly the string "200"; null info and any other code count as
                // failure.
                if (info == null || !"200".equals(info.code)) {
                    if (showLatest) {
                        Toast.makeText(context, "无法获取版本信息", Toast.LENGTH_SHORT).show();
                    }
                } else if (info.versionCode > getVersionCode(context)) {
                    // Only a strictly greater versionCode prompts; an equal one counts as up to
                    // date.
                    showUpdateDialog(context, url, info);
                } else if (showLatest) {
                    Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private static int getVersionCode(Context context) {
        try {
            // Any lookup failure gives 0, so every positive remote versionCode then counts as
            // newer.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static void showUpdateDialog(final Context context, final String checkUrl,
                                         final VersionInfo info) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + (info.versionName == null ? "" : info.versionName))
                .setMessage(info.content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // URL(context, spec) keeps an absolute info.url as it is and resolves
                            // a relative one against the check address, so "app.apk" replaces the
                            // last segment of the check path; an address that can't be built ends
                            // in the toast below.
                            download(context, new URL(new URL(checkUrl), info.url).toString());
                        } catch (Exception e) {
                            Toast.makeText(context, "下载地址错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static void download(final Context context, final String apkUrl) {
        // Always the same file name, so each download overwrites the previous one.
        final File apk = new File(SDCardUtils.getDir(context, "download"), "update.apk");
        new AsyncTask<Void, Void, Boolean>() {
            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(context, null, "正在下载新版本，请稍候……");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    HttpRequest request = HttpRequest.get(apkUrl);
                    // Any status other than 200 counts as failure and writes nothing.
                    if (!request.ok()) {
                        return false;
                    }
                    request.receive(apk);
                    return true;
                } catch (Exception e) {
                    LogUtils.E("下载新版本失败", e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                dialog.dismiss();
                if (!ok) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets this start from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package-archive MIME type is what routes the file to the system installer.
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }.execute();
    }
}
