/*
 * Tracks the lifecycle status of each plugin version, together with which version of each plugin
 * is current. Statuses live in a concurrent map keyed by id plus separator plus version, and a
 * second map records the current version per id. init fills both with NOTSTARTED entries,
 * setPluginStatus updates statuses afterwards, and getPluginStatus(id) resolves the current
 * version before looking up its status.
 */
package com.mellario.plugin.impl;

import android.util.Log;

import com.mellario.plugin.api.IPluginStatusManager;
import com.mellario.plugin.api.bean.ApiPluginDescription;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.bean.PluginSetDescription;
import com.mellario.plugin.api.util.Constants;
import com.mellario.plugin.api.util.PluginStatus;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PluginStatusManager implements IPluginStatusManager
{

	// tag
	private static final String TAG = PluginStatusManager.class.getName();

	//插件的状态表
	private final ConcurrentMap<String, PluginStatus> pluginStatusMap = new ConcurrentHashMap<String, PluginStatus>();
	//插件的版本表
	private final HashMap<String, Integer> pluginVersionMap = new HashMap<String, Integer>();


	/**
	 * Returns NOTDEFINED for an id that init never recorded or whose recorded version is 0;
	 * otherwise it returns the status of the current version, which is NULL if no status entry
	 * exists.
	 */
	@Override
	public PluginStatus getPluginStatus(String pluginId)
	{
		//拿到当前可以使用的插件版本
        Integer currentVersion =pluginVersionMap.get(pluginId);
		//判断版本是否正确
		if(currentVersion != null && currentVersion!=0){
			return getPluginStatus(pluginId,currentVersion);
		}else{
			return PluginStatus.NOTDEFINED;
		}
		
	}
	/**
	 * Writes only the status map, never the version map, so a status set for a version that init
	 * did not record stays invisible to getPluginStatus(pluginId). Negative versions are rejected;
	 * 0 is accepted.
	 */
	public void setPluginStatus(String pluginId, Integer version, PluginStatus status){
		//参数检查
		if (pluginId == null||version == null||version < 0||status == null) 
		{
			throw new IllegalArgumentException("参数pluginid或version或status不正确");			
		}
		//将状态值注入状态表
		Log.d(TAG,String.format("设置插件%s-%s对应的status为%s", pluginId,version,status));
		this.pluginStatusMap.put(getIdVersionString(pluginId, version), status);
	}
	
	/**
	 * Asking for a version below the current one throws; equal or higher versions are allowed.
	 * With current version 3, asking for 2 throws, asking for 3 returns its status, and asking for
	 * 4 returns NULL unless a status was set for 4.
	 */
	@Override
	public PluginStatus getPluginStatus(String pluginId, Integer version)
	{
		//参数检查
		if (pluginId == null||version == null||version < 0) 
		{
			throw new IllegalArgumentException("参数pluginid或者version不正确");
		}
		//当前可用的插件版本
		Integer currentVersion =pluginVersionMap.get(pluginId);
		//当前所需的版本小于当前可用的插件版本那么抛出异常
		if(currentVersion != null && version < currentVersion){
			throw new IllegalArgumentException(String.format("插件%s欲获取的版本%s小于当前版本%s，请检查!", pluginId,version,currentVersion));
		}
		//将状态取出
		PluginStatus status = PluginStatus.NULL;
		if (pluginStatusMap.get(getIdVersionString(pluginId, version))!=null) 
		{
			status =pluginStatusMap.get(getIdVersionString(pluginId, version));			
		}
		return status;
	}
	/**
	 * A null set only logs and keeps earlier entries. API plugins are recorded before ordinary
	 * ones, so when both lists contain the same id the ordinary plugin's version becomes current.
	 * Re-running init resets the listed versions to NOTSTARTED, including ones already STARTED.
	 */
	public void init(PluginSetDescription pluginset)
	{
		Log.w(TAG, "正在初始化插件状态信息表");
		if (pluginset == null) 
		{
			Log.w(TAG, "插件集为空");
		}
		else
		{
			// 加载api插件
			if ((pluginset.getApiPlugins() != null)&&(pluginset.getApiPlugins().length>0))
			{
				for (ApiPluginDescription plugin : pluginset.getApiPlugins()) 
				{
					this.pluginStatusMap.put(getIdVersionString(plugin.getPluginId(), plugin.getVersion()), PluginStatus.NOTSTARTED);
					this.pluginVersionMap.put(plugin.getPluginId(), plugin.getVersion());
				}
			}
			// 加载普通插件
			if ((pluginset.getPlugins() != null)&&(pluginset.getPlugins().length>0))
			{
				for (PluginDescription plugin : pluginset.getPlugins()) 
				{
					this.pluginStatusMap.put(getIdVersionString(plugin.getPluginId(), plugin.getVersion()), PluginStatus.NOTSTARTED);
					this.pluginVersionMap.put(plugin.getPluginId(), plugin.getVersion());
				}
			}
		}
	}
	/**
	 * Makes this plugin's version current even if another version was recorded before; the old
	 * version's status entry is kept.
	 */
	public void init(PluginDescription plugin)
	{
		if (plugin == null) 
		{
			Log.w(TAG, "无法初始化状态插件为空");
		}
		else
		{
			Log.i(TAG, String.format("初始化插件状态 %s",plugin.getPluginId()));
			this.pluginStatusMap.put(getIdVersionString(plugin.getPluginId(), plugin.getVersion()), PluginStatus.NOTSTARTED);
			this.pluginVersionMap.put(plugin.getPluginId(), plugin.getVersion());
		}
	}

	/**
	 * Id foo with version 2 gives foo, then the separator constant, then 2, so different versions
	 * of one plugin get distinct keys.
	 */
	private String getIdVersionString(String id,Integer version){
		
		return id+Constants.SPERATE+version;
	}


}
