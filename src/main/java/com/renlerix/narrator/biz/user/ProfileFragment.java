/*
 * Shows the profile web page in a WebView and acts as the view for a BizPresenter. It sends
 * presenter requests to the hosting TabActivity (tab switches, popups), to the QR capture
 * activity, and back to the presenter's Ali or Weixin login. The page does not load in
 * onCreateView. It loads when an InitPageLoadedEvent for page 0 arrives on the main thread through
 * EventBus. The fragment registers for that event in onCreateView and unregisters in onDestroy.
 * Several view callbacks are empty, so those requests do nothing on this screen.
 */
package com.renlerix.narrator.biz.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShareTool;

import com.welvador.tools.EquipmentUtils;
import com.zbar.lib.CaptureActivityNew;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends MVPBaseFragment<IBizContract.View, BizPresenter> implements IBizContract.View {
    /**
     * Request code for the scanner launched in doScanQR; onActivityResult only forwards results to
     * super.
     */
    public static final int SCANNING_REQUEST_CODE = 1;
    private WebView native_web;

    private static final String TAG = "ProfileFragment";
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // onCreateView can run again for the same fragment when its view is recreated, and
        // EventBus throws if one subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        native_web = view.findViewById(R.id.native_web);

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitPageLoadedEvent(InitPageLoadedEvent event){
        // Only page 0 starts the load; events for other pages are ignored.
        if(event.getPage() == 0)
            forceReload();
    }

    public void forceReload(){
        // A zero-delay post puts onInit on the main queue, so it runs after the current event
        // delivery returns instead of inside it.
        native_web.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.onInit(native_web,getActivity(), MyNetworker.URL_PROFILE + EquipmentUtils.getVersionName(getContext()), false);
            }
        }, 0);
    }


    @Override
    protected BizPresenter createPresenter() {
        // The Weixin API object is registered with the app id before it is handed to the presenter
        // for login, sharing or payment.
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), WX_APP_ID);
        api.registerApp(WX_APP_ID);
        SmsSender sender = new SmsSender(getActivity());
        OnekeyShareTool toolShare = new OnekeyShareTool(getActivity());

        return new BizPresenter(DataSourceProvider.provideUserInfoSource(getContext()), api, sender, toolShare, 3);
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
        // Unsubscribing first stops a late InitPageLoadedEvent from calling forceReload on a
        // WebView that is about to be destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The presenter is released before the WebView it was initialised with is torn down.
        mPresenter.onDestroy();
        if (native_web != null) {
            // Loading about:blank replaces the page so its scripts stop before the cache is
            // cleared and the WebView destroyed.
            native_web.loadUrl("about:blank");
            native_web.clearCache(true);
            native_web.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void debugShowToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void closePop() {

    }

    @Override
    public void gotoTab(int indexPage) {
       // Assumes the host activity is a TabActivity; any other host throws ClassCastException
       // here.
       TabActivity parent = (TabActivity)getActivity();
        parent.gotoTab(indexPage);
    }

    @Override
    public void loadUrl(final String url) {
        // native_web is set only in onCreateView, so calls made before the view exists are
        // dropped.
        if(native_web != null){
            // Posting with 1 ms runs the load on the WebView's thread after the caller returns,
            // which lets the presenter call this from any thread.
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
        Log.i(TAG, " profilefragment popFragment:\n" + url);
        ((TabActivity)getHostActivity()).getHostFragment(HostFragment.PAGE_TYPE_PROFILE).popUrl(url);
    }

    @Override
    public void popFullFragment(String url) {
        ((TabActivity)getHostActivity()).popFullFragment(url);
    }

    @Override
    public void doLBS() {
    }


    @Override
    public void doContinuousLBS(boolean start, int interval, int duration) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void logout() {
    }

    @Override
    public void login(int action_id) {
        if(action_id == 1)
            mPresenter.loginAli(getActivity());
        else
            mPresenter.loginWeixin(getActivity());
    }

    @Override
    public void doScanQR(int action_id) {
        // The scan result is not handled here beyond super.onActivityResult.
        Intent intent = new Intent(getActivity(), CaptureActivityNew.class);
        // CLEAR_TOP removes activities above an existing CaptureActivityNew instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNING_REQUEST_CODE);

    }

    @Override
    public Activity getHostActivity() {
        return this.getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
