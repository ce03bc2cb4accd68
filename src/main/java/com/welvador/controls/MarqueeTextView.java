/*
 * A single-line text view that scrolls its text horizontally by shifting the canvas before each
 * draw. init measures the text width in pixels and the view width, falling back to the screen
 * width before layout, and sets the starting offset. It then posts StepTask, which invalidates
 * every 200 ms and re-posts itself. Each onDraw advances the offset by stepLength and wraps it
 * once the text has left on the left. onLayout refreshes the width-based bounds, and the offset is
 * saved and restored with instance state.
 */
package com.welvador.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        super(context);
        commonInit();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    public final static String TAG = MarqueeTextView.class.getSimpleName();

    private final static int WHAT_INVALIDATE = 10001;

    private float textLength = 0f;// 文本长度
    private float viewWidth = 0f;
    private float stepLength = 10f;// 步长
    private float step = 0f;// 文本的横坐标
    private float temp_view_plus_text_length = 0.0f;// 用于当文本移动的时候，文本的横坐标
    private float temp_view_plus_two_text_length = 0.0f;// 用于文本会滚的分界线的确定

    /**
     * A single instance is reused. Each init call posts it once more, and each posted chain
     * re-posts itself, so two init calls double the redraw rate.
     */
    private StepTask stepTask = new StepTask();

    private void commonInit() {
        setSingleLine(true);
        // Gives the view wrap-content RelativeLayout params, which a parent uses when the view is
        // added without params of its own.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Call this after the text and text size are set: textLength is measured only here and in
     * getWidthByContent, so later text changes keep the old scroll bounds. stepLength is in pixels
     * per draw.
     */
    public void init(WindowManager windowManager, float stepLength) {
        setSingleLine(true);
        this.stepLength = stepLength;
        setBackgroundColor(Color.TRANSPARENT);
        TextPaint paint = getPaint();
        paint.setTextSize(getTextSize());
        textLength = getTextWidth(paint, getText().toString().trim());
        viewWidth = getWidth();
        // Before layout getWidth returns 0, so the display width stands in until onLayout supplies
        // the real width.
        if (viewWidth == 0f && windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            viewWidth = display.getWidth();
        }

        // With step equal to textLength, the first translation is viewWidth, which places the text
        // just past the right edge.
        step = textLength;
        temp_view_plus_text_length = viewWidth + textLength;
        temp_view_plus_two_text_length = viewWidth + textLength * 2;
        Log.i(TAG, "MarqueeText init:"+temp_view_plus_text_length+"\n"
                +viewWidth+"\n"
                +textLength+"\n"
                +getMeasuredWidth());
        setGravity(Gravity.CENTER_VERTICAL);
        postDelayed(stepTask, 10);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the bounds are recomputed; step and textLength keep their values, so scrolling
        // continues from its current offset.
        viewWidth = getWidth();
        temp_view_plus_text_length = viewWidth + textLength;
        temp_view_plus_two_text_length = viewWidth + textLength * 2;
        Log.i(TAG, "MarqueeText init 2:"+temp_view_plus_text_length+"\n"
                +viewWidth+"\n"
                +textLength+"\n"
                +getMeasuredWidth());
    }

    public int getWidthByContent() {
        TextPaint paint = getPaint();
        paint.setTextSize(getTextSize());
        // This also overwrites textLength. onDraw reads textLength directly when it wraps, and
        // onLayout uses it for the bounds.
        textLength = getTextWidth(paint, getText().toString().trim());
        return (int) textLength;
    }
    public int getHeightByContent() {
        TextPaint paint = getPaint();
        paint.setTextSize(getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height spans the font's top to bottom. For example, top -20.5 and bottom 5.2 give (int)
        // 25.7 = 25.
        return (int) (fm.bottom - fm.top);
    }

    /**
     * Sums the ceiling of each character width, so the result can exceed the exact width. Widths
     * 7.2 and 7.2 give 16 instead of 14.4. A null or empty string gives 0.
     */
    public static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    // 周期性重绘，驱动文本滚动
    class StepTask implements Runnable {
        @Override
        public void run() {
            MarqueeTextView.this.invalidate();
            // Redraws every 200 ms, so stepLength 10 moves about 50 px per second when nothing
            // else triggers draws.
            MarqueeTextView.this.postDelayed(stepTask, 200);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only the scroll offset is carried over; isStarting keeps its default false.
        ss.step = step;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State from elsewhere, such as a plain superclass state, goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        step = ss.step;
    }

    public static class SavedState extends View.BaseSavedState {
        public boolean isStarting = false;
        public float step = 0f;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            try {
                // Reads must follow the order of writeToParcel: boolean array first, then float.
                // If createBooleanArray returns null, the NullPointerException is caught and
                // logged, and the defaults remain.
                isStarting = in.createBooleanArray()[0];
                step = in.readFloat();
            } catch (NullPointerException e) {
                Log.d(TAG, "SavedState: Exception:" + e.getMessage());
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{isStarting});
            out.writeFloat(step);
        }

        /**
         * Parcelable requires a static CREATOR to rebuild instances from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Saving and restoring keeps the translation from affecting drawing after this view.
        canvas.save();
        Log.i(TAG, "MarqueeText ondraw:"+(temp_view_plus_text_length-step)+"\n"
                +temp_view_plus_text_length+"\n"
                +step);
        // x = viewWidth + textLength - step. With viewWidth 300 and textLength 100, step runs from
        // 100 (x 300, text at the right edge) to 500 (x -100, text just off the left).
        canvas.translate(temp_view_plus_text_length - step, 0);
        // step advances on every draw, including redraws that StepTask did not cause, so the speed
        // depends on how often the view is drawn.
        step += stepLength;
        if (step > temp_view_plus_two_text_length)
            step = textLength;
        super.onDraw(canvas);
        canvas.restore();
    }
}
