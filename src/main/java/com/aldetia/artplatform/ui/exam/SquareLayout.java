/*
 * Lays out its children like a RelativeLayout but forces itself square, using the width its parent
 * allows as the height too.
 */
package com.aldetia.artplatform.ui.exam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    } public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    } public SquareLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec's size for EXACTLY and AT_MOST and 0 for UNSPECIFIED;
        // only the resulting width is used below.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();

        // Use the measured width for both dimensions so the layout stays square
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        // Re-measures with both sides exact at the width, so an EXACTLY 480 width and an AT_MOST
        // 800 height give 480 by 480; this replaces the dimension set above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
