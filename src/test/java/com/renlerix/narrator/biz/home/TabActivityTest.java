/*
 * Checks the three host tabs of TabActivity (home, guide and profile), each holding one business
 * fragment, and the pop fragments stacked above them. start launches through the manifest's launch
 * intent with consent already saved, then idles the looper so fragment transactions commit. The
 * tests cover the home page URL built from the saved museum id, switching tabs, the order in which
 * full-screen pops and a tab's own pop unwind under back and close, and recreation leaving one
 * page per tab.
 */
package com.renlerix.narrator.biz.home;

import static com.renlerix.narrator.biz.pi.PortalPage.top;
import static com.renlerix.narrator.biz.pi.PortalPage.vai;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.renlerix.narrator.AppTestState;
import com.renlerix.narrator.R;
import com.renlerix.narrator.biz.find.FindFragment;
import com.renlerix.narrator.biz.index.IndexFragment;
import com.renlerix.narrator.biz.pi.PortalPage;
import com.renlerix.narrator.biz.user.ProfileFragment;
import com.renlerix.narrator.data.DataSourceProvider;
import com.renlerix.narrator.data.SPUtils;
import com.renlerix.narrator.net.MyNetworker;
import com.welvador.tools.EquipmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppTestState.reset();
        context = RuntimeEnvironment.getApplication();
        // Consent is saved before every start, so no privacy dialog covers the tabs.
        SPUtils.getInstance(context).saveData("PRIVACY_AGREED", true);
    }

    private TabActivity start() {
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        // Idling commits the fragment transactions posted during setup before the caller inspects
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String url(Fragment fragment) {
        // PortalPage.url reads the URL loaded into the fragment's web view.
        return PortalPage.url((WebView) fragment.getView().findViewById(R.id.native_web));
    }

    @Test
    public void startShowsHomeTabWithIndexPageOfSavedMuseum() {
        // The museum id must be saved before start. The index URL is URL_INDEX followed by the app
        // version name and then "&museumid=7".
        DataSourceProvider.provideUserInfoSource(context).saveMuseumId("7");
        TabActivity activity = start();

        Fragment home = activity.getHostFragment(HostFragment.PAGE_TYPE_HOME).getBizFragment();
        assertTrue(home instanceof IndexFragment);
        assertTrue(home.isVisible());
        assertEquals(MyNetworker.URL_INDEX + EquipmentUtils.getVersionName(activity) + "&museumid=7", url(home));
        assertTrue(activity.getHostFragment(HostFragment.PAGE_TYPE_GUIDE).getBizFragment() instanceof FindFragment);
        assertTrue(activity.getHostFragment(HostFragment.PAGE_TYPE_PROFILE).getBizFragment() instanceof ProfileFragment);
        // The guide host exists but stays hidden while home is shown.
        assertFalse(activity.getHostFragment(HostFragment.PAGE_TYPE_GUIDE).isVisible());
    }

    @Test
    public void gotoTabShowsThatTabOnly() {
        TabActivity activity = start();
        // Index 2 is the profile tab, so its tab button must be the selected one.
        activity.gotoTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getHostFragment(2).isVisible());
        assertFalse(activity.getHostFragment(0).isVisible());
        assertTrue(activity.findViewById(R.id.tab_profile).isSelected());
    }

    @Test
    public void fullPopsStackOnTheTabsPopsAndCloseThemselves() {
        TabActivity activity = start();
        // This pop goes on the home tab's child back stack, beneath the full-screen pops pushed
        // next. The shop URL gives FullPopShopFragment, the unicomm page gives
        // FullPopUnicommFragment, and other URLs give a plain page.
        activity.getHostFragment(0).popUrl("https://www.portal.example/apiv2/index/pop.html");
        activity.popFullFragment(MyNetworker.URL_SHOP);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof FullPopShopFragment);
        activity.popFullFragment("https://www.portal.example/apiv2/index/unicomm.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof FullPopUnicommFragment);
        activity.popFullFragment("https://www.portal.example/apiv2/index/detail.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.portal.example/apiv2/index/detail.html", url(top(activity)));

        // Back removes only the topmost full pop, the detail page.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof FullPopUnicommFragment);
        // The close button removes the unicomm pop and exposes the shop pop.
        top(activity).getView().findViewById(R.id.btn_pop_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof FullPopShopFragment);
        // the shop page's own closepop closes the shop, not the tab's pop beneath it
        WebView web = (WebView) top(activity).getView().findViewById(R.id.native_web);
        // The shop page's closepop is called through its JavaScript interface, as the page would
        // call it.
        vai(web).closepop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof PopFragment);
        // After the full pops are gone, the tab's own pop is still its child stack's single entry.
        assertEquals(1, activity.getHostFragment(0).getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backOrTheCloseButtonClosesTheTabsPopBeforeLeaving() {
        TabActivity activity = start();
        activity.getHostFragment(0).popUrl("https://www.portal.example/apiv2/index/pop.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getHostFragment(0).getChildFragmentManager().getBackStackEntryCount());

        // The first back closes the tab's pop and must not finish the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getHostFragment(0).getChildFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        activity.getHostFragment(0).popUrl("https://www.portal.example/apiv2/index/pop.html");
        shadowOf(Looper.getMainLooper()).idle();
        // The pop's close button also empties the child stack and exposes IndexFragment.
        top(activity).getView().findViewById(R.id.btn_pop_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof IndexFragment);
        assertEquals(0, activity.getHostFragment(0).getChildFragmentManager().getBackStackEntryCount());
        // With nothing left to pop, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRestoredTabHoldsOnePage() {
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        // Recreation restores the fragments. The check is three hosts, each holding exactly one
        // child fragment, which shows that no second business fragment is added over the restored
        // one.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
        for (Fragment host : controller.get().getSupportFragmentManager().getFragments()) {
            assertEquals(1, host.getChildFragmentManager().getFragments().size());
        }
    }
}
