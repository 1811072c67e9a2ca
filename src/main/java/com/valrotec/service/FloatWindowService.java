/*
 * Adds overlay windows through WindowManager, starting with the small window. Only one of the
 * small and big windows is attached at a time; they are swapped by removing one and adding the
 * other with the same layout params. Both views are inflated once in onCreate and reused for every
 * swap. onDestroy removes whichever view is still attached.
 */
package com.valrotec.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valrotec.VIVOActivity;
import com.garnofen.R;

/**
 * 桌面悬浮窗（呼叫设置中的“桌面浮标”）：小窗点一下展开为大窗；大窗“返回”打开应用，“关闭”收回小窗。
 * 没有悬浮窗权限时不显示并停止服务。
 */
public class FloatWindowService extends Service {

	private WindowManager mWindowManager;
	private View mSmallWindow, mBigWindow;
	private WindowManager.LayoutParams mParams;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (!Settings.canDrawOverlays(this)) {
			stopSelf();
			return;
		}
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The overlay does not take focus and lets touches outside it reach the windows below, so
		// the phone stays usable while it shows.
		mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.RGBA_8888);
		// Both windows share these params, so each sits at the right edge, centred vertically.
		mParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		mSmallWindow = LayoutInflater.from(this).inflate(R.layout.float_window_small, null);
		mSmallWindow.findViewById(R.id.small_window_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWindowManager.removeView(mSmallWindow);
				mWindowManager.addView(mBigWindow, mParams);
			}
		});

		mBigWindow = LayoutInflater.from(this).inflate(R.layout.float_window_big, null);
		mBigWindow.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FloatWindowService.this, VIVOActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				showSmallWindow();
			}
		});
		mBigWindow.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSmallWindow();
			}
		});

		mWindowManager.addView(mSmallWindow, mParams);
	}

	private void showSmallWindow() {
		mWindowManager.removeView(mBigWindow);
		mWindowManager.addView(mSmallWindow, mParams);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// When onCreate stopped early for lack of permission, the views are null, so these checks
		// keep removeView from being called on windows that were never added.
		if (mSmallWindow != null && mSmallWindow.getParent() != null) {
			mWindowManager.removeView(mSmallWindow);
		}
		if (mBigWindow != null && mBigWindow.getParent() != null) {
			mWindowManager.removeView(mBigWindow);
		}
	}
}
