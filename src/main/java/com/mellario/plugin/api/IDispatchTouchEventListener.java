/*
 * Hook with the same signature as the Android dispatchTouchEvent method.
 */
package com.mellario.plugin.api;

import android.view.MotionEvent;

public interface IDispatchTouchEventListener {

	boolean dispatchTouchEvent(MotionEvent ev);
}
