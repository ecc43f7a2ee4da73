/*
 * Shows an about dialog with a title, icon and message from resources, and two buttons: one closes
 * it, the other opens the phone dialer with a number from a string resource. The fragment builds
 * the dialog in onCreateDialog, then styles its window once the hosting activity exists.
 */
package com.renronix.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;

import com.renronix.android.R;

public class JPSYDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.jpsy_about_title)
                .setIcon(R.drawable.renronix)
                .setMessage(R.string.jpsy_about_message)
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("拨打电话", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only fills in the dialer and leaves placing the call to the
                        // user, so no call permission is needed; the string resource must parse to
                        // a dial URI, such as one with the tel: scheme.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(getString(R.string.jpsy_about_phone)));
                        getActivity().startActivity(intent);
                    }
                })
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is non-null here because onCreateDialog has already run.
        Window myWindow = getDialog().getWindow();
        myWindow.setGravity(Gravity.CENTER);
        myWindow.setWindowAnimations(R.style.myDialogStyle);
    }
}
