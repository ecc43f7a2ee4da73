/*
 * Receives a date dialog's positive or negative click with its code and date.
 */
package com.renronix.android.widget.dialog;

import java.util.Date;

public interface IDateDialogListener {
    void onPositiveButtonClicked(int dialogCode, Date date);

    void onNegativeButtonClicked(int dialogCode, Date date);
}
