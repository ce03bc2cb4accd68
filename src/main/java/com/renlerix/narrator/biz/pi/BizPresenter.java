/*
 * Bridges the app's web pages to native features. initWeb configures a WebView and exposes a
 * JavaScript object named VAI, whose calls reach this presenter's login, payment, share, location,
 * permission and navigation methods. Results go back to the page either as page functions run
 * through loadJs or as result URLs opened through loadUrl. Native outcomes arrive through SDK
 * callbacks and through EventBus events for WeChat payment and incoming SMS, which are received
 * only between onInit and onDestroy. Shared state lives in fields: native_web, which onInit sets
 * and every load needs; the pending WeChat and SMS trade numbers; and isPageFinished, which drops
 * script calls while a page loads.
 */
package com.renlerix.narrator.biz.pi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare2;
import cn.sharesdk.onekeyshare.OnekeyShareTool;
import cn.sharesdk.onekeyshare.alipay.AliPayTool;
import cn.sharesdk.onekeyshare.alipay.AuthResult;
import cn.sharesdk.onekeyshare.alipay.PayAliResult;
import cn.sharesdk.onekeyshare.alipay.PayBizResult;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.hjq.permissions.XXPermissions;
import com.welvador.net.INetworkCallback;
import com.welvador.tools.EquipmentUtils;
import com.welvador.tools.GsonParser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tools.unicomsdk.callbacks.BindServiceCallback;
import com.renlerix.narrator.R;
import com.renlerix.narrator.basic.Permissions;
import com.renlerix.narrator.biz.base.MVPBasePresenter;
import com.renlerix.narrator.biz.home.TabActivity;
import com.renlerix.narrator.biz.localplayer.BlePlayerActivity;
import com.renlerix.narrator.biz.vr.VrActivity;
import com.renlerix.narrator.data.models.InitData;
import com.renlerix.narrator.data.models.UserInfo;
import com.renlerix.narrator.data.userinfo.IUserInfo;
import com.renlerix.narrator.events.HomePageLoadedEvent;
import com.renlerix.narrator.events.InitPageLoadedEvent;
import com.renlerix.narrator.events.SmsEvent;
import com.renlerix.narrator.events.WXPayedEvent;
import com.renlerix.narrator.image.ImageViewPagerActivity;
import com.renlerix.narrator.net.CookieHelper;
import com.renlerix.narrator.net.INetworker;
import com.renlerix.narrator.net.MyNetworker;
import com.renlerix.narrator.sms.SmsSender;
import com.renlerix.narrator.unicom.UnicomAuth;
import com.renlerix.narrator.utils.AppUtils;
import com.renlerix.narrator.utils.Constants;
import com.renlerix.narrator.utils.EncodeUtils;
import com.renlerix.narrator.utils.SM2Utils;
import com.renlerix.narrator.utils.TLV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jiguang.chat.application.JGApplication;
import jiguang.chat.utils.ThreadUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Several bridge methods cast getView().getHostActivity() to TabActivity, so this presenter
 * expects that activity as its host.
 */
public class BizPresenter extends MVPBasePresenter<IBizContract.View> implements IBizContract.Presenter {
	/**
	 * The message code and delay for the SMS payment timeout: 60 * 1000 = 60,000 ms, so a trade
	 * with no confirming SMS within a minute is reported as failed.
	 */
	private static final int MSG_SMS_PAY = 1000;
	private static final int SMS_PAY_TIMEOUT = 60 * 1000;
	private IUserInfo userInfoRepo;
	private SmsSender smsSender;
	private IWXAPI wxApi;
	private OnekeyShareTool shareTool;
	private WebView native_web;
	private Activity mActivity;
	private OpenFileChooserCallBack mOpenFileChooserCallBack;
	/**
	 * The tab index this presenter serves; it appears in log lines and is carried by the
	 * InitPageLoadedEvent posted after the first page finishes.
	 */
	private int page = 0;
	private INetworker myNetworker;
	private boolean doScaleImage = false;
	private ArrayList<String> imgList;
	private final static String TAG = "BizPresenter";
	/**
	 * payWeixin sets these just before sending the request, and onWXPayedEvent clears them. An
	 * empty lastTradNo means no WeChat payment is waiting, so stray payment events are ignored.
	 */
	private String wxentry = "";
	private String lastTradNo = "";

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the presenter. Its
	 * only message is the timeout queued by paySms, whose obj holds the trade number captured when
	 * the timeout was scheduled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SMS_PAY) {
				failSmsPay(msg.obj.toString());
			}
		}
	};

	/**
	 * The trade number of the SMS payment in flight. Empty means none, which turns doneSmsPay and
	 * failSmsPay into no-ops. A later paySms call overwrites it.
	 */
	private String smsTradeNo = "";

	/**
	 * Shared by loginWeixin and doLoginFromPlatform. It turns a completed authorization into a
	 * saved user through onUserLogin.
	 */
	private PlatformActionListener platformActionListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			onUserLogin(platform);
			// Dropping the SDK's cached authorization after the profile is saved means the next
			// login authorizes afresh.
			platform.removeAccount(true);
			getView().debugShowToast("登录成功");
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			getView().debugShowToast("登录失败");
		}

		@Override
		public void onCancel(Platform platform, int i) {
			getView().debugShowToast("取消登录");
		}
	};

	/**
	 * Only stores collaborators. No WebView is attached until an onInit overload runs, and loadUrl
	 * and loadJs depend on that.
	 */
	public BizPresenter(IUserInfo userinfo, IWXAPI api, SmsSender sender, OnekeyShareTool shareTool, int page) {
		this.userInfoRepo = userinfo;
		this.wxApi = api;
		this.smsSender = sender;
		this.shareTool = shareTool;
		this.myNetworker = new MyNetworker();
		this.page = page;
	}

	/**
	 * Defers setup to the WebView's message queue so it runs on the UI thread after pending view
	 * work, and always with caching on.
	 */
	private void initWeb(final Activity act, final WebView webView, final String url) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				initWeb(act, webView, url, true);
			}
		});
	}

	/**
	 * Sets mActivity, which the Unicom, browser and VR helpers need. It then configures storage,
	 * caching, media and location, installs the bridge and both clients, and starts the first
	 * load.
	 */
	private void initWeb(Activity act, WebView webView, String url, boolean cache) {
		mActivity = act;
		WebSettings webSettings = webView.getSettings();
		// 允许网页执行JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 开启localStorage功能
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 100);
		// 允许访问文件
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCachePath("Narrator/Cache");
		// 设置缓存模式
		if (cache) {
			Log.i(TAG, " use cache " + url);
			// LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, and goes to the
			// network only when nothing is cached.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			Log.i(TAG, " no cache " + url);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		}
		// 设置请求优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 设置应用缓存
		webSettings.setAppCacheEnabled(true);
		// 设置缓存路径
		webSettings.setAppCachePath(act.getDir("cache", Context.MODE_PRIVATE).getPath());
		// 设置启动数据库存储缓存
		webSettings.setDatabaseEnabled(true);
		// 设置数据库存储缓存路径
		webSettings.setDatabasePath(act.getDir("database", Context.MODE_PRIVATE).getPath());
		// 其他细节操作
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //5.0以上混合内容只加载图片和音视频，不加载http脚本
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			//auto play
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		//H5的地理位置服务
		webSettings.setGeolocationEnabled(true);
		//Add Javascript Interface
		webView.addJavascriptInterface(new JsInterface(), "VAI");
		// Each initWeb call creates new clients, and each client captures the activity passed
		// here.
		webView.setWebChromeClient(new MyWebChromeClient(act));
		webView.setWebViewClient(new MyWebViewClient(act));

		// loadUrl posts to native_web, so native_web must already be set, as the onInit overloads
		// do before calling here.
		loadUrl(url);
		//cookie
		String cookie = CookieHelper.getCookie(url);
		Log.e(TAG, "cookie is: " + (TextUtils.isEmpty(cookie) ? "empty" : "set"));
	}

	@Override
	public void onInit(WebView webView1, WebView webView2, Activity act, String homeURL) {
		// Only the first WebView is used; the second argument is ignored.
		onInit(webView1, act, homeURL);
	}

	/**
	 * Unlike the three-argument overload, this runs initWeb at once on the calling thread and
	 * passes false for caching, whatever cache holds.
	 */
	@Override
	public void onInit(final WebView webView, Activity act, String homeURL, boolean cache) {
		//Register event handler
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		native_web = webView;

		initWeb(act, native_web, homeURL, false);
	}

	@Override
	public void onInit(final WebView webView, Activity act, String homeURL) {
		//Register event handler
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		native_web = webView;

		initWeb(act, native_web, homeURL);
	}

	/**
	 * Unregistering stops onWXPayedEvent and onSmsEvent, so payment results that arrive afterwards
	 * are not forwarded to any page.
	 */
	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public boolean checkLogin() {
		if (getUserInfo() == null) {
			return false;
		}
		String id = getUserInfo().getUserid();
		if (id.isEmpty()) {
			return false;
		}
		if (id.equalsIgnoreCase("0")) {
			return false;
		}
		return true;
	}

	@Override
	public UserInfo getUserInfo() {
		return userInfoRepo.getUserInfo();
	}

	@Override
	public void saveUserInfo(UserInfo user) {
		userInfoRepo.saveUserInfo(user);
	}

	private String getUserString() {
		return userInfoRepo.getUserString();
	}

	private void setUserString(String user) {
		userInfoRepo.setUserString(user);
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private String escapeJs(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		return value.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r");
	}

	/**
	 * Persists first, then calls the page's wxlogin(id, name, icon, unionId). The phone login path
	 * uses it too. If a page is still loading, loadJs drops the call, but the user stays saved.
	 */
	private void saveUserAndRefresh(UserInfo user) {
		saveUserInfo(user);

		// notify the page of the login
		final String urlWX = "javascript:wxlogin('" + escapeJs(user.getUserid()) +
				"','" + escapeJs(user.getUsername()) +
				"','" + escapeJs(user.getUsericon()) +
				"','" + escapeJs(user.getUnionId()) +
				"')";
		loadJs(urlWX);
	}

	/**
	 * For the Alipay path the page receives only the auth code, through alilogin, not the stored
	 * user fields.
	 */
	private void saveUserAndRefresh(UserInfo user, String sign) {
		saveUserInfo(user);

		// notify the page of the login
		final String urlALI = "javascript:alilogin('" + escapeJs(sign) + "')";
		loadJs(urlALI);
	}

	@Override
	public void dologin(int type, String phoneNum) {
		// 0: weixin, 1: alipay, 3: unicom; any other type logs in by phone
		if (type == 0 || type == 1 || type == 3) {
			getView().login(type);
		} else {
			if (phoneNum == null || phoneNum.isEmpty()) {
				debugShowAndLog("参数错误！无法调起登录");
				return;
			}
			requestSendValidate(phoneNum);
		}
	}

	@Override
	public void loginWeixin(Context act) {
		if (!AppUtils.isInstalled(act, "com.tencent.mm")) {
			getView().debugShowToast("请先安装手机微信");
			return;
		}
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		if (wechat == null) {
			return;
		}
		wechat.setPlatformActionListener(platformActionListener);
		wechat.authorize();
		wechat.SSOSetting(false);
		wechat.showUser(null);
	}

	@Override
	public void loginAli(Context act) {
		AliPayTool aliPayTool = new AliPayTool(act);

		String sign = "scope=kuaijie&product_id=APP_FAST_LOGIN&pid=YOUR_ALIPAY_PID&apiname=com.alipay.account.auth&auth_type=AUTHACCOUNT&biz_type=openservice&app_id=YOUR_ALIPAY_APP_ID&target_id=1500782707286&app_name=mc&sign_type=RSA2&sign=YOUR_ALIPAY_SIGN\n";
		aliPayTool.authV2Prod(getView().getHostActivity(), sign, new AliPayTool.IAliLoginCallback() {
			@Override
			public void onAliGetUserInfo(AuthResult authResult) {
				Log.i(TAG, "loginAli result ");
				UserInfo ui = new UserInfo();
				String id = "";
				if (authResult.getAlipayOpenId() != null) {

					id = authResult.getAlipayOpenId();
					Log.i(TAG, "loginAli result id: " + id);
					ui.setType(1);
					ui.setUserid(id);
				}
				saveUserAndRefresh(ui, authResult.getAuthCode());
			}

			@Override
			public void onAliGerUserInfoFailed(String message) {
				debugShowAndLog("支付宝授权失败！\n" + message);
			}
		});
	}

	@Override
	public void dologout() {
		userInfoRepo.clearAll();
	}

	@Override
	public void doshare(final String title, final String content, final String url,
						final String imgUrl, final String miniprogram, final String userId) {
		OnekeyShare2 oks = new OnekeyShare2();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

// title标题，微信、QQ空间等平台使用
		oks.setTitle(title);
// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
// text是分享文本，所有平台都需要这个字段
		oks.setText(content);
// 分享网络图片
		oks.setImageUrl(imgUrl);
// 分享的网络链接
		oks.setUrl(url);

		// An empty miniprogram falls back to the guide page path. A null one throws here, before
		// the panel is built.
		final String theSmallProUrl = miniprogram.isEmpty() ? "pages/guide/guide" : miniprogram;


//定制分享图标1
		BitmapDrawable drawable1 = (BitmapDrawable) getView().getHostActivity().getResources().getDrawable(R.mipmap.share_wechat);
		oks.setCustomerLogo(drawable1.getBitmap(), "微信好友", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setTitle(title);  //设置标题
				shareParams.setText(content);   //设置内容
				shareParams.setUrl(url);                   //设置点击消息的跳转URL
				shareParams.setImageUrl(imgUrl);  //设置网络图片URL
				// Per the trailing comments, share type 11 together with the WxPath and WxUserName
				// fields sends a mini program card rather than a plain link.
				shareParams.setWxMiniProgramType(0);
				shareParams.setWxPath(theSmallProUrl);  //小程序的路径
				shareParams.setWxUserName("YOUR_MINI_PROGRAM_ID");  //小程序的id
				shareParams.setWxWithShareTicket(true);
				shareParams.setShareType(11);           //分享微小程序类型
				Log.d("ShareSDK", shareParams.toMap().toString());
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
						myNetworker.reportShareSuccess("1", userId, new INetworkCallback() {
							@Override
							public void onResponse(String response) {

							}

							@Override
							public void onFailure(String message) {

							}
						});
					}

					@Override
					public void onError(Platform platform, int i, Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onCancel(Platform platform, int i) {

					}
				});
				wechat.share(shareParams);
			}
		});

//定制分享图标2
		BitmapDrawable drawable2 = (BitmapDrawable) getView().getHostActivity().getResources().getDrawable(R.mipmap.share_moment);
		oks.setCustomerLogo(drawable2.getBitmap(), "微信朋友圈", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle(title);  //设置标题
				shareParams.setText(content);   //设置内容
				shareParams.setUrl(url);                   //设置点击消息的跳转URL
				shareParams.setImageUrl(imgUrl);  //设置网络图片URL
				Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
				wechatMoments.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
						myNetworker.reportShareSuccess("2", userId, new INetworkCallback() {
							@Override
							public void onResponse(String response) {

							}

							@Override
							public void onFailure(String message) {

							}
						});
					}

					@Override
					public void onError(Platform platform, int i, Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onCancel(Platform platform, int i) {

					}
				});
				wechatMoments.share(shareParams);
			}
		});

//定制分享图标3
		BitmapDrawable drawable3 = (BitmapDrawable) getView().getHostActivity().getResources().getDrawable(R.mipmap.share_download);
		oks.setCustomerLogo(drawable3.getBitmap(), "app分享", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle(title);  //设置标题
				shareParams.setText(content);   //设置内容
				shareParams.setUrl(url);                   //设置点击消息的跳转URL
				shareParams.setImageUrl(imgUrl);  //设置网络图片URL
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
						myNetworker.reportShareSuccess("3", userId, new INetworkCallback() {
							@Override
							public void onResponse(String response) {

							}

							@Override
							public void onFailure(String message) {

							}
						});
					}

					@Override
					public void onError(Platform platform, int i, Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onCancel(Platform platform, int i) {

					}
				});
				wechat.share(shareParams);
			}
		});

// 设置分享回调方法
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				myNetworker.reportShareSuccess("4", userId, new INetworkCallback() {
					@Override
					public void onResponse(String response) {

					}

					@Override
					public void onFailure(String message) {

					}
				});
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {}

			@Override
			public void onCancel(Platform platform, int i) {}
		});

// 启动分享GUI
		oks.show(getView().getHostActivity());
	}

	@Override
	public void requestSendValidate(String phoneNum) {
		myNetworker.requestValidate(phoneNum, new INetworkCallback() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					if (response.endsWith("1")) {
						debugShowAndLog("已发送验证短信，请注意查收");
					} else {
						debugShowAndLog("服务器未能发送验证短信！");
					}
				}
			}

			@Override
			public void onFailure(String message) {
				debugShowAndLog("服务器请求失败！\n" + message);
			}
		});
	}

	@Override
	public void fillInValidateCode(String smsContent) {
		if (smsContent.indexOf("：") + 1 < smsContent.length()) {
			String code = smsContent.substring(smsContent.indexOf("：") + 1);
			String url = "javascript:fillcode('" + escapeJs(code) + "')";
			loadJs(url);
		}
	}

	@Override
	public void requestCheckValidate(final String phoneNum, String code) {
		if (phoneNum.trim().isEmpty() || code.trim().isEmpty()) {
			debugShowAndLog("手机号/验证码不能为空！");
			return;
		}
		myNetworker.requestLoginPhone(phoneNum, code, new INetworkCallback() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					if (response.trim().endsWith("1")) {
						UserInfo ui = new UserInfo();
						ui.setType(2);
						ui.setUserid(phoneNum);
						ui.setUsername(phoneNum);
						ui.setUsericon("");
						saveUserAndRefresh(ui);
					} else {
						debugShowAndLog("未能通过验证，请核对验证码并重试登录！");
					}
				}
			}

			@Override
			public void onFailure(String message) {
				debugShowAndLog("服务器请求失败！\n" + message);
			}
		});
	}

	@Override
	public void payWeixin(String prepayid, String timestamp, String nonceStr, String sign, String tradeno, String entry) {
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.packageValue = "Sign=WXPay";
		req.prepayId = prepayid;
		req.timeStamp = timestamp;
		req.nonceStr = nonceStr;
		req.sign = sign;
		if (wxApi != null) {
			wxentry = entry;
			lastTradNo = tradeno;
			wxApi.sendReq(req);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWXPayedEvent(WXPayedEvent event) {
		if (!lastTradNo.isEmpty()) {
			checkPayAndJump(lastTradNo, event, wxentry);
			lastTradNo = "";
			wxentry = "";
		}
	}

	/**
	 * errCode 0 maps to result 1 and anything else to 0. For example, tradeno T1, errCode -2 and
	 * entry 3 load GET_WXPAY_RESULT_URL followed by tradeno=T1&result=0&entry=3. Values are
	 * appended unencoded.
	 */
	private void checkPayAndJump(String tradeno, WXPayedEvent wxpayedEvent, String entry) {
		int resultFlag = 0;
		if (wxpayedEvent.getBaseResp().errCode == 0) {
			resultFlag = 1;
		}
		String params = "tradeno=" + tradeno + "&result=" + resultFlag + "&entry=" + entry;
		String url = MyNetworker.GET_WXPAY_RESULT_URL + params;
		if (native_web != null) {
			Log.i(TAG, " wxpay jump url " + url);
			loadUrl(url);
		}
	}

	@Override
	public void payAli(String orderInfo, final String entry) {
		Activity act = getView().getHostActivity();
		AliPayTool aliPayTool = new AliPayTool(act);
		aliPayTool.payV2Prod(act, orderInfo, new AliPayTool.IAliPayCallback() {
			@Override
			public void onAliPayInfo(String payResultJSON) {
				jumpPayWeb(payResultJSON, 1, entry);
			}

			@Override
			public void onAliPayFailed(String payResultJSON, String message) {
				jumpPayWeb(payResultJSON, 0, entry);
			}
		});
	}

	/**
	 * Looks for out_trade_no first inside alipay_trade_app_pay_response. When that gives an empty
	 * value, it looks at the top level of the same JSON. If neither is found, the URL carries an
	 * empty tradeno.
	 */
	private void jumpPayWeb(String payResultJSON, int result, String entry) {
		String tradeno = "";
		PayAliResult payResult = GsonParser.parseJson2Object(payResultJSON, PayAliResult.class);
		if (payResult != null && payResult.getAlipay_trade_app_pay_response() != null) {
			tradeno = payResult.getAlipay_trade_app_pay_response().getOut_trade_no();
		}
		if (tradeno.isEmpty()) {
			PayBizResult payBizResult = GsonParser.parseJson2Object(payResultJSON, PayBizResult.class);
			if (payBizResult != null) {
				tradeno = payBizResult.getOut_trade_no();
			}
		}
		String params = "tradeno=" + tradeno + "&result=" + result + "&entry=" + entry;
		String url = MyNetworker.GET_ALIPAY_RESULT_URL + params;
		if (native_web != null) {
			Log.i(TAG, " alipay jump url " + url);
			loadUrl(url);
		}
	}

	@Override
	public void paySms(String orderInfo) {
		// orderInfo: {"phone": service number, "content": order text, "tradeno": trade number}
		Map<?, ?> order = GsonParser.parseJson2Object(orderInfo, Map.class);
		if (order != null) {
			smsTradeNo = String.valueOf(order.get("tradeno"));
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SMS_PAY, smsTradeNo), SMS_PAY_TIMEOUT);
			sendSms(orderInfo);
		}
	}

	/**
	 * Expects JSON with phone and content keys; a missing key is sent as the text null.
	 */
	public void sendSms(String content) {
		Map<?, ?> sms = GsonParser.parseJson2Object(content, Map.class);
		if (sms != null) {
			smsSender.sendSMS(String.valueOf(sms.get("phone")), String.valueOf(sms.get("content")));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSmsEvent(SmsEvent smsEvent) {
		if (smsEvent.getAddress().contains("10660208")) {
			doneSmsPay(smsEvent.getContent());
		}
		if (smsEvent.getContent().contains("验证码")) {
			fillInValidateCode(smsEvent.getContent());
		}
	}

	@Override
	public void doneSmsPay(String content) {
		if (!smsTradeNo.isEmpty()) {
			String tradeNo = getTradeNo(content);
			smsJumpPay(tradeNo.isEmpty() ? smsTradeNo : tradeNo, 1);
			smsTradeNo = "";
			mHandler.removeMessages(MSG_SMS_PAY);
		}
	}

	/**
	 * Runs from mHandler when the timeout fires. If doneSmsPay has already cleared smsTradeNo, it
	 * does nothing.
	 */
	private void failSmsPay(String content) {
		if (!smsTradeNo.isEmpty()) {
			smsJumpPay(content.isEmpty() ? smsTradeNo : content, 0);
			smsTradeNo = "";
		}
	}

	/**
	 * Takes the 20 characters that follow the four-character marker. With the marker at index 10,
	 * it returns substring(14, 34), and only when the text is at least 34 long; otherwise it
	 * returns empty.
	 */
	private String getTradeNo(String content) {
		String tradeno = "";
		if (content.contains("订单号：")) {
			if ((content.indexOf("订单号：") + 24) <= content.length()) {
				tradeno = content.substring(content.indexOf("订单号：") + 4, content.indexOf("订单号：") + 24);
			}
		}
		return tradeno;
	}

	/**
	 * Unlike the WeChat and Alipay result URLs, this one carries no entry parameter.
	 */
	private void smsJumpPay(String tradeno, int result) {
		String params = "tradeno=" + tradeno + "&result=" + result;
		String url = MyNetworker.GET_SMSPAY_RESULT_URL + params;
		if (native_web != null) {
			Log.i(TAG, " sms jump url " + url);
			loadUrl(url);
		}
	}

	@Override
	public void reloadPage() {
		if (native_web != null) {
			native_web.post(new Runnable() {
				@Override
				public void run() {
					native_web.reload();
				}
			});
		}
	}

	@Override
	public void debugShowAndLog(String msg) {
		getView().debugShowToast(msg);
	}

	private void webAlert(String msg) {
		String url = "javascript:webAlert('" + escapeJs(msg) + "')";
		loadJs(url);
	}

	/**
	 * Unlike loginWeixin, this drops any cached account first and takes the SSO flag from the
	 * caller. A null platform is ignored.
	 */
	private void doLoginFromPlatform(Platform plat, boolean SSO) {
		if (plat == null) {
			return;
		}
		plat.removeAccount(true);
		plat.setPlatformActionListener(platformActionListener);
		plat.authorize();
		plat.SSOSetting(SSO);
		plat.showUser(null);
	}

	/**
	 * Type 0 marks a WeChat login and -1 any other platform. If the platform has no user id, an
	 * empty UserInfo is still saved and sent to the page.
	 */
	private void onUserLogin(Platform platform) {
		String name = platform.getDb().getPlatformNname();
		UserInfo ui = new UserInfo();
		String id = "";
		if (platform.getDb().getUserId() != null) {

			id = platform.getDb().getUserId();
			String username = platform.getDb().getUserName();
			String imgurl = platform.getDb().getUserIcon();
			String unionId = platform.getDb().get("unionid");
			if (name.equalsIgnoreCase(Wechat.NAME)) {
				ui.setType(0);
			} else {
				ui.setType(-1);
			}
			ui.setUserid(id);
			ui.setUsername(username);
			ui.setUsericon(imgurl);
			ui.setUnionId(unionId);
		}
		saveUserAndRefresh(ui);
	}

	private void saveMuseum(String id) {
		userInfoRepo.saveMuseumId(id);
	}

	public String getMuseum() {
		return userInfoRepo.getMuseumId();
	}

	/**
	 * Always updates the process-wide Constants so getGeo sees the fix during this run. Only
	 * method 1 also persists it through the repository for later launches.
	 */
	private void saveGeo(String geo, int method) {
		Constants.DID_GEO = true;
		Constants.CUR_GEO = geo;
		if (method == 1) {
			userInfoRepo.saveGeo(geo);
		}
	}

	/**
	 * Builds the result code from three facts: whether a fix was set this run (DID_GEO), whether a
	 * current fix exists, and whether a saved one exists. A current fix always gives 1. Otherwise
	 * a saved fix gives 2 before any fix this run and 3 after, and no fix at all gives 0 or 4.
	 */
	public String getGeo() {
		int result = 0;
		String savedGeo = userInfoRepo.getGeo();
		String curGeo = Constants.CUR_GEO;
		if (!Constants.DID_GEO) { //first open
			if (curGeo == null || curGeo.isEmpty()) {
				if (savedGeo == null || savedGeo.isEmpty()) {
					result = 0;
					savedGeo = "";
				} else {
					result = 2;//opened before
				}
			} else {
				result = 1;
				savedGeo = curGeo;
			}
		} else {
			if (curGeo == null || curGeo.isEmpty()) {
				if (savedGeo == null || savedGeo.isEmpty()) {
					result = 4;
					savedGeo = "";
				} else {
					result = 3;//opened before
				}
			} else {
				result = 1;
				savedGeo = curGeo;
			}
		}
		// The location is inserted unescaped. For example, a saved value of 30.5,114.3 on a first
		// open with no current fix gives {"location" : "30.5,114.3","result" : 2}.
		return "{\"location\" : \"" + savedGeo + "\"," + "\"result\" : " + result + "}";
	}

	/**
	 * mActivity comes from initWeb, so a WebView must be initialised first. The Boolean reaches
	 * the page as the text true or false.
	 */
	private void checkUnicomm() {
		UnicomAuth.getInstance().checkUnicomValid(mActivity.getApplication(), new BindServiceCallback() {
			@Override
			public void bindServiceResult(Boolean result) {
				String auth = "javascript:checkunicommrst('" + result + "')";
				loadJs(auth);
			}
		});
	}

	private void authUnicomm() {
		UnicomAuth.getInstance().launchUnicom(mActivity);
	}

	private void getUnicomminfo() {
		// Card success carries nothing to the page; the page's data comes only from
		// onUserInfoSuccess.
		UnicomAuth.getInstance().getCardAppEncrypt(mActivity, new UnicomAuth.IUnicommCallback() {
			@Override
			public void onCardInfoSuccess(String tlvcode) {
			}

			@Override
			public void onCardInfoFail(String desc) {
				getView().debugShowToast("读取卡片失败：" + desc);
			}

			@Override
			public void onUserInfoSuccess(List<TLV> tlv) {
				if (tlv != null && tlv.size() > 0) {
					String mobile = "";
					String area = "";
					String idcode = "";
					// Tags 0001, 0002 and 0004 are decrypted into mobile, area and idcode. Other
					// tags are skipped, a repeated tag keeps its last value, and missing tags
					// reach the page as empty strings.
					for (int i = 0; i < tlv.size(); i++) {
						if (tlv.get(i).getTag().equals("0001")) {
							mobile = SM2Utils.decryptHex(tlv.get(i).getValue());
						} else if (tlv.get(i).getTag().equals("0002")) {
							area = SM2Utils.decryptHex(tlv.get(i).getValue());
						} else if (tlv.get(i).getTag().equals("0004")) {
							idcode = SM2Utils.decryptHex(tlv.get(i).getValue());
						}
					}
					// The page receives the arguments in the order area, mobile, idcode, which
					// differs from the decode order above.
					String info = "javascript:getunicomminforst('" + escapeJs(area) + "','" + escapeJs(mobile) + "','" + escapeJs(idcode) + "')";
					loadJs(info);
				} else {
					getView().debugShowToast("读取用户信息失败：信息项长度为0");
				}
			}

			@Override
			public void onUserInfoFail(String desc) {
				getView().debugShowToast("读取用户信息失败：" + desc);
			}
		});
	}

	/**
	 * URLs containing btguide.html open the native player, passing the museumid query value, which
	 * is null when absent. Every other URL goes to popFragment.
	 */
	private void popLoad(String url) {
		if (url.contains("btguide.html")) {
			Uri uri = Uri.parse(url);
			String museumid = uri.getQueryParameter("museumid");
			Log.i(TAG, " popLoad change to jumpPage:\n" + url);
			Intent i = new Intent(getView().getHostActivity(), BlePlayerActivity.class);
			i.putExtra(BlePlayerActivity.MUSEUMID, museumid);
			getView().getHostActivity().startActivity(i);
		} else {
			Log.i(TAG, " popLoad:\n" + url);
			getView().popFragment(url);
		}
	}

	private void fullpopLoad(String url) {
		Log.i(TAG, " fullpopLoad:\n" + url);
		getView().popFullFragment(url);
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW. startActivity throws if no app does, and
	 * nothing here catches that.
	 */
	private void openSafariWithURL(String url) {
		Log.i(TAG, " gotoBrowser:\n" + url);
		if (mActivity != null) {
			Uri uri = Uri.parse(url);
			Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(intent);
		}
	}

	private void showVRDispalyWithURL(String url) {
		Log.i(TAG, " gotoBrowser:\n" + url);
		if (mActivity != null) {
			Intent i = new Intent(mActivity, VrActivity.class);
			i.putExtra(VrActivity.VR_URL,url);
			mActivity.startActivity(i);
		}
	}
	private void closePop() {
		Log.i(TAG, " closePop:\n");
		getView().closePop();
	}

	private String getVersion() {
		String version = EquipmentUtils.getVersionName(getView().getHostActivity());
		Log.i(TAG, " getVersion:\n" + version);
		return version;
	}

	@Override
	public void noticeQrResult(String qr, boolean isPay, int popType) {
		String url;
		if (isPay) {
			url = MyNetworker.CHECK_PAY_RESULT_URL + "originalid=" + EncodeUtils.toURLEncoded(qr) + "&entry=4&pop=" + popType;
		} else {
			url = MyNetworker.SCAN_QR_RESULT_URL + EncodeUtils.toURLEncoded(qr) + "&pop=" + popType;
		}
		Log.i(TAG, " notice QR url: " + url);
		if (popType == 0) {
			loadUrl(url);
		} else {
			popLoad(url);
		}
	}

	@Override
	public void refreshLBS(double lati, double longi, int method) {
		saveGeo(lati + "," + longi, method);
	}

	@Override
	public void locateMuseum(String location) {
		myNetworker.requestMuseum(location, getVersion(), new INetworkCallback() {
			@Override
			public void onResponse(String response) {
				try {
					InitData initData = GsonParser.parseJson2Object(response, InitData.class);
					handleAdvert(initData);
					String url;
					// indextype 1 with a non-empty indexurl loads that URL. Otherwise the museum
					// page loads; for example, museumid 12 and version v give GOTO_MUSEUM_URL
					// followed by 12&version=v.
					if (initData.getIndextype() == 1 && !TextUtils.isEmpty(initData.getIndexurl())) {
						url = initData.getIndexurl();
					} else {
						url = MyNetworker.GOTO_MUSEUM_URL + initData.getMuseumid() + "&version=" + getVersion();
					}
					loadUrl(url);
				} catch (Exception e) {
					Log.e(TAG, " locateMuseum response parse error\n" + e.getMessage());
				}
			}

			@Override
			public void onFailure(String message) {
				Log.e(TAG, " locateMuseum to failed:\n" + message);
			}
		});
	}

	/**
	 * Only advflag 1 shows the advert. The cast needs a TabActivity host, and any failure,
	 * including a null initData, is logged rather than thrown.
	 */
	private void handleAdvert(InitData initData) {
		try {
			if (initData.getAdvflag() == 1) {
				TabActivity act = (TabActivity) getView().getHostActivity();
				act.setShowAdvert(initData.getImgurl(), initData.getUrl());
			}
		} catch (Exception e) {
			Log.e(TAG, " handleAdvert error\n" + e.getMessage());
		}
	}

	@Override
	public void changeMuseum(String location, String lastMuseumId) {
		myNetworker.changeMuseum(location, lastMuseumId, getVersion(),
				new INetworkCallback() {
					@Override
					public void onResponse(String response) {
						try {
							InitData initData = GsonParser.parseJson2Object(response, InitData.class);
							handleAdvert(initData);
							String url;
							if (initData.getIndextype() == 1 && !TextUtils.isEmpty(initData.getIndexurl())) {
								url = initData.getIndexurl();
							} else {
								url = MyNetworker.GOTO_MUSEUM_URL + initData.getMuseumid() + "&version=" + getVersion();
							}
							loadUrl(url);
						} catch (Exception e) {
							Log.e(TAG, " changeMuseum response parse error\n" + e.getMessage());
						}
					}

					@Override
					public void onFailure(String message) {
						Log.e(TAG, " changeMuseum to failed:\n" + message);
					}
				});
	}

	/**
	 * Posting keeps WebView calls on the UI thread, since callers include network callbacks and
	 * bridge methods. native_web must already be set by onInit.
	 */
	private void loadUrl(final String url) {
		Log.i(TAG, page + " loadUrl to:\n" + url);
		native_web.post(new Runnable() {
			@Override
			public void run() {
				native_web.loadUrl(url);
			}
		});
	}

	/**
	 * isPageFinished is false until the first page finishes, and false again from each
	 * onPageStarted to its onPageFinished. isInitPageFinished stays true only until the first
	 * onPageFinished, which posts InitPageLoadedEvent once.
	 */
	private boolean isPageFinished = false;
	private boolean isInitPageFinished = true;

	/**
	 * Calls made while a page loads are dropped, not queued. The javascript: prefix parses as a
	 * statement label under evaluateJavascript, so one string works on both branches.
	 */
	private void loadJs(final String jsurl) {
		if (!isPageFinished) {
			return;
		}
		native_web.post(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Log.i(TAG, "loadJs evaluateJavascript \n" + jsurl);
					native_web.evaluateJavascript(jsurl, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							//return from js
						}
					});
				} else {
					Log.i(TAG, "loadJs loadurl \n" + jsurl);
					native_web.loadUrl(jsurl);
				}
			}
		});
	}

	private String lastUrl = "";

	private class MyWebViewClient extends WebViewClient {
		/**
		 * Sent as the Referer header on the next tenpay load, then replaced with that load's URL,
		 * so each later load names the previous one.
		 */
		String referer = "https://shop.example";
		private Activity activity;

		public MyWebViewClient(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			isPageFinished = false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			try {
				// App schemes open the matching app. If no app handles the intent, startActivity
				// throws, and returning false lets the WebView try the URL itself.
				if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					getView().getHostActivity().startActivity(intent);
					return true;
				}
			} catch (Exception e) {
				return false;
			}
			//for weixin only
			try {
				if (url.contains("https://wx.tenpay.com")) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Referer", referer);
					view.loadUrl(url, extraHeaders);
					referer = url;
					return true;
				}
				Uri uri = Uri.parse(url);
				// Hosts other than those of MyNetworker.DOMAIN and URL_SHOP open in an external
				// browser; only the app's own hosts stay in this WebView with the bridge.
				if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
						&& !TextUtils.equals(uri.getHost(), Uri.parse(MyNetworker.DOMAIN).getHost())
						&& !TextUtils.equals(uri.getHost(), Uri.parse(MyNetworker.URL_SHOP).getHost())) {
					// other sites open in the browser, out of reach of the page bridge
					getView().getHostActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} else if (url.contains("https://")) {
					view.loadUrl(url);
				} else if (url.contains("browser://reload_webview")) {
					// reload the page that failed to load
					view.loadUrl(lastUrl);
				} else {
					view.loadUrl(url);
				}
			} catch (Exception e1) {

			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e(TAG, " webview onReceivedError " + errorCode + "\n" + failingUrl + "\n" + description);
			// Only host lookup failures are remembered, since they are what the reload link
			// retries.
			if (errorCode == ERROR_HOST_LOOKUP) {
				lastUrl = failingUrl;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The flag is set before the autoplay script runs, because loadJs would otherwise drop
			// that script.
			isPageFinished = true;
			if (url.contains("index/exhibit")) {
				// Reloads and plays the page's guideaudio element. This relies on initWeb turning
				// off the user-gesture requirement for media.
				String autoLoad = "javascript: var player =document.getElementById('guideaudio'); player.load(); player.play(); ";
				loadJs(autoLoad);
			}
			if((url.contains("vguide/museum") ||
					url.contains("vguide/advertisement") ||
					url.contains("vguide/exhibit"))&&
			doScaleImage){
				addImageListener(view);
			}
			// The count is static and shared by every presenter. While below 4 it only increments;
			// once it is at 4 or more, every finished page posts HomePageLoadedEvent.
			if (Constants.finishedPage < 4) {
				Constants.finishedPage++;
			} else {
				EventBus.getDefault().post(new HomePageLoadedEvent());
			}

			if(isInitPageFinished){
				isInitPageFinished = false;
				EventBus.getDefault().post(new InitPageLoadedEvent(page));
				Log.i(TAG, page + " webview loadurl onInitPageFinished \n" + url);
			}else{
				Log.i(TAG, page + " webview loadurl onPageFinished \n" + url);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}


	/***
	 * The js Interface
	 *
	 */
	public class JsInterface {

		@JavascriptInterface
		public void checkunicomm() {
			checkUnicomm();
		}

		@JavascriptInterface
		public void authunicomm() {
			authUnicomm();
		}

		@JavascriptInterface
		public void getunicomminfo() {
			getUnicomminfo();
		}

		@JavascriptInterface
		public void setuserinfo(String userCode) {
			setUserString(userCode);
		}

		@JavascriptInterface
		public String getuserinfo() {
			return getUserString();
		}

		@JavascriptInterface
		public String getphonenumber() {
			// Removes every +86 in the number; a null number throws.
			String phoneNum = smsSender.getPhoneNumber();
			if (phoneNum.contains("+86")) {
				phoneNum = phoneNum.replace("+86", "");
			}
			return phoneNum;
		}

		@JavascriptInterface
		public void dologin(int loginType) {
			BizPresenter.this.dologin(loginType, "");
		}

		@JavascriptInterface
		public void dologout() {
			BizPresenter.this.dologout();
		}

		@JavascriptInterface
		public void validatephone(String phoneNum) {
			requestSendValidate(phoneNum);
		}

		@JavascriptInterface
		public void dologinphone(String phoneNum, String smsCode) {
			requestCheckValidate(phoneNum, smsCode);
		}

		@JavascriptInterface
		public void dopayali(String
									 orderinfo, String
									 entry) {
			payAli(orderinfo, entry);
		}

		@JavascriptInterface
		public void dopayweixin(String prepayId, String timestamp, String nonceStr, String sign, String tradeno, String
				entry) {
			payWeixin(prepayId, timestamp, nonceStr, sign, tradeno, entry);
		}

		@JavascriptInterface
		public void dopaysms(String content) {
			paySms(content);
		}

		@JavascriptInterface
		public void doshare(String title, String content, String url, String imgUrl,
							String miniprogram, String userId) {
			BizPresenter.this.doshare(title, content, url, imgUrl, miniprogram, userId);
		}

		@JavascriptInterface
		public void doscanqr(final int doPop) {
			Permissions.checkCameraPermission(getView().getHostActivity(), new Permissions.IPermissionCallback() {
				@Override
				public void isExist() {
					getView().doScanQR(doPop);
				}

				@Override
				public void onGranted() {
					getView().doScanQR(doPop);
				}

				@Override
				public void onDenied() {

				}
			});
		}

		@JavascriptInterface
		public String checkaudiopermission() {
			if (Permissions.checkAudioPermission(getView().getHostActivity())) {
				return "1";
			} else {
				Permissions.checkGetAudioPermission(getView().getHostActivity(), new Permissions.IPermissionCallback() {
					@Override
					public void isExist() {
					}

					@Override
					public void onGranted() {
					}

					@Override
					public void onDenied() {
					}
				});
				return "0";
			}
		}

		@JavascriptInterface
		public void doswitchtab(int index) {
			getView().gotoTab(index);
		}

		@JavascriptInterface
		public void shoptabload() {
			// Always switches to tab 1.
			getView().gotoTab(1);
		}

		@JavascriptInterface
		public void sendsms(String content) {
			sendSms(content);
		}


		@JavascriptInterface
		public void getstaygeo(final int time, final int duration, final int showFlag) {
			Permissions.checkLBSPermission(getView().getHostActivity(), new Permissions.IPermissionCallback() {
				@Override
				public void isExist() {
					getView().doContinuousLBS(showFlag == 1, time, duration);
				}

				@Override
				public void onGranted() {
					getView().doContinuousLBS(showFlag == 1, time, duration);
				}

				@Override
				public void onDenied() {
				}
			});
		}

		@JavascriptInterface
		public String getgeo() {
			String geo = getGeo();
			Log.i(TAG, " getgeo:\n" + geo);
			return geo;
		}

		@JavascriptInterface
		public void setmuseum(String mid) {
			Log.i(TAG, " setmuseum:\n" + mid);
			saveMuseum(mid);
		}

		@JavascriptInterface
		public String getversion() {
			String version = getVersion();
			Log.i(TAG, " version is: " + version);
			return version;
		}

		@JavascriptInterface
		public void popload(String url) {
			popLoad(url);
		}

		@JavascriptInterface
		public void fullpopload(String url) {
			fullpopLoad(url);
		}

		@JavascriptInterface
		public void openSafariWithURL(String url) {
			Log.i(TAG, "debugtest openSafariWithURL: " + url);
			BizPresenter.this.openSafariWithURL(url);
		}

		@JavascriptInterface
		public void showVRDispalyWithURL(String url) {
			Log.i(TAG, "debugtest showVRDispalyWithURL: " + url);
			BizPresenter.this.showVRDispalyWithURL(url);
		}
		@JavascriptInterface
		public void closepop() {
			BizPresenter.this.closePop();
		}

		@JavascriptInterface
		public void closeallpop(int index) {
			// The cast requires a TabActivity host; with any other host the call throws back into
			// the page bridge.
			TabActivity act = (TabActivity) getView().getHostActivity();
			act.closeAllPopAt(index);
		}

		@JavascriptInterface
		public void tabload(String url, int index) {
			// Index 2 is remapped, so tabload(url, 2) loads into tab 1, and tab 2 is never a
			// target from here.
			if (index == 2) {
				index = 1;
			}
			TabActivity act = (TabActivity) getView().getHostActivity();
			act.tabLoad(url, index);
		}

		@JavascriptInterface
		public void browserload(String url) {
			TabActivity act = (TabActivity) getView().getHostActivity();
			act.browserLoad(url);
		}

		@JavascriptInterface
		public void setlanguage(int language) {
			TabActivity act = (TabActivity) getView().getHostActivity();
			act.setLanguage(language);
		}

		@JavascriptInterface
		public String getlanguage() {
			TabActivity act = (TabActivity) getView().getHostActivity();
			return act.getLanguage();
		}

		@JavascriptInterface
		public void navigation(String method, String paramsJson) {
			TabActivity act = (TabActivity) getView().getHostActivity();
			act.navigate(method, paramsJson);
		}

		@JavascriptInterface
		public void setpushalias(String alias) {
			TabActivity act = (TabActivity) getView().getHostActivity();
			act.setJpushAlias(alias);
		}

		@JavascriptInterface
		public void setpushtag(String tag) {
			TabActivity act = (TabActivity) getView().getHostActivity();
			act.setJpushTag(tag);
		}

		/*** start webview  ***/
		@JavascriptInterface
		public void readimageurl(String imgUrl){
			Log.i(TAG," readImageUrl "+imgUrl);
			if(imgList == null){
				imgList = new ArrayList<>();
			}
			if(imgUrl.contains("/vguide/museum/") ||
					imgUrl.contains("/vguide/advertisement/") ||
					imgUrl.contains("/vguide/exhibit/")){
				imgList.add(imgUrl);
			}
		}

		@JavascriptInterface
		public void openimage(String imgUrl){
			Log.i(TAG," openImage "+imgUrl);
			int position = 0;
			Iterator<String> iterator = imgList.iterator();
			while(iterator.hasNext()){
				String urlStr= iterator.next();
				if(urlStr.equals(imgUrl)){
					position = imgList.indexOf(imgUrl);
				}
			}
			Intent i = new Intent();
			Bundle bd = new Bundle();
			bd.putStringArrayList("img_url_list",imgList);
			bd.putInt("img_index",position);
			i.putExtra("img_bundle",bd);
			i.setClass(getView().getHostActivity(), ImageViewPagerActivity.class);
			getView().getHostActivity().startActivity(i);
		}

		@JavascriptInterface
		public void imgzoom(int flag){
			Log.i(TAG,  " imgzoom "+flag);
			doScaleImage = flag == 1;
			if(doScaleImage && native_web != null){
				addImageListener(native_web);
			}
		}

		@JavascriptInterface
		public void im(String type, String username, String password, String targetId, String targetAppKey) {
			if (type.equals("0") || targetAppKey == null || targetAppKey.isEmpty()) {
				if (JGApplication.checkLogin(username, password)) {
					JGApplication.chatList(getView().getHostActivity(), targetId, targetAppKey);
				}
			} else if (type.equals("1")) {
				if (JGApplication.checkLogin(username, password)) {
					JGApplication.chat(getView().getHostActivity(), targetId, targetAppKey);
				}
			} else if (type.equals("2")) {
				JGApplication.register(username, password);
			}
		}

		@JavascriptInterface
		public void getposition() {
			getView().doLBS();
		}

		@JavascriptInterface
		public void showsource(String html) {
			// Only logs the HTML it receives.
			Log.i(TAG, " showsource " + html);
		}
		/*** end webview  ***/
	}

	/**
	 * The host implements this to show a picker and hand back the chosen files. The chrome client
	 * forwards every chooser request to it, so it must be set before any page opens a file input.
	 */
	public interface OpenFileChooserCallBack {

		void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

		void showFileChooserCallBack(ValueCallback<Uri[]> uploadMsg);
	}

	public void setOpenFileChooserCallBack(OpenFileChooserCallBack callBack) {
		mOpenFileChooserCallBack = callBack;
	}

	/**
	 * Runs on the UI thread and only for URLs containing /index/. It empties imgList, then the
	 * script refills it through VAI.readimageurl and wires each image's click to VAI.openimage.
	 * The script is injected through loadUrl rather than loadJs, so isPageFinished does not block
	 * it.
	 */
	private void addImageListener(final WebView webView){
		webView.post(new Runnable() {
			@Override
			public void run() {
				String url = webView.getUrl();
				if(url.contains("/index/")) {
					Log.e(TAG, " webview addImageListener to: " + url);
					// the script reads this page's pictures afresh
					imgList = new ArrayList<>();
					webView.loadUrl("javascript:(function(){" +
							"var objs = document.getElementsByTagName(\"img\"); " +
							"for(var i=0;i<objs.length;i++) " +
							"{"
							+ "VAI.readimageurl(objs[i].src);  objs[i].onclick=function()  " +
							"{  " +
							"VAI.openimage(this.src);  " +
							"} " +
							"}" +
							"})()");
				}
			}
		});
	}

	/***
	 * WebView ChromeClient
	 */
	private class MyWebChromeClient extends WebChromeClient {

		private FrameLayout mFullContainerView;
		private CustomViewCallback mCustomViewCallBack;
		private Activity activity;

		public MyWebChromeClient(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			native_web.setVisibility(View.GONE);
			FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
			decor.setBackgroundColor(Color.BLACK);
			mFullContainerView = new FrameLayout(mActivity);
			mFullContainerView.setBackgroundColor(Color.BLACK);
			mFullContainerView.addView(view);
			decor.addView(mFullContainerView);

			this.mCustomViewCallBack = callback;
		}

		@Override
		public void onHideCustomView() {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
			decor.removeView(mFullContainerView);

			this.mCustomViewCallBack.onCustomViewHidden();
			native_web.setVisibility(View.VISIBLE);
		}

		// For Android >= 5.0
		@Override
		public void onPermissionRequest(final PermissionRequest request) {
			// Grants only the resources the app itself already holds. For example, a request for
			// microphone and camera with only the camera permission granted is granted the camera
			// alone; with neither granted, it is denied.
			ThreadUtil.runInUiThread(new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// only the microphone and camera the user has allowed the app itself
						List<String> allowed = new ArrayList<>();
						for (String resource : request.getResources()) {
							if ((PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) && Permissions.checkAudioPermission(activity))
									|| (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) && XXPermissions.isGranted(activity, Manifest.permission.CAMERA))) {
								allowed.add(resource);
							}
						}
						if (allowed.isEmpty()) {
							request.deny();
						} else {
							request.grant(allowed.toArray(new String[0]));
						}
					}
				}
			});
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Allow passes retain true, so the WebView remembers the choice for that origin; deny
			// passes false for both and is not remembered.
			AlertDialog.Builder builder = new AlertDialog.Builder(getView().getHostActivity());
			builder.setTitle("位置信息");
			builder.setMessage(origin + "需要获取您的地理位置信息").setCancelable(true).setPositiveButton("允许", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, true, true);
				}
			}).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, false, false);
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

		// 缓存空间不足时扩大配额
		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			// Raises the quota to ten times the required size; for example, 5 MB requested gives a
			// quota of 50 MB.
			quotaUpdater.updateQuota(requiredStorage * 10);
		}


		//Popup dialog
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			// Returning true means this dialog owns the result, so every way out (OK, Cancel,
			// back) confirms or cancels it.
			final EditText input = new EditText(activity);
			input.setText(defaultValue);
			new AlertDialog.Builder(activity)
					.setMessage(message)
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
					})
					.show();
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// AlertDialog.Builder.setOnDismissListener exists from API 17. Older versions use a
			// button and a dialog that cannot be cancelled, so the alert is closed only through
			// that button.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				new AlertDialog.Builder(activity)
						.setMessage(message)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								result.cancel();
							}
						})
						.show();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						})
						.show();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
			}
			return true;

		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Cancelling the dialog counts as a cancel, so the page's confirm() always gets an
			// answer.
			new AlertDialog.Builder(activity)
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
					})
					.show();
			return true;
		}

		//For Android5.0+
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			// Returning true commits to answering filePathCallback later; the host's
			// showFileChooserCallBack must deliver that answer.
			mOpenFileChooserCallBack.showFileChooserCallBack(filePathCallback);
			return true;
		}

		// Legacy file chooser entry points
		public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
			openFileChooser(uploadMsgs, acceptType);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}
	}
}
