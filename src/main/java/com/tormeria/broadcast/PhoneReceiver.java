package com.tormeria.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.tormeria.BaseApplication;
import com.tormeria.R;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.CallBackCache;
import com.tormeria.util.CallUtil;
import com.tormeria.util.ScreenUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;

public class PhoneReceiver extends BroadcastReceiver {
	private static final int WHAT_CLOSEWINDOW = 1;
	private ICALLState iCALLState;
	private String contactName, number;
	private TelephonyManager tm;
	private View mFullContentView, mMiniContentView;
	private Activity activity;
	private AppConfigInfo.AdImg adImg;
	private Button btnEndFull;

	public static PhoneReceiver getInstance() {
		if (receiver == null) {
			receiver = new PhoneReceiver();
		}
		return receiver;
	}

	/**
	 * Registers for call-state changes twice, as a broadcast and as a listener. Both paths feed
	 * phoneStatus.
	 */
	public void reisterListener() {
		BaseApplication.appContext.registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		tm = (TelephonyManager) BaseApplication.appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			Log.v("Phone_State", String.format("listener call State %s, full %s : min %s", tm.getCallState(), isShown, isMiniShown));
			phoneStatus(state);
		}
	};

	/**
	 * Must run before any phone state arrives. The off-hook step reads these inflated views and
	 * btnEndFull, which showFullWindow assigns.
	 */
	public void initData(Activity activity, ICALLState mICALLState,
			String contactName, String number, AppConfigInfo.AdImg adImg) {
		iCALLState = mICALLState;
		this.contactName = contactName;
		this.number = number;
		this.adImg = adImg;
		this.activity = activity;
		mFullContentView = LayoutInflater.from(BaseApplication.appContext).inflate(R.layout.activity_callback, null);
		mMiniContentView = LayoutInflater.from(BaseApplication.appContext).inflate(R.layout.callback_window, null);

		showFullWindow(mFullContentView);
	}

	/**
	 * Drops only the callback. Registrations and windows stay until the idle step.
	 */
	public void destory() {
		iCALLState = null;
	}

	public interface ICALLState {


		public void onIdle();

		public void onRinging();

		public void onOffHook();
	}


	private WindowManager mWindowManager = (WindowManager) BaseApplication
			.appContext.getSystemService(Context.WINDOW_SERVICE);
	/**
	 * Record whether each overlay is attached, so a window is not added twice.
	 */
	private Boolean isShown = false, isMiniShown = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case WHAT_CLOSEWINDOW:
					closeFullWindow();
					closeMiniWindow();
					break;
			}
		}
	};

	public void setCallErrMsg(String errmsg) {
		TextView mTvStatus = (TextView) mFullContentView
				.findViewById(R.id.textViewStatus);
		mTvStatus.setText(errmsg);
	}

	private static PhoneReceiver receiver;
	// 用于标示动作的执行者0未占用，1接听着 2结束者
	private int performer = 0;

	@Override
	public void onReceive(Context ctx, Intent intent) {

		// Outgoing calls are only logged. Any other action is treated as a call-state change.
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {// 如果是去电
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.d("Phone_State", String.format("call Out : %s", phoneNumber));

		} else {
			//如果是来电
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			Log.d("Phone_State", String.format("Receiver call State %s, full %s : min %s", tm.getCallState(), isShown, isMiniShown));

			phoneStatus(tm.getCallState());

		}
	}

	/**
	 * Both the broadcast and the PhoneStateListener call this, so one state can arrive twice.
	 * performer lets each step run only once: 0 to 1 on ringing, 1 to 2 on off-hook, back to 0 on
	 * idle, also after a ringing that was never answered. Nothing happens while no callback number
	 * is cached.
	 */
	private void phoneStatus(int state) {
		if (TextUtils.isEmpty(CallBackCache.getInstance().getPhone())) {
			return;
		}
		try {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Idle is acted on once the callback has rung, answered or not.
					if (performer != 0) {
						performer = 0;
						// 挂断
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								closeMiniWindow();
								closeFullWindow();
							}
						}, 2000);
						// With the phone cleared, later states return early at the top until a new
						// request is cached.
						CallBackCache.getInstance().setPhone("");
						if (null != iCALLState) {
							iCALLState.onIdle();
						}

						// Drops both registrations and the singleton. The next getInstance builds
						// a fresh receiver, which must be registered again.
						BaseApplication.appContext.unregisterReceiver(receiver);
						tm.listen(listener,
								PhoneStateListener.LISTEN_NONE);

						activity = null;
						receiver = null;
					}
					break;
				// Ringing counts as the expected callback only within 60 s of the cached request
				// time. For example, a request at 1,000,000 ms accepts ringing until 1,060,000 ms.
				case TelephonyManager.CALL_STATE_RINGING:
					// 振铃
					if ((CallBackCache.getInstance().getTime() + 60000L) >= System
							.currentTimeMillis() && performer == 0) {
						performer = 1;
						// 直接处理接听并开启定时等待接听方是否接听
						try {
							answerPhoneAidl(BaseApplication.appContext);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (null != iCALLState) {
							iCALLState.onRinging();
						}
						// If off-hook does not follow within 2 s, both windows close. The off-hook
						// branch removes this pending message.
						handler.sendEmptyMessageDelayed(WHAT_CLOSEWINDOW,
								2000);

					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// 接听,接通电话
					if (performer == 1) {
						performer = 2;
						// Cancels the close queued on ringing so the full window stays up during
						// the call.
						handler.removeMessages(WHAT_CLOSEWINDOW);
						if (isShown) {
							Chronometer timer = (Chronometer) mFullContentView
									.findViewById(R.id.timer);
							timer.setVisibility(View.VISIBLE);
							timer.setBase(SystemClock.elapsedRealtime());
							timer.start();
						}// 显示时间
						Chronometer timer = (Chronometer) mFullContentView
								.findViewById(R.id.timer);
						timer.setVisibility(View.VISIBLE);
						timer.setBase(SystemClock.elapsedRealtime());
						timer.start();
						// 标示已经通话
						setCallErrMsg("");
						btnEndFull.setText("结束通话");

						// The mini strip is shown only when the full window has already been
						// closed.
						if (!isShown) {
							showMiniWindow(mMiniContentView);
							Chronometer miniTimer = (Chronometer) mMiniContentView
									.findViewById(R.id.timer);
							miniTimer.setVisibility(View.VISIBLE);
							miniTimer.setBase(SystemClock.elapsedRealtime());
							miniTimer.start();
						}
						if (null != iCALLState) {
							iCALLState.onOffHook();
						}
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers the ringing call through ITelephony, obtained by reflection. If any step throws, it
	 * falls back to answerRingingCall.
	 */
	private void answerPhoneAidl(Context context) {
		try {
			TelephonyManager telMag = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony",
					(Class[]) null);

			getITelephony.setAccessible(true);

			final ITelephony iTel = (ITelephony) getITelephony.invoke(telMag,
					(Object[]) null);
			iTel.answerRingingCall();
		} catch (Exception | NoSuchMethodError e) {
			e.printStackTrace();
			System.out.println("反射不行，改别的方法");
			answerRingingCall(context);
		}
	}

	/**
	 * 接听电话
	 */
	private void answerRingingCall(Context context) {

		// Tries each CallUtil approach in turn and moves on only when the previous one throws.
		try {
			// 方法1
			CallUtil.answerCallHeadset(context);
		} catch (Exception e) {
			try {
				// 方法2
				CallUtil.answerCallButton(context);
			} catch (Exception e1) {

				try {
					// 方法3
					CallUtil.answerCallPointer();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			e.printStackTrace();
		}
	}

	/**
	 * Ends the active call through the same reflective ITelephony lookup. Failures are only
	 * printed.
	 */
	private void endCall(Context context) {
		TelephonyManager telMag = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony",
					(Class[]) null);

			getITelephony.setAccessible(true);

			ITelephony iTel = (ITelephony) getITelephony.invoke(telMag,
					(Object[]) null);
			iTel.endCall();
		} catch (Exception | NoSuchMethodError e) {
			e.printStackTrace();
		}
	}


	private void showFullWindow(View mView) {
		if (!isShown ) {
			TextView name = (TextView) mView.findViewById(R.id.name);
			name.setText(contactName);
			TextView call_phone = (TextView) mView
					.findViewById(R.id.callNum);
			call_phone.setText(number);
			if (null != adImg && !TextUtils.isEmpty(adImg.img)) {

				ImageView adpng = (ImageView) mView.findViewById(R.id.adpng);
				ImageLoader.getInstance().displayImage(adImg.img, adpng);
				if (!TextUtils.isEmpty(adImg.url)) {
					adpng.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WebViewActivity.startBrowser(mView.getContext(), adImg.url);

						}
					});
				}
			}
			btnEndFull = (Button) mView.findViewById(R.id.buttonClose);
			btnEndFull.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 销毁等待界面
					if (activity != null) {
						activity.finish();
					}
					TelephonyManager ttm = (TelephonyManager) BaseApplication.appContext
							.getSystemService(Context.TELEPHONY_SERVICE);
					// Hangs up only if a call is active, then waits 2 s before closing the
					// windows. Otherwise the windows close at once.
					if (TelephonyManager.CALL_STATE_OFFHOOK == ttm
							.getCallState()) {
						endCall(BaseApplication.appContext);
						handler.sendEmptyMessageDelayed(WHAT_CLOSEWINDOW, 2000);
					} else {
						handler.sendEmptyMessage(WHAT_CLOSEWINDOW);
					}
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();

			// 如果设置为params.type = WindowManager.LayoutParams.TYPE_PHONE;
			// 那么优先级会降低一些, 即拉下通知栏不可见
			params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE; // 重要
			params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			params.format = PixelFormat.TRANSLUCENT;

			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;

			mWindowManager.addView(mView, params);// 创建View
			isShown = true;
		}
	}

	private void closeFullWindow() {
		if (isShown && null != mFullContentView) {
			try {
				// removeView throws if the view is not attached. The flag is cleared either way.
				mWindowManager.removeView(mFullContentView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isShown = false;
		}
	}

	private void showMiniWindow(View mView) {
		if (!isMiniShown ) {

			TextView call_phone = (TextView) mView
					.findViewById(R.id.callNum);
			call_phone.setText(number);
			TextView name = (TextView) mView.findViewById(R.id.name);
			name.setText(contactName);

			// The strip takes no focus and no touches, so input passes through to whatever lies
			// beneath it.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();

			// 如果设置为params.type = WindowManager.LayoutParams.TYPE_PHONE;
			// 那么优先级会降低一些, 即拉下通知栏不可
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			// 重要
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

			params.format = PixelFormat.OPAQUE;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// One third of the screen height, for example 640 px on a 1920 px screen.
			params.height = ScreenUtility.getInstance().getScreenHeight() /3;
			params.gravity = Gravity.TOP;

			mWindowManager.addView(mView, params);// 创建View
			isMiniShown = true;
		}
	}

	private void closeMiniWindow() {
		// Removal is tried even when isMiniShown is false. The catch absorbs a view that was never
		// attached.
		if (null != mMiniContentView) {
			try {
				mWindowManager.removeView(mMiniContentView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isMiniShown = false;
		}
	}
}
