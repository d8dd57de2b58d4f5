/*
 * Bridges a host Android activity and a native game engine through one shared instance. It
 * forwards lifecycle, key, text, sensor, battery and connectivity events to native calls, and
 * turns native commands into video playback, shares, dialogs and exit. Startup runs in stages:
 * onCreate prepares the shared base, and once that reports ready it binds the background service
 * and asks for storage write, then read permission. Only after read is granted does continueCreate
 * build the views, fill the native cache and start a worker thread that copies assets and builds
 * and loads the shared library. That thread then waits on isEnableShowGameView before revealing
 * the game view on the UI thread.
 */
package com.norlavex.manager.components;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norlavex.agm.R;
import com.norlavex.lib.DemoGLSurfaceView;
import com.norlavex.lib.DemoGLSurfaceViewUpFour;
import com.norlavex.manager.activities.AGMVideoPlayActivity;
import com.norlavex.manager.background.AGMGameService;
import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.bean.AGMMedia;
import com.norlavex.manager.bean.AGMPropUser;
import com.norlavex.manager.interfaces.AGMInteractionListener;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.anim.view.AnimView;
import com.norlavex.support.anim.view.EnergySplashView;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.interfaces.OnPermissionCallback;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.DeviceUtil;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.InputUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.utils.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Holds all activity-scoped state in one object whose fields are written from the UI thread, from
 * EglsBase and permission callbacks, and from the resource worker threads.
 */
@SuppressLint("InlinedApi")
public class AGMHelper
{

	/**
	 * Only getInstance assigns this, and nothing here clears it, so field values carry over to any
	 * later activity that reuses the instance.
	 */
	private static AGMHelper instance = null;

	private AGMHelper()
	{
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized AGMHelper getInstance()
	{
		if (instance == null) {
			instance = new AGMHelper();
		}
		return instance;
	}

	private AudioManager mAudioManager;

	/**
	 * Receives the commands that onCommand parses; set on each onCreate call.
	 */
	private AGMNativeHandler mAgmNativeHandler = null;

	/**
	 * Assigned only inside onInitOK from the activity passed to onCreate; exitGame and the init-OK
	 * callback both go through it.
	 */
	private AGMInteractionListener mAgmInteractionListener = null;

	/**
	 * Created in initGameView and kept hidden until showGameView makes it visible.
	 */
	private DemoGLSurfaceView gameView;

	/**
	 * Feeds raw sensor degrees to setOrientation; enabled in continueCreate and disabled in
	 * onDestroy.
	 */
	private android.view.OrientationEventListener mOrientationEventListener = null;

	private OnAGMHelperListener mOnAGMHelperListener = null;

	/**
	 * Registered at most once in continueCreate and unregistered and nulled in onDestroy.
	 */
	private AGMHelperReceiver mAgmHelperReceiver = null;

	private AGMContentObserver mAgmContentObserver = null;

	private PowerManager.WakeLock mWakeLock = null;

	private OnAudioFocusChangeListener mOnAudioFocusChangeListener = null;

	/**
	 * Splash with a progress bar, attached only when assets must be released; its finish callback
	 * opens the isEnableShowGameView gate.
	 */
	private EnergySplashView mEnergySplashView = null;

	private FrameLayout gameLayout = null;

	/**
	 * Set as the last step of continueCreate; onResume resumes the view and the native side only
	 * after this is true.
	 */
	private boolean isOnCreated = false;

	/**
	 * Makes the "joypad" flag go to native only on the first gamepad key-down.
	 */
	private boolean isSetJoyPad = false;

	/**
	 * Polled every 16 ms by the reveal thread; set at once when no release is needed, otherwise
	 * when the splash animation finishes.
	 */
	private boolean isEnableShowGameView = false;

	/**
	 * Non-null once onInitOK has bound the service, which is how onDestroy decides whether to
	 * unbind.
	 */
	private Intent agmServiceIntent = null;

	/**
	 * True only between onServiceConnected and a disconnect or onDestroy; startNotificationService
	 * sends nothing while it is false.
	 */
	private boolean isBoundMessenger = false;

	private Messenger agmServiceMessenger = null;

	/**
	 * Set as replyTo on outgoing requests so service replies reach AGMHelperHandler.
	 */
	private Messenger agmClientMessenger = null;

	private ServiceConnection mServiceConnection = null;

	/**
	 * Tracked from shift key down and up so dispatchKeyEvent can choose upper or lower case
	 * characters.
	 */
	private boolean isPressShift = false;

	/**
	 * Text typed so far: it grows by committed characters and by characters from key-ups, and
	 * shrinks by one per delete key-up.
	 */
	private String typeContent = "";

	/**
	 * Progress counters for the asset copy; with 4 files, after the third copy
	 * currentSaveFileIndex is 3 and currentProgress is (int)(3 / 4f * 100) = 75.
	 */
	private int resFileCount = 0;

	private int currentSaveFileIndex = 0;

	private int currentProgress = 0;

	/**
	 * Set when the release step throws; it keeps the game view and monitor from being shown.
	 */
	private boolean isNoResources = false;

	/**
	 * An activity that is not the task root yet was started by a launcher MAIN intent is finished
	 * at once, and nothing else is set up.
	 */
	public void onCreate(final Activity activity, AGMNativeHandler handler, OnAGMHelperListener listener)
	{
		// 如果该Activity不是应用程序的根Activity，但使用的MAIN动作启动，则直接结束
		if (activity != null && !activity.isTaskRoot()) {
			Intent mainIntent = activity.getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				activity.finish();
				return;
			}
		}
		AGMTester.printDebug("AGMHelper -> onCreate()");
		// EglsBase.prepare runs before any other step because the later calls here use
		// EglsBase.gameActivity.
		EglsBase.prepare(activity);
		mAgmNativeHandler = handler;
		mOnAGMHelperListener = listener;
		if (activity == null) {
			exitGame();
		}
		if (handler == null) {
			exitGame();
		}
		if (!(activity instanceof AGMInteractionListener)) {
			exitGame();
		}
		this.mAudioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		mOnAudioFocusChangeListener = new OnAudioFocusChangeListener()
		{

			@Override
			public void onAudioFocusChange(int focusChange)
			{
			}
		};
		// The rest of the setup waits for onInitOK, so the service binding and the permission
		// chain start only after the shared base is ready.
		EglsBase.init(1, new OnEglsBaseListener()
		{

			@Override
			public void onInitOK()
			{
				AGMTester.printDebug("OnEglsBaseListener -> onInitOK()");
				mAgmInteractionListener = (AGMInteractionListener) activity;
				// The connection keeps agmServiceMessenger and isBoundMessenger in step, and
				// startNotificationService reads both.
				mServiceConnection = new ServiceConnection()
				{

					@Override
					public void onServiceDisconnected(ComponentName name)
					{
						agmServiceMessenger = null;
						isBoundMessenger = false;
					}

					@Override
					public void onServiceConnected(ComponentName name, IBinder service)
					{
						agmServiceMessenger = new Messenger(service);
						isBoundMessenger = true;
					}
				};
				agmServiceIntent = new Intent(activity, AGMGameService.class);
				agmClientMessenger = new Messenger(new AGMHelperHandler());
				// BIND_AUTO_CREATE starts the service if it is not already running, for as long as
				// the binding lasts.
				EglsBase.gameActivity.bindService(agmServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
				// While the necessary flag is set, refusing a permission opens the app settings
				// and exits; onActive clears it once read access is granted.
				PermissionUtil.setNecessary(true);
				// Starts the permission chain with write access; mOnPermissionCallback then asks
				// for read access and finally calls continueCreate.
				PermissionUtil.request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, true, false, mOnPermissionCallback);
			}

		});
	}

	public void onResume()
	{
		AGMTester.printDebug("AGMHelper -> onResume");
		// Immersive mode and full screen are applied again on every resume because the system can
		// drop them while the activity is in the background.
		if (EglsBase.gameActivity != null) {
			AGMSystem.setImmrsiveSticky(EglsBase.gameActivity);
		}
		if (gameView != null) {
			gameView.setFullScreen();
		}
		if (mAgmContentObserver != null) {
			mAgmContentObserver.onResume();
		}
	    if(isOnCreated){
			gameView.onResume();
	        AGMNativeHelper.nativeResume();
	    }
	}

	public void onPause()
	{
		AGMTester.printDebug("AGMHelper -> onPause");
		// Releases the wake lock only while it is held, so a second release is never attempted.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		AGMNativeHelper.nativePause();
	}

	public void onStop()
	{
		AGMTester.printDebug("AGMHelper -> onStop,AGMBase.isUseNativeStop==" + AGMBase.isUseNativeStop);
		if (mAgmContentObserver != null) {
			mAgmContentObserver.onStop();
		}
		// Stopping the native side is optional and depends on AGMBase.isUseNativeStop, while
		// pausing in onPause always happens.
		if (AGMBase.isUseNativeStop) {
			AGMNativeHelper.nativeStop();
		}
	}

	public void onDestroy()
	{
		AGMTester.printDebug("AGMHelper -> onDestroy");
		if (mAgmHelperReceiver != null) {
			EglsBase.gameActivity.unregisterReceiver(mAgmHelperReceiver);
			mAgmHelperReceiver = null;
		}
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
		if (mAgmContentObserver != null) {
			EglsBase.gameActivity.getContentResolver().unregisterContentObserver(mAgmContentObserver);
		}
		if (gameView != null) {
			gameView.finishRender();
		}
		// Unbinds only when onInitOK ran and created the intent; afterwards the messenger state is
		// cleared so no later request is sent to a dead binder.
		if (agmServiceIntent != null) {
			EglsBase.gameActivity.unbindService(mServiceConnection);
		}
		isBoundMessenger = false;
		agmServiceMessenger = null;
	}

	public void onNewIntent()
	{
		AGMTester.printDebug("AGMHelper -> onNewIntent");
		// Reads the activity's current intent, so the new intent has to be stored on the activity
		// before this call to be seen; the URI query names the script and the fragment is its
		// argument, so "?Foo#bar" runs Foo with "bar".
		Uri uri = EglsBase.gameActivity.getIntent().getData();
		if (uri != null) {
			String scriptName = uri.getQuery();
			String scriptArg = uri.getFragment();
			runScripts(scriptName, scriptArg);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		AGMTester.printDebug("AGMHelper -> onActivityResult");
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
	{
		// Only permission results started through PermissionUtil by this module are forwarded;
		// other results are ignored here.
		if (PermissionUtil.isAGMRequest()) {
			AGMTester.printDebug("AGMHelper -> onRequestPermissionsResult");
			PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A true result means the key was consumed; false lets the activity handle it.
		boolean result = true;
		AGMTester.printDebug("AGMHelper -> onKeyDown : keyCode = " + keyCode);
		// Gamepad events are always consumed, even when they are not buttons and nothing is
		// forwarded to native.
		if (AGMInputKeyControl.isGamePadDevice(keyCode, event)) {
			if (!isSetJoyPad) {
				AGMNativeHelper.nativeSetString("joypad", "true");
				isSetJoyPad = true;
			}
			if (KeyEvent.isGamepadButton(keyCode)) {
				AGMNativeHelper.nativeKeyDown(keyCode);
			}
		} else {
			// Only the first back press counts, since repeats have a count above zero and fall
			// through to false.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// 此处可以根据需求来判断触发时机
				// 是在ACTION_DOWN的时候还是在ACTION_UP的时候
				if (AGMFloateMedia.getInstance().isVisibility()) {
					if (!FormatUtil.isEmpty(AGMBase.videoCallbackScript)) {
						getInstance().runScripts(AGMBase.videoCallbackScript, "0");
					} else {
						AGMFloateMedia.getInstance().close(EglsBase.gameActivity);
					}
				} else {
					AGMNativeHelper.nativeKeyDown(keyCode);
					// With no player visible, back goes to native and the "System_back_sdk" script
					// also runs.
					getInstance().runScripts("System_back_sdk", "");
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = true;
		AGMTester.printDebug("AGMHelper -> onKeyUp : keyCode = " + keyCode);
		if (AGMInputKeyControl.isGamePadDevice(keyCode, event)) {
			if (KeyEvent.isGamepadButton(keyCode)) {
				AGMNativeHelper.nativeKeyUp(keyCode);
			}
		} else {
			// Mirrors onKeyDown: for non-gamepad keys only the first back key-up is forwarded, and
			// every other key returns false.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// 此处可以根据需求来判断触发时机
				// 是在ACTION_DOWN的时候还是在ACTION_UP的时候
				AGMNativeHelper.nativeKeyUp(keyCode);
			} else {
				result = false;
			}
		}
		return result;
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():action = " + event.getAction());
		AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():keyCode = " + event.getKeyCode());
		int keyCode = event.getKeyCode();
		String tempContent;
		// An ACTION_MULTIPLE event that carries characters, such as committed input method text
		// "abc", is appended whole; one without characters falls through to false.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			tempContent = event.getCharacters();
			AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():tempContent = " + tempContent);
			if (tempContent != null) {
				typeContent += tempContent;
				if (typeContent != null && mOnAGMHelperListener != null) {
					mOnAGMHelperListener.onTypeContentChanged(typeContent);
				}
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Shift down only records state and is consumed so that it produces no text.
			if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
				isPressShift = true;
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_UP
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				return false;
			} else if (keyCode == KeyEvent.KEYCODE_DEL) {
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
				isPressShift = false;
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_UP
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				return false;
			} else if (keyCode == KeyEvent.KEYCODE_DEL) {
				// Deleting from empty text changes nothing; from "abc" it leaves "ab" and the
				// listener gets "ab".
				if (typeContent.length() > 0) {
					typeContent = typeContent.substring(0, typeContent.length() - 1);
					AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():typeContent = " + typeContent);
					if (typeContent != null && mOnAGMHelperListener != null) {
						mOnAGMHelperListener.onTypeContentChanged(typeContent);
						return true;
					}
				}
				return true;
			} else {
				// Other key-ups are turned into text using the shift state; a key with no text
				// returns false.
				tempContent = InputUtil.getKeyCodeString(event, isPressShift);
				if (tempContent != null) {
					typeContent += tempContent;
					if (typeContent != null && mOnAGMHelperListener != null) {
						mOnAGMHelperListener.onTypeContentChanged(typeContent);
					}
					return true;
				}
				return false;
			}
		}
		return false;
	}

	public void startNotificationService(Activity activity)
	{
		// Root resource properties are reloaded each call; the request goes out only while the
		// service is bound, and a missed request is not retried.
		AGMBase.loadRootResProp();
		if (isBoundMessenger) {
			Message msg = Message.obtain(null, AGMBase.CODE_REQUEST_START_NOTIFY, 0, 0);
			// replyTo routes the service's answer to AGMHelperHandler.
			msg.replyTo = agmClientMessenger;
			try {
				agmServiceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 读取原生输入状态并在UI线程处理
	public void receiveInputState()
	{
		// The state is read on the calling thread before posting, so the UI work uses that value
		// even if native changes it later.
		final int inputState = AGMNativeHelper.nativeGetInputState();
		if (EglsBase.gameActivity != null) {
			EglsBase.gameActivity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// State 1 and any value other than 2 or 3 do nothing; 2 closes the floating
					// input; 3 asks to leave the game.
					if (inputState != 1) {
						if (inputState == 2) {
							AGMFloateInput.getInstance().finish(EglsBase.gameActivity);
						} else if (inputState == 3) {
							// Both branches first prefer the SDK exit command; without it the
							// armed warriors game type shows the local dialog, and every other
							// type asks the script side to show it.
							switch (AGMBase.gameType) {
								case AGMBase.TYPE_GAME_ARMED_WARRIORS:
									if (AGMBase.isUseSDKExitMethod) {
										AGMHelper.this.onCommand("1024");
										return;
									}
									AGMHelper.this.showExitDialog();
									break;
								default:
									if (AGMBase.isUseSDKExitMethod) {
										AGMHelper.this.onCommand("1024");
										return;
									}
									AGMHelper.getInstance().runScripts("System_showExitDialog", "0");
									break;
							}
						}
					}
				}
			});
		}
	}

	public void runScripts(String scriptsName, String parameter)
	{
		AGMNativeHelper.nativeRunScript(scriptsName, parameter);
	}

	public void requestSystemShare(AGMCommander.SystemShareCmd cmd)
	{
		int shareMode = cmd.getShareContentMode();
		String activityTitle = cmd.getSystemDialogTitle();
		String msgTitle = cmd.getShareContentTitle();
		String msgText = cmd.getShareContentText();
		String imgPath = cmd.getShareContentImage();
		// The image path is mapped into the external files dir before sharing, just as video paths
		// are.
		imgPath = FileUtil.absoluteToExternalFileDir(imgPath);
		AGMSystem.share(shareMode, activityTitle, msgTitle, msgText, imgPath);
	}

	public void restartApp()
	{
		// No relaunch happens here; the app only exits.
		exitGame();
	}

	public void playVideo(String[] msgArr)
	{
		// Entry 1 is the callback script and entry 2 the video path, so at least three entries are
		// needed; entries 3 to 6 are scale floats and 7 to 9 booleans, and missing ones stay 0 or
		// false.
		if (msgArr != null && msgArr.length > 2) {
			// Stored globally because the back key handling and the status listener read it later.
			AGMBase.videoCallbackScript = msgArr[1];
			String videoFilePath = msgArr[2];
			if (!FormatUtil.isEmpty(videoFilePath)) {
				videoFilePath = FileUtil.absoluteToExternalFileDir(videoFilePath);
				AGMTester.printDebug("AGMHelper -> videoFilePath = " + videoFilePath);
				// 默认值
				float scaleX = 0;
				float scaleY = 0;
				float scaleW = 0;
				float scaleH = 0;
				boolean isEnableControl = false;
				boolean isEnableSkip = false;
				boolean isEnableStretch = false;
				// 赋值
				if (msgArr.length > 3) {
					// A non-numeric value throws NumberFormatException out of this method; for
					// example ["x","cb","v.mp4","0.1","0.2"] gives scaleX 0.1, scaleY 0.2, and the
					// rest 0 or false.
					scaleX = Float.parseFloat(msgArr[3]);
				}
				if (msgArr.length > 4) {
					scaleY = Float.parseFloat(msgArr[4]);
				}
				if (msgArr.length > 5) {
					scaleW = Float.parseFloat(msgArr[5]);
				}
				if (msgArr.length > 6) {
					scaleH = Float.parseFloat(msgArr[6]);
				}
				if (msgArr.length > 7) {
					isEnableControl = Boolean.parseBoolean(msgArr[7]);
				}
				if (msgArr.length > 8) {
					isEnableSkip = Boolean.parseBoolean(msgArr[8]);
				}
				if (msgArr.length > 9) {
					isEnableStretch = Boolean.parseBoolean(msgArr[9]);
				}
				// 播放
				AGMFloateMedia.getInstance().setOnVideoPlayListener(new OnVideoPlayListener()
				{

					@Override
					public void onStatus(int statusCode)
					{
						switch (statusCode)
						{
							// Statuses -2 and 5 both report "0" to the callback script and then
							// close the player; any other status is ignored.
							case -2:
								AGMHelper.getInstance().runScripts(AGMBase.videoCallbackScript, "0");
								AGMFloateMedia.getInstance().close(EglsBase.gameActivity);
								break;
							case 5:
								AGMHelper.getInstance().runScripts(AGMBase.videoCallbackScript, "0");
								AGMFloateMedia.getInstance().close(EglsBase.gameActivity);
								break;
							default:
								break;
						}
					}
				});
				AGMFloateMedia.getInstance().prepare(EglsBase.gameActivity,
						videoFilePath,
						scaleX,
						scaleY,
						scaleW,
						scaleH,
						isEnableControl,
						isEnableSkip,
						isEnableStretch
				);
				AGMFloateMedia.getInstance().open(EglsBase.gameActivity);
			}
		}
	}

	public void playVideoOld(String[] msgArr)
	{
		// Expected layout: entry 1 path, 2 video type, 3 local flag, 4 action type, 5 to 9 scale
		// and mode, 10 callback script.
		if (msgArr.length >= 3) {
			int videoType = Integer.parseInt(msgArr[2]);
			boolean isLocalFile = true;
			if (msgArr.length > 3) {
				isLocalFile = Boolean.parseBoolean(msgArr[3]);
			}
			String videoPath = msgArr[1];
			if (isLocalFile) {
				videoPath = FileUtil.absoluteToExternalFileDir(videoPath);
			}
			int actionType = 0;
			if (msgArr.length > 4) {
				actionType = Integer.parseInt(msgArr[4]);
			}
			float scaleX = 0.0f;
			float scaleY = 0.0f;
			float scaleW = 1.0f;
			float scaleH = 1.0f;
			int videoMode = 0;
			// The four scales and the mode are read only together, when at least ten entries
			// exist; with nine entries the defaults apply, meaning full size at 0,0 in mode 0.
			if (msgArr.length > 9) {
				scaleX = Float.parseFloat(msgArr[5]);
				scaleY = Float.parseFloat(msgArr[6]);
				scaleW = Float.parseFloat(msgArr[7]);
				scaleH = Float.parseFloat(msgArr[8]);
				videoMode = Integer.parseInt(msgArr[9]);
			}
			if (msgArr.length > 10) {
				AGMBase.videoCallbackScript = msgArr[10];
			}
			// Mode 0 opens a separate player activity, while mode 1 uses the floating player; any
			// other mode does nothing.
			switch (videoMode)
			{
				case 0:
					Intent playIntent = new Intent(EglsBase.gameActivity, AGMVideoPlayActivity.class);
					playIntent.putExtra("videoPath", videoPath);
					playIntent.putExtra("videoType", videoType);
					playIntent.putExtra("isLocalFile", isLocalFile);
					playIntent.putExtra("actionType", actionType);
					playIntent.putExtra("scaleX", scaleX);
					playIntent.putExtra("scaleY", scaleY);
					playIntent.putExtra("scaleW", scaleW);
					playIntent.putExtra("scaleH", scaleH);
					EglsBase.gameActivity.startActivity(playIntent);
					break;
				case 1:
					// In floating mode, action -1 or 0 opens the player and 1 closes it.
					if (actionType == -1 || actionType == 0) {
						AGMFloateMedia.getInstance().setOnVideoPlayListener(new OnVideoPlayListener()
						{

							@Override
							public void onStatus(int statusCode)
							{
								switch (statusCode)
								{
									// Unlike playVideo, status 5 here runs the callback but leaves
									// the player open.
									case 5:
										AGMHelper.getInstance().runScripts(AGMBase.videoCallbackScript, "0");
										break;
									default:
										break;
								}
							}
						});
						AGMFloateMedia.getInstance().prepare(EglsBase.gameActivity, videoPath, scaleX, scaleY, scaleW, scaleH, false, false, true);
						AGMFloateMedia.getInstance().open(EglsBase.gameActivity);
					} else if (actionType == 1) {
						AGMFloateMedia.getInstance().close(EglsBase.gameActivity);
					}
					break;
			}
		}
	}

	public void onCommand(String content)
	{
		AGMTester.printDebug("AGMHelper -> onCommand(),content==" + content);
		// The raw string is parsed into a command object and handled synchronously by the handler
		// passed to onCreate.
		mAgmNativeHandler.handleMessage(AGMCommander.create(content));
	}

	public void exitGame()
	{
		getLibInterface().exit();
	}

	public void showExitDialog()
	{
		String title = EglsBase.gameActivity.getString(R.string.egls_agm_text_tip);
		String message = EglsBase.gameActivity.getString(R.string.egls_agm_talk_exitgame);
		// The first callback exits the game and the second only dismisses the dialog.
		DialogUtil.showDialog(EglsBase.gameActivity, title, message, true, null, new OnDialogCallback()
		{

			@Override
			public void dialogCallBack(DialogInterface dialog, int which)
			{
				AGMHelper.getInstance().exitGame();
			}
		}, null, new OnDialogCallback()
		{
			@Override
			public void dialogCallBack(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
	}

	public void showGameView()
	{
		// Hides and detaches the splash, then shows the game view; this touches views, so it must
		// run on the UI thread, as the reveal thread does.
		if (mEnergySplashView != null) {
			mEnergySplashView.setVisibility(View.GONE);
			gameLayout.removeView(mEnergySplashView);
		}
		if (gameView != null) {
			gameView.setVisibility(View.VISIBLE);
		}
	}

	public AGMInteractionListener getLibInterface()
	{
		return mAgmInteractionListener;
	}

	public AGMNativeHandler getAGMNativeHandler()
	{
		return mAgmNativeHandler;
	}

	public DemoGLSurfaceView getGameView()
	{
		return gameView;
	}

	public AssetManager getAssetManager()
	{
		// Used by the resource worker thread to open file.prop.
		return EglsBase.gameActivity.getAssets();
	}

	private OnPermissionCallback mOnPermissionCallback = new OnPermissionCallback()
	{

		@Override
		public void onContinue(Activity activity, String permissionName)
		{
			// Asks again for the same permission when the user chooses to continue.
			PermissionUtil.request(activity, permissionName, true, false, mOnPermissionCallback);
		}

		@Override
		public void onClosed(Activity activity, String permissionName, boolean isRationaleClosed)
		{
			// A refusal while the permission is still necessary sends the user to the app settings
			// and exits.
			if (PermissionUtil.isNecessary()) {
				AppUtil.openAppDetailSetting(activity);
				exitGame();
			}
		}

		@Override
		public void onActive(Activity activity, String permissionName)
		{
			// Granting write access leads to the read request, and granting read access ends the
			// chain and finishes creation.
			if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				PermissionUtil.request(activity, Manifest.permission.READ_EXTERNAL_STORAGE, true, false, mOnPermissionCallback);
			} else if (permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				PermissionUtil.setNecessary(false);
				continueCreate();
			}
		}

	};

	private void prepareResources()
	{
		// Without a storage root the game cannot continue, so only the blocking dialog is shown.
		if (FormatUtil.isEmpty(EglsBase.sdRootDir)) {
			String message = EglsBase.gameActivity.getString(R.string.egls_agm_talk_nosdcard);
			showForbiddenDialog(message);
		} else {
			final float availaleSize = DeviceUtil.getAvailableSD();
			// Free space is checked only on first run; the threshold comes from the
			// EGLS_LIMIT_SIZE metadata and stays 500 if it cannot be read.
			if (AppUtil.isFirstRun(EglsBase.gameActivity)) {
				int eglsLimitSize = 500;
				try {
					eglsLimitSize = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("EGLS_LIMIT_SIZE", 500);
				} catch (Exception e) {
				}
				if (availaleSize < eglsLimitSize) {
					String message = EglsBase.gameActivity.getString(R.string.egls_agm_talk_sdcardsmall);
					// The float is appended directly, so 320 MB free gives a message ending in
					// "320.0MB".
					message += availaleSize + "MB";
					showForbiddenDialog(message);
					return;
				}
			}
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{

					// 重置属性文件
					AGMSystem.resetGamePropFile();

					try {
						// Releasing first wipes the external files dir except the user properties,
						// so stale assets from an older release cannot remain.
						if (AGMSystem.isNeedRelease(EglsBase.gameActivity)) {

							AGMSystem.cleanDirWithoutUserProp(EglsBase.externalFileDir);
							// file.prop maps each asset name to an integer count that is passed on
							// to the copy.
							InputStream fileInputStream = getAssetManager().open("file.prop");
							HashMap<String, String> fileProp = new HashMap<String, String>();
							if (fileInputStream != null) {
								byte[] fileByteArr = new byte[fileInputStream.available()];
								int mCurOff = 0;
								// One read may return fewer bytes than asked, so reading goes on
								// until the buffer sized by available() is full.
								while (fileByteArr.length - mCurOff != 0) {
									mCurOff += fileInputStream.read(fileByteArr, mCurOff, (fileByteArr.length - mCurOff));
								}
								fileInputStream.close();
								FileUtil.loadPropData(fileByteArr, fileProp);

							}
							resFileCount = fileProp.size();
							long startTime = System.currentTimeMillis();
							Iterator<Map.Entry<String, String>> entries = fileProp.entrySet().iterator();
							while (entries.hasNext()) {
								Map.Entry<String, String> entry = entries.next();
								String fileName = entry.getKey();
								int fileCount = Integer.parseInt(entry.getValue());
								AGMSystem.copyAssetsFileToExternalFileDir(fileName, fileCount, 3);
								currentSaveFileIndex += 1;
								// The guard keeps the progress at or below 100 percent.
								if (currentSaveFileIndex <= resFileCount) {
									currentProgress = (int) (currentSaveFileIndex / (float) resFileCount * 100);
									AGMTester.printDebug("AGMHelper -> prepareResources():[" + currentProgress + "%][No." + currentSaveFileIndex + "][" + fileName + "]");
									mEnergySplashView.setProgress(currentProgress);
								}
							}
							long endTime = System.currentTimeMillis();
							AGMTester.printDebug("AGMHelper -> prepareResources():release ressources time = " + (endTime - startTime) + "ms");

							// Writes version.prop with version 1 when the stored version is below
							// 1.
							if (AGMSystem.getSDVersionCode() < 1) {
								HashMap<String, String> prop = new HashMap<String, String>();
								prop.put("version", "1");
								FileUtil.savePropFile(new File(EglsBase.externalFileDir + File.separator + "version.prop"), prop);
							}
						} else {
							// No splash was attached in this case, so the gate has to be opened
							// here or the reveal thread would wait forever.
							isEnableShowGameView = true;
						}
						try {
							// 编译so
							if (!AGMSystem.buildSharedLibrary()) {
								String message = EglsBase.gameActivity.getString(R.string.egls_agm_talk_libloadfail);
								showForbiddenDialog(message);
								return;
							}
						} catch (IOException e) {
							// 010表示编译so错误
							AGMTester.toast(EglsBase.gameActivity, "AGMERR:010");
							e.printStackTrace();
						}
						try {
							// 加载so
							if (!AGMSystem.loadSharedLibrary()) {
								String message = EglsBase.gameActivity.getString(R.string.egls_agm_talk_libloadfail);
								showForbiddenDialog(message);
								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
							showForbiddenDialog(EglsBase.gameActivity.getString(R.string.egls_agm_talk_libloadfail));
							return;
						}
						// 完成so加载后回调
						AGMNativeHelper.setLoaded(true);

						// 上传cache
						AGMNativeHelper.uploadNativeCache();

						new Thread()
						{
							@SuppressLint("NewApi")
							public void run()
							{
								// The reveal thread is started only when the library loaded, and
								// it waits for either the splash end or the no-release case.
								while (!isEnableShowGameView)
								{
									try
									{
										Thread.sleep(16);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
								}
								EglsBase.gameActivity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// callbackInitOK and the views run on the UI thread
										// because this waiting thread cannot touch them.
										AGMHelper.getInstance().getLibInterface().callbackInitOK();
										if (!isNoResources) {
											AGMHelper.getInstance().showGameView();
											// 显示监视器
											AGMFloateMonitor.getInstance().show(EglsBase.gameActivity);
										}
									}
								});
							}
						}.start();

					} catch (Exception e) {
						// Any failure removes the released files, including fonts and maps, so the
						// next start sees a clean dir; the reveal thread is never started on this
						// path.
						FileUtil.deleteFileInDir(EglsBase.externalFileDir);
						FileUtil.deleteFileInDir(EglsBase.externalFileDir + File.separator + "fonts");
						FileUtil.deleteFileInDir(EglsBase.externalFileDir + File.separator + "maps");
						// 012表示释放资源错误
						AGMTester.toast(EglsBase.gameActivity, "AGMERR:012");
						e.printStackTrace();
						isNoResources = true;
					}
				}

			}).start();
		}
	}

	private void continueCreate()
	{
		// Order matters: properties and base settings come first, initGameView creates the splash
		// that the worker updates, and initNativeCache fills the cache before the worker uploads
		// it.
		EglsBase.loadPropFiles();
		// 配置环境参数
		AGMBase.init();
		AGMBase.loadPropData();
		AGMFloateMonitor.getInstance().init(EglsBase.gameActivity);
		AGMTester.printDebug("AGMHelper -> continueCreate()");
		// 设置根容器
		initGameView();
		// 设置Native缓存
		initNativeCache();
		// 释放资源
		prepareResources();
		// 传感器的监听相关
		if (VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD) {
			// Sensor degrees go to setOrientation; an unknown orientation of -1 is outside both
			// ranges there and is ignored.
			mOrientationEventListener = new OrientationEventListener(EglsBase.gameActivity)
			{

				@Override
				public void onOrientationChanged(int orientation)
				{
					setOrientation(orientation);
				}

			};
			if (mOrientationEventListener.canDetectOrientation()) {
				mOrientationEventListener.enable();
			}
		}
		// 启动屏幕常亮
		EglsBase.gameActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 设置可调节媒体音量
		EglsBase.gameActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// 接受系统广播
		if (mAgmHelperReceiver == null) {
			mAgmHelperReceiver = new AGMHelperReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);// 电池状态监听
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络状态监听
			filter.addAction("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED");
			filter.addAction("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE");
			EglsBase.gameActivity.registerReceiver(mAgmHelperReceiver, filter);
		}
		// 注册内容观察者
		mAgmContentObserver = new AGMContentObserver(EglsBase.gameActivity, new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Message 1029 runs the operation callback script with "0|" followed by the media
				// data, or "0|null" when there is no media object.
				if (msg.what == 1029) {
					String data = "null";
					if (msg.obj != null) {
						AGMMedia agmMedia = (AGMMedia) msg.obj;
						data = agmMedia.getData();
					}
					getInstance().runScripts(AGMBase.operationCallbackScript, "0|" + data);
				}
			}
		}, 1029);
		Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Only the external images collection is watched, and descendant URIs are not.
		EglsBase.gameActivity.getContentResolver().registerContentObserver(imageUri, false, mAgmContentObserver);
		// The listener is told before isOnCreated is set, so onResume does not yet treat creation
		// as done during that callback.
		if (mOnAGMHelperListener != null) {
			mOnAGMHelperListener.onCreated();
		}
		// 设置标识量已经调用过onCreate()方法
		isOnCreated = true;
	}

	private void initGameView()
	{
		gameLayout = new FrameLayout(EglsBase.gameActivity);
		ViewUtil.getRoot(EglsBase.gameActivity).addView(gameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Ice Cream Sandwich and later get the DemoGLSurfaceViewUpFour subclass, and older
		// versions get the base view.
		if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
			gameView = new DemoGLSurfaceViewUpFour(EglsBase.gameActivity);
		} else {
			gameView = new DemoGLSurfaceView(EglsBase.gameActivity);
		}
		gameView.setFocusable(true);
		gameView.setFocusableInTouchMode(true);
		gameView.setFullScreen();
		gameView.setKeepScreenOn(true);
		// Kept hidden until showGameView so the splash stays in front during the release.
		gameView.setVisibility(View.GONE);
		gameLayout.addView(gameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 设置能量条界面
		AGMBase.bgImageId = R.drawable.load_bg;
		mEnergySplashView = new EnergySplashView(EglsBase.gameActivity);
		mEnergySplashView.setBackgroundResource(AGMBase.bgImageId);
		mEnergySplashView.setOnAnimFinishListener(new AnimView.OnAnimFinishListener()
		{
			@Override
			public void onFinished()
			{
				// Opens the gate from the UI thread once the splash animation has finished.
				EglsBase.gameActivity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						isEnableShowGameView = true;
					}
				});
			}
		});
		// Uses the same check as the worker thread, so the splash is attached exactly when a
		// release will run and its progress is updated.
		if (AGMSystem.isNeedRelease(EglsBase.gameActivity)) {
			gameLayout.addView(mEnergySplashView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		AGMFloateInput.getInstance().init(EglsBase.gameActivity);
		AGMFloateMedia.getInstance().init(EglsBase.gameActivity);
	}

	private void initNativeCache()
	{
		// An exception stops the remaining keys without notice, leaving only the ones already
		// written in the cache.
		try {
			// 设置启动打印日志
			if (AGMBase.isEnablePrintLog) {
				AGMNativeHelper.setNativeCache("log", "true");
			}
			// 设置无帐号的ID
			AGMNativeHelper.setNativeCache("macAddress", AGMSystem.getFreeAccount());
			// 设置平台信息
			AGMNativeHelper.setNativeCache("platform", "");
			AGMNativeHelper.setNativeCache("platformDevice", EglsBase.deviceModel);
			AGMNativeHelper.setNativeCache("platformVersion", EglsBase.deviceVersion);
			// 设置唯一号
			AGMNativeHelper.setNativeCache("uid", AppUtil.getUniqueNumber());
			// 设置Wifi接入状态
			AGMNativeHelper.setNativeCache("wifi", AGMSystem.getWifiStateStr(EglsBase.gameActivity));
			// 设置文件路径
			AGMNativeHelper.setNativeCache("path", EglsBase.externalFileDir);
			// 设置设备序列号
			AGMNativeHelper.setNativeCache("serial", "" + android.os.Build.SERIAL);
			// 设置SDK版本
			AGMNativeHelper.setNativeCache("sdkVersion", EglsBase.sdkVersion);
			// 设置EglsAppId
			AGMNativeHelper.setNativeCache("eglsAppId", EglsBase.eglsAppId);
			// 设置内存与CPU信息
			AGMNativeHelper.setNativeCache("platformTotalMemory", "" + EglsBase.deviceTotalRAM);
			AGMNativeHelper.setNativeCache("platformAvailableMemory", "" + EglsBase.deviceAvailableRAM);
			AGMNativeHelper.setNativeCache("platformCPU", EglsBase.deviceCoreModel);
			AGMNativeHelper.setNativeCache("platformCPUMaxFreq", "" + EglsBase.deviceCPUMaxFreq);
			AGMNativeHelper.setNativeCache("platformCoreNum", "" + EglsBase.deviceCoreNum);
			AGMNativeHelper.setNativeCache("platformGPUMaxFreq", "" + EglsBase.deviceGPUMaxFreq);
			// 设置虚拟按键大小
			AGMNativeHelper.setNativeCache("platformVirtualBarSize", "" + EglsBase.deviceVirtualBarSize);
			// 设置Root信息
			AGMNativeHelper.setNativeCache("platformIsRoot", "" + AGMSystem.isRootSystem());
			// 设置语言
			String platformLocale = Locale.getDefault().toString();
			AGMNativeHelper.setNativeCache("platformLocale", platformLocale);
			// Matches the default locale string, such as "zh_CN", against the game locale values
			// and stores the first matching index; with no match the key is not set.
			for (int i = 0; i < AGMBase.AGMGameLocale.values().length; i++) {
				if (platformLocale.equals(AGMBase.AGMGameLocale.values()[i].toString())) {
					AGMNativeHelper.setNativeCache("defaultLanguageIndex", "" + i);
					break;
				}
			}
			// 设置模拟器信息
			AGMNativeHelper.setNativeCache("platformIsEmulator", "" + AGMSystem.isEmulator());
			// 设置是否打印日志
			if (AGMBase.isEnablePrintLog) {
				AGMTester.setPrint(true);
				AGMNativeHelper.setNativeCache("log", "true");
			} else {
				AGMPropUser userPropertiesUser = AGMPropUser.Create();
				boolean isLogOpen = userPropertiesUser.isLogPrintOpen();
				if (isLogOpen) {
					AGMTester.setPrint(true);
					AGMNativeHelper.setNativeCache("log", "true");
				} else {
					int debugMode = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("EGLS_DEBUG_MODE", 0);
					if (debugMode == 1) {
						AGMTester.printDebug("debugMode enable log");
						AGMTester.setPrint(true);
						AGMNativeHelper.setNativeCache("log", "true");
					} else {
						AGMTester.printDebug("disable log");
						AGMTester.setPrint(false);
						AGMNativeHelper.setNativeCache("log", "false");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InlinedApi")
	private void setOrientation(int rotation)
	{
		boolean isCloseRotation = false;
		try {
			// The metadata is read on every sensor callback, and a failed read counts as rotation
			// allowed.
			isCloseRotation = AppUtil.getAppMeta(EglsBase.gameActivity).getBoolean("EGLS_IS_CLOSE_ROTATION", false);
		} catch (Exception e) {
		}
		if (!isCloseRotation) {
			// Only flips between the two landscape modes; for example, in landscape a reading of
			// 90 falls in 70 to 110 and switches to reverse landscape, and in reverse a reading of
			// 270 switches back.
			if (EglsBase.gameActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				if (rotation >= 70 && rotation <= 110) {
					EglsBase.gameActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			} else if (EglsBase.gameActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				if (rotation >= 250 && rotation <= 290) {
					EglsBase.gameActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		}
	}

	private void showForbiddenDialog(String message)
	{
		final String title = EglsBase.gameActivity.getString(R.string.egls_agm_text_tip);
		// Posted to the UI thread because the worker thread calls this; the dialog's only action
		// marks native as not loaded and exits.
		EglsBase.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DialogUtil.showDialog(EglsBase.gameActivity, title, message, false, null, new OnDialogCallback()
				{
					@Override
					public void dialogCallBack(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						AGMNativeHelper.setLoaded(false);
						exitGame();
					}
				});
			}
		});
	}

	private class AGMHelperReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int level = -1;
				// Missing extras leave the level at -1; for example, a raw value of 45 with a
				// scale of 50 gives (45 * 100) / 50 = 90.
				if (rawLevel >= 0 && scale > 0) {
					level = (rawLevel * 100) / scale;
				}
				// While charging, "charging" replaces the percentage; the cache is uploaded after
				// every battery broadcast.
				if (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING) {
					AGMNativeHelper.setNativeCache("batteryState", "charging");
				} else {
					AGMNativeHelper.setNativeCache("batteryState", "" + level);
				}
				AGMNativeHelper.uploadNativeCache();
			} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Connectivity changes are passed on as a fixed command string through onCommand.
				AGMHelper.this.onCommand("3969");
			} else if (intent.getAction().equals("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED")) {
				// Missing size extras default to 0 before the floating input is reset.
				int rootWidth = intent.getIntExtra("windowRootWidth", 0);
				int rootHeight = intent.getIntExtra("windowRootHeight", 0);
				int displayWidth = intent.getIntExtra("windowDisplayWidth", 0);
				int displayHeight = intent.getIntExtra("windowDisplayHeight", 0);
				AGMFloateInput.getInstance().reset(rootWidth, rootHeight, displayWidth, displayHeight);
			} else if (intent.getAction().equals("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE")) {
				float avX = intent.getFloatExtra("angularVelocityX", 0);
				float avY = intent.getFloatExtra("angularVelocityY", 0);
				float avZ = intent.getFloatExtra("angularVelocityZ", 0);
				// Native gets all three axes, while the floating gyroscope gets only X and Y.
				AGMNativeHelper.nativeSetGyro(avX, avY, avZ);
				AGMFloateGyroscope.getInstance().onGyroScopeChanged(avX, avY);
			}
		}
	}

	/**
	 * Static, so a pending reply holds no reference to the helper.
	 */
	private static class AGMHelperHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case AGMBase.CODE_REQUEST_END_NOTIFY:
				{
					// Only the end-notify reply is handled, and it is just logged; other messages
					// go to the default handling.
					String responseResult = msg.getData().getString("responseResult", "");
					AGMTester.printDebug("AGMHelperHandler -> handleMessage():responseResult = " + responseResult);
					break;
				}
				default:
				{
					super.handleMessage(msg);
					break;
				}
			}
		}
	}

	public interface OnAGMHelperListener
	{

		/**
		 * Called at the end of continueCreate, after the views, receiver and observer are in
		 * place.
		 */
		public void onCreated();

		/**
		 * Gets the whole text typed so far each time, not just the change.
		 */
		public void onTypeContentChanged(String typeContent);

	};

}
