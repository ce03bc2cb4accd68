/*
 * A full-screen, non-cancelable dialog that shows an error message and stores an integer priority
 * for callers. The content is inflated in onCreate, sized to the owner activity's display in
 * pixels. setErrText and getErrText use the text view found there, so they work only after the
 * dialog has been created, for example after show().
 */
package com.welvador.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class ErrDialog extends Dialog {
    private int prio;
    private TextView errText;

    public ErrDialog(Context context) {
        this(context, 0);
    }

    /**
     * The layout argument is ignored. The context must be an Activity, because it is cast to
     * become the owner, and a plain Context throws ClassCastException here.
     */
    public ErrDialog(Context context, int layout) {
        super(context , R.style.DialogStyle);
        this.setOwnerActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_err_text, null);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getOwnerActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        setContentView(contentView, new ViewGroup.LayoutParams(width,
                height));

        errText = findViewById(R.id.dialog_err_text);
        // The back key does not dismiss this dialog, so it must be dismissed in code.
        setCancelable(false);
    }

    public void setErrText(String text) {
        errText.setText(text);
    }

    public String getErrText() {
        return errText.getText().toString();
    }

    /**
     * Only stored here; ordering between dialogs by priority is left to callers.
     */
    public void setPrio(int prio) {
        this.prio = prio;
    }

    public int getPrio() {
        return this.prio;
    }

    @Override
    public void show() {
        super.show();
    }


}
