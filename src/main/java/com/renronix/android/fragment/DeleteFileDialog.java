/*
 * Confirms removal of an attachment and, on 删除, passes the FileInfo it was built with to the
 * listener; the dialog itself deletes nothing.
 */
package com.renronix.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renronix.android.attachment.FileInfo;

/**
 * 删除附件的确认对话框，确认后把同一个FileInfo对象交给DeleteListener
 */
public class DeleteFileDialog extends DialogFragment {

    public interface DeleteListener {
        void onDelete(FileInfo file);
    }

    /**
     * Set only by newInstance and not saved in arguments, so a fragment the system recreates has
     * null here and in listener.
     */
    private FileInfo file;
    private DeleteListener listener;

    public static DeleteFileDialog newInstance(FileInfo file, DeleteListener listener) {
        DeleteFileDialog f = new DeleteFileDialog();
        f.file = file;
        f.listener = listener;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("删除附件")
                .setMessage("确定删除附件" + (file == null ? "" : "“" + file.name + "”") + "？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without both, 删除 just closes the dialog, since AlertDialog buttons
                        // dismiss after their listener runs.
                        if (listener != null && file != null) {
                            listener.onDelete(file);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
