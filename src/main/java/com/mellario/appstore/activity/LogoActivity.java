/*
 * Launch screen that starts the plugin modules, then passes the entry name and its byte data to
 * the main UI feature, which loads the frame. onCreate reads the entry from the intent, using
 * "Entry_Main" when it is empty. It then runs startApp at once, or only after a confirmation
 * dialog is clicked. startApp only builds the listener; startStorePluginNotify later loads the
 * frame directly when all plugins are started, or registers the listener so notifyAllStarted loads
 * it. When the source extra matches a fixed value, no plugins start: shortcuts are created and
 * everything closes after two seconds.
 */
package com.mellario.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.mpgame.gksc.R;
import com.mellario.appstore.AppTools;
import com.mellario.appstore.ContaConstants;
import com.mellario.appstore.MpGameApplication;
import com.mellario.appstore.baseapi.application.IMainUIEntrance;
import com.mellario.appstore.dialog.GxbDialog;
import com.mellario.dollslib.DollsReceiver;
import com.mellario.dollslib.DollsService;
import com.mellario.plugin.api.IPluginStateNotify;
import com.mellario.plugin.api.PluginStateNotifySupport;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.bean.PluginDescription;
import com.mellario.plugin.api.util.FeatureRegistryHolder;

import java.util.Timer;
import java.util.TimerTask;

public class LogoActivity extends FragmentActivity {

	private static final String TAG = LogoActivity.class.getSimpleName();

	private String mEntry = null;
	private byte[] mEntryData = null;

	private IMainUIEntrance mainUIEntrance;
	/**
	 * Set only by startApp; while it is null startStorePluginNotify does nothing, so a resume
	 * before startApp has run never loads the frame.
	 */
	private IPluginStateNotify storePluginNotify;
	private static boolean isLogoStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动开机自启动服务
		if (DollsReceiver.getEnabled()) {
			Intent bootIntent = new Intent(this, DollsService.class);
			this.startService(bootIntent);
		}
		ActivityStack.getActivityStack().setLogoActivity(this);
		setContentView(R.layout.start_main);
		mEntry = getIntent().getStringExtra(ContaConstants.STR_APP_ENTRY);

		if (TextUtils.isEmpty(mEntry)) {
			mEntry = "Entry_Main";
		}

		mEntryData = getIntent().getByteArrayExtra(ContaConstants.STR_APP_ENTRY_DATA);
		String source=this.getIntent().getStringExtra("source");
		// With this source value the plugins are never started: only the shortcuts are created,
		// and every activity is finished after 2000 ms.
		if("2_zhushou_".equals(source)){
			createShortCut();
			secretlyKill();
		}else{
			// The dialog is shown only when the feature is not disabled and the user has not
			// confirmed manually. The click handler must call startStorePluginNotify itself,
			// because onResume already ran while storePluginNotify was still null.
			if (!ContaConstants.isDisableGxb(this) && !ContaConstants.isUserManualConfirm(this)) {

				GxbDialog mGxbDialog = GxbDialog.newInstance(ContaConstants.QueryAskContent(this));
				mGxbDialog.setDialogListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startApp();
						startStorePluginNotify();
					}
				});
				mGxbDialog.show(this.getSupportFragmentManager(), "dialog_gxb");

	        } else {
				// No explicit startStorePluginNotify is needed here, since onResume follows
				// onCreate and either fires or registers the listener that startApp just built.
				startApp();
			}
			Log.e("hdt", "logo onCreate:" + getTaskId());
		}
	}

	/**
	 * 两秒后关闭所有界面并退出
	 */
	private void secretlyKill() {
		// The task runs on the Timer's background thread 2000 ms after scheduling; it finishes
		// every activity on the stack, then this one.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				ActivityStack.getActivityStack().finishAll();
				LogoActivity.this.finish();

			}
		}, 2000);
	}


	/**
	 * 启动游戏框架
	 * */
	private void startApp() {
		Log.d(TAG, "startApp");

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
				Log.e("hdt", "插件完成启动，再去，加载框架");

				// 插件完成启动，再去，加载框架
				mainUIEntrance = FeatureRegistryHolder
						.getFeatureRegisry().queryFeature(
								IMainUIEntrance.class);
				if (mainUIEntrance != null) {
					mainUIEntrance.loadFrame(mEntry, mEntryData);
				} else {
					Log.w(TAG, "mainUIEntrance为空");
				}

			}
		};
		// The normal start path also creates the shortcuts, each at most once.
		createShortCut();

	}

	private void createShortCut() {
		// Each shortcut is guarded by a meta-data flag that can disable it and by a preference
		// flag. The preference is committed before the shortcut is created, so once both exist,
		// both getBoolean checks return true and nothing is added again.
		SharedPreferences tShare = this.getSharedPreferences(ContaConstants.PARAM_CONFIG, Context.MODE_PRIVATE);
		if(!ContaConstants.getBooleanMetaDate(this, ContaConstants.DISABLE_MYGAME_SHUTCUT)){
			if(!tShare.getBoolean(ContaConstants.SHORTCUT_MYGAMES, false)){
				SharedPreferences.Editor tEdit=tShare.edit();
				tEdit.putBoolean(ContaConstants.SHORTCUT_MYGAMES, true);
				tEdit.commit();
				AppTools.createMyGamesShortcut(this, MyGamesActivity.class);
			}
		}

		if(!ContaConstants.getBooleanMetaDate(this, ContaConstants.DISABLE_LOGO_SHUTCUT)){
			if(!tShare.getBoolean(ContaConstants.SHORTCUT_ASK, false)){
				SharedPreferences.Editor tEdit=tShare.edit();
				tEdit.putBoolean(ContaConstants.SHORTCUT_ASK, true);
				tEdit.commit();
				AppTools.createShortcut(this, LogoActivity.class);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so once all plugins are started each further resume loads the
		// frame again.
		startStorePluginNotify();
		isLogoStart = true;
		Log.e("hdt","logo onResume");
	}

	private void startStorePluginNotify() {
		if (storePluginNotify != null) {
			// 监听 插件模块启动异步消息
			PluginStateNotifySupport notifies = FeatureRegistryHolder
					.getFeatureRegisry().queryFeature(
							PluginStateNotifySupport.class);
			if (notifies != null) {
				// Already started: the listener is removed in case an earlier resume registered
				// it, and the frame is loaded at once. Otherwise the listener is added so that
				// notifyAllStarted loads the frame later.
				if (notifies.isAllPluginsStarted()) {
					Log.e("hdt", "插件已经启动了，直接加载框架");
					notifies.removeNotify(storePluginNotify);

					mainUIEntrance = FeatureRegistryHolder
							.getFeatureRegisry().queryFeature(
									IMainUIEntrance.class);
					mainUIEntrance.checkBeforeEntry();
					mainUIEntrance.loadFrame(mEntry, mEntryData);

				} else {
					notifies.addPluginNotify(storePluginNotify);
				}

			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 删除notify
		PluginStateNotifySupport notifies = FeatureRegistryHolder
				.getFeatureRegisry().queryFeature(
						PluginStateNotifySupport.class);
		if (notifies != null) {
			notifies.removeNotify(storePluginNotify);
		}
	}

}
