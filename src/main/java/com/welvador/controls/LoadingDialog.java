/*
 * A full-screen, non-cancelable dialog with a rotating image and a message. Like ErrDialog, it
 * needs an Activity context and inflates its content in onCreate at display size. show() runs the
 * platform show, which creates the dialog on first use, and then starts the rotation animation on
 * the image. setLoadingText depends on views found in onCreate, so it must follow the first
 * show().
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    private Animation animation;
    private ImageView loadingImg;
    private TextView loadingText;

    public LoadingDialog(Context context) {
        this(context, 0);
    }

    /**
     * The layout argument is ignored; the cast requires an Activity context.
     */
    public LoadingDialog(Context context, int layout) {
        super(context , R.style.DialogStyle);
        this.setOwnerActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, or the window refuses the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_loading_text, null);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getOwnerActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        setContentView(contentView, new ViewGroup.LayoutParams(width,
                height));

        loadingImg = findViewById(R.id.dialog_loading_image);
        loadingText = findViewById(R.id.dialog_loading_text);
        // The loader can only be closed through dismiss in code.
        setCancelable(false);
    }

    /**
     * Before the first show, loadingText is still null and this throws NullPointerException.
     */
    public void setLoadingText(String text) {
        loadingText.setText(text);
    }

    @Override
    public void show() {
        // super.show must run first because it triggers onCreate on the first show, which assigns
        // loadingImg; starting the animation earlier would hit null.
        super.show();
        // The animation is reloaded and restarted on every show, so a dialog shown again rotates
        // from the start.
        animation = AnimationUtils.loadAnimation(this.getContext(),
                R.anim.loading_rotate);
        loadingImg.startAnimation(animation);
    }

}
