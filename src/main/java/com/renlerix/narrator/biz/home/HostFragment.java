/*
 * Hosts one tab: when its view is created it adds a single business child, chosen by the PAGE_TYPE
 * argument, into R.id.host_fragments, and later stacks PopFragment pages on top of it in the same
 * container through the child back stack. Each pop gets this host's page type in its own
 * arguments, so it can route its closing back to this same host. closePop removes the latest pop
 * and closeAllPop removes every pop, while the business child, which is not on the back stack,
 * stays. loadUrl and setDoAsFirstLoad reach the child only when its type matches.
 */
package com.renlerix.narrator.biz.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlerix.narrator.R;
import com.renlerix.narrator.biz.find.FindFragment;
import com.renlerix.narrator.biz.index.IndexFragment;
import com.renlerix.narrator.biz.pi.IBizContract;
import com.renlerix.narrator.biz.user.ProfileFragment;

import java.lang.reflect.Field;

public class HostFragment extends Fragment {
    private static final String TAG = "HostFragment";

    // bundle参数相关
    public static final String PAGE_TYPE = "hostfragment_type"; // 标记我是第几个fragment,0-home 1-guide 2-profile
    public static final int PAGE_TYPE_HOME = 0;
    public static final int PAGE_TYPE_GUIDE = 1;
    public static final int PAGE_TYPE_PROFILE = 2;
    private static final String BIZ_TAG = "hostfragment_biz";


    /**
     * Null until init runs from onCreateView, so getBizFragment and the forwarding methods see
     * null before the first view exists.
     */
    Fragment bizFragment = null; // IndexFragment、FindFragment或ProfileFragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host, container, false);
        init();
        return view;
    }


    private void init() {
        // A view made again (a restored or re-shown host) keeps the biz fragment it already holds.
        bizFragment = getChildFragmentManager().findFragmentByTag(BIZ_TAG);
        if (bizFragment != null) {
            return;
        }
        Bundle args = getArguments();
        // Arguments must contain PAGE_TYPE, and a missing value reads as 0 (home). PAGE_TYPE_GUIDE
        // gets a FindFragment and every other value a ProfileFragment.
        int pageType = args.getInt(PAGE_TYPE);
        if (pageType == PAGE_TYPE_HOME) {
            bizFragment = new IndexFragment();
        } else if (pageType == PAGE_TYPE_GUIDE) {
            bizFragment = new FindFragment();
        } else {
            bizFragment = new ProfileFragment();
        }

        // The business child is added without addToBackStack, so closeAllPop's inclusive pop
        // cannot remove it.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.host_fragments, bizFragment, BIZ_TAG);
        ft.commit();
    }


    /**
     * 子fragment
     * @return
     */
    public Fragment getBizFragment() {
        return bizFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空子FragmentManager引用
        try {
            // The same reflective reset as in FullPopUnicommFragment, with failures rethrown as
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 让子fragment加载指定url
     * @param url
     */
    public void loadUrl(String url) {
        // instanceof is false for null, so this does nothing before init or when the child does
        // not implement the view contract.
        if (bizFragment instanceof IBizContract.View) {
            ((IBizContract.View) bizFragment).loadUrl(url);
        }
    }



    public void setDoAsFirstLoad(boolean do_as_first_load) {
        // Only the home page's IndexFragment takes this flag; the other children ignore it.
        if (bizFragment instanceof IndexFragment) {
            ((IndexFragment) bizFragment).setDoAsFirstLoad(do_as_first_load);
        }
    }



    /**
     * 触发pop后新打开一个webview
     * @param url pop弹出框的页面
     */
    public void popUrl(String url) {
        Bundle args = getArguments();
        int pageType = args.getInt(PAGE_TYPE);
        Log.i(TAG, " hostfragment " + pageType + "， popFragment:\n" + url);

        Bundle bndle = new Bundle();
        bndle.putString(PopFragment.URL_PARAM, url);
        // Copying the page type lets the pop's own closePop and popFragment find this host again.
        bndle.putInt(PAGE_TYPE, getArguments().getInt(PAGE_TYPE));

        PopFragment popfrag = new PopFragment();
        popfrag.setArguments(bndle);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The pop is added, not swapped in, so the business child stays beneath it; each pop is
        // one unnamed back stack entry, which closePop removes one at a time.
        ft.add(R.id.host_fragments, popfrag);
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets this run after the activity has saved its state, at the
        // cost that such a pop may be missing after a restore.
        ft.commitAllowingStateLoss();
    }


    /**
     * 触发pop后新打开一个webview，并设置pop关闭时的回调
     *
     * @param listener pop关闭后需要外面提供的事件
     */
    public void popUrlWithListener(String url, PopFragment.OnPopCloseListener listener) {
        Bundle args = getArguments();
        int pageType = args.getInt(PAGE_TYPE);
        Log.i(TAG, " hostfragment " + pageType + "， popFragment:\n" + url);

        Bundle bndle = new Bundle();
        bndle.putString(PopFragment.URL_PARAM, url);
        bndle.putInt(PAGE_TYPE, getArguments().getInt(PAGE_TYPE));

        PopFragment popfrag = new PopFragment();
        popfrag.setArguments(bndle);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.host_fragments, popfrag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();

        // The listener is set on the instance and is not kept in the arguments, so a pop
        // re-created from saved state has none.
        popfrag.setOnPopCloseListener(listener);
    }

    /**
     * 删除当前页面所有的pop页
     */
    public void closeAllPop() {
        Bundle args = getArguments();
        int pageType = args.getInt(PAGE_TYPE);
        Log.i(TAG, " hostfragment " + pageType + "close all pop");

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry; with no pops open
        // it does nothing.
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 关闭pop
     */
    public void closePop() {
        // popBackStack is scheduled rather than run at once, and it does nothing when the back
        // stack is empty.
        getChildFragmentManager().popBackStack();
    }

}
