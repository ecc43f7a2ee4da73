/*
 * A RadioButton that carries an extra integer for callers to set and read back; it stays 0 until
 * setValue is called.
 */
package com.renronix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 携带一个整数值（处理类型）的RadioButton
 */
public class MyRadioButton extends RadioButton {

    private int value;

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
