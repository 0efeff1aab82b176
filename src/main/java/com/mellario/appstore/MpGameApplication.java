/*
 * Boots a plugin container on a background thread and wires the app store into it once every
 * plugin has started. This only happens in processes whose name has no colon. onCreate installs a
 * crash handler, loads the default preferences and sets a new global feature registry holding a
 * PluginStateNotifySupport. It then starts the boot and adds a listener that, on all-started,
 * looks up exit support, registers StoreActionReciver and replays queued broadcasts. A failed boot
 * zeroes the extraction flags so copyPluginsFromAssets extracts the plugins again, then reruns
 * onCreate. EventBus events restart LogoActivity after a frame load failure or create home-screen
 * shortcuts.
 */
package com.mellario.appstore;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mellario.appstore.activity.LogoActivity;
import com.mellario.appstore.activity.MyGamesActivity;
import com.mellario.appstore.baseapi.application.IAppstoreExitSupport;
import com.mellario.appstore.baseapi.event.CreateShortCutEvent;
import com.mellario.appstore.baseapi.event.FrameLoadFailEvent;
import com.mellario.appstore.baseapi.receiver.IStoreActionReceiver;
import com.mellario.appstore.receiver.StoreActionReciver;
import com.mellario.dollslib.DollsReceiver;
import com.mellario.dollslib.DollsService;
import com.mellario.plugin.api.CommonFeature;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.PluginConfig;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.exception.PluginsBootException;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginUtil;
import com.mellario.plugin.impl.FeatureRegistryImpl;
import com.mellario.plugin.impl.PluginApplication;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MpGameApplication extends PluginApplication {

    private static final String TAG = MpGameApplication.class.getName();

    /**
     * Stays null until notifyAllStarted queries it from the feature registry, which is why
     * onTerminate checks it before calling kill.
     */
    private IAppstoreExitSupport exitSupport;

    /**
     * Created in notifyAllStarted and registered under five filters; onTerminate unregisters it
     * and sets it to null so a second terminate skips it.
     */
    StoreActionReciver appStoreReceivier;

    /**
     * Set by registerPluginStartNotify, which must run before addPluginNotify at the end of the
     * onCreate branch or that call hits null.
     */
    PluginStateNotifySupport pluginNotify;

    private SharedPreferences mDefaultPreferences;
    /**
     * Preference keys: IS_UNZIP holds 1 once the plugin assets have been extracted, and
     * STORE_VERSION holds the versionCode they were extracted for; a boot failure resets both to
     * 0.
     */
    private final String IS_UNZIP = "unzip";
    private final String STORE_VERSION = "storeversion";
    /**
     * Failed boots so far; the check is "<= 3" before incrementing, so failures 1 to 4 each retry
     * and the fifth failure (errorTime already 4) terminates instead.
     */
    private int errorTime = 0;

    /**
     * This flag and the two below are copied into PluginConfig by resetPluginsConfig.
     */
    private final boolean PLUGIN_CHECK_DEPS_FEATURE = false;

    private final boolean PLUGIN_CHECK_PLUGIN_UPDATE = true;

    private final String LOG_LEVEL = "debug";
    
    private final boolean PLUGIN_VERIFY_SIGNATURE = true;

    /**
     * versionCode read in onCreate; stays 0 if the package lookup fails, and copyPluginsFromAssets
     * compares it with the stored STORE_VERSION.
     */
    private int storeVersion = 0;

    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    public MpGameApplication() {
        super();
        Log.i(TAG, "Appstore application init..");

        System.setProperty("logLevel", LOG_LEVEL);
        System.setProperty("logPath", "");

        // Reflectively gets the runtime object and sets its target heap utilization to 0.75; any
        // exception is swallowed so construction always continues.
        try {
            Class<?> mVMRuntimeClazz = getClass().getClassLoader().loadClass(
                    "dalvik.system.VMRuntime");
            // method to get current runtime;
            Method getRuntimeMethod = mVMRuntimeClazz
                    .getMethod("getRuntime");
            getRuntimeMethod.setAccessible(true);
            // getRuntime is static, so the receiver argument passed to invoke is ignored.
            Object runtimeObj = getRuntimeMethod.invoke(mVMRuntimeClazz);
            // method to set the target heap utilization
            Method setTargetHeapUtilizationMethod = runtimeObj.getClass()
                    .getMethod("setTargetHeapUtilization", float.class);
            setTargetHeapUtilizationMethod.setAccessible(true);
            // set the target heap utilization
            setTargetHeapUtilizationMethod.invoke(runtimeObj, 0.75f);
            System.out.println("已优化Dalvik虚拟机的堆内存分配!");
        } catch (Exception e) {

        }
    }

    /**
     * Static queue created by addBroadCastIntent on first use; null means nothing was ever queued.
     * notifyAllStarted drains it.
     */
    private static Queue<Intent> broadcasts = null;
    /**
     * Zero-length array used only as the monitor for the boot guard in ayncStartPlugins.
     */
    private final byte[] lock = new byte[0];

    @Override
    public void onCreate() {
        Log.i(TAG, "Appstore application onCreate..");

        // 设置成正式版本
        com.mellario.plugin.api.util.Constants.DEBUG = false;

        // Runs after DEBUG is set to false, so the superclass already sees that value.
        super.onCreate();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Cancels the user's font scaling: with density 2.0 and fontScale 1.15, scaledDensity is
        // 2.3, and dividing gives 2.0, so sp sizes render like dp.
        dm.scaledDensity = dm.scaledDensity
                / getResources().getConfiguration().fontScale;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            storeVersion = packageInfo.versionCode;
        } catch (NameNotFoundException e) {

            e.printStackTrace();
        }

        // Installed in every process, before the service-process check.
        CrashHandler cHandler = CrashHandler.getInstance();
        cHandler.init(getApplicationContext());
        if (!isServiceProcess()) {
            if (DollsReceiver.getEnabled()) {
                Intent bootIntent = new Intent(this, DollsService.class);
                startService(bootIntent);
            }
            // 获得默认的SharedPreferences
            getDefaultSharedPreferences(this);

            registerPluginStartNotify();

            ayncStartPlugins();

            IPluginStateNotify mIPluginStateNotify = new IPluginStateNotify() {

                @Override
                public void notifyStarted(PluginDescription pd) {

                }

                @Override
                public void notifyAllStarted() {
                    Log.i(TAG, "Appstore IPluginStateNotify");
                    exitSupport = FeatureRegistryHolder.getFeatureRegisry()
                            .queryFeature(IAppstoreExitSupport.class);

                    appStoreReceivier = new StoreActionReciver();
                    initRegisterReceivers();
                    // Queued intents go to the plugin-provided IStoreActionReceiver, with the
                    // third argument true unless the DISABLE_PUSH meta flag is set. If no receiver
                    // is registered, intents are still polled and dropped. The return on an empty
                    // queue also ends notifyAllStarted.
                    if (broadcasts != null) {
                        IStoreActionReceiver receiveService = FeatureRegistryHolder
                                .getFeatureRegisry()
                                .queryFeature(IStoreActionReceiver.class);
                        while (true) {
                            Intent it = broadcasts.poll();
                            if (it == null) {
                                return;
                            }
                            Log.i(TAG, "Appstore 发送临时存放广播" + it.getAction());
                            if (receiveService != null) {
                                // 根据配置判断
                                receiveService.onReceive(getApplicationContext(), it, 
                                        !ContaConstants.getBooleanMetaDate(getApplicationContext(),
                                                ContaConstants.DISABLE_PUSH));
                            }
                        }
                    }
                }
            };
            pluginNotify.addPluginNotify(mIPluginStateNotify);

            // A retried boot calls onCreate again; the bus refuses a second registration.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault()
                        .register(this, FrameLoadFailEvent.class, CreateShortCutEvent.class);
            }
        }
    }

    public void ayncStartPlugins() {
        Log.i(TAG, "异步启动插件 ");
        // Unlocked fast path; the same test is repeated inside the lock because another thread may
        // set the flags between this check and acquiring it.
        if (PluginUtil.PluginsBooting || PluginUtil.PluginsBooted) {
            Log.i(TAG, "插件正在启动或启动成功，退出 ");
            return;
        }
        synchronized (lock) {
            if (PluginUtil.PluginsBooting || PluginUtil.PluginsBooted) {
                Log.i(TAG, "2插件正在启动或启动成功，退出 ");
                return;
            }

            // Set while still holding the lock and before the thread starts, so a concurrent
            // caller sees a boot in progress and returns.
            PluginUtil.PluginsBooting = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean bootError = false;
                    try {
                        startPlugins();
                    } catch (PluginsBootException exception) {
                        Log.e(TAG, "插件容器启动异常，将自动重新解压 ");
                        Editor mEditor = mDefaultPreferences.edit();
                        // Zeroing both keys makes copyPluginsFromAssets see mflag == 0 and extract
                        // the plugin APKs again on the retry.
                        mEditor.putInt(IS_UNZIP, 0);
                        mEditor.putInt(STORE_VERSION, 0);
                        mEditor.commit();
                        bootError = true;
                        // The container is cleared before the retry.
                        container = null;
                    } finally {
                        if (bootError) {
                            if (errorTime <= 3) {
                                errorTime++;
                                Log.e(TAG, "插件容器启动异常，尝试重新加载");
                                // Booting must be cleared first or the guard in ayncStartPlugins
                                // would reject the retry. onCreate runs on this worker thread and
                                // repeats the whole setup, including a new feature registry and
                                // another state listener.
                                PluginUtil.PluginsBooting = false;
                                onCreate();
                            } else {
                                Log.e(TAG, "插件容器启动异常超过重试此时，将退出");
                                // onTerminate does not end the process, so the next screen that
                                // starts the plugins must find no boot running.
                                PluginUtil.PluginsBooting = false;
                                onTerminate();
                            }
                        } else {
                            // Booted is set before Booting is cleared, so a concurrent guard check
                            // never sees both false after a successful boot.
                            PluginUtil.PluginsBooted = true;
                            PluginUtil.PluginsBooting = false;
                        }

                    }
                    if (!bootError) {
                        Log.e(TAG, "插件容器启动成功，进行AppStore初始化");
                    }
                }
            }).start();

        }

    }

    @Override
    public void onTerminate() {

        if (exitSupport != null) {
            exitSupport.kill(null);
        }

        if (appStoreReceivier != null) {
            // One unregisterReceiver call removes the receiver from all five filters registered in
            // initRegisterReceivers.
            unregisterReceiver(appStoreReceivier);
            appStoreReceivier = null;
        }

        EventBus.getDefault().unregister(this);

        super.onTerminate();

    }

    /*
     * 初始化Receiver
     */
    private void initRegisterReceivers() {

        /** 注册应用安装相关的广播 */
        IntentFilter packFilter = new IntentFilter();
        packFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // A filter with a data scheme only matches intents carrying that scheme; package add and
        // remove broadcasts use package: URIs, and media broadcasts below use file: URIs.
        packFilter.addDataScheme("package");

        /** sdcard状态相关广播 */
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addDataScheme("file");

        IntentFilter connectivityFilter = new IntentFilter();
        // No data scheme here, and none in the last two filters below, so they match these actions
        // without data.
        connectivityFilter.addAction(CONNECTIVITY_CHANGE);

        /**
         * 类似下拉栏收起意图模拟home键点击
         */
        IntentFilter conPressFilter = new IntentFilter();
        conPressFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        
        
        IntentFilter screenFilter  = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);

        // The same receiver instance takes every filter; it only exists after notifyAllStarted, so
        // these broadcasts are not received before plugins start.
        registerReceiver(appStoreReceivier, mediaFilter);
        registerReceiver(appStoreReceivier, packFilter);
        registerReceiver(appStoreReceivier, connectivityFilter);
        registerReceiver(appStoreReceivier, screenFilter);
        registerReceiver(appStoreReceivier, conPressFilter);
    }

    @Override
    protected void copyPluginsFromAssets() {
        // Both keys default to 0 when absent, so a first run always extracts.
        int mflag = mDefaultPreferences.getInt(IS_UNZIP, 0);
        int sflag = mDefaultPreferences.getInt(STORE_VERSION, 0);

        /**
         * 如果没有解压，或者启动失败需要重新解压
         */

        if (mflag == 0 || sflag != storeVersion) {

            AssetFileToPrivate assertFile = new AssetFileToPrivate();
            assertFile.freePluginApkToPluginDir(getApplicationContext());

            Log.d(TAG, "设置已经解压的flag.当前版本为" + storeVersion);

            Editor mEditor = mDefaultPreferences.edit();
            mEditor.putInt(IS_UNZIP, 1);
            mEditor.putInt(STORE_VERSION, storeVersion);
            mEditor.commit();
        } else {
            Log.d(TAG, "已经解压,并是当前版本，不需要重新解压");
        }

    }

    @Override
    protected CommonFeature[] buildCommonFeatures() {
        // Exposes the process-wide default EventBus to plugins as a common feature.
        return new CommonFeature[] {
            new CommonFeature(EventBus.class, EventBus.getDefault()),
        };
    }

    @Override
    public void onLowMemory() {
        // maxMemory is given in bytes; dividing by 1048576 turns 268435456 into 256.0 MB.
        Log.w(TAG, "内存不够了。 maxMemory:" + Runtime.getRuntime().maxMemory()
                / (1024f * 1024f) + " MB");
        super.onLowMemory();
    }

    // 获得默认的SharedPreference
    private SharedPreferences getDefaultSharedPreferences(Context mContext) {
        // Cached after the first call, so later calls return the same instance whatever context is
        // passed.
        if (mDefaultPreferences == null) {
            mDefaultPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
        }
        return mDefaultPreferences;
    }

    private void registerPluginStartNotify() {
        // Each call replaces the global registry, so features registered in the previous one are
        // no longer reachable through the holder.
        FeatureRegistryImpl featureRegistry = new FeatureRegistryImpl();
        FeatureRegistryHolder.setFeatureRegisry(featureRegistry);
        pluginNotify = new PluginStateNotifySupport();
        featureRegistry.registerFeature(PluginStateNotifySupport.class
                .getCanonicalName(), pluginNotify);
    }

    @Override
    protected void resetPluginsConfig() {
        PluginConfig.checkDepsFeature = PLUGIN_CHECK_DEPS_FEATURE;
        PluginConfig.checkPluginUpdate = PLUGIN_CHECK_PLUGIN_UPDATE;
        PluginConfig.verifySignature = PLUGIN_VERIFY_SIGNATURE;
    }

    /**
     * Finds this pid in the running-process list. A name containing a colon, such as
     * "pkg:service", counts as a service process; a pid that is not found counts as main.
     */
    private boolean isServiceProcess() {// 判断是否有:service启动
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                .getRunningAppProcesses();

        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningProcesses) {
            if (procInfo.pid == pid) {
                if (procInfo.processName.contains(":")) {
                    Log.d(TAG, "sp = " + procInfo.processName);
                    return true;
                }
                Log.d(TAG, "mp = " + procInfo.processName);
                break;
            }
        }
        return false;
    }

    /**
     * Intents are appended in arrival order with no de-duplication and are replayed once in that
     * order.
     */
    public void addBroadCastIntent(Intent intent) {
        if (broadcasts == null) {
            broadcasts = new LinkedList<Intent>();
        }
        broadcasts.add(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Repeats the font-scale compensation for the new configuration, before
        // super.onConfigurationChanged runs.
        dm.scaledDensity = dm.scaledDensity
                / newConfig.fontScale;
        super.onConfigurationChanged(newConfig);
    }

    public void onEventMainThread(FrameLoadFailEvent event) {
        Log.e("hdt", "框架加载失败重启logo");
        Intent intent = null;
        // Reuses the event's intent, keeping its extras but retargeting it to LogoActivity;
        // otherwise a bare intent is built.
        if (event != null && event.intent != null) {
            intent = event.intent;
            intent.setClass(this, LogoActivity.class);
        } else {
            intent = new Intent(this, LogoActivity.class);
        }
        // Needed because the activity is started from the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every tracked activity is finished before the logo screen starts, so the restart begins
        // from an empty stack.
        ActivityStack.getActivityStack().finishAll();
        startActivity(intent);
    }

    public void onEventMainThread(CreateShortCutEvent event) {

        // 根据配置来是否创建快捷方式
        if (event != null) {
            // Each shortcut type is created only when its disable flag is absent or false in the
            // metadata; other event types and null events do nothing.
            if (event.type == CreateShortCutEvent.MY_GAMES && !ContaConstants.getBooleanMetaDate(
                    getApplicationContext(), ContaConstants.DISABLE_MYGAME_SHUTCUT)) {
                AppTools.createMyGamesShortcut(getApplicationContext(),
                        MyGamesActivity.class);
            } else if (event.type == CreateShortCutEvent.MP_GAME_MAIN && !ContaConstants.getBooleanMetaDate(
                    getApplicationContext(), ContaConstants.DISABLE_LOGO_SHUTCUT)) {
                AppTools.createShortcut(getApplicationContext(),
                        LogoActivity.class);
            }
        }

    }

}
