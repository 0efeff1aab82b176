/*
 * Fans each start notification out to every registered listener, in the order they were added, and
 * records when all plugins have started.
 */
package com.mellario.plugin.api;

import com.mellario.plugin.api.bean.PluginDescription;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把插件启动通知分发给所有监听者。监听者在主线程添加，在启动线程被调用。
 */
public class PluginStateNotifySupport implements IPluginStateNotify {

	private final List<IPluginStateNotify> notifies = new CopyOnWriteArrayList<IPluginStateNotify>();

	/**
	 * Volatile so other threads see the change; it is set before the listeners run and is never
	 * reset.
	 */
	private volatile boolean allPluginsStarted = false;

	public void addPluginNotify(IPluginStateNotify notify) {
		notifies.add(notify);
	}

	public void removeNotify(IPluginStateNotify notify) {
		if (notify != null) {
			notifies.remove(notify);
		}
	}

	public boolean isAllPluginsStarted() {
		return allPluginsStarted;
	}

	@Override
	public void notifyStarted(PluginDescription plugin) {
		// Iterates over a snapshot, so a listener added or removed during a dispatch does not
		// change that round.
		for (IPluginStateNotify notify : notifies) {
			notify.notifyStarted(plugin);
		}
	}

	@Override
	public void notifyAllStarted() {
		allPluginsStarted = true;
		for (IPluginStateNotify notify : notifies) {
			notify.notifyAllStarted();
		}
	}
}
