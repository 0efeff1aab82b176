/*
 * Keeps the plugin set description on disk under the app's files directory, in REPO_DIR, as a live
 * file plus a temporary file. saveRemotePluginDesctiprion validates remote description bytes by
 * parsing them, then writes them to the temporary file. updateLocalPluginInfo later renames that
 * temporary file over the live one, and getLocalPluginsInfo parses the live file back into a
 * PluginSetDescription. The save must therefore come before the update, and both report their
 * outcomes through PluginLogUtil.
 */
package com.mellario.plugin.impl;

import android.content.Context;
import android.util.Log;

import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IPluginLocalInfoHandler;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.api.util.PluginSetBuilder;
import com.mellario.plugin.log.PluginLog;
import com.mellario.plugin.log.PluginLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class PluginLocalInfoHandlerImpl implements IPluginLocalInfoHandler
{
	// tag
	private static final String TAG = PluginLocalInfoHandlerImpl.class
			.getName();

	/**
	 * Supplies the Android Context only to getLocalPluginsInfo; the other methods take it from
	 * FeatureRegistryHolder instead.
	 */
	private final IFeatureRegistry featureRegistry;

	public PluginLocalInfoHandlerImpl(IFeatureRegistry featureRegistry)
	{
		this.featureRegistry = featureRegistry;
	}

	/**
	 * Returns null when the file is missing (with a warning) and when it exists but is empty
	 * (silently); an unreadable or unparsable file throws RuntimeException instead of returning
	 * null.
	 */
	@Override
	public PluginSetDescription getLocalPluginsInfo()
	{
		Log.i(TAG, "准备获取插件本地描述文件");
		Context context = featureRegistry
				.queryFeature(Constants.CONTEXT);
		File dir = new File(context.getFilesDir(), Constants.REPO_DIR);
		File local = new File(dir, Constants.PLUGIN_DESCRIPTION_FILE);
		if (local.exists())
		{
			if (local.length() > 0)
			{
				try
				{
					FileInputStream fis = new FileInputStream(local);
					// The buffer is sized from available(), and only the byte count returned by
					// the single read is decoded as UTF-8.
					byte[] bytes = new byte[fis.available()];
					int l = fis.read(bytes);
					fis.close();
					String str = new String(bytes, 0, l, "UTF-8");

					JSONObject json = new JSONObject(str);
					return PluginSetBuilder
							.buildPluginSetDescription(json);
				}
				catch (Exception e)
				{
					throw new RuntimeException("本地" + local + "读取插件描述文件失败. "+e);
				}
			}
		}
		else
		{
			Log.w(TAG, "本地插件描述文件 " + local + "不存在。");
		}
		return null;
	}

	/**
	 * Creating an empty live file first gives the rename a target; whether the rename succeeds
	 * decides which log entry is recorded. It fails, for example, when no temporary file was
	 * written. Nothing is returned or thrown either way.
	 */
	@Override
	public void updateLocalPluginInfo()
	{
		Log.i(TAG, "开始更新本地插件描述文件");
		Context context = FeatureRegistryHolder.getFeatureRegisry().queryFeature(Constants.CONTEXT);
		File dir = new File(context.getFilesDir(), Constants.REPO_DIR);
		File local = new File(dir, Constants.PLUGIN_DESCRIPTION_FILE);
		File tmp = new File(dir, Constants.TEMP_DESCRIPTION_FILE);
		if (!local.exists())
		{
			Log.w(TAG, "本地描述文件不存在，将创建一个同名空文件");
			try
			{
				local.createNewFile();
			}
			catch (IOException e)
			{
				Log.e(TAG, "创建空本地描述文件失败, 异常信息为 "+e);
			}
		}
		if (tmp.renameTo(local))
		{
			PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.UPDDESFILESUCCEED));
			Log.i(TAG, "更新本地描述文件成功");
		}
		else
		{
			PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.PLUGINCONTAINERERROR).setDefinedExceptionMessage(PluginLog.UPDDESFILFAILED));
			Log.e(TAG, "更新本地描述文件失败");
		
		}
		
	}

	/**
	 * Returns null after logging and notifying that the log is ready when decoding, parsing or
	 * building fails. Because writeToLocalFile swallows its own write errors, a non-null result
	 * does not prove the temporary file exists. The raw bytes, not a re-serialized form, are what
	 * get stored.
	 */
	@Override
	public PluginSetDescription saveRemotePluginDesctiprion(
			byte[] pluginDescBytes)
	{
		PluginSetDescription pluginSetDescription=null;
		try
		{
			String pluginDesc = new String(pluginDescBytes, "utf-8");
			JSONObject json = new JSONObject(pluginDesc);
		    pluginSetDescription = PluginSetBuilder
					.buildPluginSetDescription(json);
			if (pluginSetDescription != null)
			{
				writeToLocalFile(pluginDescBytes);
				//添加日志
				PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.GETDESCFILESUCCEED).setAppPluginUpdateVersion(pluginSetDescription.getVersion()));
				PluginLogUtil.notifyLogReady();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "获取远程插件描述文件异常. Message为 "+e);
			PluginLogUtil.addLog(new PluginLog().setLogType(PluginLog.PLUGINCONTAINERERROR).setErrorMessage(e.getMessage()).setDefinedExceptionMessage(PluginLog.GETDESCFILEFAILED));
			PluginLogUtil.notifyLogReady();
			pluginSetDescription = null;
		}

		return pluginSetDescription;
	}

	private void writeToLocalFile(byte[] bytes)
	{
		Context context = FeatureRegistryHolder.getFeatureRegisry().queryFeature(Constants.CONTEXT);
		File dir = new File(context.getFilesDir(), Constants.REPO_DIR);
		File tmp = new File(dir, Constants.TEMP_DESCRIPTION_FILE);
		// Any earlier temporary file is removed first, and the directory is created if absent;
		// mkdir creates only REPO_DIR itself, so the files directory must already exist.
		tmp.delete();
		dir.mkdir();
		tmp = new File(dir, Constants.TEMP_DESCRIPTION_FILE);
		try
		{
			FileOutputStream fos = new FileOutputStream(tmp);
			fos.write(bytes);
			fos.close();
		}
		catch (Exception e)
		{
			// A failed write deletes the partial temporary file so a later update cannot promote
			// truncated content; the failure is not reported to the caller.
			tmp.delete();
		}
	}
}
