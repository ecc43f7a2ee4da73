/*
 * A CheckBox that carries four department strings, filled from custom XML attributes when inflated
 * or set later through the setters. Only the two-argument constructor, the one layout inflation
 * normally uses, reads those attributes.
 */
package com.renronix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.renronix.android.R;

/**
 * 携带部门信息（从布局属性读取）的CheckBox
 */
public class DepartCheckBox extends CheckBox {


    private String departId;
    private String departName;
    private String departState;
    private String departLen;

    public DepartCheckBox(Context context) {
        super(context);
    }

    /**
     * Reads no attributes, so all four fields stay null until the setters are called.
     */
    public DepartCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DepartCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // getString returns null for any attribute absent from the layout, so each field may
            // be null.
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.DepartCheckBox);
            departId = ta.getString(R.styleable.DepartCheckBox_departId);
            departName = ta.getString(R.styleable.DepartCheckBox_departName);
            departState = ta.getString(R.styleable.DepartCheckBox_departState);
            departLen = ta.getString(R.styleable.DepartCheckBox_departLen);
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getDepartState() {
        return departState;
    }

    public void setDepartState(String departState) {
        this.departState = departState;
    }

    public String getDepartLen() {
        return departLen;
    }

    public void setDepartLen(String departLen) {
        this.departLen = departLen;
    }

}
