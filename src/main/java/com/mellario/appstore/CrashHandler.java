/*
 * Installs one shared handler as the process-wide default for uncaught exceptions. It logs each
 * crash with the thread, the package and the stack trace, then passes the crash on to whatever
 * default handler was in place before init.
 */
package com.mellario.appstore;

import android.content.Context;
import android.util.Log;

/**
 * 进程级未捕获异常处理：记录崩溃及其堆栈，再交给之前的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getName();

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not take this handler as the previous one.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Reads the context stored by init, so init must run before any crash reaches this
        // handler.
        Log.e(TAG, "程序崩溃，线程:" + thread.getName() + "，包:" + context.getPackageName(), ex);
        // With no earlier handler, the crash is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
