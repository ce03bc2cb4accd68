/*
 * A layout that holds a non-focusable WebView without scrollbars and scrolls the loaded page
 * automatically. startScroll posts a delayed message through AntiLeakHandler. Each message scrolls
 * by speed pixels, or jumps back to the top at the end of the page, and then posts the next one
 * after interval ms, forming a loop. doPause clears the queue and the handler to end the loop, and
 * doResume builds a fresh handler and starts again.
 */
package com.welvador.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class ScrollWebView extends RelativeLayout {
    private final static String TAG = "ScrollWebView";
    private Context mContext;
    private WebView view;
    /**
     * interval is in milliseconds between steps, and speed is in pixels per step.
     */
    private int interval = 2000;
    private int speed = 100;
    AntiLeakHandler handler;

    public ScrollWebView(Context context) {
        this(context, null);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        handler = new AntiLeakHandler(this);
        view = new WebView(mContext);
        view.setFocusable(false);
        view.setHorizontalScrollBarEnabled(false);
        view.setVerticalScrollBarEnabled(false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
    }

    public void setUrl(String url) {
        prepareWeb(view, url);
    }

    public void startScroll() {
        postNext();
    }

    public void startScroll(int speed) {
        // Starting while a loop is already queued adds a second message chain, because each
        // handled message posts exactly one more, so scrolling runs twice as often.
        this.speed = speed;
        postNext();
    }

    /**
     * Drops the queued scroll and clears the handler, so postNext stops and the loop ends.
     */
    public void doPause(){
        if (handler != null) {
            // A null token removes every pending message and callback on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        // With the handler null, postNext does nothing, so even a message already being handled
        // cannot continue the loop.
        handler = null;
    }

    public void doResume(){
        // If the old handler still has a queued message, that message will post its next one on
        // this new handler, and two chains then run.
        handler = new AntiLeakHandler(this);
        this.startScroll();
    }

    private void doScroll() {
        // getContentHeight is in CSS pixels, and multiplying by the scale gives screen pixels.
        // With content 1000 at scale 2, height 800 and scrollY 1200, 2000 is not greater than
        // 2000, so the view returns to the top.
        boolean canScroll = (int) (view.getContentHeight() * view.getScale()) > (view.getHeight() + view.getScrollY());
        if (canScroll) {
            view.scrollBy(0, speed);
        } else {
            view.scrollTo(0, 0);
        }
    }

    private void prepareWeb(WebView webView, String url) {
        // JavaScript is switched on before any page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Followed links are loaded in this same WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl(url);
    }

    private void postNext() {
        if (handler != null) {
            // The message code 1 is not checked; handleMessage treats every message as a scroll
            // step.
            handler.sendEmptyMessageDelayed(1, interval);
        }
    }

    static class AntiLeakHandler extends Handler {
        /**
         * 保持对象的弱引用，避免内存泄漏
         */
        private final WeakReference<ScrollWebView> mRef;

        AntiLeakHandler(ScrollWebView c) {
            mRef = new WeakReference<>(c);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the view has been collected, the message is dropped without posting another,
            // which ends the loop.
            if (mRef != null && mRef.get() != null) {
                mRef.get().doScroll();
                mRef.get().postNext();
            }
        }
    }
}
