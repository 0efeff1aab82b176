/*
 * Decides which host Activity class shows each plugin fragment and stores the choice in a map
 * keyed by the fragment's canonical class name, which getAssociatedAcitivity later reads back. The
 * Activity kind comes from an AssociatedActivity annotation or from an explicit ActivityType. Each
 * singleton fragment gets its own class from a numbered pool, loaded by name, while every other
 * kind shares one fixed class. Fragments without the annotation, and unlisted types, fall back to
 * ShardActivity.
 */
package com.mellario.plugin.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.plugin.api.IActivityAssigner;
import com.mellario.plugin.api.activity.ShardActivity;
import com.mellario.plugin.api.activity.SingleTaskShardActivity;
import com.mellario.plugin.api.activity.SingleTopShardActivity;
import com.mellario.plugin.api.activity.TransparentActivity;
import com.mellario.plugin.api.fragment.SingletonPluginFragment;
import com.mellario.plugin.api.fragment.annotation.ActivityType;
import com.mellario.plugin.api.fragment.annotation.AssociatedActivity;
import com.mellario.plugin.api.util.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityAssignerImpl implements IActivityAssigner {

	private final String TAG = ActivityAssignerImpl.class.getName();
	/**
	 * Index of the next unused numbered single-instance Activity. The deprecated fragment overload
	 * and the class-based singleton path draw from this same pool.
	 */
	private final AtomicInteger counter = new AtomicInteger(0);
	
	/**
	 * A later assignment for the same class name replaces the earlier one.
	 */
	private final Map<String, Class<?>> activityClzMap = new HashMap<String, Class<?>>();
	
	@Override
	@Deprecated
	public void assignAcitivity(SingletonPluginFragment fragment) {
		// Allows indices 0 through SINGLE_INSTANCE_ACTIVITY_NUM minus one. With a limit of 3,
		// counters 0, 1 and 2 pass, and at 3 the check 3 < 4 throws.
		if (Constants.SINGLE_INSTANCE_ACTIVITY_NUM < (counter.get()+1)) {
			throw new RuntimeException("超过了最大可分配的SingleInstanceActivity数量");
		}
		
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> actClazz = (Class<Activity>)getClass().getClassLoader().loadClass(Constants.SINGLE_INSTANCE_ACTIVITY_NAME+counter.get());
			fragment.setSingleInstanceActivity(actClazz);
			Log.i(TAG, "Fragment "+fragment.toString()+" 绑定至"+actClazz.getCanonicalName());
			
			// Incremented only after the class has loaded, so a failed lookup does not use up a
			// slot.
			counter.incrementAndGet();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "为Fragment分配 SingleInstanceActivity失败");
			throw new RuntimeException("为Fragment分配 SingleInstanceActivity失败."+e.getMessage());
		}
	}
	
	/**
	 * Same pool logic as the deprecated overload, but the loaded class goes into the map instead
	 * of onto a fragment instance. Assigning the same singleton fragment twice takes a second
	 * slot.
	 */
	private void assignSingletonAcitivity(Class<?> fragmentClz) {
		if (Constants.SINGLE_INSTANCE_ACTIVITY_NUM < (counter.get()+1)) {
			throw new RuntimeException("超过了最大可分配的SingleInstanceActivity数量");
		}
		
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> actClazz = (Class<Activity>)getClass().getClassLoader().loadClass(Constants.SINGLE_INSTANCE_ACTIVITY_NAME+counter.get());
			this.activityClzMap.put(fragmentClz.getCanonicalName(), actClazz);
			Log.i(TAG, "Fragment "+fragmentClz.getCanonicalName()+" 绑定至"+actClazz.getCanonicalName());
			
			counter.incrementAndGet();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "为Fragment分配 SingleInstanceActivity失败");
			throw new RuntimeException("为Fragment分配 SingleInstanceActivity失败."+e.getMessage());
		}
	}
	
	@Override
	public Class<?> getAssociatedAcitivity(String fragmentName) {
		// Rejects null and empty names; a name that was never assigned returns null.
		if (TextUtils.isEmpty(fragmentName)) {
			throw new IllegalArgumentException("fragmentName为空");
		}
		
		return this.activityClzMap.get(fragmentName);
	}

	@Override
	public void assignAcitivity(Class<?> fragmentClz) {
		if (fragmentClz == null) {
			throw new IllegalArgumentException("参数fragmentClz为空");
		}
		// The annotation is read from the class itself, so callers need not create the fragment.
		AssociatedActivity associatedActivity = fragmentClz.getAnnotation(AssociatedActivity.class);
		if (associatedActivity != null) {
			ActivityType type = associatedActivity.type();
			switch (type) {
			// 多实例型的Activity
			case PROTOTYPE:
				this.activityClzMap.put(fragmentClz.getCanonicalName(), ShardActivity.class);
				break;
				
			// 单实例型的Activity : 从SingleInstanceActivity中依次分配
			case SINGLETON:
				this.assignSingletonAcitivity(fragmentClz);
				break;
				
			// 透明主题型Activity
			case TRANSPARENT:
				this.activityClzMap.put(fragmentClz.getCanonicalName(), TransparentActivity.class);
				break;
				
			case SINGLETOP: 
				this.activityClzMap.put(fragmentClz.getCanonicalName(), SingleTopShardActivity.class);
				break;
				
			case SINGLETASK:
				this.activityClzMap.put(fragmentClz.getCanonicalName(), SingleTaskShardActivity.class);
				break;
				
			default:
				this.activityClzMap.put(fragmentClz.getCanonicalName(), ShardActivity.class);
				break;
			}
		} else {
			this.activityClzMap.put(fragmentClz.getCanonicalName(), ShardActivity.class);
		}
		
		// Logs from the map rather than a local, so it shows what a later lookup will return.
		Log.i(TAG, String.format("为%s 分配的activity为%s", fragmentClz.getCanonicalName(), this.activityClzMap.get(fragmentClz.getCanonicalName())));
	}

	/**
	 * Same mapping as the annotation-based overload, with the caller's type in place of the
	 * annotation.
	 */
	@Override
	public void assignAcitivity(ActivityType type, Class<?> fragmentClz) {
		if (type == null || fragmentClz == null) {
			throw new IllegalArgumentException("参数ActivityType或者fragmentClz为空");
		}
		
		switch (type) {
		// 多实例型的Activity
		case PROTOTYPE:
			this.activityClzMap.put(fragmentClz.getCanonicalName(), ShardActivity.class);
			break;
			
		// 单实例型的Activity : 从SingleInstanceActivity中依次分配
		case SINGLETON:
			this.assignSingletonAcitivity(fragmentClz);
			break;
			
		// 透明主题型Activity
		case TRANSPARENT:
			this.activityClzMap.put(fragmentClz.getCanonicalName(), TransparentActivity.class);
			break;
			
		case SINGLETOP: 
			this.activityClzMap.put(fragmentClz.getCanonicalName(), SingleTopShardActivity.class);
			break;
			
		case SINGLETASK:
			this.activityClzMap.put(fragmentClz.getCanonicalName(), SingleTaskShardActivity.class);
			break;
			
		default:
			this.activityClzMap.put(fragmentClz.getCanonicalName(), ShardActivity.class);
			break;
		}
		
		Log.i(TAG, String.format("为%s 关联的activity为%s", fragmentClz.getCanonicalName(), this.activityClzMap.get(fragmentClz.getCanonicalName())));
	}
	
}
