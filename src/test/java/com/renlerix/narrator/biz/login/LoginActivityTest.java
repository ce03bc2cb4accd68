/*
 * Checks the login screen's three platform buttons, its back button, and the result it returns
 * after a successful sign-in. The shadow package manager decides whether each platform's app
 * counts as installed. The success path is driven by calling the presenter's listener through
 * reflection, after the platform's stored account has been filled in.
 */
package com.renlerix.narrator.biz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.renlerix.narrator.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void eachPlatformAsksShareSdkOnlyWhenItsAppIsInstalled() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row pairs a package name with the toast shown while that package is missing; ids
        // lists the buttons in the same order.
        String[][] buttons = {{"com.tencent.mm", "请先安装手机微信"}, {"com.tencent.mobileqq", "请先安装手机QQ"},
                {"com.sina.weibo", "请先安装新浪微博"}};
        int[] ids = {R.id.ll_login_form_weChat, R.id.ll_login_form_qq, R.id.ll_login_form_weiBo};
        for (int i = 0; i < ids.length; i++) {
            // Resetting first means getTextOfLatestToast reflects only the next click.
            ShadowToast.reset();
            a.findViewById(ids[i]).performClick();
            assertEquals(buttons[i][1], ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            PackageInfo app = new PackageInfo();
            app.packageName = buttons[i][0];
            // Installing the package changes the same click from the missing-app toast to a
            // ShareSDK sign-in attempt.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
            a.findViewById(ids[i]).performClick();
            // ShareSDK is asked; its sign-in stand-in answers with an error, which the user is told
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backReturns100WithoutUser() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.btn_login_back).performClick();
        assertTrue(a.isFinishing());
        // Result code 100 is returned both here and after a successful login; only the success
        // path adds the user extras.
        assertEquals(100, shadowOf(a).getResultCode());
        assertFalse(shadowOf(a).getResultIntent().hasExtra("SSDK_USER_ID"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void finishedLoginReturnsUser() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // the account the platform stores once authorization completes
        Map<String, String> account = (Map<String, String>) ReflectionHelpers.getField(wechat.getDb(), "values");
        account.put("userID", "wx-8812");
        account.put("nickname", "Lin");
        account.put("icon", "http://127.0.0.1/icon/8812.png");
        // The listener is called as ShareSDK would call it, with action 8 and an empty result map.
        Object presenter = ReflectionHelpers.getField(a, "mPresenter");
        ((PlatformActionListener) ReflectionHelpers.getField(presenter, "platformActionListener"))
                .onComplete(wechat, 8, new HashMap<String, Object>());

        assertTrue(a.isFinishing());
        assertEquals(100, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        // Each extra copies one stored account field: userID, nickname and icon.
        assertEquals("wx-8812", r.getStringExtra("SSDK_USER_ID"));
        assertEquals("Lin", r.getStringExtra("SSDK_USER_NAME"));
        assertEquals("http://127.0.0.1/icon/8812.png", r.getStringExtra("SSDK_USER_ICON"));
        // The stored user id is null afterwards, so the activity clears the platform's account
        // once it has read it.
        assertNull(wechat.getDb().getUserId());
    }
}
