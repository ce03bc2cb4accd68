/*
 * Hosts the home tab's WebView and acts as the view for a BizPresenter. On creation it registers
 * with EventBus, then defers loading an index URL built from the app version name and the
 * presenter's stored museum id. Location and other services start at once if privacy was already
 * agreed; otherwise they start when a PrivacyAgreedEvent arrives. Each single location fix either
 * locates a museum, on the host's first load, or changes the museum, and is then reported through
 * refreshLBS. QR scan and manual code results follow the same request-code flow as the pop
 * fragment.
 */
package com.renlerix.narrator.biz.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShareTool;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.welvador.tools.EquipmentUtils;
import com.mob.MobSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renlerix.narrator.R;
import com.renlerix.narrator.basic.Permissions;
import com.renlerix.narrator.biz.base.MVPBaseFragment;
import com.renlerix.narrator.biz.find.InputCodeActivity;
import com.renlerix.narrator.biz.home.HostFragment;
import com.renlerix.narrator.biz.home.TabActivity;
import com.renlerix.narrator.biz.pi.BizPresenter;
import com.renlerix.narrator.biz.pi.IBizContract;
import com.renlerix.narrator.data.DataSourceProvider;
import com.renlerix.narrator.events.PrivacyAgreedEvent;
import com.renlerix.narrator.lbs.LocateWorker;
import com.renlerix.narrator.net.MyNetworker;
import com.renlerix.narrator.sms.SmsSender;
import com.zbar.lib.CaptureActivityNew;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexFragment extends MVPBaseFragment<IBizContract.View, BizPresenter> implements IBizContract.View {
    private static final String TAG = "IndexFragment";
    private WebView native_web;
    public static final int SCANNING_REQUEST_CODE = 1;
    /**
     * Created in onCreateView, and it holds this fragment only through a weak reference.
     */
    AntiLeakHandler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        // The guard keeps a recreated view from registering the same subscriber twice.
        if( !EventBus.getDefault().isRegistered(this))EventBus.getDefault().register(this);
        native_web = view.findViewById(R.id.native_web);
        mHandler = new AntiLeakHandler(this);
        // loadMuseum only posts its work, so the presenter receives the URL after this method has
        // returned the view.
        loadMuseum();
        startPrivacyAndLBSPermission();
        return view;
    }

    private void loadMuseum() {
        // A zero delay still defers the run to the WebView's queue. For example, version name 2.1
        // and no stored museum give URL_INDEX + "2.1&museumid=".
        native_web.postDelayed(new Runnable() {
            @Override
            public void run() {
                String museumid = mPresenter.getMuseum();
                Log.i(TAG," got museumid  " + museumid);
                mPresenter.onInit(native_web, getActivity(), MyNetworker.URL_INDEX+ EquipmentUtils.getVersionName(getContext())+"&museumid="+(museumid==null?"":museumid));
            }
        },0);
    }

     private void lbsPermission() {
        // Both a new grant and an existing permission set up continuous location and run doLBS();
        // a denial does nothing.
        Permissions.checkLBSPermission(getHostActivity(), new Permissions.IPermissionCallback() {
            @Override
            public void onGranted() {
                // Continuous location is initialised before doLBS requests a single fix.
                LocateWorker.getInstance().initContinueLocation(getHostActivity());
                doLBS();
            }

            @Override
            public void onDenied() {

            }

            @Override
            public void isExist() {
                LocateWorker.getInstance().initContinueLocation(getHostActivity());
                doLBS();
            }
        });
    }

    private void startPrivacyAndLBSPermission(){
        // Without earlier agreement nothing starts here, and startInitServices waits for
        // onPrivacyAgreedEvent.
        if(Permissions.isAgreedPrivacy(getHostActivity())) {
            startInitServices();
        }
    }
    /**
     * EventBus delivers this on the main thread. Each event reruns startInitServices, so a
     * repeated event starts the services again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreedEvent(PrivacyAgreedEvent event){
        startInitServices();
    }
    private void startInitServices(){
        //在同意后初始化各项服务
        MobSDK.submitPolicyGrantResult(true);
        Permissions.startJpushServices(getHostActivity().getApplication());
        lbsPermission();

    }

    /**
     * Repeats loadMuseum's steps, so the page is rebuilt from whatever museum id the presenter
     * holds at the time of the call.
     */
    public void forceReload() {
        native_web.postDelayed(new Runnable() {
            @Override
            public void run() {
                String museumid = mPresenter.getMuseum();
                Log.i(TAG," got museumid  " + museumid);
                mPresenter.onInit(native_web, getActivity(), MyNetworker.URL_INDEX+ EquipmentUtils.getVersionName(getContext())+"&museumid="+(museumid==null?"":museumid));
            }
        },0);
    }

    @Override
    protected BizPresenter createPresenter() {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        SmsSender smsSender = new SmsSender(getActivity());
        OnekeyShareTool oneKeyShare = new OnekeyShareTool(getActivity());
        // The last argument is 0 here and 4 in the pop fragment.
        return new BizPresenter(DataSourceProvider.provideUserInfoSource(getContext()), api, smsSender, oneKeyShare,0);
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
        // Unregistering first stops a late PrivacyAgreedEvent from reaching a fragment whose
        // presenter is being torn down.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        mPresenter.onDestroy();
        if(native_web!=null){
            native_web.loadUrl("about:blank");
            // After destroy, this WebView must not be used again.
            native_web.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back moves through the page's own history first and returns true to consume the press.
        // Only at the first page does the caller handle it.
        if (native_web.canGoBack()){
            native_web.goBack();
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void gotoTab(int index) {
        ((TabActivity)getActivity()).gotoTab(index);
    }

    @Override
    public void loadUrl(String url) {
        if(native_web!=null)native_web.postDelayed(new Runnable() {
            @Override
            public void run() {
                native_web.loadUrl(url);
            }
        },1);
    }

    @Override
    public void popFragment(String url) {
        // Pops always go to the home host, whereas the pop fragment looks its host up from its
        // arguments.
        Log.i(TAG," indexfragment popFragment:\n" + url);
        ((TabActivity)getHostActivity()).getHostFragment(HostFragment.PAGE_TYPE_HOME).popUrl(url);
    }

    @Override
    public void popFullFragment(String url) {
        ((TabActivity)getHostActivity()).popFullFragment(url);
    }

    /**
     * The index page is not a pop, so close requests have no effect here.
     */
    @Override
    public void closePop() {

    }

    @Override
    public void doContinuousLBS(boolean turn, int interval, int duration) {

    }

    @Override
    public void login(int key) {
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
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("qr_after_scan_pop",afterScanPop);
        startActivityForResult(intent,11002);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Overwritten by setDoAsFirstLoad and by every doLBS call. doLBS(boolean) decides from its
     * parameter, not from this field.
     */
    private boolean doAsFirstLoad = false;
    public void setDoAsFirstLoad(boolean doAsFirstLoad){
        this.doAsFirstLoad = doAsFirstLoad;
    }

    @Override
    public void doLBS() {
        // Checks the permission again. On a new grant or an existing permission,
        // TabActivity.isFirst decides between locating and changing the museum; a denial ends
        // here.
        Permissions.checkLBSPermission(getHostActivity(), new Permissions.IPermissionCallback() {
            @Override
            public void onGranted() {
                doAsFirstLoad = ((TabActivity)getHostActivity()).isFirst;
                doLBS(doAsFirstLoad);
            }

            @Override
            public void onDenied() {

            }

            @Override
            public void isExist() {
                doAsFirstLoad = ((TabActivity)getHostActivity()).isFirst;
                doLBS(doAsFirstLoad);
            }
        });
    }

    public void doLBS(final boolean isFirstLoad){
        this.doAsFirstLoad = isFirstLoad;
        // Returns before any locating when the host is not a TabActivity, since the listener below
        // casts it to one.
        if (!(getHostActivity() instanceof TabActivity))return;
        LocateWorker.getInstance().startOnceLocation(getHostActivity(), new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                float radius = location.getRadius();
                String coorType = location.getCoorType();
                int locType = location.getLocType();
                Log.i(TAG," got location in Fragment as first: "+ isFirstLoad
                        +"\n"+latitude+"\n"+longitude +"\nradius: "+radius+"\ntype: "+coorType +"\ncode: "+locType);
                // For example, latitude 30.5 and longitude 114.3 give "30.5,114.3".
                String latLng = latitude+","+longitude;
                // Only a GPS, network or offline fix gives 1; any other code, e.g. 62, gives 0.
                int usbWgs84 = (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                        || locType == BDLocation.TypeOffLineLocation) ? 1 : 0;
                // The first fix clears TabActivity.isFirst, so later calls through doLBS() go to
                // changeMuseum with the presenter's current museum id.
                if(isFirstLoad){
                    Log.i(TAG," got location in Fragment locateMuseum");
                    ((TabActivity)getHostActivity()).isFirst = false;
                    mPresenter.locateMuseum(latLng);
                }else {
                    mPresenter.changeMuseum(latLng, mPresenter.getMuseum());
                }

                // Every fix, first or not, is also reported with the raw coordinates and the 1 or
                // 0 flag.
                mPresenter.refreshLBS(latitude,longitude, usbWgs84);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request 2 is manual code entry, reported with true, the same as in the pop fragment.
            case 2: {
                if (resultCode==Activity.RESULT_OK){
                    Bundle bundle = data.getExtras();
                    final int popType = bundle.getInt("qr_after_scan_pop",0);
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
            // An OK scan is reported with false. Result code 1001 switches to manual code entry
            // under request 2 and keeps the pop type.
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
        }
    }

    /**
     * Being static, the handler holds no hidden reference to the fragment, which it reaches only
     * through the weak reference.
     */
    static class AntiLeakHandler extends Handler {
        WeakReference<IndexFragment> mRef;
        public AntiLeakHandler(IndexFragment indexFragment) {

            mRef = new WeakReference<>(indexFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null mRef or a cleared reference makes the message a no-op.
            IndexFragment fragment = mRef != null?mRef.get():null;
            if( fragment == null)return;

        }
    }

}
