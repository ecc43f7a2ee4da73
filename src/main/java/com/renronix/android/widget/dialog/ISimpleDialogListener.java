/*
 * Receives a simple dialog's positive, negative or neutral click, identified by dialog code.
 */
package com.renronix.android.widget.dialog;

public interface ISimpleDialogListener {    
    void onPositiveButtonClicked(int dialogCode);

    void onNegativeButtonClicked(int dialogCode);

    void onNeutralButtonClicked(int dialogCode);
}
