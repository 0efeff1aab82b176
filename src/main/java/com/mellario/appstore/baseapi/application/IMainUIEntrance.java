/*
 * Declares a pre-entry check, a logo view built from a Context, and loading a named frame from raw
 * bytes.
 */
package com.mellario.appstore.baseapi.application;

import android.content.Context;
import android.view.View;

public interface IMainUIEntrance {

	public abstract boolean checkBeforeEntry();

	public abstract View getLogo(Context context);
	
	public abstract void loadFrame(String frameName,byte[] frameArray);

}
