/*
 * Lays out one bordered, clickable TextView per step name, in rows that wrap. setXYFlows rebuilds
 * the children and wires each one to report its list index. onMeasure and onLayout walk the
 * children with the same wrap rule, so the size measured matches where children are placed.
 * spacing separates neighbours within a row and also the rows themselves.
 */
package com.renronix.android.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 事件流程：每个流程一个可点击的TextView，从左到右排列，一行放不下时换行
 */
public class FlowLayout extends ViewGroup {

    public interface FlowsClickListener {
        /**
         * @param position 被点击的流程在setXYFlows列表中的序号
         */
        void onFlowClick(int position);
    }

    private FlowsClickListener flowsClickListener;
    /**
     * Gap in pixels between children and between rows, 8dp.
     */
    private int spacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    public void setFlowsClickListener(FlowsClickListener flowsClickListener) {
        this.flowsClickListener = flowsClickListener;
    }

    public void setXYFlows(ArrayList<String> flows) {
        // Replaces all earlier steps; a null list leaves the layout empty.
        removeAllViews();
        if (flows == null) {
            return;
        }
        for (int i = 0; i < flows.size(); i++) {
            // A fresh final copy each pass, so every listener reports its own index rather than
            // the last one.
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setText(flows.get(i));
            tv.setTextColor(0xff3f9ae8);
            tv.setPadding(dp(8), dp(4), dp(8), dp(4));
            GradientDrawable bg = new GradientDrawable();
            bg.setStroke(dp(1), 0xff3f9ae8);
            bg.setCornerRadius(dp(4));
            tv.setBackgroundDrawable(bg);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flowsClickListener != null) {
                        flowsClickListener.onFlowClick(position);
                    }
                }
            });
            addView(tv);
        }
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 = 5.0, giving 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unbounded width never wraps; otherwise padding is taken off the available width.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Wraps only when the row already holds a child, so a child wider than the row still
            // starts a row instead of leaving an empty one.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            // width is taken before the trailing gap is added: with room 300, spacing 16 and three
            // 120-wide children, x reaches 120 then 256, the third wraps (272 + 120 > 300), and
            // width ends at 256.
            width = Math.max(width, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxX = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Same wrap test as onMeasure, offset by the left padding, so rows break before the
            // same children.
            if (x > getPaddingLeft() && x + w > maxX) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
