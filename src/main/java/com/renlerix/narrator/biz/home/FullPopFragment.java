/*
 * Shows a pop WebView page whose URL comes from the URL_PARAM argument, through a presenter built
 * with the value 4, and forwards the presenter's view callbacks. It must be created with arguments
 * holding URL_PARAM and HostFragment.PAGE_TYPE. The page type picks the TabActivity host fragment
 * that receives popFragment and closePop. The close button blanks the page, asks that host to
 * close the pop, then tells the optional OnPopCloseListener. Continuous location the page starts
 * through doContinuousLBS is destroyed in onDestroy. QR scanning follows the same scanner and
 * manual-entry round trip as FindFragment.
 */
package com.renlerix.narrator.biz.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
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

public class FullPopFragment extends MVPBaseFragment<IBizContract.View, BizPresenter> implements IBizContract.View {
    private static final String TAG = "PopFragment";
    /**
     * Argument key for the page URL, read in onCreateView.
     */
    public static final String URL_PARAM = "pop_url";

    private WebView native_web;
    private ImageButton btnClose;
    /**
     * Holds at most one listener; setOnPopCloseListener replaces it, and null means nobody is
     * told.
     */
    private OnPopCloseListener closeListener;
    /**
     * Stays false until doContinuousLBS(true) runs; only onDestroy reads it.
     */
    private boolean didStartContinueLocationService = false;


    public interface OnPopCloseListener {
        public void close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pop_full, container, false);

        native_web = view.findViewById(R.id.native_web);
        btnClose = view.findViewById(R.id.btn_pop_close);
        // Any exception from this sequence is swallowed. If closePop throws, the listener is not
        // called.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (native_web != null) {
                        native_web.loadUrl("about:blank");
                    }
                    // The host tab's back stack holds this pop; the listener is told after.
                    closePop();

                    if (closeListener != null) {
                        closeListener.close();
                    }
                } catch (Exception e) {
                }

            }
        });
        // getArguments() must be non-null here. The presenter receives the WebView and URL before
        // this view is returned or attached.
        String url = getArguments().getString(URL_PARAM);
        mPresenter.onInit(native_web, getActivity(), url);
        return view;
    }

    @Override
    protected BizPresenter createPresenter() {
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID");
        api.registerApp("YOUR_WEIXIN_APP_ID");

        SmsSender smsSender = new SmsSender(getActivity());
        OnekeyShareTool oneKeyShareTool = new OnekeyShareTool(getActivity());

        // Same collaborators as FindFragment's presenter, but with the constructor value 4.
        return new BizPresenter(DataSourceProvider.provideUserInfoSource(getContext()), api, smsSender, oneKeyShareTool, 4);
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
        // However the popup closes, continuous location it started stops with it.
        if (didStartContinueLocationService) {
            LocateWorker.getInstance().destroyContinueLocation();
        }
        // The presenter is released before the page is blanked. native_web is null-checked because
        // onDestroy can run without onCreateView having run.
        mPresenter.onDestroy();
        if (native_web != null) {
            native_web.loadUrl("about:blank");
        }
        super.onDestroy();
    }

    /**
     * Always false, so this pop never walks back through its own page history.
     */
    @Override
    public boolean onBackPressed() {

        return false;
    }

    /**
     * After detach, reflection sets the support Fragment's private mChildFragmentManager to null.
     * A later getChildFragmentManager call then builds a new manager instead of reusing the one
     * bound to the old host. If the field is missing or cannot be written, the failure is rethrown
     * as RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setOnPopCloseListener(OnPopCloseListener listener) {
        this.closeListener = listener;
    }


    @Override
    public void gotoTab(int index) {
        ((TabActivity) getActivity()).gotoTab(index);
    }

    /**
     * As in FindFragment, the load is posted through the WebView onto its UI thread with a 1 ms
     * delay. It is skipped if the view was never created.
     */
    @Override
    public void loadUrl(final String url) {
        if (native_web != null) {
            native_web.postDelayed(new Runnable() {
                @Override
                public void run() {
                    native_web.loadUrl(url);
                }
            },1);
        }
    }

    @Override
    public void popFragment(String url) {
        // Bundle.getInt returns 0 when PAGE_TYPE is missing, so such a pop routes to the host
        // fragment for type 0.
        int hostType = getArguments().getInt(HostFragment.PAGE_TYPE);
        Log.i(TAG, " popFragment " + hostType + ", popFragment:\n" + url);

        ((TabActivity) getHostActivity()).getHostFragment(hostType).popUrl(url);
    }

    @Override
    public void popFullFragment(String url) {
        ((TabActivity) getHostActivity()).popFullFragment(url);
    }

    @Override
    public void closePop() {
        // Uses the same PAGE_TYPE lookup as popFragment, so the close reaches the host that holds
        // this pop.
        int hostType = getArguments().getInt(HostFragment.PAGE_TYPE);

        ((TabActivity) getHostActivity()).getHostFragment(hostType).closePop();
    }

    @Override
    public void debugShowToast(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }


    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * do_action rides along as "qr_after_scan_pop" with request code 11002 and returns in the
     * scanner's result.
     */
    @Override
    public void doScanQR(int do_action) {
        Intent intent = new Intent(getActivity(), CaptureActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("qr_after_scan_pop", do_action);
        startActivityForResult(intent, 11002);

    }

    @Override
    public void doContinuousLBS(boolean open, int interval_sec, int duration) {

        if (open) {
            // The flag is set only when starting and never cleared, so onDestroy still destroys
            // after a later stop.
            didStartContinueLocationService = true;
            // Start and stop both act on the LocateWorker singleton, not on state held by this
            // fragment.
            LocateWorker.getInstance().startContinuesLocation(interval_sec);
        } else {
            LocateWorker.getInstance().stopContinueLocation();
        }

        // Posted so the view call runs on the UI thread. Keep-screen-on holds while location runs
        // and btnClose is attached and visible.
        btnClose.post(new Runnable() {
            @Override
            public void run() {
                btnClose.setKeepScreenOn(open);
            }
        });
    }

    /**
     * Request code for InputCodeActivity, the same value FindFragment uses; 11002 is the
     * scanner's.
     */
    public static final int MANUAL_REQUEST_CODE = 2;

    /**
     * Three outcomes, as in FindFragment. A scanner OK (11002) passes the "qr_scan_result" text
     * with false, and scanner code 1001 opens InputCodeActivity. That activity's OK (request 2)
     * passes the "result" text with true. For example, a scan started with doScanQR(2) that
     * succeeds calls noticeQrResult(text, false, 2). Other result codes, including cancel, are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MANUAL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                final Bundle bundle = data.getExtras();
                final int do_pop = bundle.getInt("qr_after_scan_pop", 0);
                // Posting to the main looper runs the presenter call on a later pass of the loop,
                // after this callback returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String qrScanResult = bundle.getString("result");
                        mPresenter.noticeQrResult(qrScanResult, true, do_pop);
                    }
                });

            }
        } else if (requestCode == 11002) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                final String qrScanResult = bundle.getString("qr_scan_result");
                final int do_pop = bundle.getInt("qr_after_scan_pop", 0);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.noticeQrResult(qrScanResult, false, do_pop);
                    }
                });
            } else if (resultCode == 1001) {

                // Scanner code 1001 opens manual entry, forwarding do_pop.
                int do_pop = data.getExtras().getInt("qr_after_scan_pop", 0);
                Intent intent = new Intent(getActivity(), InputCodeActivity.class);
                intent.putExtra("qr_after_scan_pop", do_pop);
                startActivityForResult(intent, MANUAL_REQUEST_CODE);

            }
        }


    }

    /**
     * One-shot location is not handled by this pop; only continuous location is.
     */
    @Override
    public void doLBS() {

    }

    @Override
    public void login(int type) {
        switch (type) {
            // 1: Alipay, anything else: Weixin
            case 1:
                mPresenter.loginAli(getActivity());
                break;
            default:
                mPresenter.loginWeixin(getActivity());
                break;
        }
    }

    /**
     * Logout needs no work in this pop.
     */
    @Override
    public void logout() {

    }
}
