/*
 * Stand-in for the iFlytek speech SDK's recognition dialog (com.iflytek.cloud.ui.RecognizerDialog),
 * which can't be had here. With no microphone or speech server, the dialog takes typed words in
 * their place and hands them on as the last recognition result, {"ws":[{"cw":[{"w":"<words>"}]}]}.
 */
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog {
    private final Context context;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context) {
        this.context = context;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the iFlytek dialog, which recognises recorded speech, show here opens a text box and
     * hands the typed words on as one final result. Empty text gives onError instead.
     */
    public void show() {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("请输入要识别的文字")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String words = input.getText().toString();
                        if (listener == null) {
                            return;
                        }
                        if (words.length() == 0) {
                            listener.onError(new SpeechError("您好像没有说话哦"));
                            return;
                        }
                        try {
                            JSONObject cw = new JSONObject().put("cw",
                                    new JSONArray().put(new JSONObject().put("w", words)));
                            JSONObject result = new JSONObject().put("ws", new JSONArray().put(cw));
                            listener.onResult(new RecognizerResult(result.toString()), true);
                        } catch (JSONException e) {
                            listener.onError(new SpeechError(e.getMessage()));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
