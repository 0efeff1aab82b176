/*
 * Keeps one process-wide stack of started activities, newest on top, plus a logo activity held
 * apart from the stack. ShardActivity pushes itself when created and removes itself on finish or
 * destroy. getActivityByFragment finds the host of a given fragment class, and finishAll empties
 * the stack top-down, finishing each activity, then finishes the logo activity.
 */
package com.mellario.plugin.api.activity;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 维持当前的Activity的栈
 */
public class ActivityStack {

	private static final String TAG = ActivityStack.class.getName();
	/**
	 * 单例 Activity堆栈
	 */
	private static ActivityStack stack;
	/**
	 * 存放已经启动的Activity堆栈实例
	 */
	private Stack<Activity> activites = new Stack<Activity>();
	/**
	 * 存放LogoActivity
	 */
	private Activity logoActivity;

	private ActivityStack() {
	}

	public Activity getLogoActivity() {
		return logoActivity;
	}

	public void setLogoActivity(Activity logoActivity) {
		this.logoActivity = logoActivity;
	}

	/**
	 * 按照fragmentName到activites找一遍
	 */
	public Activity getActivityByFragment(String fragmentName) {
		// Searches a snapshot from bottom to top, so when two hosts show the same fragment class
		// the oldest one is returned; only ShardActivity entries are matched, by the fragment's
		// canonical class name.
		List<Activity> tempList = new ArrayList<Activity>();
		tempList.addAll(activites);
		for (Activity activity : tempList) {
			if (activity instanceof ShardActivity) {
				if (((ShardActivity) activity).getFragment().getClass().getCanonicalName()
						.equals(fragmentName)) {
					return activity;
				}
			}
		}
		return null;
	}

	/**
	 * 取栈中顶端的不弹出
	 */
	public Activity peek() {
		return activites.isEmpty() ? null : activites.peek();
	}

	/**
	 * 单例
	 */
	public static ActivityStack getActivityStack() {
		// Created lazily on the first call; later calls return the same instance.
		if (stack == null) {
			stack = new ActivityStack();
		}
		return stack;
	}

	public void finishLogoActivity() {
		Log.i(TAG, "销毁LogoActivity");
		if (logoActivity != null) {
			logoActivity.finish();
			logoActivity = null;
		}
	}

	/**
	 * 结束Acivity
	 * 
	 * @param activity
	 *            Activity
	 */
	public void finish(Activity activity) {
		Log.i(TAG, "开始销毁Activity" + activity);
		if (activity != null) {
			activites.remove(activity);
			activity.finish();
		}
	}

	public void remove(Activity activity) {
		if (activity != null) {
			activites.remove(activity);
		}
	}

	/**
	 * 弹出栈中顶端的Activity
	 * 
	 * @return Activity
	 */
	public Activity pop() {
		return !activites.isEmpty() ? activites.pop() : null;
	}

	/**
	 * 取栈中最后一个Activity
	 * 
	 * @return Activity
	 */
	public Activity getLastActivity() {
		return !activites.isEmpty() ? activites.lastElement() : null;
	}

	/**
	 * 取栈中倒数第几个的Activity
	 * 
	 * @return Activity
	 */
	public Activity getLastActivityAt(int index) {
		// index counts from the top starting at 1: with three entries, index 1 gives element 2
		// (the top) and index 2 gives element 1, while index 0, a negative index, or 3 and above
		// give null.
		return index > 0 && index < activites.size() ? activites.elementAt(activites
				.size() - index) : null;
	}

	public void push(Activity activity) {
		if (activity != null && activites != null)
			activites.push(activity);
	}

	/**
	 * 结束栈中的全部Activity及LogoActivity
	 */
	public void finishAll() {
		Log.i(TAG, "开始销毁所有的Activity");
		// Each popped activity is handed to finish, which calls its finish method; the loop ends
		// once pop has drained the stack.
		for (; !activites.isEmpty();) {
			finish(pop());
		}
		// 销毁LogoActivity
		if (logoActivity != null) {
			Log.i(TAG, "销毁LogoActivity");
			logoActivity.finish();
			logoActivity = null;
		}
		Log.i(TAG, "销毁完毕，清除Activity栈");
		activites.clear();
	}

	/**
	 * 堆栈的大小
	 * 
	 * @return 堆栈的大小
	 */
	public int size() {
		return activites != null ? activites.size() : 0;
	}

	/**
	 * 返回现有的Activity堆栈中所有的acitivty
	 */
	public ArrayList<Activity> getActivityList() {
		return new ArrayList<Activity>(activites);
	}

}
