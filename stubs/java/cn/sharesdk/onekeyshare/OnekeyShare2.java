// Stand-in for ShareSDK's one-key share panel (not served by any registry): a plain dialog that
// lists the custom logos set on it; a tap hands on to that logo's click listener, and cancelling
// the panel reports onCancel to the callback.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare2 {
    private final List<Object[]> logos = new ArrayList<Object[]>();
    private PlatformActionListener callback;
    private String title;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The title link, text, image and page link are ignored in this stub, while ShareSDK's one-key
     * share panel passes them on to the platform picked; here only the title and the custom logos
     * reach the dialog.
     */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        logos.add(new Object[]{logo, label, listener});
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(panel).create();
        for (final Object[] logo : logos) {
            Button button = new Button(context);
            button.setText((String) logo[1]);
            button.setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(context.getResources(), (Bitmap) logo[0]), null, null, null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ((View.OnClickListener) logo[2]).onClick(v);
                }
            });
            panel.addView(button);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) {
                    callback.onCancel(null, Platform.ACTION_SHARE);
                }
            }
        });
        dialog.show();
    }
}
