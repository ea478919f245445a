/*
 * Caps the ScrollView's height. While maxHeight is 0 or more, onMeasure replaces the parent's
 * height spec with AT_MOST maxHeight; the default -1 leaves the parent's spec untouched.
 */
package com.garvalix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to a maximum height.
 */
public class AdjustSizeScroll extends ScrollView {

    private int maxHeight = -1;

    public AdjustSizeScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // requestLayout makes the new cap apply at the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight >= 0) {
            // AT_MOST lets content shorter than the cap keep its size. With a cap of 300, content
            // of 120 measures 120, and content of 500 measures 300 and scrolls.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
