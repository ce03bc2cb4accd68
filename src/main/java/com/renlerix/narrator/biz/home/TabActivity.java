/*
 * Holds three HostFragments in one container and switches between them by hiding and showing, with
 * curTab naming the visible one and each tab view's selected state following it. Methods that may
 * run off the UI thread post their work with runOnUiThread, and that work then reads curTab and
 * hostFragments. Full-screen pages go onto the current host's child back stack. Back presses pop
 * that stack before asking the page itself. The class also stores the language, starts navigation,
 * sets the push alias and tag, shows an advert, and pauses location updates while in the
 * background.
 */
package com.renlerix.narrator.biz.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerix.narrator.R;
import com.renlerix.narrator.basic.Permissions;
import com.renlerix.narrator.biz.pi.IBizContract;
import com.renlerix.narrator.data.SPUtils;
import com.renlerix.narrator.lbs.LbsUtils;
import com.renlerix.narrator.lbs.LocateWorker;
import com.renlerix.narrator.net.MyNetworker;
import com.renlerix.narrator.utils.Constants;

import org.json.JSONObject;

import java.util.Collections;

/**
 * 主界面：三个tab（0-首页 1-发现 2-我的），每个tab是一个HostFragment；全屏pop叠在tab之上
 */
public class TabActivity extends AppCompatActivity {
    private static final String TAG = "TabActivity";
    private static final String KEY_LANGUAGE = "key_language";

    /** 本次启动的首次定位用位置查找博物馆，之后用切换博物馆 */
    public boolean isFirst = true;

    /**
     * Filled in onCreate and not replaced afterwards. Index i matches tabViews[i] and the
     * PAGE_TYPE each host gets.
     */
    private final HostFragment[] hostFragments = new HostFragment[3];
    private final TextView[] tabViews = new TextView[3];
    /**
     * This starts at 0 even for a restored activity, so the first tab is shown after recreation.
     */
    private int curTab = 0;
    private ImageView ivAdvert;
    private View btnAdvertClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        tabViews[0] = findViewById(R.id.tab_home);
        tabViews[1] = findViewById(R.id.tab_find);
        tabViews[2] = findViewById(R.id.tab_profile);
        ivAdvert = findViewById(R.id.iv_advert);
        btnAdvertClose = findViewById(R.id.btn_advert_close);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < hostFragments.length; i++) {
            // A restored activity gets its tabs back from the fragment manager.
            HostFragment host = (HostFragment) getSupportFragmentManager().findFragmentByTag("tab" + i);
            // New hosts learn their tab from PAGE_TYPE, while restored ones keep their saved
            // arguments.
            if (host == null) {
                host = new HostFragment();
                Bundle args = new Bundle();
                args.putInt(HostFragment.PAGE_TYPE, i);
                host.setArguments(args);
                // The tag, such as "tab2", is what findFragmentByTag looks up when the activity is
                // restored.
                ft.add(R.id.tab_content, host, "tab" + i);
            }
            hostFragments[i] = host;
            // New and restored hosts alike are hidden or shown here, so only the curTab host is
            // visible.
            if (i != curTab) {
                ft.hide(host);
            } else {
                ft.show(host);
            }
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoTab(index);
                }
            });
        }
        // One commit covers every add, hide and show.
        ft.commit();
        tabViews[curTab].setSelected(true);
        btnAdvertClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivAdvert.setVisibility(View.GONE);
                btnAdvertClose.setVisibility(View.GONE);
            }
        });

        Permissions.checkShowPrivacyDialog(this);
    }

    public HostFragment getHostFragment(int index) {
        return hostFragments[index];
    }

    /**
     * 切换tab，可从JS线程调用
     */
    public void gotoTab(final int index) {
        // runOnUiThread runs at once on the UI thread and posts from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Out-of-range indexes and the current tab are ignored; for example, gotoTab(3)
                // does nothing.
                if (index < 0 || index >= hostFragments.length || index == curTab) {
                    return;
                }
                // commitAllowingStateLoss lets a switch that arrives after the state is saved go
                // through without throwing.
                getSupportFragmentManager().beginTransaction()
                        .hide(hostFragments[curTab])
                        .show(hostFragments[index])
                        .commitAllowingStateLoss();
                tabViews[curTab].setSelected(false);
                tabViews[index].setSelected(true);
                // curTab is updated last, because the lines above still need the old tab.
                curTab = index;
            }
        });
    }

    /**
     * 切到指定tab并让它加载url
     */
    public void tabLoad(final String url, final int index) {
        // Both steps go through runOnUiThread in call order, so the tab switch happens before the
        // load.
        gotoTab(index);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hostFragments[index].loadUrl(url);
            }
        });
    }

    /**
     * 用系统浏览器打开
     */
    public void browserLoad(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 关闭指定tab上所有的pop页
     */
    public void closeAllPopAt(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hostFragments[index].closeAllPop();
            }
        });
    }

    /**
     * 全屏打开url，放在当前tab的pop栈上（它们的closePop在那里出栈）。商城地址用FullPopShopFragment，
     * 联通卡页面（地址含"unicomm"）用FullPopUnicommFragment，其余用FullPopFragment，关闭按钮也经closePop出栈
     */
    public void popFullFragment(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The host is chosen when the runnable runs, so it is the tab current at that
                // moment.
                final HostFragment host = hostFragments[curTab];
                Bundle args = new Bundle();
                args.putString(FullPopFragment.URL_PARAM, url);
                args.putInt(HostFragment.PAGE_TYPE, curTab);
                Fragment pop;
                // The shop prefix is checked first, so a shop URL that also contains "unicomm"
                // still opens FullPopShopFragment. A null url opens FullPopFragment.
                if (url != null && url.startsWith(MyNetworker.URL_SHOP)) {
                    pop = new FullPopShopFragment();
                } else if (url != null && url.contains("unicomm")) {
                    pop = new FullPopUnicommFragment();
                } else {
                    pop = new FullPopFragment();
                }
                pop.setArguments(args);
                // Each pop adds one back-stack entry to the host's child manager, and
                // onBackPressed counts these entries.
                host.getChildFragmentManager().beginTransaction()
                        .add(R.id.host_fragments, pop)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        });
    }

    public void setLanguage(int language) {
        // The number is stored as text, for example 2 becomes "2". getLanguage returns "0" when
        // nothing has been saved.
        SPUtils.getInstance(this).saveData(KEY_LANGUAGE, String.valueOf(language));
    }

    public String getLanguage() {
        return SPUtils.getInstance(this).getString(KEY_LANGUAGE, "0");
    }

    /**
     * 导航到目的地。paramsJson: {"lat":..,"lng":..,"name":".."}（bd09ll），起点为当前位置；
     * method为 "gaode"、"tencent" 时从该地图开始，否则从百度地图开始，未安装的依次换下一个，最后用网页地图
     */
    public void navigate(String method, String paramsJson) {
        try {
            // getDouble throws when lat or lng is missing, and the catch below then skips
            // navigation.
            JSONObject params = new JSONObject(paramsJson);
            double toLat = params.getDouble("lat");
            double toLon = params.getDouble("lng");
            String toName = params.optString("name");
            double fromLat = 0;
            double fromLon = 0;
            // CUR_GEO is "lat,lng"; for example, "39.9,116.4" gives fromLat 39.9 and fromLon
            // 116.4. When it is empty, the origin stays at 0,0.
            if (!TextUtils.isEmpty(Constants.CUR_GEO)) {
                String[] geo = Constants.CUR_GEO.split(",");
                fromLat = Double.parseDouble(geo[0]);
                fromLon = Double.parseDouble(geo[1]);
            }
            // Any other method value, null included, takes the last branch.
            if ("gaode".equals(method)) {
                LbsUtils.navigateByGaode(this, fromLat, fromLon, toLat, toLon, toName);
            } else if ("tencent".equals(method)) {
                LbsUtils.navigateByTencent(this, fromLat, fromLon, toLat, toLon, toName);
            } else {
                LbsUtils.navigateByBaidu(this, fromLat, fromLon, toLat, toLon, toName);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, " navigate failed: " + e.getMessage());
        }
    }

    public void setJpushAlias(String alias) {
        // The second argument is the request sequence; 1 here and 2 for tags tell the two results
        // apart.
        JPushInterface.setAlias(this, 1, alias);
    }

    public void setJpushTag(String tag) {
        JPushInterface.setTags(this, 2, Collections.singleton(tag));
    }

    /**
     * 显示广告图，点击在当前tab弹出广告页
     */
    public void setShowAdvert(final String imgUrl, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ImageLoader fills the image later, but both views are made visible right away.
                ImageLoader.getInstance().displayImage(imgUrl, ivAdvert);
                ivAdvert.setVisibility(View.VISIBLE);
                btnAdvertClose.setVisibility(View.VISIBLE);
                ivAdvert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ivAdvert.setVisibility(View.GONE);
                        btnAdvertClose.setVisibility(View.GONE);
                        // With an empty url, a click only hides the advert. Otherwise the page
                        // pops on whichever tab is current at click time.
                        if (!TextUtils.isEmpty(url)) {
                            hostFragments[curTab].popUrl(url);
                        }
                    }
                });
            }
        });
    }

    /**
     * 返回键依次交给：当前tab的pop（含全屏pop）、当前页面的网页历史，最后退出
     */
    @Override
    public void onBackPressed() {
        HostFragment host = hostFragments[curTab];
        FragmentManager child = host.getChildFragmentManager();
        // While pops are open, the top one gets the key first and is closed only if it does not
        // use it. Either way the tab's base page is not asked.
        if (child.getBackStackEntryCount() > 0) {
            Fragment top = child.findFragmentById(R.id.host_fragments);
            if (!(top instanceof IBizContract.View) || !((IBizContract.View) top).onBackPressed()) {
                host.closePop();
            }
            return;
        }
        Fragment biz = host.getBizFragment();
        // Next, the tab's main page may use the key, for example to go back in its history.
        // Otherwise the default handling runs.
        if (biz instanceof IBizContract.View && ((IBizContract.View) biz).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run only while the activity is in the foreground; onPause stops them.
        LocateWorker.getInstance().resumeContinueLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocateWorker.getInstance().pauseContinueLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permissions hands codes it does not own back to this method; those go to the default
        // handling.
        if (Permissions.isHandingBack()) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // All other results go to Permissions together with this activity.
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
