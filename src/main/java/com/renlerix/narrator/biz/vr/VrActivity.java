/*
 * Opens the URL passed in the VR_URL extra in a full-screen WebView with a close button. The back
 * key moves through page history before it closes the activity. JavaScript alert, confirm and
 * prompt calls are shown as native AlertDialogs, so the page blocks until the user answers. On
 * finish the page is replaced with about:blank, and the WebView is destroyed in onDestroy.
 */
package com.renlerix.narrator.biz.vr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.renlerix.narrator.R;

public class VrActivity extends Activity {

    private static final String TAG = "MainActivity";
    public static final String VR_URL = "VR_URL";
    private WebView native_web;
    private String vr_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr);

        // vr_url is read once here and loaded by initWeb, so the extra has to be in the launching
        // intent.
        vr_url = getIntent().getStringExtra(VR_URL);

        native_web = findViewById(R.id.native_web);
        initWeb();

        // The close button goes through the overridden finish, which blanks the page first.
        findViewById(R.id.btn_pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, after finish has already swapped its
        // page for about:blank.
        native_web.destroy();

        super.onDestroy();

    }

    @Override
    public void finish() {
        // Blanking the page when the activity finishes stops the page's scripts and media at once,
        // rather than waiting for onDestroy.
        native_web.loadUrl("about:blank");
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is history; only when there is none does the
        // default handling run and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && native_web.canGoBack()) {
            native_web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initWeb() {
        // JavaScript is enabled so the page can run and raise the alert, confirm and prompt
        // dialogs handled below.
        native_web.getSettings().setJavaScriptEnabled(true);
        native_web.setWebChromeClient(new MyWebChromeClient());
        native_web.setWebViewClient(new MyWebViewClient());
        native_web.loadUrl(vr_url);
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Each requested URL is loaded into this same WebView and true is returned, so
            // navigation does not hand off to another app; any exception from loadUrl is
            // swallowed.
            Log.d("webview", "url===>" + url);
            try	{
                if(url .contains("http://")){
                    view.loadUrl(url);
                }else{
                    view.loadUrl(url);
                }
            }	catch (Exception e){
                return true;
            }
            return true;
        }
    }

    // 自定义WebChromeClient类
    private class MyWebChromeClient extends WebChromeClient {
        // 当WebView调用onJsPrompt方法时，将会回调该方法
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {
            // A page prompt stays blocked until confirm or cancel is called; OK answers with the
            // text in the field, which starts as defaultValue, and back or an outside tap cancels.
            final EditText input = new EditText(VrActivity.this);
            input.setText(defaultValue);
            AlertDialog.Builder b = new AlertDialog.Builder(VrActivity.this).setMessage(message)
                    .setView(input)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm(input.getText().toString());
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });
            b.show();

            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // 使用Builder对象创建一个AlertDialog
            AlertDialog.Builder b;
            // On API 17 and up, the dismiss listener releases the page on any close, including
            // back or an outside tap. Below that, the dialog cannot be cancelled, so the OK button
            // is the only way to release the waiting page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                b = new AlertDialog.Builder(VrActivity.this)
                        .setMessage(message).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                result.cancel();
                            }
                        });
                b.show();
            } else {
                b = new AlertDialog.Builder(VrActivity.this)
                        .setMessage(message)
                        .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                final AlertDialog dialog = b.show();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }

            // Returning true tells the WebView this dialog handles the alert and will finish the
            // JsResult.
            return true;
        }

        // 当WebView调用onJsConfirm方法时，将会回调该方法
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // OK confirms, and Cancel, back or an outside tap cancels; returning true means the page
            // waits for this dialog.
            new AlertDialog.Builder(VrActivity.this)
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    }).show();
            return true;
        }

    }

}
