/*
 * Launches fragments by starting the activity that hosts them, and registers fragments and their
 * factories in the shared feature registry. Every launch goes through buildIntent, which throttles
 * repeated requests for one fragment name, fills in a missing Intent and Context, stores the
 * fragment name as an extra, and sets the host activity class and flags. The throttle state is a
 * static map shared by all threads. Every method needs FeatureRegistryHolder to already hold a
 * registry.
 */
package com.mellario.plugin.api.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellario.plugin.api.IActivityAssigner;
import com.mellario.plugin.api.IFragmentInstancePool;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.activity.ISingleInstance;
import com.mellario.plugin.api.activity.SingleTopShardActivity;
import com.mellario.plugin.api.fragment.annotation.ActivityType;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class FGUtil {
    private static final String TAG = FGUtil.class.getName();
    /**
     * Last accepted launch time in milliseconds per fragment name; entries are overwritten, never
     * removed.
     */
    private static ConcurrentMap<String, Long> fgLaunchTimeMap = new ConcurrentHashMap<String, Long>();

    private static boolean isOverfrequency(final String fragmentName) {
        boolean overfrequency = false;
        if (fgLaunchTimeMap.containsKey(fragmentName)) {
            Long time = fgLaunchTimeMap.get(fragmentName);
            // The window is 500 ms in either direction: a launch at t=1000 blocks one at t=1400
            // (gap 400) but not one at t=1501 (gap 501).
            if (Math.abs(System.currentTimeMillis() - time.longValue()) <= 500) {
                overfrequency = true;
                Log.w(TAG, fragmentName + "点击太频繁!");
            }
        }
        return overfrequency;
    }

    private static void addFgfrequency(final String fragmentName) {
        fgLaunchTimeMap.put(fragmentName, System.currentTimeMillis());
    }

    /**
     * 启动Fragment
     */
    public static void launchActivity(final Context aContext, final Intent aIntent, final String fragmentName) {
        // buildIntent keeps its resolved Context local, so the Context is resolved again here; a
        // null intent means the request was throttled and is dropped without notice.
        final Intent intent = buildIntent(aContext, aIntent, fragmentName);
        if (intent != null)
            getLaunchContext(aContext, intent).startActivity(intent);
    }

    public static void launchActivityForResult(final Activity aActivity, final Intent aIntent, final String fragmentName, final int requestCode) {
        final Intent intent = buildIntent(aActivity, aIntent, fragmentName);
        if (intent != null)
            aActivity.startActivityForResult(intent, requestCode);
    }

    private static Intent buildIntent(Context aContext, Intent aIntent, final String fragmentName) {
        if (fragmentName == null)
            throw new IllegalArgumentException("参数fragmentName不能为空");
        Intent intent = null;
        if (!isOverfrequency(fragmentName)) {
            // The time is recorded only for accepted launches, and before the host class is looked
            // up, so blocked attempts do not extend the window.
            addFgfrequency(fragmentName);
            /**
             * 处理intent
             */
            if (aIntent == null) {
                Log.w(TAG, "传入intent为空，即将自动实例一个intent");
                intent = new Intent();
            }
            else {
                // The caller's Intent is reused rather than copied, so the extra and flags below
                // are added to the caller's object.
                intent = aIntent;
            }
            /**
             * 处理Context
             */
            aContext = getLaunchContext(aContext, intent);

            /**
             * 添加映射fragment
             */
            intent.putExtra(Constants.FRAGMENT_NAME_KEY, fragmentName);

            /**
             * 启动对应的Activity
             */
            IActivityAssigner assigner = FeatureRegistryHolder.getFeatureRegisry().queryFeature(IActivityAssigner.class);
            // Resolves the host activity for this fragment name; the marker types that class
            // implements or extends then decide the launch flags.
            Class<?> accoActivityClass = assigner.getAssociatedAcitivity(fragmentName);
            intent.setClass(aContext, accoActivityClass);
            // ISingleInstance hosts start in a new task and SingleTopShardActivity hosts reuse an
            // instance already on top; a class matching both gets both flags.
            if (ISingleInstance.class.isAssignableFrom(accoActivityClass)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (SingleTopShardActivity.class.isAssignableFrom(accoActivityClass)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }
        return intent;
    }

    private static Context getLaunchContext(Context aContext, Intent intent) {
        // Fallback order: the given Context, then the top of ActivityStack, then the root Context
        // from the registry. Only the last adds FLAG_ACTIVITY_NEW_TASK, so the start still works
        // when that Context is not an Activity.
        if (aContext == null) {
            Log.w(TAG, "传入launchActivity的contex为空，将采用系统存的最近一个Activity Context");
            ActivityStack acticityStack = ActivityStack.getActivityStack();
            Context context = acticityStack.peek();
            if (context == null) {
                Log.w(TAG, "当前的Activity Context为空，将采用系统根Context");
                context = FeatureRegistryHolder.getFeatureRegisry().queryFeature(Constants.CONTEXT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            aContext = context;
        }
        return aContext;
    }

    /**
     * Assigns the host activity first, then stores the factory under the class's canonical name,
     * such as com.example.HomeFragment; getFragment must be given that same string. Anonymous and
     * local classes have no canonical name.
     */
    public static void registerFragment(final Class<?> fragmentClass, final IFragmentInstancePool.IFragmentFactory factory) {
        IActivityAssigner assigner = FeatureRegistryHolder.getFeatureRegisry()
                .queryFeature(IActivityAssigner.class);
        assigner.assignAcitivity(fragmentClass);
        IFragmentInstancePool fragmentPool = FeatureRegistryHolder.getFeatureRegisry()
                .queryFeature(IFragmentInstancePool.class);
        fragmentPool.addFragmentFactory(fragmentClass.getCanonicalName(), factory);
    }

    public static void registerFragment(final ActivityType type, final Class<?> fragmentClass, final IFragmentInstancePool.IFragmentFactory factory) {
        IActivityAssigner assigner = FeatureRegistryHolder.getFeatureRegisry()
                .queryFeature(IActivityAssigner.class);
        assigner.assignAcitivity(type, fragmentClass);
        IFragmentInstancePool fragmentPool = FeatureRegistryHolder.getFeatureRegisry()
                .queryFeature(IFragmentInstancePool.class);
        fragmentPool.addFragmentFactory(fragmentClass.getCanonicalName(), factory);
    }

    public static Fragment getFragment(final String fragmentName) {
        IFragmentInstancePool fragmentPool = FeatureRegistryHolder.getFeatureRegisry()
                .queryFeature(IFragmentInstancePool.class);
        if (fragmentPool == null)
            throw new RuntimeException("IFragmentInstancePool实例为空");
        return fragmentPool.getFragment(fragmentName);
    }
}
