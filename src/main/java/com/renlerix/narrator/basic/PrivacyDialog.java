/*
 * Shows a modal consent dialog: R.layout.dialog_privacy placed inside a plain AlertDialog, using
 * the title, cancel and sure texts from the singleton's fields, with part of the layout's own
 * message made clickable. Callers chain title, message, sure, cancel and setOnTipItemClickListener
 * on getInstance, then call create, which runs showConnectDialog. A button press first closes the
 * dialog and then calls the listener; the clickable text calls userClick. dismiss both closes and
 * forgets the held Dialog.
 */
package com.renlerix.narrator.basic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlerix.narrator.R;

/**
 * Process-wide singleton. Title, texts and listener persist between uses, so each caller sets
 * sure, cancel and the listener before create. At most one Dialog is held at a time.
 */
public class PrivacyDialog{
    private String title = "温馨提示";
    private String message = "";
    private String sure;
    private String cancel;

    /**
     * Time of the last cancel press in elapsedRealtime milliseconds; the initial 0 lets the first
     * show through.
     */
    private float clickTime = 0;
    private static PrivacyDialog instance;
    private Dialog tipDialog;
    private OnTipItemClickListener listener;

    public PrivacyDialog() {
    }

    /**
     * Created on first call; later calls return the same object and its leftover settings.
     */
    public static PrivacyDialog getInstance() {
        if (instance == null) {
            synchronized (PrivacyDialog.class) {
                if (instance == null) {
                    instance = new PrivacyDialog();
                }
            }
        }
        return instance;
    }

    /**
     * Any dialog still showing is closed first, even when the guard below then returns. clickTime
     * is set only by the cancel button, so a new show is refused within 500 ms of a refusal. The
     * sure path does not set it.
     */
    public void showConnectDialog(final Context context) {
        //防止多个弹出框被叠加
        dismiss();
        //防止重复点击弹出多次窗口点击间隔小于500毫秒放弃操作
        if (SystemClock.elapsedRealtime() - clickTime < 500) {
            return;
        }
        tipDialog = new AlertDialog.Builder(context).create();
        tipDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null, false);
        TextView tvTitle = view.findViewById(R.id.tv_sava_dialog_title);
        TextView tvMessage = view.findViewById(R.id.tv_sava_dialog_message);
        TextView tvCancel = view.findViewById(R.id.tv_sava_dialog_cancel);
        TextView tvSure = view.findViewById(R.id.tv_sava_dialog_confirg);
        //展示部分富文本改变
        SpannableStringBuilder style=new SpannableStringBuilder(tvMessage.getText().toString());
        // The span covers characters 11 to 16 of the text the layout gives the message view, not
        // the message field, so that text must be at least 17 characters long or setSpan throws.
        // Number 1 routes clicks to userClick.
        style.setSpan(new ClickSpan(context,1),11,17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMessage.setText(style);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());//响应点击事件的
        // title starts with a fixed default and persists, so a title set once stays for later
        // dialogs.
        if (!title.isEmpty()) {
            tvTitle.setText(title);
        }
        message.isEmpty();
        // sure and cancel must be set to non-null strings before create; an empty string keeps the
        // layout's own button text.
        if (!cancel.isEmpty()) {
            tvCancel.setText(cancel);
        }
        if (!sure.isEmpty()) {
            tvSure.setText(sure);
        }
        view.findViewById(R.id.tv_sava_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before dismissing, so a show asked for within 500 ms, even from
                // cancelClick, is refused.
                clickTime = SystemClock.elapsedRealtime();
                tipDialog.dismiss();
                if(listener != null){
                    listener.cancelClick();
                }
            }
        });
        // The dialog is closed before sureClick runs, so the listener can open another dialog or
        // call dismiss without affecting this one.
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                if(listener != null){
                    listener.sureClick();
                }
            }
        });
        //拦截搜索键
        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the search key is consumed; back is already blocked by
                // setCancelable(false), and other keys keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipDialog.show();
        tipDialog.setCancelable(false);
        // Set after show because the AlertDialog installs its own layout when first shown, which
        // would replace a view set earlier.
        tipDialog.getWindow().setContentView(view);
        //设置对话框宽度
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = tipDialog.getWindow().getAttributes();
        // Width is 80 percent of the display width, truncated: a 1080 px display gives 864 px.
        layoutParams.width = (int) (defaultDisplay.getWidth() * 0.80);
        tipDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Clearing the reference makes repeat calls do nothing and leaves showConnectDialog starting
     * with no held Dialog.
     */
    public void dismiss(){
        if(tipDialog != null){
            if(tipDialog.isShowing()){
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
    }

    public PrivacyDialog setOnTipItemClickListener(OnTipItemClickListener listener){
        this.listener = listener;
        return this;
    }

    public interface OnTipItemClickListener{
        void sureClick();
        void cancelClick();
        void termsClick();
        void userClick();
    }

    public PrivacyDialog title(String title) {
        this.title = title;
        return this;
    }

    public PrivacyDialog message(String message) {
        this.message = message;
        return this;
    }

    public PrivacyDialog sure(String sure) {
        this.sure = sure;
        return this;
    }

    public PrivacyDialog cancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    public void create(Context context) {
        showConnectDialog(context);
    }

    /**
     * Clickable part of the message; mNum 1 calls userClick and any other number calls termsClick,
     * and only when a listener is set.
     */
    class ClickSpan extends ClickableSpan {
        Context mContext;
        Integer mNum;
        public ClickSpan(){
        }
        public ClickSpan ( Context context,Integer i) {
            mContext = context;
            mNum = i;
        }
        @Override
        public void onClick(View widget) {
            // 点击事件处理
            if(listener != null){
                if(mNum == 1){
                    listener.userClick();
                } else {
                    listener.termsClick();
                }

            }
        }

        /**
         * Draws the span red with no underline instead of the default link look.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // 设置文字颜色
            ds.setColor(ContextCompat.getColor(mContext, R.color.red));
            //是否需要显示下划线
            ds.setUnderlineText(false);
        }

    }
}
