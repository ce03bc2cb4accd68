/*
 * A text view that draws its text rotated 45 degrees counterclockwise, for a corner label. The
 * pivot is at 70% of the width and 30% of the height, so a 100x40 view pivots at (70,12).
 */
package com.welvador.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CornerLeftTopTextView extends AppCompatTextView {
    public CornerLeftTopTextView(Context context) {
        super(context);
    }

    public CornerLeftTopTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-45, getMeasuredWidth()*7/10, getMeasuredHeight()*3/10);
        super.onDraw(canvas);
    }
}
