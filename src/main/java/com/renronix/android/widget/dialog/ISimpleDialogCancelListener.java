/*
 * Callback fired when a simple dialog is cancelled, identified by its code.
 */
package com.renronix.android.widget.dialog;

public interface ISimpleDialogCancelListener{
    
    void onCancelled(int dialogCode);
}
