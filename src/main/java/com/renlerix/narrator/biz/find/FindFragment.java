/*
 * Hosts a WebView page inside TabActivity, driven by a BizPresenter built with the constructor
 * value 1, and implements the presenter's view callbacks. The page is loaded by forceReload when
 * an InitPageLoadedEvent for page 0 arrives on EventBus. The fragment subscribes from onCreateView
 * until onDestroy. QR scanning is an activity round trip: doScanQR starts the scanner with request
 * code 11002, and a scanner result of 1001 detours to InputCodeActivity under MANUAL_REQUEST_CODE.
 * Both paths end in mPresenter.noticeQrResult. Tab switches go to TabActivity, and pop requests go
 * to its guide host fragment.
 */
package com.renlerix.narrator.biz.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShareTool;

import com.welvador.tools.EquipmentUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renlerix.narrator.R;
import com.renlerix.narrator.biz.base.MVPBaseFragment;
import com.renlerix.narrator.biz.home.HostFragment;
import com.renlerix.narrator.biz.home.TabActivity;
import com.renlerix.narrator.biz.pi.BizPresenter;
import com.renlerix.narrator.biz.pi.IBizContract;
import com.renlerix.narrator.data.DataSourceProvider;
import com.renlerix.narrator.events.InitPageLoadedEvent;
import com.renlerix.narrator.net.MyNetworker;
import com.renlerix.narrator.sms.SmsSender;
import com.zbar.lib.CaptureActivityNew;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindFragment extends MVPBaseFragment<IBizContract.View, BizPresenter> implements IBizContract.View {

    private static final String TAG = "FindFragment";

    /**
     * Set in onCreateView. The presenter, loadUrl, onBackPressed and onDestroy all act on this one
     * WebView.
     */
    private WebView native_web;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        // The check stops a second onCreateView on the same instance from registering twice, which
        // EventBus rejects with an exception. onDestroy undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        native_web = view.findViewById(R.id.native_web);

        return view;
    }


    /**
     * MAIN mode delivers the event on the UI thread, as the WebView requires. Only page 0 triggers
     * a reload; events for any other page are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitPageLoadedEvent(InitPageLoadedEvent event) {
        if (event.getPage() == 0) {
            forceReload();
        }
    }

    public void forceReload() {
        // A zero-delay post still queues the work behind what the UI thread is doing now, so
        // onInit runs after the current callback returns. The URL is URL_SCAN with the app's
        // version name appended directly; no separator is added here.
        native_web.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, " got museumid  " + mPresenter.getMuseum());
                mPresenter.onInit(native_web, getActivity(), MyNetworker.URL_SCAN + EquipmentUtils.getVersionName(getContext()));
            }
        }, 0);
    }

    @Override
    protected BizPresenter createPresenter() {
        // Builds the presenter's collaborators against the current activity: a registered Weixin
        // API handle, an SmsSender, a share tool and the user info source. The last constructor
        // argument, 1, differs from the 4 passed by the pop fragments.
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID");
        api.registerApp("YOUR_WEIXIN_APP_ID");

        SmsSender smsSender = new SmsSender(getActivity());
        OnekeyShareTool oneKeyShareTool = new OnekeyShareTool(getActivity());

        return new BizPresenter(DataSourceProvider.provideUserInfoSource(getContext()), api, smsSender, oneKeyShareTool, 1);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no reload event can reach the WebView while it is torn down
        // below. After destroy(), native_web must not be used again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mPresenter.onDestroy();
        // Loading a blank page stops the current page's scripts and media before the WebView is
        // destroyed with the fragment.
        native_web.loadUrl("about:blank");
        native_web.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the back press was used up by stepping back in the page history.
        // Returning false leaves the back press to the caller.
        if(native_web.canGoBack()) {
            native_web.goBack();
            return true;
        }
        return false;
    }


    /**
     * This tab does no location work, so both location callbacks are empty here.
     */
    @Override
    public void doLBS() {

    }

    @Override
    public void doContinuousLBS(boolean open, int interval_sec, int duration) {

    }

    /**
     * The host activity must be a TabActivity; any other host throws ClassCastException here.
     */
    @Override
    public void gotoTab(int index) {
        ((TabActivity) getActivity()).gotoTab(index);
    }

    @Override
    public void loadUrl(final String url) {
        // Posting through the WebView runs the load on its UI thread, and the 1 ms delay only
        // defers it. The null check covers calls made before onCreateView has set the field.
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
        // Always routes to the guide host fragment, whatever page asked. The pop fragments instead
        // read the host type from their arguments.
        Log.i(TAG, " findfragment popFragment:\n" + url);
        ((TabActivity) getHostActivity()).getHostFragment(HostFragment.PAGE_TYPE_GUIDE).popUrl(url);
    }

    @Override
    public void popFullFragment(String url) {
        ((TabActivity) getHostActivity()).popFullFragment(url);
    }


    /**
     * Nothing to close, since this fragment is not itself shown as a pop.
     */
    @Override
    public void closePop() {
        ;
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

    @Override
    public void logout() {

    }

    @Override
    public void debugShowToast(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * do_action travels to the scanner as "qr_after_scan_pop" and is read back from its result.
     * CLEAR_TOP reuses a scanner already in the task and drops any activities above it.
     */
    @Override
    public void doScanQR(int do_action) {
        Intent intent = new Intent(getActivity(), CaptureActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("qr_after_scan_pop", do_action);
        startActivityForResult(intent, 11002);



    }


    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Request code for InputCodeActivity; 11002 is the scanner's.
     */
    public static final int MANUAL_REQUEST_CODE = 2;

    /**
     * Example: doScanQR(3) starts the scanner, which returns 1001 with 3, so InputCodeActivity
     * opens with 3. When the user confirms a code, this method receives request 2 with "result"
     * and 3, and calls noticeQrResult(code, true, 3). A direct scan arrives as 11002 and calls
     * noticeQrResult(code, false, 3). Cancelled results match no branch and do nothing. A missing
     * pop extra reads as 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MANUAL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                final Bundle bundle = data.getExtras();
                final int do_pop = bundle.getInt("qr_after_scan_pop", 0);
                // Posting to the main looper runs the presenter call on a later pass of the loop,
                // after this callback has returned.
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

                // Scanner result code 1001 switches to manual entry. do_pop is forwarded so it
                // comes back unchanged.
                int do_pop = data.getExtras().getInt("qr_after_scan_pop", 0);
                Intent intent = new Intent(getActivity(), InputCodeActivity.class);
                intent.putExtra("qr_after_scan_pop", do_pop);
                startActivityForResult(intent, MANUAL_REQUEST_CODE);

            }
        }
    }

}
