/*
 * Checks a remote plugin set description against the locally recorded one and, when the remote set
 * version is newer or no local record exists, downloads each plugin whose id and version pair is
 * not already present locally. Both public check methods pass through the private comparison,
 * which hands the combined list to updatePlugin. That method starts one download task per plugin,
 * records it in the task map keyed by download id, and starts a polling thread. Download events
 * arrive on the main-thread handler, which marks map entries as downloaded or removes them and
 * sets the failure flag. The poller reads that same map and flag, then either abandons the update
 * or refreshes local info, statuses and listeners.
 */
package com.mellario.plugin.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mellario.android.download.DownloadEntity;
import com.mellario.android.download.DownloadImpl;
import com.mellario.android.download.IDownloadProvider;
import com.mellario.plugin.api.IPluginLocalInfoHandler;
import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.IPluginUpdateManager;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.biz.BizPluginUpdateListener;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginSetBuilder;
import com.mellario.plugin.api.util.PluginStatus;
import com.mellario.plugin.dynamic.DynamicPluginsLoader;
import com.mellario.plugin.log.PluginLog;
import com.mellario.plugin.log.PluginLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

/**
 * 实现了Plugin依赖的下载逻辑
 *
 */
public class PluginUpdateManagerImpl implements IPluginUpdateManager {
	private static final String TAG = PluginUpdateManagerImpl.class.getName();

	private final IPluginLocalInfoHandler pluinLocalInfoHandler;
	private final IDownloadProvider downloadProvider;
	/**
	 * Held as the concrete type because the constructor casts the interface argument.
	 */
	private final PluginStatusManager pluginStatusManager;
	/**
	 * Receives the list of plugins to download and is told when all of them have finished.
	 */
	private final DynamicPluginsLoader pluginDownloadListener;
	/**
	 * Stays null until setDescriptionFileUrl is called, and getRemotePluginDesctiprion then
	 * returns null without any network access.
	 */
	private String decriptionFileUrl;
	/**
	 * Local plugins and API plugins that have no matching id and version in a newer remote set,
	 * recomputed on each newer-version check.
	 */
	private PluginDescription[] oldPlugins;

	/**
	 * Keyed by download entity id; updatePlugin and the handler write it and the polling thread
	 * reads it, hence a concurrent map. Entries are removed only when a download fails.
	 */
	private final ConcurrentMap<String, DownloadPluginInfo> donwloadTaskMap = new ConcurrentHashMap<String, DownloadPluginInfo>();

	/** Set when a download of the current update fails; the poll then ends without applying it. */
	private volatile boolean downloadFailed;

	/**
	 * Bound to the main looper, so listener callbacks and map updates from download events run on
	 * the UI thread. Events whose id is not in the task map are ignored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			DownloadEntity entity = (DownloadEntity) msg.obj;
			BizPluginUpdateListener updateListener = getPluginUpdateNotify();
			DownloadPluginInfo d = donwloadTaskMap.get(entity.getId());
			if (d != null) {
				// 0: started, 1: running, 2: finished, 3: error
				switch (msg.what) {
				case 2:
					Log.i(TAG, String.format("插件下载成功。下载的信息为 %s", entity.toString()));
					// Marking the entry lets the poller count it as done; the put stores the same
					// object again under the same key.
					d.setDownloaded(true);
					donwloadTaskMap.put(entity.getId(), d);
					pluginStatusManager.setPluginStatus(d.getPluginId(),
							d.getVersion(), PluginStatus.DOWNLOADED);
					if (updateListener != null) {
						Log.i(TAG, "通知业务，插件开始下载");
						updateListener.onPluginDownloadSucceed(d.getPluginId(),
								d.getVersion());
					}
					break;
				case 0:
					Log.d(TAG, "插件开始下载");
					if (updateListener != null) {
						Log.i(TAG, "通知业务，插件开始下载");
						updateListener.onPluginDownloadStarted(d.getPluginId(),
								d.getVersion());
					}
					break;
				case 1:
					if (updateListener != null) {
						updateListener.onPluginDownloadProcess(d.getPluginId(),
								d.getVersion());
					}
					break;

				case 3:
					if (updateListener != null) {
						Log.i(TAG, "通知业务，插件下载失败");
						updateListener.onPluginDownloadFailed(d.getPluginId(),
								d.getVersion());
					}
					Log.e(TAG, String.format("插件下载失败。失败的信息为%s",
							entity.getException()));

					// getException() is dereferenced here, so a failure event is expected to carry
					// an exception.
					PluginLogUtil.addLog(new PluginLog().setLogType(
							PluginLog.PLUGINCONTAINERERROR).setErrorMessage(
							entity.getException().getMessage())
							.setDefinedExceptionMessage(
									PluginLog.DOWNLOADPLGFAILED));
					// Removing the entry lets the poller finish once the remaining downloads
					// succeed, and the flag then makes it abandon the update instead of applying
					// it.
					donwloadTaskMap.remove(entity.getId());
					downloadFailed = true;
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * The status manager and listener arguments are cast to PluginStatusManager and
	 * DynamicPluginsLoader, so any other implementation fails here with ClassCastException.
	 */
	public PluginUpdateManagerImpl(
			IPluginLocalInfoHandler pluinLocalInfoHandler,
			IDownloadProvider downloadProvider,
			IPluginStatusManager pluginStatusManager,
			PluginDownloadListener pluginDownloadListener) {
		this.pluinLocalInfoHandler = pluinLocalInfoHandler;
		this.downloadProvider = downloadProvider;
		this.pluginStatusManager = (PluginStatusManager) pluginStatusManager;
		this.pluginDownloadListener = (DynamicPluginsLoader) pluginDownloadListener;
	}

	/**
	 * Uses a remote description supplied by the caller instead of fetching one. It starts
	 * downloads when the list is non-empty and returns it, or returns null when the remote set is
	 * null or not newer.
	 */
	@Override
	public PluginDescription[] checkAndGetUpdatePlugins(
			PluginSetDescription remotePlugins) {
		Log.i(TAG, "开始检查插件版本。");
		PluginSetDescription localPlugins = pluinLocalInfoHandler
				.getLocalPluginsInfo();
		PluginDescription[] updatePlugins = this.checkAndGetUpdatePlugins(
				remotePlugins, localPlugins);
		if (updatePlugins != null && updatePlugins.length > 0) {
			updatePlugin(updatePlugins);
		}
		return updatePlugins;
	}

	/**
	 * Same check as above, but the description is fetched from decriptionFileUrl on the calling
	 * thread, which blocks on network I/O.
	 */
	@Override
	public void checkAndUpdatePluginVersion() {
		Log.i(TAG, "开始检查插件版本。");
		PluginSetDescription localPlugins = pluinLocalInfoHandler
				.getLocalPluginsInfo();
		PluginSetDescription remotePlugins = getRemotePluginDesctiprion();
		PluginDescription[] updatePlugins = this.checkAndGetUpdatePlugins(
				remotePlugins, localPlugins);
		if (updatePlugins != null && updatePlugins.length > 0) {
			updatePlugin(updatePlugins);
		}
	}

	/**
	 * Returns null when there is nothing to do and otherwise an array, possibly empty, built by
	 * combineUpdatePlugins. Only a strictly greater set version triggers a comparison: with local
	 * 3 and remote 3 nothing is downloaded, even if the plugin lists differ.
	 */
	private PluginDescription[] checkAndGetUpdatePlugins(
			PluginSetDescription remotePlugins,
			PluginSetDescription localPlugins) {
		if (remotePlugins != null) {
			if (localPlugins != null) {
				if (remotePlugins.getVersion() > localPlugins.getVersion()) {
					Log.i(TAG, "发现新的插件版本。");
					// Stored in a static field that logging reads.
					PluginLog.APPPLUGINUPDATEVERSION = remotePlugins
							.getVersion();
					PluginDescription[] newPlugins = this.comparePlugin(
							remotePlugins.getPlugins(),
							localPlugins.getPlugins());
					PluginDescription[] newApiPlugins = this.comparePlugin(
							remotePlugins.getApiPlugins(),
							localPlugins.getApiPlugins());
					// Reversing the arguments gives the local entries that no longer appear with
					// the same id and version in the remote set.
					PluginDescription[] noUsedOldPlugins = this.comparePlugin(
							localPlugins.getPlugins(),
							remotePlugins.getPlugins());
					PluginDescription[] noUsedApiPlugins = this.comparePlugin(
							localPlugins.getApiPlugins(),
							remotePlugins.getApiPlugins());
					ArrayList<PluginDescription> oldPluginslist = new ArrayList<PluginDescription>(
							Arrays.asList(noUsedOldPlugins));
					oldPluginslist.addAll(Arrays.asList(noUsedApiPlugins));
					oldPlugins = new PluginDescription[oldPluginslist.size()];
					oldPluginslist.toArray(oldPlugins);
					return this.combineUpdatePlugins(newPlugins, newApiPlugins);
				} else {
					Log.i(TAG, "当前插件版本为最新。");
					return null;
				}
			} else {
				// With no local record, every remote plugin and API plugin is returned, because
				// comparePlugin treats a null local array as empty.
				PluginDescription[] newPlugins = this.comparePlugin(
						remotePlugins.getPlugins(), null);
				PluginDescription[] newApiPlugins = this.comparePlugin(
						remotePlugins.getApiPlugins(), null);
				return this.combineUpdatePlugins(newPlugins, newApiPlugins);
			}
		} else {
			Log.e(TAG, "获取远程插件描述失败，停止检查插件更新");
			return null;
		}
	}

	/**
	 * Concatenates plugins, then API plugins, and hands the same list to the loader before
	 * converting it. comparePlugin never returns null, so Arrays.asList always receives an array.
	 */
	private PluginDescription[] combineUpdatePlugins(
			PluginDescription[] newPlugins, PluginDescription[] newApiPlugins) {
		ArrayList<PluginDescription> list = new ArrayList<PluginDescription>(
				Arrays.asList(newPlugins));
		list.addAll(Arrays.asList(newApiPlugins));
		pluginDownloadListener.setDynamicPluginList(list);
		PluginDescription[] allnewPlugins = new PluginDescription[list.size()];
		list.toArray(allnewPlugins);
		Log.i(TAG,
				String.format("当前的插件版本中有%s个更新", allnewPlugins.length));
		return allnewPlugins;
	}

	/**
	 * Returns the entries of the first array that have no exact id and version match in the
	 * second, and never returns null. For example, first [a v2, b v1] and second [a v1, b v1]
	 * gives [a v2], because a differs in version.
	 */
	private PluginDescription[] comparePlugin(PluginDescription[] remotePlugins,
			PluginDescription[] localPlugins) {
		Log.i(TAG, "开始比较插件版本");
		List<PluginDescription> newPlugins = new ArrayList<PluginDescription>();
		if (remotePlugins == null || remotePlugins.length == 0) {
			Log.d(TAG, "作比较的远程插件为空");
		} else {
			if (localPlugins == null || localPlugins.length == 0) {
				Log.d(TAG, "作比较的本地插件为空");
				for (PluginDescription remotePlugin : remotePlugins) {
					newPlugins.add(remotePlugin);
				}
			} else {
				for (PluginDescription remotePlugin : remotePlugins) {
					boolean hasplugin = false;
					for (PluginDescription localPlugin : localPlugins) {
						if (localPlugin.getPluginId().equals(
								remotePlugin.getPluginId())
								&& localPlugin.getVersion() == remotePlugin
										.getVersion()) {
							hasplugin = true;
							break;
						}
					}
					if (!hasplugin) {
						newPlugins.add(remotePlugin);
					}
				}
			}
		}
		PluginDescription[] rets = new PluginDescription[newPlugins.size()];
		newPlugins.toArray(rets);
		return rets;
	}

	/**
	 * Registers the handler before any task starts so progress messages are routed here; it is
	 * unregistered only when the poller ends.
	 */
	private void updatePlugin(PluginDescription[] plugins) {
		DownloadImpl.regeditDownloadHandler(handler);
		BizPluginUpdateListener updateListener = getPluginUpdateNotify();
		if (updateListener != null) {
			Log.i(TAG, "通知业务，开始插件更新");
			updateListener.onPluginUpdateStarted();
		}
		for (PluginDescription p : plugins) {
			Log.i(TAG,
					String.format("开始下载最新插件%s,版本号为%s",
							p.getPluginId(), p.getVersion()));
			// Each plugin gets its own entity, whose id keys the task map.
			DownloadEntity entity = new DownloadEntity<String>(p.getUrl());
			// The same file that PluginFacadeLoader loads the plugin from.
			File apk = PluginFacadeLoader.getPluginApk(p);
			// The download is written straight into that file's directory under that file's name.
			String downloadPath = apk.getParent();
			String fileName = apk.getName();
			Log.i(TAG,
					String.format("下载路径为：%s,下载的文件名为%s", downloadPath,
							fileName));
			entity.setCustomLocation(downloadPath);
			entity.setCustomName(fileName);
			entity.isSingleThreadDownload = true;
			downloadProvider.startTask(entity);

			DownloadPluginInfo downloadPluginInfo = new DownloadPluginInfo(
					p.getPluginId(), p.getVersion());
			// The entry is added after startTask, under the id the entity reports.
			donwloadTaskMap.put(entity.getId(), downloadPluginInfo);
		}
		// Reset for this batch just before polling begins.
		downloadFailed = false;
		// Poll once a second until every queued download is marked as done or has failed
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "开始检查插件是否下载完成");
				boolean succeed = true;
				while (true) {
					// Each pass starts optimistic and stops at the first entry not yet downloaded;
					// an empty map counts as complete.
					succeed = true;
					for (Map.Entry<String, DownloadPluginInfo> entry : donwloadTaskMap
							.entrySet()) {
						if(!entry.getValue().isDownloaded()){
							succeed = false;
							break;
						}
					}
					// Failed entries were removed from the map, so the map can look complete after
					// a failure; this check keeps such an update from being applied.
					if (succeed && downloadFailed) {
						Log.e(TAG, "有插件下载失败，放弃本次更新");
						DownloadImpl.unregeditDownloadHandler(handler);
						return;
					}
					if (succeed) {
						Log.i(TAG, "所有插件下载完成");
						PluginLog log = new PluginLog().setLogType(PluginLog.DOWNLOADPLGSUCCEED);
						PluginLogUtil.addLog(log);
						// Order: refresh the local plugin record, mark every mapped plugin
						// READYSTARTED, tell the loader, flush logs, then notify the business
						// listener.
						pluinLocalInfoHandler.updateLocalPluginInfo();
						updateNewPluginStatus();
						pluginDownloadListener.onDownloadSucceed();
						PluginLogUtil.notifyLogReady();
						notifyPluginUpdated();
						Log.i(TAG, "插件更新检查完毕！");
						DownloadImpl.unregeditDownloadHandler(handler);
						return;
					}else{
						// An interrupt is swallowed and polling continues; the thread ends only
						// through one of the two returns.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					
				}
			}
		});
		thread.start();
	}

	/**
	 * Returns null when the URL is unset, when the request or JSON parsing throws, or when the
	 * builder returns null. Failures are logged and flushed rather than thrown.
	 */
	private PluginSetDescription getRemotePluginDesctiprion() {
		PluginSetDescription pluginsSet = null;
		try {
			if (decriptionFileUrl != null) {
				URL url = new URL(decriptionFileUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(15 * 1000);

				InputStream ins = conn.getInputStream();
				// Reads the whole body in 4096-byte chunks into a buffer that starts at 32768
				// bytes and grows as needed.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(32768);
				byte[] buf = new byte[4096];
				while (true) {
					int l = ins.read(buf, 0, buf.length);
					if (l == -1)
						break;
					bos.write(buf, 0, l);
				}
				bos.close();
				ins.close();
				conn.disconnect();

				byte[] bytes = bos.toByteArray();
				// The raw bytes are kept so that the exact response can be saved locally after
				// parsing.
				String str = new String(bytes, "UTF-8");
				JSONObject json = new JSONObject(str);
				pluginsSet = PluginSetBuilder
						.buildPluginSetDescription(json);
				if (pluginsSet != null) {
					PluginLogUtil.addLog(new PluginLog().setLogType(
							PluginLog.GETDESCFILESUCCEED)
							.setAppPluginUpdateVersion(pluginsSet.getVersion()));
					PluginLogUtil.notifyLogReady();
					//保存文件到本地
					writeToLocalFile(bytes);
				}
			} else {
				Log.e(TAG, "请注意,插件描述文件的url为空");
			}

		} catch (Exception ex) {
			Log.e(TAG, "获取远程插件描述文件异常. Message为 " + ex);
			PluginLogUtil.addLog(new PluginLog().setLogType(
					PluginLog.PLUGINCONTAINERERROR).setErrorMessage(
					ex.getMessage()).setDefinedExceptionMessage(
					PluginLog.GETDESCFILEFAILED));
			PluginLogUtil.notifyLogReady();
		}

		return pluginsSet;
	}

	/**
	 * Saves the raw description bytes as the temp description file in the repo directory under the
	 * app's files dir. The old file is deleted first, mkdir creates only the last directory level,
	 * and any write failure removes the partial file without reporting it.
	 */
	private void  writeToLocalFile(byte[] bytes){
		// The Android context comes from the feature registry, so it must be registered before a
		// description is saved.
		Context context = FeatureRegistryHolder
				.getFeatureRegisry().queryFeature(Constants.CONTEXT);
		File repoDir = new File(context.getFilesDir(), Constants.REPO_DIR);
		// 删除临时文件
		new File(repoDir, Constants.TEMP_DESCRIPTION_FILE).delete();
		repoDir.mkdir();
		File tempFile = new File(repoDir, Constants.TEMP_DESCRIPTION_FILE);
		try {
			FileOutputStream fos=new FileOutputStream(tempFile);
			try {
				fos.write(bytes);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			tempFile.delete();
		}
	}
	
	@Override
	public void setDescriptionFileUrl(String descriptionFileUrl) {
		this.decriptionFileUrl = descriptionFileUrl;
	}

	/**
	 * Sets READYSTARTED for every entry currently in the task map, which are read after the poller
	 * has seen all of them as downloaded.
	 */
	private void updateNewPluginStatus() {
		for (Map.Entry<String, DownloadPluginInfo> entry : donwloadTaskMap
				.entrySet()) {
			pluginStatusManager.setPluginStatus(entry.getValue().getPluginId(),
					entry.getValue().getVersion(), PluginStatus.READYSTARTED);
			Log.i(TAG, String.format("设置插件%s-%s的Status为%s",
					entry.getValue().getPluginId(), entry.getValue()
							.getVersion(), PluginStatus.READYSTARTED));
		}
	}

	private void notifyPluginUpdated() {
		BizPluginUpdateListener pluginUpdateNotify = FeatureRegistryHolder
				.getFeatureRegisry().queryFeature(BizPluginUpdateListener.class);
		if (pluginUpdateNotify != null) {
			Log.i(TAG, "插件更新成功，通知业务");
			pluginUpdateNotify.onPluginUpdateSucceed();
		}
	}

	/**
	 * Looks the listener up again on each call instead of caching it, so a listener registered
	 * later is still reached.
	 */
	private BizPluginUpdateListener getPluginUpdateNotify() {
		return FeatureRegistryHolder
				.getFeatureRegisry().queryFeature(BizPluginUpdateListener.class);
	}

	/**
	 * Tracks one queued download. isDownloaded starts false and the handler only ever sets it to
	 * true, so unboxing it in the poller never meets null.
	 */
	private class DownloadPluginInfo {
		private final String pluginId;
		private final Integer version;
		private Boolean isDownloaded;

		public DownloadPluginInfo(String pluginId, Integer version) {
			this.pluginId = pluginId;
			this.version = version;
			isDownloaded = false;
		}

		public Boolean isDownloaded() {
			return isDownloaded;
		}

		public void setDownloaded(Boolean isDownloaded) {
			this.isDownloaded = isDownloaded;
		}

		public String getPluginId() {
			return pluginId;
		}

		public Integer getVersion() {
			return version;
		}

	}

}
