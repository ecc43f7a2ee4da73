/*
 * Callback fired when a date dialog is cancelled, with its code and date.
 */
package com.renronix.android.widget.dialog;

import java.util.Date;

public interface IDateDialogCancelListener {

    void onCancelled(int dialogCode, Date date);
}
