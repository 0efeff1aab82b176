/*
 * Screen with a tile that opens LogoActivity with the "Entry" extra set to the my-games entry. It
 * starts the plugins and loads the frame with the MYGAME_goto entry, as LogoActivity does:
 * startApp builds a listener, and onResume either loads directly or registers it. At most once per
 * 60000 ms, as recorded in default preferences, a background thread clears memory and waits for
 * onPause to signal the shared lock. The thread then pads to at least 2000 ms after clearing and
 * posts a result toast to the main thread. onPause signals and clears the lock, then finishes the
 * activity, so leaving the screen closes it.
 */
package com.mellario.appstore.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.mpgame.gksc.R;
import com.mellario.appstore.AppTools;
import com.mellario.appstore.ContaConstants;
import com.mellario.appstore.MpGameApplication;
import com.mellario.appstore.baseapi.application.IMainUIEntrance;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

import java.text.DecimalFormat;

public class MyGamesActivity extends FragmentActivity {
	public static final String STR_APP_ENTRY = "Entry";
	public static final String STR_APP_ENTRY_MYGAMES = "Entry_MyGames";

	private IMainUIEntrance mainUIEntrance;
	private IPluginStateNotify storePluginNotify;
	public static final String TAG = MyGamesActivity.class.getName();
	private static final DecimalFormat df = new DecimalFormat("0.0");
	/**
	 * Shared by the memory thread and onPause; volatile so the thread sees the null that onPause
	 * stores. It is null before onCreate sets it and after onPause.
	 */
	volatile Object lock=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getActivityStack().push(this);
		setContentView(R.layout.mygames);

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.myGamesScroll);
		// Inflated with a null root, so layout attributes on the item's root are not applied when
		// it is added to the container.
		RelativeLayout entry = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.local_grid_item, null);
		ImageView entryImg = (ImageView) entry.findViewById(R.id.app_icon);
		entryImg.setBackgroundResource(R.drawable.plugin_rect);
		entryImg.setImageResource(R.drawable.plugin_more);
		entryImg.setScaleType(ImageView.ScaleType.CENTER);
		linearLayout.addView(entry);
		entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			    	// 跳转到LogoActivity
					Intent intent = new Intent(MyGamesActivity.this,LogoActivity.class);
					// Opens LogoActivity with the "Entry" extra set to the my-games entry name;
					// this activity finishes in onPause as it leaves the screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(STR_APP_ENTRY, STR_APP_ENTRY_MYGAMES);
					startActivity(intent);
				
			}
		});
		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MyGamesActivity.this.finish();				
			}
			
		});

		// When confirmation is still pending, startApp is skipped and the progress bar is hidden,
		// so storePluginNotify stays null and onResume loads nothing.
		if (ContaConstants.isDisableGxb(this) || ContaConstants.isUserManualConfirm(this)) {
			startApp();
		} else {
			progressBar.setVisibility(View.GONE);
		}
		// Set before the memory thread starts, so the thread reads a non-null lock unless onPause
		// has already run.
		lock=new Object();
		//start mem clear
		SharedPreferences mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		long time = mDefaultPreferences.getLong(ContaConstants.MEMORY_CLEAR_TIME, 0);
		// With no stored time (0) the check passes. A last clear 30000 ms ago gives 30000 < 60000,
		// so no thread starts. The new time is committed before the thread runs.
		if (System.currentTimeMillis() - time >= 60000) {
			SharedPreferences.Editor editor = mDefaultPreferences.edit();
			editor.putLong(ContaConstants.MEMORY_CLEAR_TIME, System.currentTimeMillis());
			editor.commit();

			new Thread() {

				@Override
				public void run() {
					ActivityManager activityManger = (ActivityManager)MyGamesActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
					// Kept as the baseline that size1 is compared against in the toast.
					final double size0 = AppTools.clearMemory(activityManger);
					// Start of the 2000 ms minimum, measured from the end of the clear.
					long time = System.currentTimeMillis();
					// Blocks until onPause calls notify on the lock. onPause drops the lock while it
					// holds it, so once it has run the wait is skipped.
					final Object waitLock = lock;
					if (waitLock != null) {
						try {
							synchronized (waitLock) {
								if (lock != null) {
									waitLock.wait();
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Example: cleared at t and signalled by onPause at t+500 gives an interval of
					// 1500, which the thread sleeps. If the wait lasted 3000 ms, the interval is
					// -1000 and there is no sleep.
					long interval = 2000 + time - System.currentTimeMillis();
					if(interval >0) {
						try {
							Thread.sleep(interval);
						} catch (InterruptedException e) {
						}
					}
					final double size1 = AppTools.getAvailMemory(activityManger);
					// A Toast needs a thread with a Looper, so the result is posted to the main
					// looper. It uses the application context, which outlives this activity once
					// onPause has finished it.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							// A gain above 1 is shown as the amount cleared, otherwise the
							// available memory is shown. "0.0" keeps one decimal, so 12.36 prints
							// as "12.4".
							if (size1 - size0 > 1) {
								Toast.makeText(MyGamesActivity.this.getApplicationContext(), "为您清理"
										+ df.format(size1 - size0) + "M内存", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(MyGamesActivity.this.getApplicationContext(), "已清理，可用内存:"
										+ df.format(size1) + "M", Toast.LENGTH_LONG).show();
							}

						}
					});
				}

			}.start();
		}
	}

	/** 启动游戏框架 */
	private void startApp() {
		Log.d(TAG, "MyGames startApp");
		// 启动插件模块
		((MpGameApplication) getApplication()).ayncStartPlugins();
		// 监听插件模块启动异步消息，只到所有插件完成启动
		storePluginNotify = new IPluginStateNotify() {

			@Override
			public void notifyStarted(PluginDescription plugin) {

				Log.d(TAG, "notifyStarted");
			}

			@Override
			public void notifyAllStarted() {

				Log.d(TAG, "notifyAllStarted");
				// 插件完成启动，再去，加载框架
				mainUIEntrance = FeatureRegistryHolder
						.getFeatureRegisry().queryFeature(IMainUIEntrance.class);
              
				if(mainUIEntrance != null) {
					mainUIEntrance.loadFrame(ContaConstants.MYGAME_goto, null);
				} else {
					Log.w("LogoActivity","mainUIEntrance为空");
				}

			}
		};
	}

	private void startStorePluginNotify() {
		// Same two paths as in LogoActivity, except the listener is not removed when the plugins
		// are already started, and the entry is always MYGAME_goto with no data.
		if (storePluginNotify != null) {
			// 监听 插件模块启动异步消息
			PluginStateNotifySupport notifies = FeatureRegistryHolder
					.getFeatureRegisry().queryFeature(
							PluginStateNotifySupport.class);
			if (notifies != null) {
				if (notifies.isAllPluginsStarted()) {
					mainUIEntrance = FeatureRegistryHolder
							.getFeatureRegisry().queryFeature(
									IMainUIEntrance.class);
					mainUIEntrance.checkBeforeEntry();
					mainUIEntrance.loadFrame(ContaConstants.MYGAME_goto, null);
				} else {
					notifies.addPluginNotify(storePluginNotify);
				}

			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startStorePluginNotify();
	}

	@Override
	protected void onPause() {
		try {
			// When lock is already null, synchronized throws a NullPointerException that the empty
			// catch swallows, so the pause simply continues.
			synchronized (lock) {
				lock.notify();
				// The memory thread checks for null under the lock before waiting, so clearing it
				// here makes any later wait be skipped.
				lock = null;
			}
		} catch (Exception e) {
		}
		super.onPause();
		// Finishing on every pause keeps this screen out of the back stack, e.g. after the tile
		// has opened LogoActivity.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the push in onCreate.
		ActivityStack.getActivityStack().remove(this);
		// 删除notify
		PluginStateNotifySupport notifies = FeatureRegistryHolder
		.getFeatureRegisry().queryFeature(
				PluginStateNotifySupport.class);
		if (notifies != null) {
			notifies.removeNotify(storePluginNotify);
		}
	}
}
