/*
 * Hook with the same signature as the Android onTouchEvent method.
 */
package com.mellario.plugin.api;

import android.view.MotionEvent;

public interface IOnTouchEventListener {

	boolean onTouchEvent(MotionEvent event);
}
