/*
 * Shows a permission explanation dialog from the dialog_privacy layout. The title is fixed, and
 * the message and button texts come from fields set beforehand through the chained setters. One
 * process-wide instance keeps these texts, the listener and the current Dialog between calls, so
 * values set for one create carry over to the next unless they are set again. Each button
 * dismisses the dialog and then reports to the listener, if one is set.
 */
package com.renlerix.narrator.basic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlerix.narrator.R;

/**
 * 权限说明弹框，用法同PrivacyDialog：进程内单例，先设置message、sure、cancel与监听再create
 */
public class PermissionDialog {
    /**
     * These texts are read at create time and kept between calls.
     */
    private String message;
    private String sure;
    private String cancel;

    private static PermissionDialog instance;
    /**
     * The click handlers read this field when they are clicked, so they always dismiss the most
     * recently built dialog.
     */
    private Dialog tipDialog;
    private OnTipItemClickListener listener;

    public static PermissionDialog getInstance() {
        // The lock is taken only while no instance exists; every later call returns the same
        // object.
        if (instance == null) {
            synchronized (PermissionDialog.class) {
                if (instance == null) {
                    instance = new PermissionDialog();
                }
            }
        }
        return instance;
    }

    public void create(Context context) {
        //防止多个弹出框被叠加
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = new AlertDialog.Builder(context).create();
        // A touch outside does not close it, and setCancelable(false) below also ignores the back
        // key, so only the two buttons close it.
        tipDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null, false);
        ((TextView) view.findViewById(R.id.tv_sava_dialog_title)).setText("权限申请");
        ((TextView) view.findViewById(R.id.tv_sava_dialog_message)).setText(message);
        ((TextView) view.findViewById(R.id.tv_sava_dialog_cancel)).setText(cancel);
        ((TextView) view.findViewById(R.id.tv_sava_dialog_confirg)).setText(sure);
        view.findViewById(R.id.tv_sava_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                if (listener != null) {
                    listener.cancelClick();
                }
            }
        });
        view.findViewById(R.id.tv_sava_dialog_confirg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                if (listener != null) {
                    listener.sureClick();
                }
            }
        });
        // The window background is made transparent, so only the inflated view is drawn.
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipDialog.show();
        tipDialog.setCancelable(false);
        // This is set after show because AlertDialog installs its own content when first shown,
        // which would replace a view set earlier.
        tipDialog.getWindow().setContentView(view);
    }

    /**
     * Returns this, so it chains with message, sure and cancel before create.
     */
    public PermissionDialog setOnTipItemClickListener(OnTipItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnTipItemClickListener {
        void sureClick();
        void cancelClick();
        void termsClick();
        void userClick();
    }

    public PermissionDialog message(String message) {
        this.message = message;
        return this;
    }

    public PermissionDialog sure(String sure) {
        this.sure = sure;
        return this;
    }

    public PermissionDialog cancel(String cancel) {
        this.cancel = cancel;
        return this;
    }
}
