/*
 * Builds launcher shortcut broadcasts for two fixed name and icon pairs, and reads or frees device
 * memory through an ActivityManager. Both shortcut methods go through one private builder, and
 * clearMemory ends by calling getAvailMemory, so its result reflects memory after the kills.
 */
package com.mellario.appstore;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.android.mpgame.gksc.R;

import java.util.List;

/**
 * 桌面快捷方式与内存清理
 */
public class AppTools {

    /**
     * Broadcast action the launcher listens for; the intent names no component, so it reaches
     * every receiver registered for this action.
     */
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static void createMyGamesShortcut(Context context, Class<?> activity) {
        sendShortcut(context, activity, R.string.mygames, R.drawable.mygame_icon);
    }

    public static void createShortcut(Context context, Class<?> activity) {
        sendShortcut(context, activity, R.string.app_name, R.drawable.icon);
    }

    private static void sendShortcut(Context context, Class<?> activity, int nameId, int iconId) {
        // The wrapped launch intent is a MAIN/LAUNCHER intent aimed at the given activity class,
        // so tapping the shortcut starts that activity the way the launcher would.
        Intent launch = new Intent(context, activity);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameId));
        // Passes duplicate=false, which launchers that honour this extra read as "don't add a
        // second shortcut with the same name".
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconId));
        context.sendBroadcast(shortcut);
    }

    /**
     * 可用内存，单位MB
     */
    public static double getAvailMemory(ActivityManager am) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Converts bytes to megabytes as a double; for example, 536870912 bytes gives 512.0.
        return mi.availMem / (1024d * 1024d);
    }

    /**
     * 结束重要性低于服务的后台进程，返回清理后的可用内存(MB)
     */
    public static double clearMemory(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null; in that case nothing is killed and the current
        // free memory is returned.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // A larger importance value means less important, so only processes ranked below a
                // service are targeted, and each package they host is killed by name.
                if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                        && info.pkgList != null) {
                    for (String pkg : info.pkgList) {
                        am.killBackgroundProcesses(pkg);
                    }
                }
            }
        }
        return getAvailMemory(am);
    }
}
