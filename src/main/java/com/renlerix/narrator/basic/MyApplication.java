/*
 * Application subclass that sets up app-wide services in two stages. attachBaseContext installs
 * MultiDex and updates the network domain before any component runs. onCreate installs the crash
 * handler and schedules init() on a handler 500 ms later, so image loading setup and the cookie
 * refresh start after startup returns. initializeActiveAndroidDB and initJpush set up the chat
 * database and push messaging when they are called. onTerminate disposes the ActiveAndroid
 * database.
 */
package com.renlerix.narrator.basic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.mob.MobApplication;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.renlerix.narrator.image.AuthImageDownloader;
import com.renlerix.narrator.net.CookieHelper;
import com.renlerix.narrator.net.MyNetworker;

import java.lang.ref.WeakReference;

import jiguang.chat.application.JGApplication;
import jiguang.chat.database.FriendEntry;
import jiguang.chat.database.FriendRecommendEntry;
import jiguang.chat.database.GroupApplyEntry;
import jiguang.chat.database.RefuseGroupEntry;
import jiguang.chat.database.UserEntry;

/**
 * 扩展Application
 */
public class MyApplication extends MobApplication {

    private static final String TAG = "MyApplication";
    /**
     * Message code that the handler maps to init(); any other code is ignored.
     */
    private static final int HandlerInit = 100;
    /**
     * Kept so that the same handler instance is reused; getUncaughtExceptionHandler creates it
     * lazily.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler; //  异常捕捉类
    private AntiLeakHandler handler;

    /**
     * Creates the crash handler on the first call and returns the cached one afterwards.
     */
    private Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        if (uncaughtExceptionHandler == null) {
            uncaughtExceptionHandler = CrashHandler.getInstance(this);
        }
        return uncaughtExceptionHandler;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 解决方法数超限的问题
        MultiDex.install(base);
        // Runs after MultiDex is installed, so classes in secondary dex files can already be
        // loaded here.
        MyNetworker.updateDomain(this);
    }

    @Override
    public void onCreate() {
        // The base class is set up first. The handler is then built on the main thread, so init()
        // also runs on the main thread 500 ms later.
        super.onCreate();
        // 异常捕捉
        Thread.setDefaultUncaughtExceptionHandler(getUncaughtExceptionHandler());
        // handler初始化
        handler = new AntiLeakHandler(this);
        // 延迟执行初始化
        handler.sendEmptyMessageDelayed(HandlerInit, 500);
    }

    /**
     * Builds an ActiveAndroid configuration that holds the five chat entity classes and
     * initializes the database with it. onTerminate disposes it.
     */
    protected void initializeActiveAndroidDB() {
        Configuration.Builder builder = new Configuration.Builder(this);
        builder.addModelClass(FriendEntry.class);
        builder.addModelClass(FriendRecommendEntry.class);
        builder.addModelClass(GroupApplyEntry.class);
        builder.addModelClass(RefuseGroupEntry.class);
        builder.addModelClass(UserEntry.class);
        ActiveAndroid.initialize(builder.create());
    }

    /**
     * 初始化操作（可以延迟）
     */
    private void init() {
        // LIFO order serves the most recently queued image first. Thread priority two below normal
        // keeps loader threads behind UI work. MD5 hashes of the image URI name the disk cache
        // files. Only one size per image is kept in memory. AuthImageDownloader performs the
        // downloads.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new AuthImageDownloader(this))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // ImageLoader is a singleton, so once init runs this configuration applies across the
        // whole app.
        ImageLoader.getInstance().init(config);
        // 刷新Cookie
        CookieHelper.flush();
    }

    /**
     * 初始化JPush
     */
    public void initJpush() {
        //极光推送配置
        MobSDK.init(getApplicationContext());
        // Chat setup runs after MobSDK is initialized and before JPush starts.
        JGApplication.doCreate(getApplicationContext());
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ActiveAndroid.dispose();
    }

    /**
     * 防止handler导致的内存泄露
     */
    static class AntiLeakHandler extends Handler {
        /**
         * Weak, so that a pending delayed message does not keep the application reachable.
         */
        private final WeakReference<MyApplication> mRef;

        AntiLeakHandler(MyApplication app) {
            mRef = new WeakReference<MyApplication>(app);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the application has been collected, the message is dropped. Only HandlerInit
            // triggers init().
            if (mRef != null && mRef.get() != null) {
                if (msg.what == HandlerInit) {
                    mRef.get().init();
                }
            }
        }
    }

}
