/*
 * Shows a document passed in the "file" extra, downloading it first if there is no local copy. The
 * local copy lives in the document directory under the MD5 of the document's path, so the same
 * path always maps to the same file. A download runs on its own thread and reports to the main
 * thread through handler messages: 0 shows the bar, 1 follows each chunk, 2 means done and -1
 * means failure. fileSize and downLoadFileSize are written by the download thread and read by the
 * handler. openFile then shows text in a fragment or passes other types to an external viewer.
 */
package com.renronix.android.document;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renronix.android.R;
import com.renronix.android.attachment.FileInfo;
import com.renronix.android.attachment.FileUtil;
import com.renronix.android.utils.MD5Util;
import com.renronix.android.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 展示文档
 *
 */
public class DocumentActivity extends FragmentActivity {

    private ProgressBar pb;
    private int fileSize;
    private int downLoadFileSize;
    private FileInfo doc;
    private File localFilePath;

    /**
     * Created without a Looper argument, the handler binds to the thread that builds the activity.
     * Progress and error handling therefore run on the UI thread, not the download thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    // Sent once before the first read, so the bar's maximum becomes the
                    // Content-Length and progress starts at zero.
                    case 0:
                        pb.setVisibility(ProgressBar.VISIBLE);
                        pb.setMax(fileSize);
                        pb.setProgress(downLoadFileSize);
                        break;
                    case 1:
                        pb.setProgress(downLoadFileSize);
                        break;
                    case 2:
                        Toast.makeText(DocumentActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                        //将下载状态设置为隐藏的
                        pb.setVisibility(ProgressBar.GONE);
                        // A screen the user left meanwhile opens nothing; the file is kept.
                        if (!isFinishing()) {
                            openFile();
                        }
                        break;
                    // The -1 message carries the exception's message under the "error" key; it is
                    // shown in a toast and the screen closes.
                    case -1:
                        String error = msg.getData().getString("error");
                        Toast.makeText(DocumentActivity.this, error, Toast.LENGTH_LONG).show();
                        finish();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        pb = (ProgressBar) findViewById(R.id.down_pb);

        // With no "file" extra, nothing is downloaded or opened and the layout stays empty.
        doc = getIntent().getParcelableExtra("file");
        if (doc != null) {
            File dir = SDCardUtils.getDocumentDir(this);
            //用文件路径的MD5作为本地文件名
            String fileName = MD5Util.md5(doc.path);
            localFilePath = new File(dir, fileName);
            // Existence alone decides this. down_file deletes its file when a download fails, so a
            // failed attempt leaves nothing here.
            if (localFilePath.exists()) {
                openFile();
            } else {
                String url = doc.path;
                String savePath = localFilePath.toString();
                showDownloadDialog(url, savePath);
            }
        }
    }

    private void showDownloadDialog(final String url, final String savePath) {
        AlertDialog.Builder abuilder=new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only its two buttons close it. "Download" starts a
        // worker thread for the network reads, and "cancel" closes the screen.
        abuilder.setMessage("文件不存在，现在下载？").setCancelable(false).setPositiveButton("下载",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new Thread(){
                            @Override
                            public void run() {
                                down_file(url, savePath);
                            }
                        }.start();

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alert=abuilder.create();
        alert.show();
    }

    /**
     * Needs doc and localFilePath, which onCreate sets. It runs from onCreate for an existing
     * file, or from message 2 after a download.
     */
    private void openFile() {
        String type = doc.type;
        String fileName = doc.name;

        //打开txt
        if (FileUtil.isTxt(type)) {
            TxtDetailFragment f = new TxtDetailFragment();
            Bundle args = new Bundle();
            args.putString("path", localFilePath.toString());
            f.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, f)
                    .commit();
        } else if ("application/octet-stream".equals(type)) {
            //按扩展名判断是否为doc
            String ext = FileUtil.getExtension(fileName);
            // For the generic binary type, the name's extension decides. Only doc extensions get
            // the Word MIME type; others just get a toast.
            if (FileUtil.isDoc(ext)) {
                sendIntent(Uri.fromFile(localFilePath), "application/msword");
            } else {
                Toast.makeText(this, "不能打开附件，手机上没有安装相关软件！", Toast.LENGTH_LONG).show();
            }
        } else {
            // Any other type goes to the viewer under the document's own MIME type.
            sendIntent(Uri.fromFile(localFilePath), type);
        }
    }

    private void sendIntent(Uri uri, String type) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, type);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the VIEW intent for this type.
            Toast.makeText(this, "不能打开word文档，手机上没有安装相关软件！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on a worker thread. A missing or non-positive Content-Length is treated as a failure.
     * Any exception deletes the partial file and ends up as message -1, which closes the activity.
     */
    public void down_file(String url, String savePath) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL myURL = new URL(url);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            is = conn.getInputStream();
            this.fileSize = conn.getContentLength();
            if (this.fileSize <= 0) {
                throw new RuntimeException("无法获取文件 ");
            }
            if (is == null) {
                throw new RuntimeException("stream is null");
            }

            fos = new FileOutputStream(savePath);
            // Example: if each read fills the buffer, a 3000-byte file arrives as reads of 1024,
            // 1024 and 952 bytes. downLoadFileSize goes 1024, 2048, 3000, then read returns -1 and
            // the loop ends.
            byte buf[] = new byte[1024];
            downLoadFileSize = 0;
            //发消息给handler，告诉它将下载显示进度条
            sendMsg(0, null);

            do {
                //下载缓存
                int numread = is.read(buf);
                if (numread == -1) {
                    break;
                }
                //写到本地文件
                fos.write(buf, 0, numread);
                downLoadFileSize += numread;
                //发送消息给handler，更新进度
                sendMsg(1, null);
            } while (true);

            // Both streams close before message 2, so the file is complete when openFile reads it.
            is.close();
            fos.close();
            //发消息给handler，告知下载完成
            sendMsg(2, null);
        } catch (Exception ex) {
            try {
                if (fos != null) fos.close();
            } catch (Exception ignored) {
            }
            try {
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            // Removing the partial file stops onCreate from treating it as a finished download
            // next time.
            new File(savePath).delete();
            sendMsg(-1, ex.getMessage());
            Log.e("tag", "error: " + ex.getMessage(), ex);
        }
    }

    /**
     * A null error sends a message with no data bundle, so only the -1 message carries text.
     */
    private void sendMsg(int flag, String error) {
        Message msg = new Message();
        msg.what = flag;

        if (error != null) {
            Bundle bundle = new Bundle();
            bundle.putString("error", error);
            msg.setData(bundle);
        }

        handler.sendMessage(msg);
    }

}
