/*
 * Drives a full-screen pop with test controls for UnicomAuth: one button checks that its service
 * can be bound, one launches it, and one reads card data and then user data into text views. The
 * fragment is also the IBizContract.View for BizPresenter, handing tab switches, new pops, logins,
 * QR scans and continuous location to the host TabActivity, its HostFragment or LocateWorker. The
 * PAGE_TYPE argument selects which tab's HostFragment receives closePop and popFragment. A scan
 * started by doScanQR returns through onActivityResult, going to the presenter directly or through
 * InputCodeActivity first.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShareTool;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tools.unicomsdk.callbacks.BindServiceCallback;
import com.renlerix.narrator.R;
import com.renlerix.narrator.biz.base.MVPBaseFragment;
import com.renlerix.narrator.biz.find.InputCodeActivity;
import com.renlerix.narrator.biz.pi.BizPresenter;
import com.renlerix.narrator.biz.pi.IBizContract;
import com.renlerix.narrator.data.DataSourceProvider;
import com.renlerix.narrator.lbs.LocateWorker;
import com.renlerix.narrator.sms.SmsSender;
import com.renlerix.narrator.unicom.UnicomAuth;
import com.renlerix.narrator.utils.SM2Utils;
import com.renlerix.narrator.utils.TLV;
import com.zbar.lib.CaptureActivityNew;

import java.lang.reflect.Field;
import java.util.List;

public class FullPopUnicommFragment extends MVPBaseFragment<IBizContract.View, BizPresenter> implements IBizContract.View {
    private static final String TAG = "PopFragment";

    /**
     * Set by doContinuousLBS when it starts location and read by onDestroy; a later stop request
     * leaves it true, so onDestroy still calls destroyContinueLocation.
     */
    private boolean didStartContinueLocationService = false;
    private ImageButton btnClose;
    /**
     * Null unless setOnPopCloseListener was called, in which case the close button only pops the
     * back stack.
     */
    private OnPopCloseListener closeListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pop_full_unicomm, container, false);

        // btnClose is also the view doContinuousLBS posts to and whose keep-screen-on flag it
        // sets, so those calls rely on this view having been created.
        btnClose = view.findViewById(R.id.btn_pop_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from closePop or the listener, such as missing arguments or a host
                // that is not a TabActivity, is dropped and the click does nothing further.
                try{
                    // The host tab's back stack holds this pop. The close listener runs only
                    // after that without throwing.
                    closePop();
                    if (closeListener != null) {
                        closeListener.close();
                    }
                }catch (Exception e) {

                }
            }
        });

        btnAuth = view.findViewById(R.id.btn_testAuth);
        btnLaunch = view.findViewById(R.id.btn_testLaunch);
        btnInfo = view.findViewById(R.id.btn_testGetInfo);
        txtAuth = view.findViewById(R.id.txt_testAuthRst);
        txtCard = view.findViewById(R.id.txt_testGetCard);
        txtUser = view.findViewById(R.id.txt_testGetUser);

        btnAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initUnicom();
            }
        });
        btnLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnicomAuth.getInstance().launchUnicom(getHostActivity());
            }
        });
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCard();
            }
        });

        return view;
    }

    Button btnAuth;
    Button btnLaunch;
    Button btnInfo;
    TextView txtAuth;
    TextView txtCard;
    TextView txtUser;

    /**
     * Checks the service against the Application context and gets a Boolean back: true makes the
     * info button clickable and shows the available text, false shows the unavailable text. The if
     * unboxes the Boolean, so a null result would throw a NullPointerException.
     */
    private void initUnicom() {
        UnicomAuth.getInstance().checkUnicomValid(getHostActivity().getApplication(), new BindServiceCallback() {
            @Override
            public void bindServiceResult(Boolean result) {
                if (result) {
                    btnInfo.setClickable(true);
                    txtAuth.setText("可使用联通超级卡");
                } else {
                    txtAuth.setText("联通超级卡不可用");
                }
            }
        });
    }

    private void getCard() {
        // On card success the user field shows a waiting text until onUserInfoSuccess or
        // onUserInfoFail replaces it; a card failure writes only the card field and leaves the
        // user field as it was.
        UnicomAuth.getInstance().getCardAppEncrypt(getHostActivity(), new UnicomAuth.IUnicommCallback() {
            @Override
            public void onCardInfoSuccess(String info) {
                txtCard.setText(info);
                txtUser.setText("。。。正在读取用户信息。。。");
            }
            @Override
            public void onCardInfoFail(String fail) {
                txtCard.setText(fail);
            }
            @Override
            public void onUserInfoSuccess(List<TLV> tlvList) {
                // Each TLV value goes through SM2Utils.decryptHex and the results are joined one
                // per line under a heading, so two entries decrypting to a and b give the heading,
                // then a and b on separate lines. A null or empty list shows the no-information
                // text instead.
                if (tlvList != null && tlvList.size() > 0) {
                    String info = "";
                    for (int i = 0; i < tlvList.size(); i++) {
                        TLV tlv = tlvList.get(i);
                        info = info + SM2Utils.decryptHex(tlv.getValue()) + "\n";
                    }
                    txtUser.setText("读取用户信息:\n" + info);
                } else {
                    txtUser.setText("无信息");
                }
            }

            @Override
            public void onUserInfoFail(String msg) {
                txtUser.setText(msg);
            }
        });
    }

    /** 工厂方法 */
    @Override
    protected BizPresenter createPresenter() {
        // 同时要将必要的Model对象注入Presenter
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID");
        // The API object built just above is registered under the same app ID string before it is
        // handed to the presenter.
        api.registerApp("YOUR_WEIXIN_APP_ID");

        SmsSender sender = new SmsSender(getActivity());
        OnekeyShareTool oksender = new OnekeyShareTool(getActivity());

        // The presenter receives the user info source, that API object, the SMS sender, the share
        // tool and the literal 4; each helper is built on this fragment's Activity.
        return new BizPresenter(DataSourceProvider.provideUserInfoSource(getContext()), api, sender, oksender, 4);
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

    /**
     * 销毁该Fragment上的Presenter
     */
    @Override
    public void onDestroy() {
        // However the pop closes, continuous location it started stops with it.
        if (didStartContinueLocationService) {
            LocateWorker.getInstance().destroyContinueLocation();
        }
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 通过反射清空子FragmentManager引用
        try {
            // After detaching, the support Fragment's private mChildFragmentManager field is set
            // to null by reflection; if the field cannot be found or set, the checked exception is
            // rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }


    public void setOnPopCloseListener(OnPopCloseListener listener) {
        closeListener = listener;
    }

    /**
     * 跳转主tab
     * @param tabIdx
     */
    @Override
    public void gotoTab(int tabIdx) {
        // Requires the fragment to be attached to a TabActivity; otherwise the cast or the call
        // fails.
        TabActivity activity = (TabActivity) getActivity();
        activity.gotoTab(tabIdx);
    }

    @Override
    public void loadUrl(String url) {
    }

    /**
     * 触发pop后新打开一个webview
     * @param url
     */
    @Override
    public void popFragment(String url) {
        Bundle args = getArguments();
        // Requires arguments holding PAGE_TYPE, where a missing value reads as 0; the URL is
        // stacked as a new pop on that page type's host through popUrl.
        int pageType = args.getInt(HostFragment.PAGE_TYPE);
        Log.i(TAG, " popFragment " + pageType + ", popFragment:\n" + url);

        TabActivity activity = (TabActivity)getHostActivity();
        activity.getHostFragment(pageType).popUrl(url);
    }

    /**
     * 新打开一个全屏的fragment
     * @param url
     */
    @Override
    public void popFullFragment(String url) {
        TabActivity activity = (TabActivity)getHostActivity();
        activity.popFullFragment(url);
    }

    /**
     * 关闭POP框
     */
    @Override
    public void closePop() {
        // Pops the latest entry from the host's child back stack, which removes this pop only
        // while it is the top-most pop on that tab.
        Bundle args = getArguments();
        int pageType = args.getInt(HostFragment.PAGE_TYPE);

        TabActivity activity = (TabActivity)getHostActivity();
        activity.getHostFragment(pageType).closePop();
    }

    /**
     * no use
     */
    @Override
    public void doLBS() {
    }

    /**
     * 登录，1-支付宝，其它-微信
     * @param type
     */
    @Override
    public void login(int type) {
        // Only 1 selects loginAli; 0 and every other value go to loginWeixin.
        if (type == 1) {
            mPresenter.loginAli(getActivity());
        } else {
            mPresenter.loginWeixin(getActivity());
        }
    }

    @Override
    public void logout() {
    }

    /**
     * debug用的显示
     * @param text
     */
    @Override
    public void debugShowToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }


    /**
     * 打开二维码扫描
     */
    @Override
    public void doScanQR(int doAfterScanQrPop) {
        // CLEAR_TOP is set on the scanner intent, and the pop flag travels as the extra
        // qr_after_scan_pop, which onActivityResult reads back from the result with a default of
        // 0.
        Intent intent = new Intent(getActivity(), CaptureActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("qr_after_scan_pop", doAfterScanQrPop);
        startActivityForResult(intent, 11002);
    }


    /**
     * 开始或停止持续定位
     * @param isStartStop true-开始
     * @param interval 开始持续定位时传入的参数
     * @param duration 未使用
     */
    @Override
    public void doContinuousLBS(boolean isStartStop, int interval, int duration) {
        if (isStartStop) {
            // The flag is set before starting, so onDestroy knows to destroy the location session.
            didStartContinueLocationService = true;
            LocateWorker.getInstance().startContinuesLocation(interval);
        } else {
            LocateWorker.getInstance().stopContinueLocation();
        }

        // Posting to the button runs this on the UI thread. The screen is kept on while location
        // runs.
        btnClose.post(new Runnable() {
            @Override
            public void run() {
                btnClose.setKeepScreenOn(isStartStop);
            }
        });
    }


    /**
     * 再封装一层
     */
    @Override
    public Activity getHostActivity() {
        return getActivity();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 comes from the InputCodeActivity started below and 11002 from the scanner
        // started in doScanQR; other codes are ignored.
        switch (requestCode) {
            case 2: // 输入码之后返回的Act
                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK the result intent is expected to carry extras; a missing pop
                    // flag reads as 0.
                    final Bundle bndl = data.getExtras();
                    final int popType = bndl.getInt("qr_after_scan_pop", 0);

                    // The presenter call is posted to the main looper, so it runs after
                    // onActivityResult returns rather than inside it, with isInput true marking a
                    // typed code.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String code = bndl.getString("result");
                            mPresenter.noticeQrResult(code, /*isInput*/true, popType);
                        }
                    });
                }
                break;
            case 11002: // 扫描二维码
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    final String result = bundle.getString("qr_scan_result");
                    final int doPop = bundle.getInt("qr_after_scan_pop", 0);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.noticeQrResult(result, /*isInput*/false, doPop);
                        }
                    });

                } else if (resultCode == 1001) { // 跳转到输入框
                    // Result code 1001 switches to manual entry: the pop flag the scanner returned
                    // is forwarded to InputCodeActivity under request code 2, so that screen's
                    // RESULT_OK lands in case 2 above, which reads the flag again from the extras
                    // that screen returns.
                    int doPop = data.getExtras().getInt("qr_after_scan_pop", 0);
                    Intent intent = new Intent(getActivity(), InputCodeActivity.class);
                    intent.putExtra("qr_after_scan_pop", doPop);
                    startActivityForResult(intent, 2);
                }
                break;
            default:
                break;
        }
    }


    /** 弹出框关闭时的动作 */
    public interface OnPopCloseListener {
        void close();
    }
}
