/*
 * Shows a URL in a WebView as a pop layered over a tab, with a close button, and acts as the view
 * for a BizPresenter that drives the page. onCreateView reads the URL from the arguments and hands
 * the WebView, activity and URL to the presenter. It then registers a file-chooser callback so the
 * page's file inputs open an image picker. Requests that leave the pop, such as opening further
 * pops, closing or switching tabs, go through the TabActivity host, which is looked up by the
 * PAGE_TYPE argument. Results from the QR scanner, the manual code entry screen and the image
 * picker all come back through onActivityResult, which passes them to the presenter or to the
 * waiting WebView callback.
 */
package com.renlerix.narrator.biz.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShareTool;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renlerix.narrator.R;
import com.renlerix.narrator.biz.base.MVPBaseFragment;
import com.renlerix.narrator.biz.find.InputCodeActivity;
import com.renlerix.narrator.biz.pi.BizPresenter;
import com.renlerix.narrator.biz.pi.IBizContract;
import com.renlerix.narrator.data.DataSourceProvider;
import com.renlerix.narrator.lbs.LocateWorker;
import com.renlerix.narrator.sms.SmsSender;
import com.zbar.lib.CaptureActivityNew;

import java.lang.reflect.Field;

public class PopFragment extends MVPBaseFragment<IBizContract.View, BizPresenter> implements IBizContract.View {
    private static final String TAG = "PopFragment";
    public static final String URL_PARAM = "pop_url";
    private Button btnClose;
    private WebView native_web;
    /**
     * Optional, and set by setOnPopCloseListener. The close button calls it only after the host
     * has closed the pop.
     */
    private OnPopCloseListener closeListener;
    public interface OnPopCloseListener{
        void close();
    }
    /**
     * Set only when this fragment turns continuous location on. onDestroy reads it so location is
     * torn down only when this pop started it.
     */
    private boolean didStartContinueLocationService = false;

    /**
     * Holds the callback from the showFileChooser path, which takes an array of Uris. It stays set
     * until the picker result reaches onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Holds the callback from the openFileChooser path, which takes one Uri. onActivityResult uses
     * it only when uploadMessageAboveL is null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * The image picker's request code, kept apart from the scanner's 11002 and the code entry
     * screen's 2 so onActivityResult can tell the results apart.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10003;
    /**
     * Passed to the presenter in onCreateView. Each path stores its callback in the matching field
     * before it launches the picker, so the picker's result can be routed back to the page.
     */
    private BizPresenter.OpenFileChooserCallBack chooserCallBack = new BizPresenter.OpenFileChooserCallBack() {
        @Override
        public void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType) {
            uploadMessage = uploadFile;
            openImageChooserActivity();
        }

        @Override
        public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pop, container, false);
        native_web = view.findViewById(R.id.native_web);
        btnClose = view.findViewById(R.id.btn_pop_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Loading a blank page first drops the current page's content before the host
                    // removes the pop.
                    if (native_web != null)native_web.loadUrl("about:blank");
                    // The host tab's back stack holds this pop. Any exception in this block is
                    // discarded, and then close() is not reached.
                    closePop();
                    if(closeListener!=null)closeListener.close();
                }catch (Exception e){}
            }
        });

        Bundle args = getArguments();
        // The arguments Bundle must be present. A missing URL_PARAM key yields a null URL, which
        // is then handed to the presenter.
        String url = args.getString(URL_PARAM);
        mPresenter.onInit(native_web, getActivity(), url);
        mPresenter.setOpenFileChooserCallBack(chooserCallBack);
        return view;
    }

    @Override
    protected BizPresenter createPresenter() {
        // The WeChat API object is registered with the app id before the presenter receives it,
        // along with the SMS and share helpers.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        SmsSender smsSender = new SmsSender(getActivity());
        OnekeyShareTool oneKeyShare = new OnekeyShareTool(getActivity());
        // The last argument is 4 here and 0 in IndexFragment.
        return new BizPresenter(DataSourceProvider.provideUserInfoSource(getContext()), api, smsSender, oneKeyShare,4);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // However the pop closes, continuous location it started stops with it.
        if(didStartContinueLocationService)LocateWorker.getInstance().destroyContinueLocation();
        mPresenter.onDestroy();
        // The WebView is blanked here but not destroyed, unlike in IndexFragment.
        if(native_web!=null)native_web.loadUrl("about:blank");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 使用反射将mChildFragmentManager置为null
        try {
            // Reflection reaches the support Fragment's private mChildFragmentManager field and
            // sets it to null on this instance after the normal detach.
            final Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // Either failure is rethrown as a RuntimeException, so a support library without this
            // field makes detach crash.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    public void setOnPopCloseListener(OnPopCloseListener listener){
        closeListener = listener;
    }

    @Override
    public void gotoTab(int index) {
        ((TabActivity)getActivity()).gotoTab(index);
    }

    @Override
    public void loadUrl(String url) {
        // The load is posted to the WebView's own queue, so it runs on the UI thread about 1 ms
        // later, whatever thread calls loadUrl. With no WebView the URL is dropped.
        if(native_web!=null)native_web.postDelayed(new Runnable() {
            @Override
            public void run() {
                native_web.loadUrl(url);
            }
        },1);
    }

    @Override
    public void popFragment(String url) {
        Bundle args = getArguments();
        // getInt returns 0 when PAGE_TYPE is absent, so the host for type 0 would get the new pop.
        int hostType = args.getInt(HostFragment.PAGE_TYPE);
        Log.i(TAG," popFragment "+hostType+", popFragment:\n" + url);
        ((TabActivity)getHostActivity()).getHostFragment(hostType).popUrl(url);
    }

    @Override
    public void popFullFragment(String url) {
        ((TabActivity)getHostActivity()).popFullFragment(url);
    }

    @Override
    public void closePop() {
        Bundle args = getArguments();
        // The host found by the same PAGE_TYPE lookup as popFragment is the one whose pop gets
        // closed.
        int hostType = args.getInt(HostFragment.PAGE_TYPE);
        ((TabActivity)getHostActivity()).getHostFragment(hostType).closePop();
    }

    @Override
    public void doLBS() {

    }

    @Override
    public void doContinuousLBS(boolean turn,int interval, int duration) {
        if (turn){
            // The flag is set here but not cleared when location is turned off. So after any
            // start, onDestroy still tears continuous location down.
            didStartContinueLocationService = true;
            // Only interval is handed to the locator.
            LocateWorker.getInstance().startContinuesLocation(interval);
        }else {
            LocateWorker.getInstance().stopContinueLocation();
        }
        // Posted so the view change runs on the UI thread. The screen stays on while location runs.
        btnClose.post(new Runnable() {
            @Override
            public void run() {
                btnClose.setKeepScreenOn(turn);
            }
        });
    }

    @Override
    public void login(int key) {
        // Key 1 calls loginAli. Any other key, including 0 or a negative value, calls loginWeixin.
        switch (key){
            case 1:
                mPresenter.loginAli(getActivity());
                break;
            default:
                mPresenter.loginWeixin(getActivity());
        }
    }

    @Override
    public void logout() {

    }

    @Override
    public void debugShowToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }



    @Override
    public void doScanQR(int afterScanPop) {
        Intent intent = new Intent(getActivity(), CaptureActivityNew.class);
        // The pop type rides along as qr_after_scan_pop. The result handler reads the same extra
        // back from the returned data, with 0 as its default.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("qr_after_scan_pop",afterScanPop);
        startActivityForResult(intent,11002);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press to the caller. This pop never consumes it.
        return false;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request 2 is the manual code entry screen started from the scanner branch below. Its
            // text arrives as "result" and is reported with true.
            case 2: {
                if (resultCode==Activity.RESULT_OK){
                    Bundle bundle = data.getExtras();
                    final int popType = bundle.getInt("qr_after_scan_pop",0);
                    // Posting to the main looper makes the presenter call run after
                    // onActivityResult has returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String result = bundle.getString("result");
                            mPresenter.noticeQrResult(result,true,popType);
                        }
                    });

                }
                break;
            }
            // An OK scan carries qr_scan_result and is reported with false. Result code 1001 opens
            // manual entry instead and forwards the pop type, so the entry screen's answer returns
            // under request 2.
            case 11002: {
                if (resultCode == Activity.RESULT_OK){
                    Bundle bundle = data.getExtras();
                    final String result = bundle.getString("qr_scan_result");
                    final int popType = bundle.getInt("qr_after_scan_pop",0);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.noticeQrResult(result,false,popType);
                        }
                    });

                }else if (resultCode == 1001){
                    Bundle bundle = data.getExtras();
                    final int popType = bundle.getInt("qr_after_scan_pop",0);
                    Intent intent = new Intent(getActivity(), InputCodeActivity.class);
                    intent.putExtra("qr_after_scan_pop",popType);
                    startActivityForResult(intent,2);
                }
                break;
            }

            case FILE_CHOOSER_RESULT_CODE: {
                // With neither callback pending, no chooser was opened from this pop, so the
                // result is ignored.
                if (uploadMessage == null && uploadMessageAboveL == null)
                    return;
                // A cancelled result, or one with no data, becomes null, and null is still
                // delivered to the single-Uri callback.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                // When both callbacks are set, the array callback takes the result.
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                }
                break;
            }
        }
    }
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * 更新选择结果
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        // Uris are built only from an OK result with data. Otherwise null is delivered.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            Log.e("web", String.valueOf(dataString));
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // A data string replaces any clip list. For example, three clip items plus a data
            // string yield a one-element array holding the parsed data string.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        // The callback is answered on every path past the first check, including with null after a
        // cancel.
        uploadMessageAboveL.onReceiveValue(results);
    }
}
