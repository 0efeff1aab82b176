/*
 * Event holding an optional Intent; the no-argument constructor leaves intent null.
 */
package com.mellario.appstore.baseapi.event;

import android.content.Intent;

public class FrameLoadFailEvent {

	public Intent intent;

	public FrameLoadFailEvent() {
	};

	public FrameLoadFailEvent(Intent intent) {
		this.intent = intent;
	}
}
