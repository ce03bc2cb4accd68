/*
 * A text view that draws its text rotated 45 degrees clockwise, for a corner label. The pivot is
 * at 70% of the width and 60% of the height, so a 100x40 view pivots at (70,24).
 */
package com.welvador.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CornerTextView extends AppCompatTextView {
    public CornerTextView(Context context) {
        super(context);
    }

    public CornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(45, getMeasuredWidth()*7/10, getMeasuredHeight()*6/10);
        super.onDraw(canvas);
    }
}
