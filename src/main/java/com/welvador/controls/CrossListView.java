/*
 * A ListView that takes over up/down key navigation when the focused row sits at the visible edge.
 * A caller passes the focused adapter position to setKeyUp or setKeyDow. If that method moves the
 * selection itself, it records the direction and the currently focused child. The scroll listener
 * then requests focus on the neighbouring row once it has been laid out. The fields isDown,
 * focusPosi and lastView are shared between the key methods and the listener.
 */
package com.welvador.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class CrossListView extends ListView {

    private final static String TAG = "CrossListView";

    public CrossListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyScrollListener();
    }

    public CrossListView(Context context) {
        super(context);
        setKeyScrollListener();
    }

    public CrossListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setKeyScrollListener();
    }

    /**
     * lastView doubles as a one-shot flag: the listener moves focus only while it is non-null.
     */
    boolean isDown;
    int focusPosi;
    View lastView;

    // 处理上下键策略
    public boolean setKeyUp(int focusPosi) {
        // Returns true when the list moved the selection itself, so the caller should consume the
        // key, and false to leave the key to default handling. A child must have focus, because
        // lastView is dereferenced at once.
        isDown = false;
        this.focusPosi = focusPosi;
        lastView = getFocusedChild();
        lastView.getHeight();
        Log.e("123", "UP:  " + focusPosi + " getFirstVisiblePosition:"
                + getFirstVisiblePosition());
        // This case handles the focused row being the first visible one. With first visible 5 and
        // focus 5, the selection moves to 4.
        if (getFirstVisiblePosition() == focusPosi) {
            setSelection(this.focusPosi - 1);
            return true;
        }
        else if (getFirstVisiblePosition() + 1 == focusPosi
                && getChildAt(0).getTop() < getPaddingTop()) {
            // The focused row is the second visible one and the first row is partly hidden above
            // the top padding, so the row above is selected to bring it fully into view.
            setSelection(this.focusPosi - 1);
            return true;
        } else {
            return false;
        }
    }

    public boolean setKeyDow(int focusPosi) {
        // Mirrors setKeyUp for the down key and returns true only when it moved the selection.
        isDown = true;
        this.focusPosi = focusPosi;
        lastView = getFocusedChild();
        lastView.getHeight();
        if (focusPosi == getLastVisiblePosition()) {
            // Puts the next row where the focused row's top was, minus the bottom padding, so the
            // list shifts by roughly one row.
            setSelectionFromTop(this.focusPosi + 1, (lastView.getTop()
                    - getPaddingBottom()));
            return true;
        } else if (focusPosi == (getLastVisiblePosition() - 1)
                && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition())
                .getBottom() > getHeight()) {
            // The focused row is second to last and the last visible child extends below the
            // list's bottom edge.
            setSelectionFromTop(this.focusPosi + 1, lastView.getTop()
                    - getPaddingBottom());
            return true;
        } else {
            return false;
        }
    }

    private void setKeyScrollListener() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // after setKeyUp/setKeyDow moved the list, focus the row above/below the one focused
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Child indices count from the first visible row. For example, focusPosi 7 moving
                // down with firstVisibleItem 5 gives child 3, which is position 8.
                View next = getChildAt(focusPosi + (isDown ? 1 : -1) - firstVisibleItem);
                // lastView is cleared after one focus move, so later scrolls that were not caused
                // by a key leave focus alone.
                if (lastView != null && next != null) {
                    lastView = null;
                    next.requestFocus();
                }
            }
        });
    }

}
